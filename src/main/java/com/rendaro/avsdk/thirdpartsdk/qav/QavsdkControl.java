/*
 * Implements HJAVSDK on top of four helper controls that init builds, each of which reports back
 * through the package-private on*Completed methods. Each of those methods starts the next
 * asynchronous step, so one public call drives a whole chain. Shared fields carry data between
 * steps: the identifiers, roomId, exitRoomResult and the pending callbacks. The exit, camera and
 * switch callbacks are each read and nulled before they are invoked, so each fires at most once
 * per request. Server calls go through BaseRequest, and string error codes are mapped to ints by
 * toCode.
 */
package com.rendaro.avsdk.thirdpartsdk.qav;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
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
import com.rendaro.avsdk.net.BaseRequest;
import com.rendaro.avsdk.net.OnParseHttpResponse;
import com.rendaro.avsdk.net.Protocol;
import com.rendaro.avsdk.sdk.HJAVSDK;
import com.rendaro.avsdk.util.LOG;
import com.rendaro.netdoctor.data.HttpRequestResponse;
import com.tencent.av.opengl.ui.GLRootView;
import com.tencent.av.sdk.AVContext;
import com.tencent.av.sdk.AVEndpoint;
import com.tencent.av.sdk.AVRoomMulti;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 腾讯音视频的 HJAVSDK 实现，把 context、房间、摄像头和画面四个控制类串起来。
 * 进房：取签名 → 登录 → 启动 context → 进房 → 开摄像头；退房：退房 → 停止 context → 登出。
 * 回调都在主线程。
 */
public class QavsdkControl implements HJAVSDK {
    private static final String TAG = "QavsdkControl";

    /**
     * init builds these four helpers with this instance as their owner. Room, camera, UI and
     * context-query methods use them without null checks, so init must run before any of those
     * methods.
     */
    private AVContextControl avContextControl;
    private AVRoomControl avRoomControl;
    private AVVideoControl avVideoControl;
    private AVUIControl avUIControl;

    /**
     * Set in enterRoom. remoteIdentifier is whichever of fromId and toId is not self; it filters
     * member events and selects whose video showRemoteVideo shows.
     */
    private String selfIdentifier;
    private String remoteIdentifier;
    /**
     * avideoId parsed as an int and passed to the room helper once the context has started.
     */
    private int roomId;
    /**
     * The speaker state starts on. enableSpeaker updates it even when no context exists to apply
     * it to.
     */
    private boolean handfree = true;
    /**
     * The camera state last asked for. onCameraEnabled compares it with the actual state to decide
     * success or failure.
     */
    private boolean cameraRequested;
    /**
     * The exit code, kept while stopContext and logout run so that onLogoutCompleted can report
     * it.
     */
    private int exitRoomResult;

    /**
     * Pending callbacks for the asynchronous chains. enterRoomCallback is never cleared, because
     * it also receives remote member updates after success.
     */
    private EnterRoomCallback enterRoomCallback;
    private ExitRoomCallback exitRoomCallback;
    private EnableCameraCallback enableCameraCallback;
    private SwitchCameraCallback switchCameraCallback;

    /**
     * Creates the helpers. Each helper gets the same Context and a reference back to this
     * instance.
     */
    @Override
    public void init(Context context) {
        avContextControl = new AVContextControl(context, this);
        avRoomControl = new AVRoomControl(context, this);
        avVideoControl = new AVVideoControl(context, this);
        avUIControl = new AVUIControl(context, this);
    }

    @Override
    public int getVersionCode() {
        return 1;
    }

    @Override
    public String getVersionName() {
        return "1.0";
    }

    @Override
    public void enableLog(boolean flag) {
        LOG.setEnabled(flag);
    }

    @Override
    public void setServerHost(String serverHost) {
        // A null or empty host keeps the current Protocol.SERVER_HOST. Otherwise the static field
        // is replaced for every later request.
        if (!TextUtils.isEmpty(serverHost)) {
            Protocol.SERVER_HOST = serverHost;
        }
    }

