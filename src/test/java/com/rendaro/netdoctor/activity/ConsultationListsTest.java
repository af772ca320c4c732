/*
 * Drives the consultation screens the way a doctor taps through them. openHub logs in through the
 * home screen, taps the consultation tile and builds the hub from the intent that was started. It
 * then waits for the workloads request and for the second name field before any test reads them.
 * Each test then builds the next screen (the to-me list, the me-to list, the history list or a
 * doctor's profile) from the intent the previous screen started. List contents and request
 * parameters arrive after setup returns, so every such check waits in idleUntil. server.last and
 * lastParam read the most recent request to a path.
 */
package com.rendaro.netdoctor.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.rendaro.netdoctor.AppTestBase;
import com.rendaro.netdoctor.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** Part E, jobs 1 and 2: the consultation hub, the lists sent to me and by me, doctors consulted before. */
public class ConsultationListsTest extends AppTestBase {

    @Before
    public void freshHome() throws Exception {
        quiet();
    }

    /** Logs in, opens home and taps 专家会诊, as the doctor does. */
    static ConsultationServiceActivity openHub() {
        DoctorHomeActivity home = home(DOCTOR_MOBILE);
        home.findViewById(R.id.btn_doctor_home_consultation).performClick();
        // getNextStartedActivity removes the intent from the queue, so later calls in the same
        // test only see activities started after this tap.
        Intent hub = shadowOf(home).getNextStartedActivity();
        assertEquals(ConsultationServiceActivity.class.getName(), hub.getComponent().getClassName());
        // Passing the home screen's own intent keeps whatever extras it put there, and setup runs
        // the create, start and resume steps before the screen is returned.
        ConsultationServiceActivity screen = Robolectric.buildActivity(ConsultationServiceActivity.class, hub).setup().get();
        // Both the request and the filled name field are awaited, because the screen shows data
        // only after the reply is handled. The tests read tv_consultation_name1 straight after
        // this returns.
        idleUntil(() -> server.last("/api/icon/getWorkloads") != null && text(screen, R.id.tv_consultation_name1).length() > 0);
        return screen;
    }

    /** Waits until the screen starts an activity of this class, and returns it with its request code. */
    static ShadowActivity.IntentForResult awaitStarted(Activity from, Class<?> cls) {
        // Polls with peekNextStartedActivity, which leaves the intent queued, so the check can
        // repeat until the matching start appears.
        idleUntil(() -> {
            Intent next = shadowOf(from).peekNextStartedActivity();
            return next != null && cls.getName().equals(next.getComponent().getClassName());
        });
        // Only now is the intent taken off the queue, together with the request code it was
        // started with.
        return shadowOf(from).getNextStartedActivityForResult();
    }

    @Test
    public void hubShowsTheExpertsRecentDoctorsAndCounts() {
        ConsultationServiceActivity hub = openHub();
        assertEquals("专家会诊", text(hub, R.id.tv_title_bar_title));
        AbsListView doctors = hub.findViewById(R.id.lv_consultation_service);
        // The hub's doctor list is expected to hold exactly four rows once the workloads reply has
        // been shown.
        assertEquals(4, doctors.getAdapter().getCount());
        assertEquals("王教授", text(hub, R.id.tv_consultation_name));
        assertEquals("陈教授", text(hub, R.id.tv_consultation_name1));
        assertEquals(View.VISIBLE, hub.findViewById(R.id.iv_consultation_meto).getVisibility());
    }

