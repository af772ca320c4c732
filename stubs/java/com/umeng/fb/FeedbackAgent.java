// Stand-in for Umeng feedback's FeedbackAgent: the default conversation and the user's info, kept
// in this device's preferences; nothing is sent to a feedback service.
package com.umeng.fb;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

import org.json.JSONException;

public class FeedbackAgent {

    private final Context context;
    private final SharedPreferences prefs;
    private UserInfo userInfo;

    public FeedbackAgent(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("umeng_fb_conversation", Context.MODE_PRIVATE);
    }

    /** The default conversation. */
    public Conversation getDefaultConversation() {
        return new Conversation(context);
    }

    /** The user's info as last set or updated, or null. */
    public UserInfo getUserInfo() {
        if (userInfo == null && prefs.contains("user_info")) {
            try {
                userInfo = UserInfo.fromJson(prefs.getString("user_info", "{}"));
            } catch (JSONException e) {
                return null;
            }
        }
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /** Stores the user's info; true when it was kept. */
    public boolean updateUserInfo() {
        return userInfo != null && prefs.edit().putString("user_info", userInfo.toJson()).commit();
    }
}
