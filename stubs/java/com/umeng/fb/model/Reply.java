// Stand-in for Umeng feedback's Reply: content, type ("user_reply" or "dev_reply"), created_at
// (time created, ms) and status ("sending", "sent", "not_sent").
package com.umeng.fb.model;

public class Reply {

    public String content;
    public String type;
    public long created_at;
    public String status;

    Reply(String content, String type, long created, String status) {
        this.content = content;
        this.type = type;
        created_at = created;
        this.status = status;
    }
}
