/*
 * Drives the follower screens of a logged-in doctor against the test server, checking both what
 * the screens show and the form posts they send. Screens are opened directly or by following the
 * Intents that earlier screens started, which started() picks out of the started-activity queue.
 * Write actions are checked by counting posts to an endpoint before a click and then reading the
 * request made after that count, so traffic from screen setup cannot satisfy the check. The first
 * test enters through a push notification, and the other two open the lists directly.
 */
package com.rendaro.netdoctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.badge.view.CountBadgeView;
import com.rendaro.netdoctor.AppTestBase;
import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.service.GetuiIntentService;
import com.rendaro.server.ClinicServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;

/** Jobs J1 (pending followers) and J2 (my followers, their answers, health log and records). */
public class RetinueTest extends AppTestBase {

    /**
     * Runs before each test, so every screen below sees a logged-in doctor account.
     */
    @Before
    public void login() {
        loginAs(DOCTOR_MOBILE);
    }

    /** The next started activity of that class, skipping others the screens started before it. */
    static Intent started(Class<?> screen) {
        // The one-element array lets the lambda hand its match back, since a lambda can only
        // capture effectively final locals.
        Intent[] found = new Intent[1];
        idleUntil(() -> {
            Intent next = nextStartedActivity();
            // Intents for other screens are drawn off the queue and dropped here, so a later call
            // can no longer see them.
            while (next != null && !next.getComponent().getClassName().equals(screen.getName())) {
                next = nextStartedActivity();
            }
            // Stores the match, or null when the queue ran dry, and reports whether a match turned
            // up so the wait can try again later.
            return (found[0] = next) != null;
        });
        return found[0];
    }

    @Test
    public void aFollowerPushOpensThePendingListWhereAcceptingMovesThePatientToMyFollowers() throws Exception {
        Robolectric.buildActivity(DoctorHomeActivity.class).setup();
        // The fourth extInfo entry is the text the notice must show, and jumpType retinueList is
        // what the tap is expected to route to the pending list; jumpValue is left empty.
        String payload = "{\"extInfo\":[\"message\",\"随诊申请\",\"2024-05-08 10:00\",\"赵敏申请随诊\"],"
                + "\"renderInfo\":{\"jumpType\":\"retinueList\",\"jumpValue\":\"\"}}";
        // The payload is put in as UTF-8 bytes so its Chinese text keeps its form.
        Intent push = new Intent(MyApplication.getAppContext(), GetuiIntentService.class)
                .putExtra("payload", payload.getBytes(StandardCharsets.UTF_8));
        // create() followed by startCommand(0, 1) runs the service once, as a delivered push
        // would, with no flags and start id 1.
        Robolectric.buildService(GetuiIntentService.class, push).create().startCommand(0, 1);
        NotificationManager notices = (NotificationManager) MyApplication.getAppContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        idleUntil(() -> !shadowOf(notices).getAllNotifications().isEmpty());
        Notification notice = shadowOf(notices).getAllNotifications().get(0);
        assertEquals("赵敏申请随诊", shadowOf(notice).getContentText().toString());
        // Sending the notice's content intent does what a tap would do, so the next started
        // pending-list Intent comes from it.
        notice.contentIntent.send();

        PendingRetinueListActivity pending = open(PendingRetinueListActivity.class, started(PendingRetinueListActivity.class));
        assertEquals("待审核随诊患者", text(pending, R.id.tv_title_bar_title));
        View zhao = row(pending, R.id.lv_pendingretinue_list, "赵敏");
        assertEquals("女", ((TextView) zhao.findViewById(R.id.tv_item_pendingretinue_list_sex)).getText().toString());
        assertEquals("45岁", ((TextView) zhao.findViewById(R.id.tv_item_pendingretinue_list_age)).getText().toString());
        assertNotNull(row(pending, R.id.lv_pendingretinue_list, "陈刚"));

        // Taking the count first means posted() below only accepts a request made by this click.
        int before = posts("/api/doctor_retinue/auditRetinue");
        zhao.findViewById(R.id.btn_item_pendingretinue_list_ok).performClick();
        ClinicServer.Request audit = posted("/api/doctor_retinue/auditRetinue", before);
        assertEquals("r11", audit.params.get("recId"));
        // applyStatus 1 is the accept case; the refusal test expects 2 on the same endpoint.
        assertEquals("1", audit.params.get("applyStatus"));
        // The accepted row leaves the list only after the reply is handled, so the check waits
        // instead of looking at once.
        idleUntil(() -> shadowOf(list(pending, R.id.lv_pendingretinue_list)).findItemContainingText("赵敏") == null);

        MyRetinueListActivity mine = open(MyRetinueListActivity.class, new Intent());
        View accepted = row(mine, R.id.lv_myretinue_list, "赵敏");
        assertEquals("随诊号 R011", ((TextView) accepted.findViewById(R.id.tv_item_myretinue_list_recid)).getText().toString());
        // Three followers and a pending badge of 2, where the third test sees 2 and 3, show the
        // accepted patient moving from one count to the other.
        assertEquals("(3)", text(mine, R.id.tv_myretinue_list_retinue_num));
        assertEquals("2", pendingBadge(mine).getText().toString());

        // his detail: no log updates or records yet, and his own health log
        ListView rows = list(mine, R.id.lv_myretinue_list);
        // The position is taken from the row view itself rather than assumed, since the list order
        // comes from the server.
        rows.performItemClick(accepted, rows.getPositionForView(accepted), 0);
        MyRetinueActivity chat = open(MyRetinueActivity.class, started(MyRetinueActivity.class));
        // The record-count text fills in once the detail has loaded, so waiting on it keeps the
        // next two checks from reading an empty screen.
        idleUntil(() -> text(chat, R.id.tv_myretinue_emr).length() > 0);
        assertEquals("暂无更新", text(chat, R.id.tv_myretinue_note));
        assertEquals("0份", text(chat, R.id.tv_myretinue_emr));
        chat.findViewById(R.id.ll_myretinue_note).performClick();
        // The health log is started for the accepted patient's id.
        assertEquals("p11", started(HealthLogActivity.class).getStringExtra("patientId"));
    }

