/*
 * Reports whether switching between cameras completed, or the failure code and description.
 */
package com.rendaro.avsdk.callback;

public interface SwitchCameraCallback {

    void onSuccessed();

    void onFailed(int code, String desc);
}
