package com.rendaro.netdoctor.helper;

import android.content.Context;
import android.content.Intent;

import com.rendaro.netdoctor.activity.NavigateActivity;
import com.rendaro.netdoctor.cache.BitmapCache;

/**
 * Start-up work of the launch screen, and the launcher icon's badge.
 */
public class AppInitializer {

    /** Sets up the image caches that image loading reads. */
    public static void init(Context context) {
        BitmapCache.getInstance().init(context);
    }

    /** Shows the count of waiting work on the launcher icon, for launchers that take the badge broadcast. */
    public static void updateBadgeCount(Context context, int count) {
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", NavigateActivity.class.getName());
        context.sendBroadcast(intent);
    }
}
