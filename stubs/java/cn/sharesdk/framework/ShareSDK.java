// Stand-in for ShareSDK's entry class: no share service is reached on this host.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    public static void initSDK(Context context) {
        // Nothing to set up: the stand-in panel needs no configuration.
    }
}
