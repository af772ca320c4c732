/*
 * Drives the doctor's video calls end to end under Robolectric against the local test server. A
 * push message goes through the push service and then the receiver service, which start the
 * ringing screen; answering, or starting a call from a consultation or the rapid chat, opens the
 * session screen. A second AVContext plays the patient entering the room. Each step idles the main
 * looper through idleUntil or waitFor until the UI or the server's recorded requests reach the
 * expected state. The @Before step rebuilds the process-wide SDK instance and drains services
 * started earlier, so each test sees only what it starts.
 */
package com.rendaro.netdoctor.activity;

import static com.rendaro.netdoctor.activity.FindAndAskExpertTest.viewWithText;
import static com.rendaro.netdoctor.activity.VideoConsultationTest.openConsult;
import static com.rendaro.netdoctor.activity.VideoConsultationTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;

import com.igexin.sdk.PushManager;
import com.rendaro.avsdk.data.RoomInfo;
import com.rendaro.netdoctor.AppTestBase;
import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.activity.consult.EMRDetailActivity;
import com.rendaro.netdoctor.activity.consult.VideoConsultActivity;
import com.rendaro.netdoctor.activity.consult.VideoSessionActivity;
import com.rendaro.netdoctor.helper.AvSdkHelper;
import com.rendaro.netdoctor.service.GetuiIntentService;
import com.rendaro.netdoctor.service.ReceiverService;
import com.rendaro.server.ClinicServer;
import com.tencent.av.sdk.AVContext;
import com.tencent.av.sdk.AVRoomMulti;
import com.tencent.av.sdk.AVVideoCtrl;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

/** Jobs G1 (an incoming call) and G4 (the video session). */
public class VideoCallTest extends AppTestBase {

    /**
     * Clearing the static field makes getSdk() build a fresh instance, which is then pointed at
     * this run's server before login; without it, host and online state from an earlier test would
     * carry over.
     */
    @Before
    public void loggedIn() throws Exception {
        // the SDK instance lives as long as the process; the override file is shared with other runs
        setStatic(AvSdkHelper.class, "sdk", null);
        AvSdkHelper.getSdk().setServerHost(server.url());
        loginAs(DOCTOR_MOBILE);
        // The loop body is empty because getNextStartedService removes each intent as it returns
        // it; the loop ends at null, so runStartedService later sees only starts made by this
        // test.
        while (shadowOf(MyApplication.getInstance()).getNextStartedService() != null) {
            // services other tests started
        }
    }

    /** Runs the next service that the app started with the extra, as the system would. */
    private static void runStartedService(Class<? extends Service> cls, String extra) {
        Intent intent;
        do {
            // waitFor idles the looper until some start is queued; starts of other classes, or
            // without the wanted extra, are consumed and skipped by the loop condition.
            intent = waitFor(() -> shadowOf(MyApplication.getInstance()).getNextStartedService());
        } while (!intent.getComponent().getClassName().equals(cls.getName()) || !intent.hasExtra(extra));
        // create() then startCommand(0, 1) runs onCreate and onStartCommand with no flags and
        // start id 1, as for a service's first start.
        Robolectric.buildService(cls, intent).create().startCommand(0, 1);
    }

    /** The push service delivers a "videoRoom" message for the room, from the seeded patient. */
    private static void pushVideoRoom(String roomId) {
        // Registering the intent service class is what lets deliver() hand the payload to
        // GetuiIntentService.
        PushManager.getInstance().registerPushIntentService(MyApplication.getAppContext(), GetuiIntentService.class);
        // The room id is spliced into the third extInfo slot; "pu102" and "r102" reappear later as
        // the patient's identifier "p_pu102" and as the regnoId the app posts.
        String message = "{\"title\":\"视频问诊\",\"content\":\"李女士邀请您视频\",\"extInfo\":[\"videoRoom\",\"\",\""
                + roomId + "\",\"pu102\",\"李女士\",\"r102\"]}";
        PushManager.getInstance().deliver(MyApplication.getAppContext(), message.getBytes(StandardCharsets.UTF_8));
        // The order is required: GetuiIntentService has to run first, because the next call waits
        // for a ReceiverService start carrying "pushMessage4Video".
        runStartedService(GetuiIntentService.class, "payload");
        runStartedService(ReceiverService.class, "pushMessage4Video");
    }

