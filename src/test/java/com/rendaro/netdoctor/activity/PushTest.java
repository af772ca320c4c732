/*
 * Robolectric tests of the app's push handling. Each push payload is handed to PushManager's
 * deliver, and the intent service that this starts is run by hand. The tests then check the one
 * notification it posts, the activity or service that gets started, the screen that finishes, or
 * the script a WebView loads. run takes started services off the application's queue until it
 * reaches one of the requested class, builds that service with the intent and idles the main
 * looper. deliver clears that queue first, so run only sees services started by the new delivery.
 * The launcher screen is set up before every test, and the stub server and login helpers come from
 * AppTestBase.
 */
package com.rendaro.netdoctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageButton;

import com.igexin.sdk.PushManager;
import com.rendaro.netdoctor.AppTestBase;
import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.data.NextIntent;
import com.rendaro.netdoctor.data.PushMessage4Video;
import com.rendaro.netdoctor.helper.AvSdkHelper;
import com.rendaro.netdoctor.service.GetuiIntentService;
import com.rendaro.netdoctor.service.ReceiverService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;

/** Job C2: push messages as the push SDK hands them to the app's intent service. */
public class PushTest extends AppTestBase {

    /**
     * Runs before each test body, so every test starts from a launcher that has already
     * initialized push.
     */
    @Before
    public void startApp() throws Exception {
        // the launcher screen initializes push and registers the app's intent service
        Robolectric.buildActivity(NavigateActivity.class).setup();
        // Waits until the launcher has started its next screen, so launcher setup is over before
        // the test begins.
        idleUntil(() -> nextStartedActivity() != null);
    }

    /** Runs the next started service of that class with its intent. */
    private static void run(Class<? extends Service> type) {
        // Services started earlier of other classes are read and skipped until one of the wanted
        // class turns up.
        Intent started;
        do {
            started = shadowOf(MyApplication.getInstance()).getNextStartedService();
            // The null check comes before getComponent, so a queue that runs out gives a named
            // assertion failure and not a NullPointerException.
            assertNotNull(type.getSimpleName() + " was not started", started);
        } while (!started.getComponent().getClassName().equals(type.getName()));
        // startCommand passes flags 0 and start id 1, so the service handles the intent exactly as
        // if the system had started it.
        Robolectric.buildService(type, started).create().startCommand(0, 1);
        // Work the service posted to the main looper, such as a notification or an activity start,
        // runs here, before any assertion reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void deliver(String payload) {
        // Without this clear, run could pick up the intent service that the launcher started in
        // startApp instead of the one started by this payload.
        shadowOf(MyApplication.getInstance()).clearStartedServices();
        // The payload holds non-ASCII text, so it is encoded as UTF-8 bytes, the form the SDK
        // hands to the app.
        PushManager.getInstance().deliver(MyApplication.getAppContext(), payload.getBytes(StandardCharsets.UTF_8));
        run(GetuiIntentService.class);
    }

    private static Notification onlyNotification() {
        NotificationManager manager = (NotificationManager) MyApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is required, so a test cannot pass by reading some other
        // notification.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        return shadowOf(manager).getAllNotifications().get(0);
    }

    /**
     * The first extInfo entry selects the message kind, and its last entry is the text the
     * notification must show; renderInfo's jumpType and jumpValue pick the screen to open and the
     * id ("i1") that it receives.
     */
    private static final String MESSAGE = "{\"extInfo\":[\"message\",\"新咨询\",\"09:30\",\"患者王女士向您发起了图文咨询\"],"
            + "\"renderInfo\":{\"jumpType\":\"interrogationDetail\",\"jumpValue\":\"i1\"}}";

    @Test
    public void theClientIdIsSentOnceLoggedIn() throws Exception {
        loginAs(DOCTOR_MOBILE);
        // Requests are counted before the relaunch, so the wait below needs a new request and not
        // the one made at login.
        int sent = server.requests().size();
        Robolectric.buildActivity(NavigateActivity.class).setup();
        // The relaunch starts the intent service and then the receiver service, and they are run
        // in that order.
        run(GetuiIntentService.class);
        run(ReceiverService.class);
        idleUntil(() -> server.requests().size() > sent && server.last("/api/common/updateClientId") != null);
        idleUntil(() -> nextStartedActivity() != null);
        // The clientId posted to the server must equal the one the push SDK reports for this
        // context.
        assertEquals(PushManager.getInstance().getClientid(MyApplication.getAppContext()),
                server.last("/api/common/updateClientId").params.get("clientId"));
    }

