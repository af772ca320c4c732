// Stand-in for the Tencent AV SDK's context (a video engine, not rebuilt): it starts and stops,
// enters one AVRoomMulti at a time and holds this member's camera and microphone. Rooms are shared
// by the contexts of this process, so a second context can play the other side of a call. Every
// callback is posted to the main looper; nothing is captured, sent or drawn.
package com.tencent.av.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.tencent.av.opengl.GraphicRendererMgr;

public class AVContext {

    public static class Config {
        public int sdkAppId;
        public String accountType;
        public String appIdAt3rd;
        public String identifier;
    }

    public interface StartCallback {
        void OnComplete(int result);
    }

    public interface StopCallback {
        void OnComplete();
    }

    final String identifier;
    private final AVVideoCtrl videoCtrl = new AVVideoCtrl(this);
    private final AVAudioCtrl audioCtrl = new AVAudioCtrl();
    private boolean started;
    private AVRoomMulti.Delegate delegate;
    AVRoomMulti room;

    private AVContext(Config config) {
        identifier = config.identifier;
    }

    public static AVContext createInstance(Context context, Config config) {
        return new AVContext(config);
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public int start(final StartCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                started = true;
                callback.OnComplete(0);
            }
        });
        return 0;
    }

    public void stop(final StopCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                destroy();
                callback.OnComplete();
            }
        });
    }

    public void destroy() {
        if (room != null) {
            room.leave(this);
            room = null;
        }
        started = false;
    }

    public AVVideoCtrl getVideoCtrl() {
        return videoCtrl;
    }

    public AVAudioCtrl getAudioCtrl() {
        return audioCtrl;
    }

    public AVRoomMulti getRoom() {
        return room;
    }

    public int enterRoom(int relationType, final AVRoomMulti.Delegate delegate, AVRoomMulti.EnterRoomParam param) {
        if (!started || room != null) {
            return 1;
        }
        this.delegate = delegate;
        post(new Runnable() {
            @Override
            public void run() {
                delegate.onEnterRoomComplete(0);
            }
        });
        room = AVRoomMulti.join(param.appRoomId, this);
        return 0;
    }

    public int exitRoom() {
        if (room == null) {
            return 1;
        }
        room.leave(this);
        room = null;
        final AVRoomMulti.Delegate exited = delegate;
        post(new Runnable() {
            @Override
            public void run() {
                exited.onExitRoomComplete(0);
            }
        });
        return 0;
    }

    // another member of this context's room entered, left or changed its camera
    void onEndpointChanged(final int eventid, final String identifier) {
        final AVRoomMulti.Delegate target = delegate;
        post(new Runnable() {
            @Override
            public void run() {
                if (room != null) {
                    target.onEndpointsUpdateInfo(eventid, new String[] { identifier });
                }
            }
        });
    }

    public void setRenderMgrAndHolder(GraphicRendererMgr renderMgr, SurfaceHolder holder) {
        // nothing is captured or drawn
    }

    public void setRenderFunctionPtr(long functionPtr) {
        // nothing is decoded
    }
}