    private static CountBadgeView pendingBadge(MyRetinueListActivity mine) {
        // Takes the badge as the second child of the view that holds the pending label, so it
        // depends on that layout order; a different order breaks the cast or returns the wrong
        // view.
        return (CountBadgeView) ((ViewGroup) mine.findViewById(R.id.tv_myretinue_pending).getParent()).getChildAt(1);
    }

    @Test
    public void refusingAPendingPatientAsksFirstAndKeepsHimOutOfMyFollowers() {
        PendingRetinueListActivity pending = open(PendingRetinueListActivity.class, new Intent());
        View sun = row(pending, R.id.lv_pendingretinue_list, "孙丽");
        int before = posts("/api/doctor_retinue/auditRetinue");
        // A long press, not the accept button, starts a refusal, and it asks before sending
        // anything.
        sun.performLongClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("拒绝该患者?", shadowOf(ask).getTitle().toString());
        // Cancelling must send nothing, so the post count stays where it was.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(before, posts("/api/doctor_retinue/auditRetinue"));

        sun.performLongClick();
        // The dialog is fetched again because the second long press builds a new one.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ClinicServer.Request audit = posted("/api/doctor_retinue/auditRetinue", before);
        assertEquals("r13", audit.params.get("recId"));
        // applyStatus 2 marks the refusal.
        assertEquals("2", audit.params.get("applyStatus"));
        idleUntil(() -> shadowOf(list(pending, R.id.lv_pendingretinue_list)).findItemContainingText("孙丽") == null);

        MyRetinueListActivity mine = open(MyRetinueListActivity.class, new Intent());
        // Loading a known follower row first makes the absence check run against a filled list,
        // not one that is still empty.
        row(mine, R.id.lv_myretinue_list, "王芳");
        assertNull(shadowOf(list(mine, R.id.lv_myretinue_list)).findItemContainingText("孙丽"));
    }

