// Stand-in for the Mob tools' UI handler (obfuscated as j; a = send a message): delivers a message
// to a callback on the main thread.
package com.mob.tools.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class j {

    public static boolean a(Message msg, Handler.Callback callback) {
        return new Handler(Looper.getMainLooper(), callback).sendMessage(msg);
    }
}
