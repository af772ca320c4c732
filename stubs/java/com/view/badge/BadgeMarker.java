// Stand-in for a badge-view library under another name: the same badge as CountBadgeView.
package com.view.badge;

import android.content.Context;
import android.view.View;

import com.badge.view.CountBadgeView;

public class BadgeMarker extends CountBadgeView {

    public BadgeMarker(Context context, View target) {
        super(context, target);
    }
}
