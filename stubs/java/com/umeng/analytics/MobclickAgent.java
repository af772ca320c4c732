// Stand-in for Umeng analytics' MobclickAgent: page resume/pause and error reports; nothing is
// sent anywhere, reports are only logged.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

    private static final String TAG = "analytics";

    /** Page resumed. */
    public static void onResume(Context context) {
        Log.d(TAG, "resume " + context.getClass().getSimpleName());
    }

    /** Page paused. */
    public static void onPause(Context context) {
        Log.d(TAG, "pause " + context.getClass().getSimpleName());
    }

    /** Error report. */
    public static void reportError(Context context, String error) {
        Log.w(TAG, error);
    }
}
