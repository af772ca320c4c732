/*
 * Reports an asynchronous room-validity check as a pass flag plus an error code and message.
 */
package com.rendaro.avsdk.callback;

public interface CheckAvideoValidCallback {

    void onCheckAvideoValidCompleted(boolean result, int errCode, String errMessage);
}
