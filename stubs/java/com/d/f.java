// Stand-in for a show-case (guide tip) library's tip under obfuscated names: GuideTipBuilder, built by f.a_2.
package com.d;

import android.app.Activity;
import android.view.View;

import com.guide.GuideTipBuilder;

public class f extends GuideTipBuilder {

    f(Activity activity) {
        super(activity);
    }

    public static class a_2 extends GuideTipBuilder.Builder {

        public a_2(Activity activity) {
            super(new f(activity));
        }

        public a_2 a(View target) {
            setTarget(target);
            return this;
        }

        public a_2 a(boolean dismissOnTouch) {
            setDismissOnTouch(dismissOnTouch);
            return this;
        }

        public a_2 b(String contentText) {
            setContentText(contentText);
            return this;
        }

        public a_2 a(String dismissText) {
            setDismissText(dismissText);
            return this;
        }

        public f a() {
            return (f) build();
        }
    }
}
