// Stand-in for Umeng feedback's Conversation, kept in this device's preferences; there is no
// feedback service, so a sync marks the user's replies sent and brings no developer replies.
package com.umeng.fb.e;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.fb.b_2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class a_2 {

    private final SharedPreferences prefs;
    private final List<b> replies = new ArrayList<b>();

    public a_2(Context context) {
        prefs = context.getSharedPreferences("umeng_fb_conversation", Context.MODE_PRIVATE);
        try {
            JSONArray stored = new JSONArray(prefs.getString("replies", "[]"));
            for (int i = 0; i < stored.length(); i++) {
                JSONObject reply = stored.getJSONObject(i);
                replies.add(new b(reply.getString("content"), reply.getString("type"),
                        reply.getLong("created_at"), reply.getString("status")));
            }
        } catch (JSONException e) {
            replies.clear();
        }
    }

    public List<b> a() {
        return replies;
    }

    /** Adds a reply of the user, sent at the next sync. */
    public void a(String content) {
        replies.add(new b(content, "user_reply", System.currentTimeMillis(), "sending"));
        save();
    }

    public void a(final b_2 listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<b> sent = new ArrayList<b>();
                for (b reply : replies) {
                    if ("user_reply".equals(reply.c) && !"sent".equals(reply.g)) {
                        reply.g = "sent";
                        sent.add(reply);
                    }
                }
                save();
                listener.b(new ArrayList<b>());
                listener.a(sent);
            }
        });
    }

    private void save() {
        JSONArray stored = new JSONArray();
        try {
            for (b reply : replies) {
                stored.put(new JSONObject().put("content", reply.a).put("type", reply.c)
                        .put("created_at", reply.f).put("status", reply.g));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        prefs.edit().putString("replies", stored.toString()).apply();
    }
}
