/*
 * Declares the public audio-video SDK that apps call: setup, version and logging, room creation,
 * entry and exit with results delivered through callback objects, camera, microphone and speaker
 * control, and placement of the small and remote video views. It also forwards the host's
 * onCreate, onResume, onPause, onStop and onDestroy lifecycle events and accepts a server host
 * string.
 */
package com.rendaro.avsdk.sdk;

import android.content.Context;
import android.view.View;

import com.rendaro.avsdk.callback.CheckAvideoValidCallback;
import com.rendaro.avsdk.callback.CreateRoomCallback;
import com.rendaro.avsdk.callback.EnableCameraCallback;
import com.rendaro.avsdk.callback.EnterRoomCallback;
import com.rendaro.avsdk.callback.ExitRoomCallback;
import com.rendaro.avsdk.callback.SwitchCameraCallback;
import com.rendaro.avsdk.data.AuthInfo;
import com.rendaro.avsdk.data.RoomInfo;
import com.rendaro.avsdk.data.VideoViewOption;

public interface HJAVSDK {


    void init(Context context);

    int getVersionCode();

    String getVersionName();

    void enableLog(boolean flag);

    void createRoom(RoomInfo roomInfo, CreateRoomCallback callback);

    void enterRoom(AuthInfo authInfo, RoomInfo roomInfo, EnterRoomCallback callback);

    void exitRoom(ExitRoomCallback callback);

    void enableCamera(boolean open, EnableCameraCallback callback);

    boolean isOnline();

    void toggleCamera(SwitchCameraCallback callback);

    void enableMic(boolean flag);

    void enableSpeaker(boolean enable);

    boolean toggleHandfree();

    boolean isCameraEnabled();

    boolean isHandfree();

    boolean isFrontCamera();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    /**
     * Unlike the other lifecycle hooks, onCreate takes a View, named land.
     */
    void onCreate(View land);

    void setServerHost(String serverHost);

    String getQualityParas();

    void setSmallVideoView(VideoViewOption option);

    void showRemoteVideo(boolean flag);

    void setNetType(int netType);

    void moveSmallView(VideoViewOption option);

    void setRotation(int rotation);

    /**
     * Takes the ids as strings and returns nothing, unlike isAvideoValid, which reports through a
     * callback.
     */
    void saveAvideoCall(String memberId,String avideoId,String avideoCallId );

    void isAvideoValid(RoomInfo roomInfo,CheckAvideoValidCallback callback);
}