    // 服务器的错误码是字符串，非数字的记为 1
    private static int toCode(String code) {
        try {
            // For example, "1003" becomes 1003, while null or "E1" throws NumberFormatException
            // and becomes 1.
            return Integer.parseInt(code);
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    @Override
    public void createRoom(RoomInfo roomInfo, final CreateRoomCallback callback) {
        // Posts both party ids to the room-creation endpoint. The RoomInfo in the reply replaces
        // the caller's and is returned through the callback.
        Map<String, String> params = new HashMap<String, String>();
        params.put("fromId", roomInfo.getFromId());
        params.put("toId", roomInfo.getToId());
        // Final because the anonymous listener uses this same request to parse the reply data.
        final BaseRequest request = new BaseRequest();
        request.doAsyncHttpFormPost(Protocol.CREATE_AVIDEO, params, new OnParseHttpResponse() {
            @Override
            public void onParseHttpResponse(HttpRequestResponse response) {
                RoomInfo room = request.gsonParse(response.data, RoomInfo.class);
                // Success needs all three: result true, a room that parsed, and a non-empty
                // avideoId. Any other reply goes to onFailed with the server code mapped by
                // toCode.
                if (response.result && room != null && !TextUtils.isEmpty(room.getAvideoId())) {
                    callback.onSuccessed(room);
                } else {
                    callback.onFailed(toCode(response.code), response.error);
                }
            }
        });
    }

    @Override
    public void enterRoom(AuthInfo authInfo, RoomInfo roomInfo, EnterRoomCallback callback) {
        LOG.d(TAG, "enterRoom avideoId " + roomInfo.getAvideoId());
        // Every later step reports its failure, and the final success, through this one callback.
        enterRoomCallback = callback;
        selfIdentifier = roomInfo.getSelfId();
        // The peer is toId when self is the caller and fromId otherwise. For example, with self A,
        // from A and to B the remote is B; with self B it is A.
        remoteIdentifier = TextUtils.equals(selfIdentifier, roomInfo.getFromId()) ? roomInfo.getToId() : roomInfo.getFromId();
        // avideoId must be a decimal integer. Integer.parseInt throws NumberFormatException for
        // anything else, including null, before any request is sent.
        roomId = Integer.parseInt(roomInfo.getAvideoId());

        // authInfo must be a QavAuthInfo; any other AuthInfo subclass throws ClassCastException
        // here.
        final QavAuthInfo qavAuthInfo = (QavAuthInfo) authInfo;
        Map<String, String> params = new HashMap<String, String>();
        params.put("identifier", qavAuthInfo.getIdentifier());
        final BaseRequest request = new BaseRequest();
        // Step one fetches a signature for the identifier. Success copies it into the caller's
        // auth object and starts login, which later calls onLoginCompleted.
        request.doAsyncHttpFormPost(Protocol.GET_QAV_SIG, params, new OnParseHttpResponse() {
            @Override
            public void onParseHttpResponse(HttpRequestResponse response) {
                QavAuthInfo sig = request.gsonParse(response.data, QavAuthInfo.class);
                if (response.result && sig != null) {
                    qavAuthInfo.setUsersig(sig.getUsersig());
                    avContextControl.login(qavAuthInfo);
                } else {
                    enterRoomCallback.onFailed(toCode(response.code), response.error);
                }
            }
        });
    }

    /**
     * 0 means success. A non-zero result ends the chain through enterRoomCallback with that raw
     * code; otherwise the context is created and then started, and onStartContextCompleted
     * continues.
     */
    void onLoginCompleted(int result) {
        if (result != 0) {
            enterRoomCallback.onFailed(result, "login failed");
            return;
        }
        avContextControl.createContext();
        avContextControl.startContext();
    }

    void onStartContextCompleted(int result) {
        if (result != 0) {
            enterRoomCallback.onFailed(result, "start context failed");
            return;
        }
        // Rendering, the self id and the video helper are set up before entry is requested with
        // the numeric roomId; onEnterRoomCompleted continues.
        avUIControl.setRenderMgrAndHolder();
        avUIControl.enableDefaultRender();
        avUIControl.setSelfId(selfIdentifier);
        avVideoControl.initAVVideo();
        avRoomControl.enterRoom(roomId);
    }

    void onEnterRoomCompleted(int result) {
        if (result != 0) {
            enterRoomCallback.onFailed(result, "enter room failed");
            return;
        }
        // Records that the camera is wanted, asks for it and reports success right away without
        // waiting. The camera outcome arrives later in onCameraEnabled, which only updates the
        // local view unless an EnableCameraCallback is pending.
        cameraRequested = true;
        avVideoControl.enableCamera(true);
        enterRoomCallback.onSuccessed();
    }

    // 对方进出房间、开关摄像头
    void onMemberChanged(Intent intent) {
        int eventid = intent.getIntExtra("eventid", 0);
        String[] updateList = intent.getStringArrayExtra("updateList");
        // The UI gets the event for every listed id. enterRoomCallback hears it only when the
        // remote peer is in the list, and only once per intent because of the break. The event id
        // is translated by AVRoomControl.getHJeventId.
        avUIControl.onMemberChange(eventid, updateList);
        for (String identifier : updateList) {
            if (isRemoteId(identifier)) {
                enterRoomCallback.onRemoteMemberUpdate(AVRoomControl.getHJeventId(eventid));
                break;
            }
        }
    }

    @Override
    public void exitRoom(ExitRoomCallback callback) {
        exitRoomCallback = callback;
        // 0 means the exit is under way and will finish in onExitRoomCompleted.
        int result = avRoomControl.exitRoom();
        // 不在房间里：直接停止 context 并登出
        if (result != 0) {
            // The non-zero code becomes exitRoomResult, so teardown still runs but the callback
            // ends in onFailed with that code.
            avRoomControl.setCloseRoomStatus(false);
            onExitRoomCompleted(result);
        }
    }

    /**
     * Keeps the exit result for the final report and continues the teardown; stopping the context
     * completes in onStopContextCompleted.
     */
    void onExitRoomCompleted(int result) {
        exitRoomResult = result;
        avContextControl.stopContext();
    }

    /**
     * The stop result is not checked; logout follows in either case.
     */
    void onStopContextCompleted(int result) {
        avContextControl.logout();
    }

    /**
     * Ends the exit chain. The callback is taken and nulled first, so a repeated logout event
     * reports nothing. Logout's own result is not used; the outcome comes from exitRoomResult.
     */
    void onLogoutCompleted(int result) {
        ExitRoomCallback callback = exitRoomCallback;
        exitRoomCallback = null;
        if (callback == null) {
            return;
        }
        if (exitRoomResult == 0) {
            callback.onSuccessed();
        } else {
            callback.onFailed(exitRoomResult, "exit room failed");
        }
    }

    @Override
    public void enableCamera(boolean open, EnableCameraCallback callback) {
        enableCameraCallback = callback;
        // The desired state is set before the call so that onCameraEnabled can compare against it.
        // A non-zero synchronous result fails at once and clears the pending callback.
        cameraRequested = open;
        int result = avVideoControl.enableCamera(open);
        if (result != 0) {
            enableCameraCallback = null;
            callback.onFailed(result, "enable camera failed");
        }
    }

    void onCameraEnabled() {
        boolean enabled = avVideoControl.isEnableCamera();
        avUIControl.showLocalVideo(enabled, selfIdentifier);
        EnableCameraCallback callback = enableCameraCallback;
        enableCameraCallback = null;
        if (callback == null) {
            return;
        }
        // The actual state drives the local preview, and success requires it to match the request.
        // For example, asking to open while the camera ends up closed gives onFailed(1, ...).
        if (enabled == cameraRequested) {
            callback.onSuccessed();
        } else {
            callback.onFailed(1, "enable camera failed");
        }
    }

    @Override
    public void toggleCamera(SwitchCameraCallback callback) {
        switchCameraCallback = callback;
        // As in enableCamera, a non-zero immediate result fails at once; otherwise
        // onCameraSwitched completes the request.
        int result = avVideoControl.toggleCamera();
        if (result != 0) {
            switchCameraCallback = null;
            callback.onFailed(result, "switch camera failed");
        }
    }

    void onCameraSwitched() {
        avUIControl.onCameraSwitched(selfIdentifier, avVideoControl.isFrontCamera());
        // No result is passed in, so a pending callback only ever receives onSuccessed here.
        SwitchCameraCallback callback = switchCameraCallback;
        switchCameraCallback = null;
        if (callback != null) {
            callback.onSuccessed();
        }
    }

    @Override
    public boolean isOnline() {
        // True only when an AV context exists and it reports a room.
        return getRoom() != null;
    }

    @Override
    public void enableMic(boolean flag) {
        // Without a context the mic request is dropped, not remembered, unlike the speaker state.
        if (hasAVContext()) {
            getAVContext().getAudioCtrl().enableMic(flag);
        }
    }

    @Override
    public void enableSpeaker(boolean enable) {
        handfree = enable;
        if (hasAVContext()) {
            getAVContext().getAudioCtrl().enableSpeaker(enable);
        }
    }

    @Override
    public boolean toggleHandfree() {
        // Flips the stored state and returns the new value; for example, true becomes false and
        // false is returned.
        enableSpeaker(!handfree);
        return handfree;
    }

    @Override
    public boolean isCameraEnabled() {
        return avVideoControl.isEnableCamera();
    }

    @Override
    public boolean isHandfree() {
        return handfree;
    }

    @Override
    public boolean isFrontCamera() {
        return avVideoControl.isFrontCamera();
    }

    @Override
    public void onCreate(View land) {
        // The view must be a GLRootView, or the cast throws ClassCastException.
        avUIControl.onCreate((GLRootView) land);
    }

    @Override
    public void onResume() {
        avUIControl.onResume();
    }

    @Override
    public void onPause() {
        avUIControl.onPause();
    }

    @Override
    public void onStop() {
        // 通话由界面在 onPause 时结束，这里无事可做
    }

    @Override
    public void onDestroy() {
        avUIControl.onDestroy();
    }

    @Override
    public String getQualityParas() {
        AVRoomMulti room = getRoom();
        // Returns an empty string rather than null when not in a room.
        return room == null ? "" : room.getQualityParas();
    }

    @Override
    public void setSmallVideoView(VideoViewOption option) {
        // Only a QavVideoViewOption is accepted; any other option throws ClassCastException.
        avUIControl.layoutSmallVideoView((QavVideoViewOption) option);
    }

    // option 的 left、top 是小窗口的移动距离
    @Override
    public void moveSmallView(VideoViewOption option) {
        // Only getLeft and getTop are read, so the width and height given to the option have no
        // effect.
        QavVideoViewOption move = (QavVideoViewOption) option;
        avUIControl.checkAndChangeMargin(move.getLeft(), move.getTop());
    }

    @Override
    public void showRemoteVideo(boolean flag) {
        // Uses the peer fixed by enterRoom; before any enterRoom the identifier is null.
        avUIControl.showRemoteVideo(flag, remoteIdentifier);
    }

    @Override
    public void setNetType(int netType) {
        // Both the network type here and the rotation below are forwarded only while a context
        // exists; otherwise they are dropped.
        if (hasAVContext()) {
            avRoomControl.setNetType(netType);
        }
    }

    @Override
    public void setRotation(int rotation) {
        if (hasAVContext()) {
            avVideoControl.setRotation(rotation);
        }
    }

    @Override
    public void saveAvideoCall(String memberId, String avideoId, String avideoCallId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("memberId", memberId);
        params.put("avideoId", avideoId);
        params.put("avideoCallId", avideoCallId);
        // No listener is passed, so nothing here reacts to the server's reply.
        new BaseRequest().doAsyncHttpPostString(Protocol.SAVE_AVIDEO_CALL, params, null);
    }

    @Override
    public void isAvideoValid(RoomInfo roomInfo, final CheckAvideoValidCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("avideoId", roomInfo.getAvideoId());
        params.put("memberId", roomInfo.getSelfId());
        new BaseRequest().doAsyncHttpFormPost(Protocol.IS_AVIDEO_VALID, params, new OnParseHttpResponse() {
            @Override
            public void onParseHttpResponse(HttpRequestResponse response) {
                // Success reports true with code 0; otherwise it reports false with the code
                // mapped by toCode and the server's error text.
                if (response.result) {
                    callback.onCheckAvideoValidCompleted(true, 0, "");
                } else {
                    callback.onCheckAvideoValidCompleted(false, toCode(response.code), response.error);
                }
            }
        });
    }

    // 以下供各控制类使用

    void onSurfaceCreated() {
        // Runs each time the GL surface is created. The same call also runs during start-up in
        // onStartContextCompleted.
        avUIControl.setRenderMgrAndHolder();
    }

    void onVideoShow(Intent intent) {
        // The identifier comes from the intent, so any member's video can be shown this way, not
        // only the remote peer's.
        avUIControl.showRemoteVideo(true, intent.getStringExtra("identifier"));
    }

    void onVideoClosed(Intent intent) {
        avUIControl.showRemoteVideo(false, intent.getStringExtra("identifier"));
    }

    AVContextControl getAVContextControl() {
        return avContextControl;
    }

    boolean hasAVContext() {
        return avContextControl.hasAVContext();
    }

    AVContext getAVContext() {
        return avContextControl.getAVContext();
    }

    /**
     * Null when no context exists; otherwise whatever the context reports, which may also be null.
     */
    AVRoomMulti getRoom() {
        return hasAVContext() ? getAVContext().getRoom() : null;
    }

    /**
     * Null when not in a room, or when the id has no endpoint there.
     */
    AVEndpoint getAVEndpoint(String identifier) {
        AVRoomMulti room = getRoom();
        return room == null ? null : room.getEndpointById(identifier);
    }

    /**
     * 0 when not in a room.
     */
    int getMemberCount() {
        AVRoomMulti room = getRoom();
        return room == null ? 0 : room.getEndpointCount();
    }

    ArrayList<QavMemberInfo> getMemberList() {
        return avRoomControl.getMemberList();
    }

    boolean isInEnterRoom() {
        return avRoomControl.isInEnterRoom();
    }

    String getSelfIdentifier() {
        return selfIdentifier;
    }

    String getRemoteIdentifier() {
        return remoteIdentifier;
    }

    /**
     * Null or empty ids never match, even when selfIdentifier is itself empty. The same rule holds
     * for isRemoteId.
     */
    boolean isSelfId(String identifier) {
        return !TextUtils.isEmpty(identifier) && identifier.equals(selfIdentifier);
    }

    boolean isRemoteId(String identifier) {
        return !TextUtils.isEmpty(identifier) && identifier.equals(remoteIdentifier);
    }
}