    @Test
    public void myFollowersLeadToTheAnswersWhereAnAnswerIsPostedAndShownThenToTheLogAndRecords() {
        MyRetinueListActivity mine = open(MyRetinueListActivity.class, new Intent());
        assertEquals("我的随诊", text(mine, R.id.tv_title_bar_title));
        View wang = row(mine, R.id.lv_myretinue_list, "王芳");
        assertEquals("(2)", text(mine, R.id.tv_myretinue_list_retinue_num));
        CountBadgeView badge = pendingBadge(mine);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // The badge shows three pending patients.
        assertEquals("3", badge.getText().toString());
        mine.findViewById(R.id.layout_myretinue_pending).performClick();
        assertNotNull(started(PendingRetinueListActivity.class));

        ListView rows = list(mine, R.id.lv_myretinue_list);
        rows.performItemClick(wang, rows.getPositionForView(wang), 0);
        MyRetinueActivity chat = open(MyRetinueActivity.class, started(MyRetinueActivity.class));
        assertEquals("王芳 女 58岁", text(chat, R.id.tv_title_bar_title));
        idleUntil(() -> text(chat, R.id.tv_myretinue_emr).length() > 0);
        assertEquals("2024-05-08更新", text(chat, R.id.tv_myretinue_note));
        assertEquals("2份", text(chat, R.id.tv_myretinue_emr));
        ListView answers = chat.findViewById(R.id.lv_netcousult_details_lsit);
        // At least two answer rows must be in before the question text and its time stamp are
        // looked for.
        idleUntil(() -> answers.getAdapter().getCount() >= 2);
        assertNotNull(shadowOf(answers).findItemContainingText("医生，最近早上血压有点高，需要加药吗？"));
        assertNotNull(shadowOf(answers).findItemContainingText("2024-05-07 21:00"));

        // an empty answer is not sent
        int before = posts("/api/doctor_retinue/answerRetinue");
        // Pressing send with an empty box must not reach the server.
        chat.findViewById(R.id.tv_netcousult_sendbutton).performClick();
        assertEquals(before, posts("/api/doctor_retinue/answerRetinue"));

        ((EditText) chat.findViewById(R.id.et_netcousult_sendtext)).setText("血压已平稳，继续当前用药。");
        chat.findViewById(R.id.tv_netcousult_sendbutton).performClick();
        ClinicServer.Request answer = posted("/api/doctor_retinue/answerRetinue", before);
        assertEquals("p1", answer.params.get("patientId"));
        idleUntil(() -> shadowOf(answers).findItemContainingText("血压已平稳，继续当前用药。") != null);
        // The input box is emptied once the answer shows in the list.
        assertEquals("", text(chat, R.id.et_netcousult_sendtext));

        chat.findViewById(R.id.ll_myretinue_note).performClick();
        Intent log = started(HealthLogActivity.class);
        // The log screen gets the follower's id, name and age as separate string extras, the age
        // as text.
        assertEquals("p1", log.getStringExtra("patientId"));
        assertEquals("王芳", log.getStringExtra("patientName"));
        assertEquals("58", log.getStringExtra("patientAge"));

        chat.findViewById(R.id.ll_myretinue_emr).performClick();
        RetinueEMRActivity records = open(RetinueEMRActivity.class, started(RetinueEMRActivity.class));
        View record = row(records, R.id.lv_netdeal_list, "2024-04-20");
        ListView recordRows = list(records, R.id.lv_netdeal_list);
        recordRows.performItemClick(record, recordRows.getPositionForView(record), 0);
        Intent page = started(WebViewActivity.class);
        // The record row opens the web view at that record's own address, together with a fixed
        // from value.
        assertEquals("https://www.example.com/emr/e1", page.getStringExtra("url"));
        assertEquals(1001, page.getIntExtra("from", 0));
    }
}
