// Stand-in for a show-case (guide tip) library's sequence: its tips show one after another, each
// after the previous is dismissed. Progress is kept per key in SharedPreferences, so a sequence
// shows once per key.
package com.guide;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class GuideOverlay {

    private final SharedPreferences prefs;
    private final String key;
    private final List<GuideTipBuilder> items = new ArrayList<GuideTipBuilder>();
    private GuideConfig config = new GuideConfig();

    public GuideOverlay(Activity activity, String key) {
        this.prefs = activity.getSharedPreferences("guide_overlay", Context.MODE_PRIVATE);
        this.key = key;
    }

    public void setConfig(GuideConfig config) {
        this.config = config;
    }

    public void addItem(GuideTipBuilder tip) {
        items.add(tip);
    }

    public void start() {
        showFrom(prefs.getInt(key, 0));
    }

    private void showFrom(final int index) {
        if (index < items.size()) {
            items.get(index).show(config.delay, new Runnable() {
                @Override
                public void run() {
                    prefs.edit().putInt(key, index + 1).apply();
                    showFrom(index + 1);
                }
            });
        }
    }
}
