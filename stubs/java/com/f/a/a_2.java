// Stand-in for a badge-view library under obfuscated names: the same badge as CountBadgeView,
// a() showing it and b() hiding it.
package com.f.a;

import android.content.Context;
import android.view.View;

import com.badge.view.CountBadgeView;

public class a_2 extends CountBadgeView {

    public a_2(Context context, View target) {
        super(context, target);
    }

    public void a() {
        show();
    }

    public void b() {
        hide();
    }
}
