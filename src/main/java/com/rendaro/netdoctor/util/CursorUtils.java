/*
 * Closes a non-null cursor only on API levels below 14. On newer versions the call does nothing.
 */
package com.rendaro.netdoctor.util;

import android.database.Cursor;
import android.os.Build;

public class CursorUtils {
    public static void closeCursor(Cursor c) {
        if (c != null && Integer.parseInt(Build.VERSION.SDK) < 14)
            c.close();
    }
}
