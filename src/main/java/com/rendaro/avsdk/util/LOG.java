/*
 * Wraps android.util.Log behind one process-wide static switch that starts on. When the switch is
 * off, both debug and error messages are dropped.
 */
package com.rendaro.avsdk.util;

import android.util.Log;

/**
 * 音视频SDK的日志，HJAVSDK.enableLog 控制开关
 */
public class LOG {

    private static boolean enabled = true;

    public static void setEnabled(boolean flag) {
        enabled = flag;
    }

    public static void d(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (enabled) {
            Log.e(tag, msg);
        }
    }
}
