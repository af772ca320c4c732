// Stand-in for Umeng feedback's Reply: a = content, c = type ("user_reply" or "dev_reply"),
// f = time created (ms), g = status ("sending", "sent", "not_sent").
package com.umeng.fb.e;

public class b {

    public String a;
    public String c;
    public long f;
    public String g;

    b(String content, String type, long created, String status) {
        a = content;
        c = type;
        f = created;
        g = status;
    }
}
