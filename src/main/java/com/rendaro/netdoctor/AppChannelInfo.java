package com.rendaro.netdoctor;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Version and channel of the installed package, read once from the package manager.
 */
public class AppChannelInfo {

    private static AppChannelInfo instance;

    public int versionCode;
    public String versionName = "";
    public String channel = "";
    public String packageName = "";

    public static synchronized AppChannelInfo getInstance() {
        if (instance == null) {
            instance = new AppChannelInfo(MyApplication.getAppContext());
        }
        return instance;
    }

    private AppChannelInfo(Context context) {
        packageName = context.getPackageName();
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            versionCode = info.versionCode;
            versionName = info.versionName;
            // The channel is the manifest's UMENG_CHANNEL meta-data, as the analytics SDK reads it.
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if (appInfo.metaData != null && appInfo.metaData.get("UMENG_CHANNEL") != null) {
                channel = String.valueOf(appInfo.metaData.get("UMENG_CHANNEL"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Our own package is always installed.
        }
    }
}
