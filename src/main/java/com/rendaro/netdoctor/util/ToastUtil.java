/*
 * Shows toasts on the context from MyApplication.getAppContext(). The one-argument methods go
 * through show2 to showWithDuration with Toast.LENGTH_SHORT. The two-argument show passes its
 * duration straight on. showWithGravity builds its own toast so it can be placed.
 */
package com.rendaro.netdoctor.util;

import android.widget.Toast;

import com.rendaro.netdoctor.MyApplication;

/**
 * Toasts on the application context, so they survive the screen that shows them.
 */
public class ToastUtil {

    public static void show2(String message) {
        showWithDuration(message, Toast.LENGTH_SHORT);
    }

    public static void show(String message) {
        show2(message);
    }

    public static void show(String message, int duration) {
        showWithDuration(message, duration);
    }

    public static void showShort(String message) {
        show2(message);
    }

    public static void showToastMessage(String message) {
        show2(message);
    }

    public static void showWithDuration(String message, int duration) {
        Toast.makeText(MyApplication.getAppContext(), message, duration).show();
    }

    public static void showWithGravity(String message, int duration, int gravity) {
        Toast toast = Toast.makeText(MyApplication.getAppContext(), message, duration);
        // Zero x and y offsets put the toast exactly where the gravity alone places it.
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }
}
