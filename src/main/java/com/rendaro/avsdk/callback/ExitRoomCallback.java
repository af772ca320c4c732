/*
 * Reports the exit result once leaving the room, stopping the context and logging out have
 * finished.
 */
package com.rendaro.avsdk.callback;

public interface ExitRoomCallback {

    void onSuccessed();

    void onFailed(int errCode, String errMsg);
}