    @Test
    public void aMessageNotificationOpensItsScreenWhileHomeIsOpen() throws Exception {
        MyMessageTest.openHome();
        deliver(MESSAGE);
        Notification notification = onlyNotification();
        assertEquals("患者王女士向您发起了图文咨询", shadowOf(notification).getContentText().toString());

        // Earlier activity starts are cleared, so the next started activity is the one launched by
        // the notification.
        shadowOf(MyApplication.getInstance()).clearNextStartedActivities();
        // Sending the PendingIntent and then idling stands in for a tap on the notification.
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = nextStartedActivity();
        assertEquals(InterrogationDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("i1", next.getStringExtra("interrogationId"));
    }

    @Test
    public void loggedOutTheMessageGoesHomeAndIsRoutedAfterLogin() throws Exception {
        // No login here, so the payload arrives while the app is logged out.
        deliver(MESSAGE);
        shadowOf(MyApplication.getInstance()).clearNextStartedActivities();
        onlyNotification().contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent home = nextStartedActivity();
        assertEquals(DoctorHomeActivity.class.getName(), home.getComponent().getClassName());
        // The home screen gets from = 100 and a NextIntent that carries the jump value "i1", so it
        // can route once the doctor logs in.
        assertEquals(100, home.getIntExtra("from", 0));
        assertEquals("i1", ((NextIntent) home.getParcelableExtra("nextIntent")).getValue());

        var screen = Robolectric.buildActivity(DoctorHomeActivity.class, home).setup();
        // Opened while logged out, the home screen first starts the logon screen.
        assertEquals(UserLogonActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        loginAs(DOCTOR_MOBILE);
        // Pausing and resuming after login makes home act on the NextIntent it was given.
        screen.pause().resume();
        Intent next = nextStartedActivity();
        ImageButton messages = screen.get().findViewById(R.id.btn_doctor_home_right);
        // This waits until the header's right button has the ico_xiaoxi_ drawable; the routing
        // intent was already captured above.
        idleUntil(() -> shadowOf(messages.getDrawable()).getCreatedFromResId() == R.drawable.ico_xiaoxi_);
        assertEquals(InterrogationDetailActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aVideoRoomStartsTheReceiverService() throws Exception {
        loginAs(DOCTOR_MOBILE);
        // The videoRoom entries are read by position: index 2 ("r1") becomes the room id and index
        // 5 ("g1") the regno id of the PushMessage4Video.
        deliver("{\"title\":\"视频问诊\",\"content\":\"王女士邀请您视频\",\"extInfo\":[\"videoRoom\",\"\",\"r1\",\"p1\",\"王女士\",\"g1\"]}");
        // The receiver service is not run here; only its start intent and the serialized push
        // message are checked.
        Intent started = shadowOf(MyApplication.getInstance()).getNextStartedService();
        assertEquals(ReceiverService.class.getName(), started.getComponent().getClassName());
        PushMessage4Video push = (PushMessage4Video) started.getSerializableExtra("pushMessage4Video");
        assertEquals("r1", push.getRoomId());
        assertEquals("g1", push.getRegnoId());
    }

    @Test
    public void aHangUpClosesTheIncomingCallOfThatRoomOnly() throws Exception {
        loginAs(DOCTOR_MOBILE);
        // The incoming-call screen is built directly for room "r1", without any push.
        Intent call = new Intent(MyApplication.getAppContext(), VideoConsultReceiveActivity.class)
                .putExtra("roomInfo", AvSdkHelper.createRoomInfo(false, "p1", "r1")).putExtra("patientName", "王女士");
        VideoConsultReceiveActivity screen = Robolectric.buildActivity(VideoConsultReceiveActivity.class, call).setup().get();
        // A hang-up for another room ("r2") must leave the screen open; only the matching room id
        // ("r1") finishes it.
        deliver("{\"extInfo\":[\"videoHangUp\",\"\",\"r2\"]}");
        assertFalse(screen.isFinishing());
        deliver("{\"extInfo\":[\"videoHangUp\",\"\",\"r1\"]}");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aServiceRefreshReachesTheOpenHelpPage() throws Exception {
        loginAs(DOCTOR_MOBILE);
        ServiceOnlineActivity page = Robolectric.buildActivity(ServiceOnlineActivity.class).setup().get();
        // ShadowWebView records the last URL loaded, and each push reaches the page as a
        // javascript: URL that calls a page function.
        ShadowWebView web = shadowOf((android.webkit.WebView) page.findViewById(R.id.hj_webview));
        deliver("{\"extInfo\":[\"customerDetailRefresh\"]}");
        assertEquals("javascript:getRecordList()", web.getLastLoadedUrl());
        deliver("{\"extInfo\":[\"quitMunualService\"]}");
        assertEquals("javascript:manualCloseSession()", web.getLastLoadedUrl());
    }
}