    private static VideoConsultReceiveActivity ringing(String roomId) {
        pushVideoRoom(roomId);
        // The ring screen is built from the very intent the app started, so it sees the push's
        // extras just as the app passed them.
        Intent ring = waitFor(AppTestBase::nextStartedActivity);
        assertEquals(VideoConsultReceiveActivity.class.getName(), ring.getComponent().getClassName());
        return Robolectric.buildActivity(VideoConsultReceiveActivity.class, ring).setup().get();
    }

    private static Button button(Activity screen, String label) {
        // viewWithText looks up the label in the whole decor view; the cast expects the match to
        // be a Button.
        return (Button) viewWithText(screen.getWindow().getDecorView(), label);
    }

    /** The patient's side of the call: another member entering the room, with its camera on. */
    private static AVContext patientEnters(String identifier, int roomId) {
        AVContext.Config config = new AVContext.Config();
        config.identifier = identifier;
        AVContext patient = AVContext.createInstance(MyApplication.getAppContext(), config);
        // The start callback is ignored; idling the looper lets start finish before enterRoom is
        // called on the context.
        patient.start(result -> { });
        shadowOf(Looper.getMainLooper()).idle();
        AVRoomMulti.EnterRoomParam param = new AVRoomMulti.EnterRoomParam();
        param.appRoomId = roomId;
        // The delegate callbacks are empty because the test only needs the member present in the
        // room; the first argument is passed to enterRoom as given.
        patient.enterRoom(2, new AVRoomMulti.Delegate() {
            public void onEnterRoomComplete(int result) { }
            public void onExitRoomComplete(int result) { }
            public void onEndpointsUpdateInfo(int eventid, String[] updateList) { }
            public void OnSemiAutoRecvCameraVideo(String[] identifier) { }
            public void OnPrivilegeDiffNotify(int privilege) { }
        }, param);
        // Turning the camera on gives the doctor's side a member with video; idling afterwards
        // delivers that change before the context is returned for later camera changes and
        // exitRoom.
        patient.getVideoCtrl().enableCamera(0, true, new AVVideoCtrl.EnableCameraCompleteCallback());
        shadowOf(Looper.getMainLooper()).idle();
        return patient;
    }

    @Test
    public void aPushedCallRingsWithThePatientsNameAndRefusingItPostsTheHangUp() {
        VideoConsultReceiveActivity ring = ringing("1001");
        // The validity check is posted with the logged-in doctor's member id before the ring
        // screen is built.
        assertEquals("d_d1", server.last("/api/avideo/isAvideoValid").params.get("memberId"));
        assertEquals("李女士患者\n邀请您进行视频通话", text(ring, R.id.tv_videoconsult_receive_info));

        button(ring, "拒绝").performClick();
        assertTrue(ring.isFinishing());
        assertEquals("已拒绝，通话结束", ShadowToast.getTextOfLatestToast());
        // Matching the serial, not just the presence of a hang-up, ties the recorded request to
        // room 1001.
        idleUntil(() -> server.last("/api/video_interrogation/videoHangUp") != null
                && "1001".equals(lastParam("/api/video_interrogation/videoHangUp", "serial")));
        assertEquals("r102", server.last("/api/video_interrogation/videoHangUp").params.get("regnoId"));
    }

