package com.rendaro.netdoctor.helper;

import android.content.SharedPreferences;

import com.rendaro.netdoctor.MyApplication;

public class AppPrefs {

    private static final String TAG = AppPrefs.class.getName();

    private static SharedPreferences prefs = null;

    /**
     * The prefs object is created on first use. Mode 0 is MODE_PRIVATE. MyApplication's context
     * must already be available.
     */
    public static SharedPreferences getPrefs() {
        if (prefs == null) {
            prefs = MyApplication.getAppContext().getSharedPreferences("netdoctor",
                    0);
        }
        return prefs;
    }

    public static void clearUserPrefs() {
        // Keys are overwritten with "" rather than removed, so readers get "" instead of their own
        // defaults. Each key is committed separately.
        putString2("key_sessionId", "");
        putString2("key_user_doctorname", "");
        putString2("key_user_name", "");
        putString2("key_user_sex", "");
        putString2("user_idCardNum", "");
        putString2("user_clinicCardCount", "");
        putString2("default_clinicCard_name", "");
        putString2("default_clinicCard_num", "");
        putString2("KEY_LUNBO_PHOTOS_JSON", "");
        putString2("key_user_head_img", "");
    }

    public static void putBoolean2(String key, boolean val) {
        // commit() writes to disk synchronously and blocks the calling thread.
        getPrefs().edit().putBoolean(key, val).commit();
    }

    public static void putString2(String key, String val) {
        getPrefs().edit().putString(key, val).commit();
    }

    public static void putInt2(String key, int val) {
        getPrefs().edit().putInt(key, val).commit();
    }

    public static void putLong2(String key, long val) {
        getPrefs().edit().putLong(key, val).commit();
    }

}