    @Test
    public void consultationsSentToMeAndByMeListPageAndOpenTheirChat() {
        ConsultationServiceActivity hub = openHub();
        hub.findViewById(R.id.ll_consultation_tome).performClick();
        ConsultListToMeActivity toMe = Robolectric.buildActivity(ConsultListToMeActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup().get();
        PullToRefreshBase<?> pullView = toMe.findViewById(R.id.lv_consultation_list);
        // The pull-to-refresh widget wraps the real list, and the adapter and item clicks belong
        // to the inner AbsListView it returns.
        AbsListView rows = pullView.getRefreshableView();
        idleUntil(() -> rows.getAdapter().getCount() == 3);
        // Rows are read from position 1 because a click at position 1 is what yields the first
        // consultation, pc1.
        assertEquals("待回复", text(row(rows, 1), R.id.tv_listview_item_consult_status));
        assertEquals("免费", text(row(rows, 1), R.id.tv_listview_item_consult_fee));
        assertEquals("30", text(row(rows, 2), R.id.tv_listview_item_consult_fee));

        // A negative distance pulls from the bottom, and the next request asks for page 2.
        pull(pullView, -400);
        idleUntil(() -> "2".equals(lastParam("/api/picture_consult/myConsultList", "page")));
        // a pull while the last one still refreshes does nothing
        idleUntil(() -> !(Boolean) field(pullView, "refreshing"));
        // The count is still 3 after the page-2 load, so that page added no rows.
        assertEquals(3, rows.getAdapter().getCount());
        // A positive pull from the top asks for page 1 again. The count settling back at 3 shows a
        // refresh replaces the rows rather than appending them.
        pull(pullView, 400);
        idleUntil(() -> "1".equals(lastParam("/api/picture_consult/myConsultList", "page")));
        idleUntil(() -> rows.getAdapter().getCount() == 3);

        rows.performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult chat = shadowOf(toMe).getNextStartedActivityForResult();
        assertEquals(ConsultationDetailActivity.class.getName(), chat.intent.getComponent().getClassName());
        assertEquals("pc1", chat.intent.getStringExtra("consultationId"));
        // The list starts the chat for a result with request code 1000, which is what lets
        // receiveResult below reach the list's result handling.
        assertEquals(1000, chat.requestCode);
        // back from the chat, only that consultation is read again
        shadowOf(toMe).receiveResult(chat.intent, Activity.RESULT_OK, new Intent().putExtra("consultationId", "pc1"));
        // The reload carries the returned id as pictureConsultId. The row count stays 3, so the
        // refreshed consultation replaces its row instead of being added.
        idleUntil(() -> "pc1".equals(lastParam("/api/picture_consult/myConsultList", "pictureConsultId")));
        assertEquals(3, rows.getAdapter().getCount());

        hub.findViewById(R.id.ll_consultation_meto).performClick();
        ConsultListMeToActivity meTo = Robolectric.buildActivity(ConsultListMeToActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup().get();
        AbsListView mine = ((PullToRefreshBase<?>) meTo.findViewById(R.id.lv_consultation_list)).getRefreshableView();
        // seeded ones first, then any a test asked since
        idleUntil(() -> mine.getAdapter().getCount() >= 3);
        // The me-to list is told apart by the type parameter, which is expected to be 1 on the
        // latest list request.
        assertEquals("1", server.last("/api/picture_consult/myConsultList").params.get("type"));
        assertEquals("陈教授", text(row(mine, 2), R.id.tv_listview_item_consult_name));
        assertEquals("待支付", text(row(mine, 2), R.id.tv_listview_item_consult_status));
        // Position 2 in this list maps to consultation pc4, so the click and the row checks above
        // refer to the same entry.
        mine.performItemClick(null, 2, 2);
        assertEquals("pc4", shadowOf(meTo).getNextStartedActivityForResult().intent.getStringExtra("consultationId"));
    }

    @Test
    public void doctorsConsultedBeforeOpenTheirProfile() {
        ConsultationServiceActivity hub = openHub();
        // The first history entry on the hub opens a doctor directly, and its intent carries that
        // doctor's id d11.
        hub.findViewById(R.id.ll_consultation_history0).performClick();
        assertEquals("d11", shadowOf(hub).getNextStartedActivity().getStringExtra("doctorId"));

        hub.findViewById(R.id.ll_consultation_history).performClick();
        ConsultHistoryListActivity history = Robolectric.buildActivity(ConsultHistoryListActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup().get();
        AbsListView rows = ((PullToRefreshBase<?>) history.findViewById(R.id.lv_consultation_history_list)).getRefreshableView();
        idleUntil(() -> rows.getAdapter().getCount() == 3);
        // Position 2 of the history list is expected to open the same doctor whose profile fields
        // are checked below.
        rows.performItemClick(null, 2, 2);
        Intent profile = shadowOf(history).getNextStartedActivity();
        assertEquals(DoctorInfoActivity.class.getName(), profile.getComponent().getClassName());

        DoctorInfoActivity info = Robolectric.buildActivity(DoctorInfoActivity.class, profile).setup().get();
        // The profile fills its fields from a request made after setup, so the first field is
        // awaited before the three assertions.
        idleUntil(() -> text(info, R.id.tv_doctordetail_doctorinfo1).length() > 0);
        assertEquals("陈教授/主任医师", text(info, R.id.tv_doctordetail_doctorinfo1));
        assertEquals("上海瑞金医院", text(info, R.id.tv_doctordetail_doctorinfo2));
        assertEquals("50", text(info, R.id.tv_feeOne));
    }
}