    @Test
    public void anAcceptedCallJoinsThePatientsRoomUntilThePatientHangsUp() {
        VideoConsultReceiveActivity ring = ringing("1002");
        button(ring, "接听").performClick();
        Intent accepted = waitFor(() -> shadowOf(ring).getNextStartedActivity());
        assertEquals(VideoSessionActivity.class.getName(), accepted.getComponent().getClassName());
        // 100 marks the answering path; a call started from the consultation carries 0 (see
        // VideoConsultationTest).
        assertEquals(100, accepted.getIntExtra("from", 0));
        assertEquals("1002", ((RoomInfo) accepted.getParcelableExtra("roomInfo")).getAvideoId());

        // The patient is already in room 1002 when the session screen is built, so the screen
        // finds its member on entering.
        AVContext patient = patientEnters("p_pu102", 1002);
        VideoSessionActivity session = Robolectric.buildActivity(VideoSessionActivity.class, accepted).setup().get();
        idleUntil(() -> text(session, R.id.tv_video_name).equals("正在与李女士通话"));
        ClinicServer.Request access = waitFor(() -> server.last("/api/video_interrogation/accessVideoRoom"));
        // The two posted values are joined with a space, so a single assertion checks both.
        assertEquals("r102 1002", access.params.get("regnoId") + " " + access.params.get("roomId"));
        assertEquals("d_d1", server.last("/api/avideo/getQAVSig").params.get("identifier"));

        // the patient turns the camera off: the call goes on as a voice call
        patient.getVideoCtrl().enableCamera(0, false, new AVVideoCtrl.EnableCameraCompleteCallback());
        // Once the patient's camera is off, the toggle offers a switch back to video.
        idleUntil(() -> text(session, R.id.tv_yuyin).equals("切换视频"));
        assertEquals("已切换为语音聊天", ShadowToast.getTextOfLatestToast());

        // a hang-up for another room is not this call's
        Intent other = new Intent("action_videostatus_hangup").putExtra("roomId", "9999");
        LocalBroadcastManager.getInstance(session).sendBroadcast(other);
        shadowOf(Looper.getMainLooper()).idle();
        // The hang-up broadcast carries room 9999, not the session's room 1002, so the session
        // must stay open.
        assertFalse(session.isFinishing());

        // Request count before the patient's hang-up, so the loop below checks only what the app
        // posts after it: a hang-up ended by the patient must not post videoHangUp.
        int posted = server.requests().size();
        LocalBroadcastManager.getInstance(session).sendBroadcast(new Intent("action_videostatus_hangup").putExtra("roomId", "1002"));
        idleUntil(session::isFinishing);
        assertEquals("对方已挂断，通话结束", ShadowToast.getTextOfLatestToast());
        // Ending the session also takes the SDK offline.
        assertFalse(AvSdkHelper.getSdk().isOnline());
        for (ClinicServer.Request r : server.requests().subList(posted, server.requests().size())) {
            assertFalse(r.path.endsWith("videoHangUp"));
        }
        patient.exitRoom();
    }

    @Test
    public void aVideoStartedFromTheConsultationMakesTheRoomAndHangsUp() {
        VideoConsultActivity consult = openConsult("r102");
        consult.findViewById(R.id.iv_videocousult_sendvideo).performClick();
        Intent start = shadowOf(consult).getNextStartedActivity();
        VideoSessionActivity session = Robolectric.buildActivity(VideoSessionActivity.class, start).setup().get();
        // The hang-up bar shows once the room is being set up; the room id is then read back from
        // the videoSession request the app posted.
        idleUntil(() -> session.findViewById(R.id.ll_hangup).getVisibility() == View.VISIBLE);
        assertEquals("d_d1 p_pu102", server.last("/api/avideo/createAvideo").params.get("fromId") + " "
                + server.last("/api/avideo/createAvideo").params.get("toId"));
        String room = waitFor(() -> server.last("/api/video_interrogation/videoSession")).params.get("roomId");
        // While the doctor is alone in the room the connecting label stays visible; it gives way
        // once the patient enters.
        assertTrue(session.findViewById(R.id.tv_video_connecting).isShown());

        AVContext patient = patientEnters("p_pu102", Integer.parseInt(room));
        idleUntil(() -> text(session, R.id.tv_video_name).equals("正在与李女士通话"));
        assertTrue(session.findViewById(R.id.ll_video_function).isShown());

        // The camera state is captured first so the wait below can detect the switch in either
        // direction.
        boolean front = AvSdkHelper.getSdk().isFrontCamera();
        session.findViewById(R.id.iv_video_conversion).performClick();
        idleUntil(() -> AvSdkHelper.getSdk().isFrontCamera() != front);
        session.findViewById(R.id.ll_yuyin).performClick();
        idleUntil(() -> !AvSdkHelper.getSdk().isCameraEnabled());
        assertEquals("切换视频", text(session, R.id.tv_yuyin));
        // In voice mode the camera switch button is disabled; a second tap on the voice toggle
        // turns the camera back on.
        assertFalse(session.findViewById(R.id.iv_video_conversion).isEnabled());
        session.findViewById(R.id.ll_yuyin).performClick();
        idleUntil(() -> AvSdkHelper.getSdk().isCameraEnabled());
        assertEquals("切换语音", text(session, R.id.tv_yuyin));

        session.findViewById(R.id.ll_huanzheziliao).performClick();
        Intent data = shadowOf(session).getNextStartedActivity();
        assertEquals(PatientDataActivity.class.getName(), data.getComponent().getClassName());
        PatientDataActivity patientData = Robolectric.buildActivity(PatientDataActivity.class, data).setup().get();
        idleUntil(() -> text(patientData, R.id.tv_videocousult_name).equals("李女士"));
        session.findViewById(R.id.ll_chabl).performClick();
        Intent emr = shadowOf(session).getNextStartedActivity();
        assertEquals(EMRDetailActivity.class.getName(), emr.getComponent().getClassName());
        // An EMR opened from the session carries "fromvideo" as its origin.
        assertEquals("r102 fromvideo", emr.getStringExtra("regnoId") + " " + emr.getStringExtra("from"));

        session.findViewById(R.id.iv_video_hangup).performClick();
        idleUntil(session::isFinishing);
        assertEquals("通话已结束", ShadowToast.getTextOfLatestToast());
        // Waiting for this room's serial ties the hang-up to the room the session created.
        idleUntil(() -> room.equals(lastParam("/api/video_interrogation/videoHangUp", "serial")));
        assertEquals("r102", server.last("/api/video_interrogation/videoHangUp").params.get("regnoId"));
        assertFalse(AvSdkHelper.getSdk().isOnline());
        patient.exitRoom();
    }

