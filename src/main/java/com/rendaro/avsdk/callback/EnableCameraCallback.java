/*
 * Reports whether a camera on/off request ended in the requested state, or why it failed.
 */
package com.rendaro.avsdk.callback;

public interface EnableCameraCallback {

    void onSuccessed();

    void onFailed(int code, String desc);
}
