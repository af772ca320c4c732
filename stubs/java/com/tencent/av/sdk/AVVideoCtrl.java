// Stand-in for the Tencent AV SDK's camera control (a device, not rebuilt): the camera turns on and
// off, and switches while on, between a front and a back camera; the room's other members are told
// when it turns on or off. Callbacks are posted to the main looper.
package com.tencent.av.sdk;

public class AVVideoCtrl {

    public static class EnableCameraCompleteCallback {
        protected void onComplete(boolean enable, int result) {
        }
    }

    public static class SwitchCameraCompleteCallback {
        protected void onComplete(int cameraId, int result) {
        }
    }

    private final AVContext context;
    boolean cameraOn;

    AVVideoCtrl(AVContext context) {
        this.context = context;
    }

    public int enableCamera(int cameraId, final boolean enable, final EnableCameraCompleteCallback callback) {
        AVContext.post(new Runnable() {
            @Override
            public void run() {
                cameraOn = enable;
                if (context.room != null) {
                    context.room.notifyOthers(context, enable ? AVRoomMulti.EVENT_HAS_CAMERA_VIDEO
                            : AVRoomMulti.EVENT_NO_CAMERA_VIDEO);
                }
                callback.onComplete(enable, 0);
            }
        });
        return 0;
    }

    public int getCameraNum() {
        return 2;
    }

    public int switchCamera(final int cameraId, final SwitchCameraCompleteCallback callback) {
        if (!cameraOn) {
            return 1;
        }
        AVContext.post(new Runnable() {
            @Override
            public void run() {
                callback.onComplete(cameraId, 0);
            }
        });
        return 0;
    }

    public void setRotation(int rotation) {
        // nothing is captured to rotate
    }
}
