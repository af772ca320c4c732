// Stand-in for the Tencent AV SDK's GL helpers: the major OpenGL ES version the device declares.
package com.tencent.av.opengl.utils;

import android.app.ActivityManager;
import android.content.Context;

public class Utils {

    public static int getGLVersion(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am.getDeviceConfigurationInfo().reqGlEsVersion >> 16;
    }
}
