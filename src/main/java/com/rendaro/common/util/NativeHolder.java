/*
 * Static accessors for the app context, session id and current Unix time in seconds, plus a token
 * method implemented in native code through JNI.
 */
package com.rendaro.common.util;

import android.content.Context;

import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.NoProguard;

public class NativeHolder implements NoProguard {

    public static Context getC() {
        return MyApplication.getAppContext();
    }

    public static String getS() {
        return MyApplication.getSessionId();
    }

    public static String getT() {
        // Whole seconds, truncated: 1234567890999 ms gives "1234567890".
        return String.valueOf(System.currentTimeMillis() / 1000L);
    }

    public static native String getToken(String info);

}
