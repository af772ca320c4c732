/*
 * Keeps one lazily opened SharedPreferences file for the app and writes single values into it,
 * each put opening its own editor and committing synchronously before returning. clearUserPrefs
 * resets the stored user and session fields to empty strings rather than removing their keys.
 */
package com.rendaro.netdoctor.helper;

import android.content.SharedPreferences;

import com.rendaro.netdoctor.MyApplication;

public class AppPrefs {

    private static final String TAG = AppPrefs.class.getName();

    private static SharedPreferences prefs = null;

    public static SharedPreferences getPrefs() {
        if (prefs == null) {
            prefs = MyApplication.getAppContext().getSharedPreferences("netdoctor",
                    0);
        }
        return prefs;
    }

    /**
     * The keys still exist afterwards with value "", so a reader gets an empty string, not the
     * default value it passes to the getter.
     */
    public static void clearUserPrefs() {
        putString("key_sessionId", "");
        putString("key_user_doctorname", "");
        putString("key_user_name", "");
        putString("key_user_sex", "");
        putString("user_idCardNum", "");
        putString("user_clinicCardCount", "");
        putString("default_clinicCard_name", "");
        putString("default_clinicCard_num", "");
        putString("KEY_LUNBO_PHOTOS_JSON", "");
        putString("key_user_head_img", "");
    }

    public static void putBoolean(String key, boolean val) {
        getPrefs().edit().putBoolean(key, val).commit();
    }

    public static void putString(String key, String val) {
        getPrefs().edit().putString(key, val).commit();
    }

    public static void putInt(String key, int val) {
        getPrefs().edit().putInt(key, val).commit();
    }

    public static void putLong(String key, long val) {
        getPrefs().edit().putLong(key, val).commit();
    }

}
