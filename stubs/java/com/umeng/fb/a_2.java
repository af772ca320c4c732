// Stand-in for Umeng feedback's FeedbackAgent: the default conversation and the user's info, kept
// in this device's preferences; nothing is sent to a feedback service.
package com.umeng.fb;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.fb.e.d;

import org.json.JSONException;

public class a_2 {

    private final Context context;
    private final SharedPreferences prefs;
    private d userInfo;

    public a_2(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("umeng_fb_conversation", Context.MODE_PRIVATE);
    }

    /** The default conversation. */
    public com.umeng.fb.e.a_2 b() {
        return new com.umeng.fb.e.a_2(context);
    }

    /** The user's info as last set or updated, or null. */
    public d c() {
        if (userInfo == null && prefs.contains("user_info")) {
            try {
                userInfo = d.fromJson(prefs.getString("user_info", "{}"));
            } catch (JSONException e) {
                return null;
            }
        }
        return userInfo;
    }

    public void a(d userInfo) {
        this.userInfo = userInfo;
    }

    /** Stores the user's info; true when it was kept. */
    public boolean d() {
        return userInfo != null && prefs.edit().putString("user_info", userInfo.toJson()).commit();
    }
}
