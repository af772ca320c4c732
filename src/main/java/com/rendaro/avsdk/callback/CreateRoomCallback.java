/*
 * Delivers the outcome of room creation: the server-filled RoomInfo on success, otherwise a
 * numeric code and a description.
 */
package com.rendaro.avsdk.callback;

import com.rendaro.avsdk.data.RoomInfo;

public interface CreateRoomCallback {

    void onSuccessed(RoomInfo roomInfo);

    void onFailed(int code, String desc);
}
