/*
 * Runs a two-party audio/video consultation room on the HJAVSDK instance from AvSdkHelper. On
 * start it reads intent extras: when "from" is neither 100 nor 101 it creates a room and then
 * enters it, otherwise it enters the room it was given. After entering, the creator reports the
 * session to the server and the joiner reports its access. Remote member events drive the
 * connected state, the call timer and automatic switches between video and voice. A user hangup, a
 * matching hangup broadcast, a remote leave, a failed session reply or leaving the screen all end
 * in exitRoom, with boolean flags ordering these paths so the room is left and the screen finished
 * once; a weakly held Handler delivers delayed control hiding, timeout reminders and push
 * reminders.
 */
package com.rendaro.netdoctor.activity.consult;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rendaro.avsdk.callback.CreateRoomCallback;
import com.rendaro.avsdk.callback.EnableCameraCallback;
import com.rendaro.avsdk.callback.EnterRoomCallback;
import com.rendaro.avsdk.callback.ExitRoomCallback;
import com.rendaro.avsdk.callback.SwitchCameraCallback;
import com.rendaro.avsdk.data.RoomInfo;
import com.rendaro.avsdk.sdk.HJAVSDK;
import com.rendaro.avsdk.thirdpartsdk.qav.QavAuthInfo;
import com.rendaro.avsdk.util.LOG;
import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.activity.BaseActivity;
import com.rendaro.netdoctor.activity.PatientDataActivity;
import com.rendaro.netdoctor.activity.RapidConsultSimpleDetailActivity;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.cache.PathCallback;
import com.rendaro.netdoctor.helper.AppNoteLoader;
import com.rendaro.netdoctor.helper.AvSdkHelper;
import com.rendaro.netdoctor.data.AppNoteService;
import com.rendaro.netdoctor.data.HttpRequestResponse;
import com.rendaro.netdoctor.receiver.HangupReceiver;
import com.rendaro.netdoctor.util.Logger;
import com.rendaro.netdoctor.util.ToastUtil;
import com.tencent.av.opengl.ui.GLRootView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class VideoSessionActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener,
        HangupReceiver.HangupListener {
    /** 摄像头开关 */
    public boolean cameraOn = true;
    /**
     * True from startSession until createRoom fails or enterRoom reports back; while it is set,
     * exitRoom and notifyHangUp return without doing anything, so exits asked for during setup are
     * deferred.
     */
    private boolean initializing;
    /**
     * True while an SDK exitRoom call is pending, so a second exit request from another callback
     * returns at once.
     */
    private boolean exiting;
    /**
     * Set by a remote leave event or a matching hangup broadcast; exitRoom's callbacks then skip
     * their own toast, and a successful enterRoom performs the exit that was deferred during
     * setup.
     */
    private boolean remoteHungUp;
    /**
     * 100 and 101 mean joining an existing room and 102 selects the rapid consult server paths; a
     * missing extra reads as 0, which makes this activity create the room.
     */
    private int from;// 来源
    /**
     * Set when this activity opens another screen so the onPause that follows keeps the call;
     * cleared again in onResume.
     */
    private boolean returningFromChild;
    /**
     * Set in onDestroy so an exit started from there shows no progress dialog on a screen being
     * torn down.
     */
    private boolean destroyed;

    /**
     * Sent to the server in the non rapid consult flows and passed on to the patient data and
     * record screens.
     */
    private String regnoId;
    /** 咨询id */
    private String bizId;
    private String bizType;
    private String age;
    /**
     * Shown in the name line once the other side connects.
     */
    private String patientName;

    /**
     * Comes from the intent; for the creator its avideo id is overwritten with the id returned by
     * createRoom, and that id is the room id sent to the server and matched against hangup
     * broadcasts.
     */
    private RoomInfo roomInfo;
    /** 是否已接通 */
    private boolean connected;
    /** 是否已进入房间 */
    private boolean inRoom;
    /** 对方摄像头开启标记 */
    private boolean remoteCameraOn;
    /** 用户手动切换标记 */
    private boolean switchedToVoiceByUser;
    /**
     * Together with switchedToVoiceByUser, marks that the last camera change came from the user's
     * tap, so the remote camera event that follows shows no second switch toast; each is reset
     * once the matching remote event changes the camera.
     */
    private boolean switchedToVideoByUser;

    /**
     * Created lazily by startRingtone and released and nulled by stopRingtone, so a later start
     * builds a fresh player.
     */
    private MediaPlayer ringPlayer;

    /**
     * Registered in onCreate and unregistered in onDestroy; it calls back onHangup.
     */
    private HangupReceiver hangupReceiver;
    /**
     * A single progress dialog; dismissProgress nulls it so the next showProgress builds a new one
     * carrying the new message.
     */
    private AlertDialog loadingDialog;
    /**
     * Records a stop asked for before the room was ready, by the hangup button or by onPause; it
     * silences the failure toasts and makes a successful enterRoom leave at once.
     */
    private boolean cancelled = false;
    /**
     * Set in exitRoom's callbacks; from then on exitRoom and notifyHangUp return at once, which
     * lets onDestroy call them again without effect.
     */
    private boolean exitDone;

    /**
     * The shared SDK instance; this activity forwards its lifecycle calls to it.
     */
    private HJAVSDK avSdk;
    /** handler telling window according to different msg */
    private final MessageHandler handler = new MessageHandler(this);
    private LinearLayout voiceLayout;
    private LinearLayout videoConversionLayout;
    private LinearLayout patientDataLayout;
    private LinearLayout emrLayout;
    public ImageView hangupButton;
    public ImageView switchCameraButton;
    public Chronometer callTimer;
    public TextView connectingText;
    private TextView nameText;
    private ImageView voiceIcon;
    private TextView videoText;
    private TextView voiceText;
    private LinearLayout hangupLayout;

    /**
     * Registered in onCreate and unregistered in onDestroy; it forwards push reminders to the
     * handler instead of showing them itself.
     */
    private final RemindReceiver pushRemindReceiver = new RemindReceiver();
    /**
     * Set when the remote camera turns off; the next remote camera-on event shows a switch toast
     * only while this is set and the user did not switch by hand.
     */
    private boolean pendingVideoSwitchNotice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_video_session);
        super.onCreate(savedInstanceState);
        // 常亮模式
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // 初始化SDK
        avSdk = AvSdkHelper.getSdk();
        // Both receivers are registered before startSession, so a hangup broadcast arriving during
        // setup is already delivered; onHangup then only sets remoteHungUp, since exitRoom is
        // blocked by initializing.
        hangupReceiver = new HangupReceiver(this);
        registerHangupReceiver();
        registerPushReceiver();

        GLRootView mGLRootView = (GLRootView) findViewById(R.id.glrootview_video);
        // The SDK gets its render view before startSession creates or enters a room.
        avSdk.onCreate(mGLRootView);

        startSession();

    }

    /** process intent data and start network session according to different from */
    private void startSession() {
        // Set before any SDK call so a hangup or onPause during setup does not call exitRoom
        // against a room that does not exist yet.
        initializing = true;
        Intent intent = getIntent();
        from = intent.getIntExtra("from", 0);
        regnoId = intent.getStringExtra("regnoId");
        bizId = intent.getStringExtra("bizId");
        bizType = intent.getStringExtra("bizType");
        patientName = intent.getStringExtra("patientName");
        roomInfo = intent.getParcelableExtra("roomInfo");
        // Example: from 0 or 102 goes to createRoom, from 100 or 101 enters the room in roomInfo;
        // connectingText is assigned in initViews, so this relies on initViews having run first.
        if (isRoomCreator()) {
            connectingText.setVisibility(View.VISIBLE);
            age = intent.getStringExtra("age");
            createRoom();

        } else {
            // For joiners the intent's roomInfo must already carry the room's avideo id, since it
            // is used in server requests and hangup matching.
            enterRoom(roomInfo);

        }
    }

    @Override
    protected void initViews() {
        voiceLayout = (LinearLayout) findViewById(R.id.ll_yuyin);
        videoConversionLayout = (LinearLayout) findViewById(R.id.ll_video_conversion);
        patientDataLayout = (LinearLayout) findViewById(R.id.ll_huanzheziliao);
        emrLayout = (LinearLayout) findViewById(R.id.ll_chabl);
        hangupLayout = (LinearLayout) findViewById(R.id.ll_hangup);

        // The decor view and each control row get the touch listener, so any touch shows the
        // controls and restarts the hide timer; onTouch returns false, so clicks still reach
        // onClick.
        getWindow().getDecorView().setOnTouchListener(this);
        voiceLayout.setOnTouchListener(this);
        videoConversionLayout.setOnTouchListener(this);
        patientDataLayout.setOnTouchListener(this);
        emrLayout.setOnTouchListener(this);
        hangupLayout.setOnTouchListener(this);

        videoText = (TextView) findViewById(R.id.tv_video_conversion);
        voiceText = (TextView) findViewById(R.id.tv_yuyin);
        voiceIcon = (ImageView) findViewById(R.id.iv_yuyin);
        connectingText = (TextView) findViewById(R.id.tv_video_connecting);
        nameText = (TextView) findViewById(R.id.tv_video_name);
        hangupButton = (ImageView) findViewById(R.id.iv_video_hangup);
        callTimer = (Chronometer) findViewById(R.id.ch_video_time);
        switchCameraButton = (ImageView) findViewById(R.id.iv_video_conversion);

        hangupButton.setOnClickListener(this);
        switchCameraButton.setOnClickListener(this);
        findViewById(R.id.ll_chabl).setOnClickListener(this);
        findViewById(R.id.ll_huanzheziliao).setOnClickListener(this);
        findViewById(R.id.ll_yuyin).setOnClickListener(this);

        hangupButton.setOnTouchListener(this);
        switchCameraButton.setOnTouchListener(this);

        // Controls start hidden; with inRoom false the hangup row stays invisible until enterRoom
        // succeeds.
        setControlsVisible(false);
    }

    @Override
    public void onBackPressed() {
        // ignore back press
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // camera switch
            case R.id.ll_yuyin:
                // The branch reads the camera state before the toggle: with the camera on, the
                // voice flag is set, the voice toast shown, and setCameraEnabled(false) follows.
                if (avSdk.isCameraEnabled()) {
                    switchedToVoiceByUser = true;
                    Toast.makeText(getApplicationContext(), "已切换为语音聊天", Toast.LENGTH_SHORT).show();

                } else {
                    switchedToVideoByUser = true;
                    Toast.makeText(getApplicationContext(), "已切换为视频聊天", Toast.LENGTH_SHORT).show();
                }
                // enable or disable camera for voice/video switch
                setCameraEnabled(!avSdk.isCameraEnabled());
                break;
            case R.id.iv_video_conversion:// switch camera for video conversion
                switchCamera();
                break;
            case R.id.ll_huanzheziliao:// patient info
                prepareForNavigation();
                if (isRapidConsult()) {
                    // The flag is set here before launching so the following onPause keeps the
                    // call; the other branch gets the same effect through the startActivity
                    // override below.
                    returningFromChild = true;
                    RapidConsultSimpleDetailActivity.launch(VideoSessionActivity.this, bizId);
                } else {
                    Intent intent = new Intent(VideoSessionActivity.this, PatientDataActivity.class);
                    intent.putExtra("regnoId", regnoId);
                    intent.putExtra("bizId", bizId);
                    startActivity(intent);
                }
                break;
            case R.id.ll_chabl:// MedicalRecord
                Logger.logWarning("from+========" + from);
                prepareForNavigation();
                // Started through the overridden startActivity, which marks returningFromChild so
                // the call survives this screen going to the background.
                Intent intent1 = new Intent(VideoSessionActivity.this, EMRDetailActivity.class);
                intent1.putExtra("bizType", bizType);
                intent1.putExtra("regnoId", regnoId);
                intent1.putExtra("bizId", bizId);
                intent1.putExtra("from", "fromvideo");
                startActivity(intent1);
                break;
            case R.id.iv_video_hangup:// call hung up
                // No room to leave yet, so exitRoom would return early. The cancel flag is acted
                // on when createRoom or enterRoom reports back.
                if (initializing || !inRoom) {
                    cancelled = true;
                    // The dialog is dismissed by exitRoom's callbacks, or by onDestroy after a
                    // failed create or enter finishes the screen.
                    showProgress("正在取消...");
                } else {
                    // notifyHangUp must run first: exitRoom sets exiting, and notifyHangUp
                    // returns early once exiting is true.
                    notifyHangUp();
                    exitRoom();
                }
                break;
            default:
                break;
        }

    }

    /**
     * On success only the avideo id from the returned room is copied into roomInfo, and enterRoom
     * then uses that same object; on failure no room exists to leave, so it clears initializing
     * and finishes directly, with no toast when the user had cancelled.
     */
    private void createRoom() {
        avSdk.createRoom(roomInfo, new CreateRoomCallback() {

            @Override
            public void onSuccessed(RoomInfo room) {
                roomInfo.setAvideoId(room.getAvideoId());
                enterRoom(roomInfo);
            }

            @Override
            public void onFailed(int code, String desc) {
                if (!cancelled) {
                    ToastUtil.show2("视频联通失败");
                }
                initializing = false;
                finish();
            }
        });
    }

    private void enterRoom(RoomInfo roomInfo) {
        QavAuthInfo authInfo = AvSdkHelper.getAuthInfo();
        // The auth info from AvSdkHelper and roomInfo are handed to the SDK; all later room events
        // for this call arrive through this callback object.
        avSdk.enterRoom(authInfo, roomInfo, new EnterRoomCallback() {
            @Override
            public void onSuccessed() {
                Logger.logDebug("VideoSessionActivity", "enterRoom onSuccessed");
                // initializing is cleared first so the exitRoom calls below are no longer blocked
                // by its guard.
                initializing = false;
                inRoom = true;
                // With inRoom now true the hangup row shows, but the function row stays hidden
                // until the other side connects.
                setControlsVisible(true);
                handler.removeMessages(MessageHandler.TOGGLE_VIEW);
                Message toggleMessage = Message.obtain(handler, MessageHandler.TOGGLE_VIEW);
                // Controls hide again 5000 ms after entering unless a touch cancels or restarts
                // the timer.
                handler.sendMessageDelayed(toggleMessage, 5 * 1000);
                // The ring starts for both sides; the joiner stops it right after reporting
                // access, while the creator rings until onConnected.
                startRingtone();
                // A cancel pressed during setup takes effect here. exitRoom ran with initializing
                // set, so it had returned without doing anything.
                if (cancelled) {
                    exitRoom();
                } else if (isRoomCreator()) {
                    requestVideoSession();
                } else {
                    requestAccessVideoRoom();
                    stopRingtone();

                }
                // A remote hangup that came in while initializing was ignored by exitRoom, so it
                // is acted on now. If exitRoom already ran above, the exiting flag makes this
                // call return.
                if (remoteHungUp) {
                    exitRoom();
                }
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                // No room was entered, so finish is called directly instead of exitRoom.
                initializing = false;
                inRoom = false;
                stopRingtone();
                if (!cancelled) {
                    ToastUtil.show2("视频联通失败");
                }
                finish();
            }

            @Override
            public void onRemoteMemberUpdate(int state) {
                // Any remote member event other than a leave (state 2) counts as connected;
                // onConnected acts only on the first one.
                if (state != 2) {
                    onConnected();
                }
                // States 3 and 4 have already passed through onConnected above before this switch
                // handles them.
                switch (state) {
                    case 2:
                        // Set before exitRoom so its callbacks skip their own end-of-call toast,
                        // since one is shown here.
                        remoteHungUp = true;

                        if (connected) {
                            Toast.makeText(getApplicationContext(), "对方已挂断，通话结束", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), "对方拒绝了你的视频邀请", Toast.LENGTH_SHORT).show();
                        }
                        exitRoom();

                        // The timer is stopped here because the SDK exit finishes asynchronously.
                        callTimer.stop();
                        break;
                    case 3:
                        /** 额外处理对方关闭再打开摄像机事件 整个通话可以用作视频通话 */
                        remoteCameraOn = true;
                        // Acts only when the local camera is off. Example: remote camera off
                        // (state 4) sets pendingVideoSwitchNotice; a later state 3 with no manual
                        // switch shows the toast, enables the camera and clears both flags.
                        if (!avSdk.isCameraEnabled()) {
                            if (!switchedToVideoByUser && pendingVideoSwitchNotice) {
                                Toast.makeText(getApplicationContext(), "已切换成视频聊天", Toast.LENGTH_SHORT).show();
                            }
                            setCameraEnabled(true);
                            switchedToVideoByUser = false;
                            pendingVideoSwitchNotice = false;
                        }
                        break;
                    case 4:
                        // 额外处理对方关闭摄像机事件 通话切换成语音通话
                        remoteCameraOn = false;
                        // Set even when the local camera is already off, so the next remote
                        // camera-on event announces the switch back to video.
                        pendingVideoSwitchNotice = true;
                        if (avSdk.isCameraEnabled()) {
                            if (!switchedToVoiceByUser) {
                                Toast.makeText(getApplicationContext(), "已切换为语音聊天", Toast.LENGTH_SHORT).show();
                            }
                            setCameraEnabled(false);
                            switchedToVoiceByUser = false;
                        }
                        break;
                }
            }
        });
    }

    /**
     * Runs only after the creator's session request succeeds. The delay comes in seconds, so 60
     * gives a 60000 ms message; a null service or a timeout of 0 schedules nothing, and the
     * handler writes the reminder text into connectingText.
     */
    private void scheduleTimeoutReminder() {
        AppNoteLoader.fetchAppNotes(new AppNoteLoader.AppNoteCallback() {
            @Override
            public void onResult(AppNoteService noteService) {
                if (noteService != null) {
                    int videoTimeout = noteService.getVideoTimeoutInt();
                    if (videoTimeout != 0) {
                        Message reloadMsg = Message.obtain(handler, MessageHandler.TIMEOUT_REMIND);
                        Bundle data = new Bundle();
                        data.putString("videoTimeoutRemind", noteService.getVideoTimeoutRemind());
                        reloadMsg.setData(data);
                        handler.sendMessageDelayed(reloadMsg, videoTimeout * 1000);
                    }
                }
            }
        });
    }

    /** enable or disable the local camera */
    private void setCameraEnabled(final boolean enable) {
        // Returns early when the camera is already in the requested state, so repeated requests
        // never reach the SDK.
        if (enable == avSdk.isCameraEnabled()) {
            return;
        }
        avSdk.enableCamera(enable, new EnableCameraCallback() {

            @Override
            public void onFailed(int code, String desc) {
            }

            @Override
            public void onSuccessed() {
                // The labels change only after the SDK confirms, so they show the confirmed camera
                // state rather than the one requested.
                cameraOn = enable;
                if (enable) {
                    voiceIcon.setImageResource(R.drawable.ico_qiehuanyy);
                    voiceText.setText("切换语音");
                    switchCameraButton.setImageResource(R.drawable.ico_qiehuanshexiangtou);
                    videoText.setTextColor(VideoSessionActivity.this.getResources().getColor(R.color.white));
                    // With video on, the camera switch button is enabled; in voice mode below it
                    // is disabled and its label recoloured.
                    switchCameraButton.setEnabled(true);
                } else {
                    voiceIcon.setImageResource(R.drawable.pic_shipin);
                    voiceText.setText("切换视频");
                    switchCameraButton.setImageResource(R.drawable.ico_qiehuansxth);
                    videoText.setTextColor(VideoSessionActivity.this.getResources().getColor(R.color.drug));
                    switchCameraButton.setEnabled(false);
                }
            }
        });
    }

    private void switchCamera() {
        avSdk.toggleCamera(new SwitchCameraCallback() {
            @Override
            public void onFailed(int code, String desc) {
            }

            @Override
            public void onSuccessed() {
            }
        });
    }

    private void prepareForNavigation() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared here so the next onPause that is not caused by opening a child screen ends the
        // call.
        returningFromChild = false;
        avSdk.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        avSdk.onPause();
        // Leaving the screen for any reason other than this activity's own child launch ends the
        // call. During setup both calls return, and the cancelled flag makes a successful
        // enterRoom exit instead.
        if (!returningFromChild) {
            if (initializing) {
                cancelled = true;
            }
            notifyHangUp();
            exitRoom();
        } else {
            returningFromChild = false;
        }
        // The ring stops in both branches, so it never plays while the screen is in the
        // background.
        stopRingtone();
    }

    @Override
    protected void onStop() {
        Logger.logDebug("VideoSessionActivity", "onStop");
        super.onStop();
        avSdk.onStop();
    }

    @Override
    protected void onDestroy() {
        Logger.logDebug("VideoSessionActivity", "onDestroy");
        super.onDestroy();
        // Set before exitRoom runs below so no progress dialog is shown while the activity is
        // being destroyed.
        destroyed = true;
        avSdk.onDestroy();
        dismissProgress();
        unregisterHangupReceiver();
        unregisterPushReceiver();
        // Safe to repeat: exitRoom returns at once while an exit is running or after it has
        // finished.
        notifyHangUp();
        exitRoom();
        stopRingtone();
    }

    /**
     * Guards cover three cases: during setup the exit is deferred to enterRoom's success, while an
     * exit is pending a second one is skipped, and after it finished nothing happens. Example:
     * hangup during setup returns here, and enterRoom's success calls it again with cancelled set.
     */
    private void exitRoom() {
        Logger.logDebug("VideoSessionActivity", "exitRoom()");
        if (initializing || exiting || exitDone) {
            return;
        }

        // Shows the dialog only for a user-visible hangup; the cancel path has already shown its
        // own.
        if (!cancelled && !destroyed) {
            showProgress("正在挂断...");
        }
        // Set before the SDK call so exit requests coming from other callbacks meanwhile return at
        // once.
        exiting = true;
        avSdk.exitRoom(new ExitRoomCallback() {

            @Override
            public void onSuccessed() {
                dismissProgress();
                exiting = false;
                // Success and failure are handled alike, and the screen finishes either way. No
                // toast when the remote side hung up, since one was shown then; a cancelled or
                // never connected call gets the cancelled toast, any other the ended toast.
                if (!remoteHungUp && !exitDone) {
                    if (cancelled || !connected) {
                        Logger.logDebug("VideoSessionActivity", "通话已取消");
                        Toast.makeText(getApplicationContext(), "通话已取消", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "通话已结束", Toast.LENGTH_SHORT).show();
                    }
                }
                // Set before finish so the notifyHangUp and exitRoom calls in onDestroy return at
                // once.
                exitDone = true;
                finish();
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                dismissProgress();
                exiting = false;
                if (!remoteHungUp && !exitDone) {
                    if (cancelled || !connected) {
                        Logger.logDebug("VideoSessionActivity", "通话已取消");
                        Toast.makeText(getApplicationContext(), "通话已取消", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "通话已结束", Toast.LENGTH_SHORT).show();
                    }
                }
                exitDone = true;
                finish();
            }
        });
    }

    private void registerHangupReceiver() {
        IntentFilter filter = new IntentFilter();
        // Only this action string reaches hangupReceiver.
        filter.addAction("action_videostatus_hangup");
        LocalBroadcastManager.getInstance(this).registerReceiver(hangupReceiver, filter);
    }

    private void unregisterHangupReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(hangupReceiver);
    }

    private void registerPushReceiver() {
        final IntentFilter filter = new IntentFilter();
        // Only this action string reaches pushRemindReceiver.
        filter.addAction("action_push_remind");
        LocalBroadcastManager.getInstance(this).registerReceiver(pushRemindReceiver, filter);
    }

    private void unregisterPushReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pushRemindReceiver);
    }

    @Override
    public void onHangup(String roomId) {
        // Acts only on the broadcast naming this room's avideo id; hangups for other rooms are
        // ignored. During setup exitRoom returns and remoteHungUp is acted on when enterRoom
        // succeeds.
        if (roomInfo.getAvideoId().equals(roomId)) {
            remoteHungUp = true;
            if (connected) {
                Toast.makeText(getApplicationContext(), "对方已挂断，通话结束", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), "对方拒绝了你的视频邀请", Toast.LENGTH_SHORT).show();
            }
            exitRoom();
        }
    }

    private void startRingtone() {
        if (ringPlayer == null) {
            // MediaPlayer.create returns null when it cannot prepare the system ringtone; the call
            // then goes on without ringing.
            ringPlayer = MediaPlayer.create(this, Settings.System.DEFAULT_RINGTONE_URI);
            if (ringPlayer == null) {
                return;
            }
            ringPlayer.setLooping(true);
        }
        // Guarded so repeated starts do not restart a player that is already looping.
        if (!ringPlayer.isPlaying()) {
            ringPlayer.start();
        }
    }

    private void stopRingtone() {
        // The player is released and nulled, so calling this again does nothing.
        if (null != ringPlayer) {
            ringPlayer.stop();
            ringPlayer.release();
            ringPlayer = null;
        }
    }

    /**
     * Sent by the creator only, after entering the room. On success the timeout reminder is
     * scheduled; on failure the server's error text is shown only for the code alreadyHangUp, and
     * the room is left in every failure case.
     */
    private void requestVideoSession() {
        String url;
        if (isRapidConsult()) {
            url = "/api/rapid_consult/videoSession";
        } else {
            url = "/api/video_interrogation/videoSession";
        }
        requestApi(url, buildRoomParams(), new PathCallback() {
            @Override
            public void onResponse(String result) {
                BaseRequest request = new BaseRequest();
                HttpRequestResponse resp = request.parseResponse(result);
                if (resp.result) {
                    scheduleTimeoutReminder();
                } else {
                    if (TextUtils.equals(resp.code, "alreadyHangUp")) {
                        Toast.makeText(VideoSessionActivity.this.getApplicationContext(), resp.error, Toast.LENGTH_SHORT).show();
                    }
                    exitRoom();
                }
            }
        }, false);
    }

    /**
     * Sent by the joiner only, after entering the room; it passes no callback, so the reply is not
     * examined.
     */
    private void requestAccessVideoRoom() {
        LOG.d("VideoSessionActivity", "doHttpAccessVideoRoom");
        String url;
        if (isRapidConsult()) {
            url = "/api/rapid_consult/accessVideoRoom";
        } else {
            url = "/api/video_interrogation/accessVideoRoom";
        }
        requestApi(url, buildRoomParams(), null, false);
    }

    private void notifyHangUp() {
        // Same guards as exitRoom: no server hangup is sent before the room exists, or once
        // leaving has begun.
        if (initializing || exiting || exitDone) {
            return;
        }
        // Rapid consult sends bizId and the room id as roomId; the other flow sends the room id
        // under "serial" together with regnoId.
        Map<String, String> params = new HashMap<>();
        String url;
        if (isRapidConsult()) {
            params.put("bizId", bizId);
            params.put("roomId", roomInfo.getAvideoId());
            url = "/api/rapid_consult/videoHangUp";
        } else {
            params.put("serial", roomInfo.getAvideoId());
            params.put("regnoId", regnoId);
            url = "/api/video_interrogation/videoHangUp";
        }
        requestApi(url, params, null, false);
    }

    private boolean isRoomCreator() {
        // Example: from 0, 102 or any other value creates the room; only 100 and 101 join one.
        return from != 100 && from != 101;
    }

    private boolean isRapidConsult() {
        // Rapid consult (102) is therefore always a room creator under the rule above.
        return from == 102;
    }

    private void showProgress(String message) {
        // When a dialog already exists it is only shown again and keeps its first message.
        if (loadingDialog == null) {
            loadingDialog = ProgressDialog.show(this, null, message, true);
        }
        loadingDialog.show();
    }

    private void dismissProgress() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Nulled even when the dialog was not showing, so the next showProgress builds a new one.
        loadingDialog = null;
    }

    private static class MessageHandler extends Handler {
        /**
         * Message codes: TIMEOUT_REMIND carries the reminder text, TOGGLE_VIEW hides the controls,
         * SHOW_REMIND carries a push reminder.
         */
        public static final int TIMEOUT_REMIND = 0;
        public static final int TOGGLE_VIEW = 1;
        public static final int SHOW_REMIND = 2;

        private final WeakReference<VideoSessionActivity> activityRef;

        public MessageHandler(VideoSessionActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Logger.logDebug("MyHandler", "handleMessage what " + msg.what);
            VideoSessionActivity activity = activityRef.get();
            // The activity may already have been collected; messages arriving after that are
            // dropped.
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case TIMEOUT_REMIND:
                    // show video timeout remind
                    Bundle reloadBundle = msg.getData();
                    String reloadRemind = reloadBundle.getString("videoTimeoutRemind");
                    // An empty reminder leaves the current connecting text unchanged.
                    if (!TextUtils.isEmpty(reloadRemind)) {
                        activity.setConnectingText(reloadRemind);
                    }
                    break;
                case TOGGLE_VIEW:
                    activity.setControlsVisible(false);
                    break;
                case SHOW_REMIND:
                    // show push remind
                    Bundle data = msg.getData();
                    String remindContent = data.getString("remindContent");
                    Logger.logInfo("remindContent " + remindContent);
                    activity.onPushRemind(remindContent);
                    break;
            }
        }
    }

    /**
     * Runs its body on the first remote event only; later events do nothing here. connected is set
     * first so setControlsVisible shows the function row, then the hide timer restarts, the call
     * timer starts from now, and the ring stops.
     */
    private void onConnected() {
        if (!connected) {
            connected = true;
            // show connected UI
            handler.removeMessages(MessageHandler.TOGGLE_VIEW);
            Message toggleMessage = Message.obtain(handler, MessageHandler.TOGGLE_VIEW);
            handler.sendMessageDelayed(toggleMessage, 5 * 1000);
            setControlsVisible(true);
            voiceIcon.setEnabled(true);
            voiceIcon.setImageResource(R.drawable.ico_qiehuanyy);
            voiceText.setTextColor(getResources().getColor(R.color.white));
            connectingText.setVisibility(View.GONE);
            nameText.setText(String.format("正在与%s通话", patientName));
            callTimer.setVisibility(View.VISIBLE);
            callTimer.setBase(SystemClock.elapsedRealtime());
            callTimer.start();
            stopRingtone();
        }
    }

    protected void setConnectingText(String reloadRemind) {
        // Called from the handler, so it checks that the view has been assigned.
        if (connectingText != null) {
            connectingText.setText(reloadRemind);
        }
    }

    protected void onPushRemind(String remindContent) {
        // Uses the application context for a long toast, and an empty reminder shows nothing.
        Logger.logDebug("VideoSessionActivity", "onPushRemindReceive() remindContent " + remindContent);
        if (!TextUtils.isEmpty(remindContent)) {
            Toast.makeText(MyApplication.getAppContext(), remindContent, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // Every screen opened from here marks returningFromChild, so the onPause that follows
        // keeps the call instead of hanging up.
        returningFromChild = true;
        super.startActivity(intent);
    }

    /**
     * Rapid consult sends bizId, the other flow regnoId; both add the room's avideo id as roomId.
     */
    private Map<String, String> buildRoomParams() {
        Map<String, String> params = new HashMap<>();
        if (isRapidConsult()) {
            params.put("bizId", bizId);
        } else {
            params.put("regnoId", regnoId);
        }
        params.put("roomId", roomInfo.getAvideoId());
        return params;
    }

    private class RemindReceiver extends BroadcastReceiver {
        public RemindReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logDebug("RemindReceiver", "onReceive " + intent.getAction());
            switch (intent.getAction()) {
                case "action_push_remind":
                    String remindContent = intent.getStringExtra("remindContent");
                    Logger.logInfo("remindContent " + remindContent);
                    // The reminder is handed to the handler as a SHOW_REMIND message, which calls
                    // onPushRemind.
                    Message pushMessage = Message.obtain(handler, MessageHandler.SHOW_REMIND);
                    Bundle data = new Bundle();
                    data.putString("remindContent", remindContent);
                    pushMessage.setData(data);
                    boolean pushResult = handler.sendMessage(pushMessage);
                    Logger.logInfo("mHandler sendMessage result " + pushResult);
                    break;
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Outside the room nothing happens. On press the controls show and any pending hide is
        // cancelled; on release or cancel a hide is scheduled 5000 ms later. Returning false lets
        // each view's own click handling run.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (inRoom) {
                    setControlsVisible(true);
                    handler.removeMessages(MessageHandler.TOGGLE_VIEW);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (inRoom) {
                    Message toggleMessage = Message.obtain(handler, MessageHandler.TOGGLE_VIEW);
                    handler.sendMessageDelayed(toggleMessage, 5 * 1000);
                }
                break;
        }
        return false;

    }

    protected void setControlsVisible(boolean visible) {
        Logger.logDebug("VideoSessionActivity", "toggleView visible " + visible);
        // Example: inRoom true, connected false, visible true shows the hangup row but keeps the
        // function row invisible until onConnected.
        hangupLayout.setVisibility(inRoom && visible ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.ll_video_function).setVisibility(!connected || !visible ? View.INVISIBLE : View.VISIBLE);
        if (visible) {
            // When showing, the video controls container is brought in front of the other children
            // of its parent.
            findViewById(R.id.ll_video).bringToFront();
        }
    }

}