    @Test
    public void aCallNotReadyYetWaitsForTheNextTapOrTheCallersCancelAndOneNoLongerValidRingsNot() {
        VideoConsultReceiveActivity ring = ringing("1003");
        Button accept = button(ring, "接听");
        accept.performClick();
        // A tap made before the patient is in the room only shows this toast: the accept button
        // stays enabled for another tap and no session starts.
        idleUntil(() -> "患者正在进入房间，请稍候".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(accept.isEnabled());
        assertFalse(ring.isFinishing());
        assertNull(shadowOf(ring).getNextStartedActivity());
        // the patient gives up before the doctor answers
        LocalBroadcastManager.getInstance(ring).sendBroadcast(new Intent("action_videostatus_hangup").putExtra("roomId", "1003"));
        idleUntil(ring::isFinishing);
        assertEquals("对方已取消", ShadowToast.getTextOfLatestToast());

        // Request count before the second push, so the wait below needs a new validity check for
        // room 1004.
        int checks = server.requests().size();
        pushVideoRoom("1004");
        idleUntil(() -> server.requests().size() > checks && "1004".equals(lastParam("/api/avideo/isAvideoValid", "avideoId")));
        // An extra idle lets any handling of the check's reply run before asserting that no ring
        // screen was started.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(nextStartedActivity());
    }

    /** Job F5: a video call from the rapid chat gets a room for its patient. */
    @Test
    public void aVideoFromTheRapidChatMakesARoomForItsPatient() throws Exception {
        RapidConsultDetailActivity chat = RapidConsultTest.openConsult(RapidConsultTest.consult("r1"));
        chat.findViewById(R.id.layout_netcousult_video).performClick();
        Intent start = waitFor(() -> shadowOf(chat).getNextStartedActivity());
        VideoSessionActivity session = Robolectric.buildActivity(VideoSessionActivity.class, start).setup().get();
        // From the rapid chat, the room id is read from the rapid_consult videoSession request
        // rather than the video_interrogation one.
        String room = waitFor(() -> server.last("/api/rapid_consult/videoSession")).params.get("roomId");
        assertEquals("d_d1 p_pu1", server.last("/api/avideo/createAvideo").params.get("fromId") + " "
                + server.last("/api/avideo/createAvideo").params.get("toId"));
        AVContext patient = patientEnters("p_pu1", Integer.parseInt(room));
        idleUntil(() -> text(session, R.id.tv_video_name).equals("正在与周先生通话"));
        assertFalse(session.isFinishing());
        session.findViewById(R.id.iv_video_hangup).performClick();
        idleUntil(session::isFinishing);
        patient.exitRoom();
        InterrogationTest.storesDone();
    }

    @Test
    public void aRoomForNoPatientCannotBeMadeAndEndsTheSession() {
        // The room info is made with an empty string, and the request shows no toId, so room
        // creation has no patient to address.
        Intent start = new Intent(MyApplication.getAppContext(), VideoSessionActivity.class).putExtra("regnoId", "r104")
                .putExtra("patientName", "钱先生").putExtra("roomInfo", AvSdkHelper.createRoomInfo(true, ""));
        VideoSessionActivity session = Robolectric.buildActivity(VideoSessionActivity.class, start).setup().get();
        idleUntil(session::isFinishing);
        assertEquals("视频联通失败", ShadowToast.getTextOfLatestToast());
        // A null toId shows the app still posted createAvideo, only without a patient, before
        // ending the session with a toast.
        assertNull(server.last("/api/avideo/createAvideo").params.get("toId"));
    }
}
