// Stand-in for a badge-view library under another name: the same badge as CountBadgeView.
package com.widget.badge;

import android.content.Context;
import android.view.View;

import com.badge.view.CountBadgeView;

public class BadgeLabel extends CountBadgeView {

    public BadgeLabel(Context context, View target) {
        super(context, target);
    }
}
