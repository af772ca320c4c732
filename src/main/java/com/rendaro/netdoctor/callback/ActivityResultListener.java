/*
 * Single-method callback receiving a success flag and an Intent.
 */
package com.rendaro.netdoctor.callback;

import android.content.Intent;

public interface ActivityResultListener {

    void onResult(boolean success, Intent data);
}
