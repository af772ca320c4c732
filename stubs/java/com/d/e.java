// Stand-in for a show-case (guide tip) library's sequence under obfuscated names: GuideOverlay.
package com.d;

import android.app.Activity;

import com.guide.GuideOverlay;

public class e extends GuideOverlay {

    public e(Activity activity, String key) {
        super(activity, key);
    }

    public void a(h config) {
        setConfig(config);
    }

    public void a(f tip) {
        addItem(tip);
    }

    public void c() {
        start();
    }
}
