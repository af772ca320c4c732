// Stand-in for Umeng feedback's Conversation, kept in this device's preferences; there is no
// feedback service, so a sync marks the user's replies sent and brings no developer replies.
package com.umeng.fb.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.fb.SyncListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Replies are read from and saved back to the app's own preferences as a JSON array, and
 * unreadable stored data gives an empty list. Sync only marks unsent user replies sent and returns
 * no developer replies, where Umeng feedback exchanges them with its server.
 */
public class Conversation {

    private final SharedPreferences prefs;
    private final List<Reply> replies = new ArrayList<Reply>();

    public Conversation(Context context) {
        prefs = context.getSharedPreferences("umeng_fb_conversation", Context.MODE_PRIVATE);
        try {
            JSONArray stored = new JSONArray(prefs.getString("replies", "[]"));
            for (int i = 0; i < stored.length(); i++) {
                JSONObject reply = stored.getJSONObject(i);
                replies.add(new Reply(reply.getString("content"), reply.getString("type"),
                        reply.getLong("created_at"), reply.getString("status")));
            }
        } catch (JSONException e) {
            replies.clear();
        }
    }

    public List<Reply> getReplyList() {
        return replies;
    }

    /** Adds a reply of the user, sent at the next sync. */
    public void addUserReply(String content) {
        replies.add(new Reply(content, "user_reply", System.currentTimeMillis(), "sending"));
        save();
    }

    public void sync(final SyncListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<Reply> sent = new ArrayList<Reply>();
                for (Reply reply : replies) {
                    if ("user_reply".equals(reply.type) && !"sent".equals(reply.status)) {
                        reply.status = "sent";
                        sent.add(reply);
                    }
                }
                save();
                listener.onReceiveDevReply(new ArrayList<Reply>());
                listener.onSendUserReply(sent);
            }
        });
    }

    private void save() {
        JSONArray stored = new JSONArray();
        try {
            for (Reply reply : replies) {
                stored.put(new JSONObject().put("content", reply.content).put("type", reply.type)
                        .put("created_at", reply.created_at).put("status", reply.status));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        prefs.edit().putString("replies", stored.toString()).apply();
    }
}
