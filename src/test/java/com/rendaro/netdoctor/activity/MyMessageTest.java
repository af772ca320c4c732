/*
 * Drives the doctor's message screen starting from the real home screen. openHome logs the seeded
 * doctor in and waits until home shows both the name and the unread message icon. tapOnHome clicks
 * one home view and returns the intent that click started, and openMessages follows the message
 * button into MyMessageActivity and waits for rows. The tests check three things: a tap marks a
 * message read and routes it, home's icon changes once the last unread one is read, and a long
 * press deletes a message after the dialog is confirmed.
 */
package com.rendaro.netdoctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rendaro.netdoctor.AppTestBase;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.data.MyMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job C1: the message list, read marks, routing and deleting. */
public class MyMessageTest extends AppTestBase {

    /** Logs the seeded doctor in and opens home once its profile and counts have arrived. */
    public static DoctorHomeActivity openHome() throws Exception {
        quiet();
        loginAs(DOCTOR_MOBILE);
        DoctorHomeActivity home = Robolectric.buildActivity(DoctorHomeActivity.class).setup().get();
        ImageButton messages = home.findViewById(R.id.btn_doctor_home_right);
        // Both conditions are needed because the name and the message icon come from different
        // answers. The unread variant ico_xiaoxi_ (trailing underscore) is what the seeded
        // messages produce, so waiting on the name alone could return before the counts have
        // arrived.
        idleUntil(() -> ((TextView) home.findViewById(R.id.tv_doctor_home_name)).length() > 0
                && shadowOf(messages.getDrawable()).getCreatedFromResId() == R.drawable.ico_xiaoxi_);
        // Drains every intent that home started during setup. Without this, tapOnHome's
        // getNextStartedActivity could return one of those screens instead of the one its own tap
        // starts.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // screens home opened by itself
        }
        return home;
    }

    /** Taps the view on home; returns the screen it starts. */
    public static Intent tapOnHome(int viewId) throws Exception {
        DoctorHomeActivity home = openHome();
        home.findViewById(viewId).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertNotNull("nothing started", started);
        return started;
    }

    /**
     * Replaced by each openMessages call, so later intents are read from the most recently built
     * message screen.
     */
    private MyMessageActivity screen;

    private ListView openMessages() throws Exception {
        Intent intent = tapOnHome(R.id.btn_doctor_home_right);
        assertEquals(MyMessageActivity.class.getName(), intent.getComponent().getClassName());
        screen = Robolectric.buildActivity(MyMessageActivity.class, intent).setup().get();
        // The pull-to-refresh widget wraps the real ListView. The adapter and the item positions
        // used below belong to getRefreshableView.
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.lv_fragment_my_message)).getRefreshableView();
        // The count must be above 1 because the refresh header is counted as row 0; a single real
        // message therefore gives a count of 2.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        return list;
    }

    @Test
    public void aTapMarksTheMessageReadAndOpensItsTarget() throws Exception {
        ListView list = openMessages();
        // the pull-to-refresh header is row 0
        MyMessage first = (MyMessage) list.getAdapter().getItem(1);
        assertEquals("患者王女士向您发起了图文咨询", first.getContent());
        // The first load asks the server for page "1".
        assertEquals("1", server.last("/api/message/getMessageList").params.get("page"));

        // Position 1 is the first message. The row view is passed as null, which this click path
        // tolerates.
        list.performItemClick(null, 1, 0);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(InterrogationDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("i1", next.getStringExtra("interrogationId"));
        // The read status is already "2" locally when checked here, before the server call below
        // has been waited for.
        assertEquals("2", first.getReadStatus());
        // updateReadStatus is sent asynchronously, so the test waits for it before reading its
        // idStr.
        idleUntil(() -> server.last("/api/message/updateReadStatus") != null);
        assertEquals("m1", server.last("/api/message/updateReadStatus").params.get("idStr"));

        // the next read shows it read
        ListView again = openMessages();
        // The reopened list is a fresh load, so the "2" here comes from the server and shows that
        // the earlier update was stored.
        assertEquals("2", ((MyMessage) again.getAdapter().getItem(1)).getReadStatus());

        // once the last unread one is read too, home's message icon shows none unread
        again.performItemClick(null, 3, 0);
        // posted with index 1 picks the second updateReadStatus request, since index 0 is m1's
        // from above. Row 3 holds m3, the last unread message.
        assertEquals("m3", posted("/api/message/updateReadStatus", 1).params.get("idStr"));
        // Counting getWorkloads requests before home is reopened makes the wait below end only on
        // a fresh workload answer, not on the one from openHome.
        int before = posts("/api/icon/getWorkloads");
        DoctorHomeActivity home = home(DOCTOR_MOBILE);
        idleUntil(() -> posts("/api/icon/getWorkloads") > before);
        ImageButton messages = home.findViewById(R.id.btn_doctor_home_right);
        // ico_xiaoxi, without the trailing underscore, is the icon home shows when nothing is
        // unread.
        assertEquals(R.drawable.ico_xiaoxi, shadowOf(messages.getDrawable()).getCreatedFromResId());
    }

    /**
     * Returns the visibility of the detail cue in the row at a list position, where position 0 is
     * the refresh header.
     */
    private static int cue(ListView list, int position) {
        return row(list, position).findViewById(R.id.listview_item_fragment_my_message_list_detail_cue).getVisibility();
    }

    @Test
    public void aLongPressDeletesTheMessageAfterConfirming() throws Exception {
        ListView list = openMessages();
        // The count includes the header row, so count - 1 is the position of the last message and
        // getItem(count - 1) is that message.
        int count = list.getAdapter().getCount();
        MyMessage last = (MyMessage) list.getAdapter().getItem(count - 1);
        // a message the router can open shows the detail cue, one it can't does not
        assertEquals(View.VISIBLE, cue(list, 1));
        assertEquals("articleDetail", last.getJumpType());
        // The last message's jump type is articleDetail, which has no target screen, so its row
        // hides the cue.
        assertEquals(View.GONE, cue(list, count - 1));
        // Calls the long-click listener directly with a null view; the listener then shows the
        // confirmation dialog clicked next.
        list.getOnItemLongClickListener().onItemLongClick(list, null, count - 1, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The adapter loses exactly one row once deleteMessage has been answered.
        idleUntil(() -> list.getAdapter().getCount() == count - 1);
        assertEquals(last.getId(), server.last("/api/message/deleteMessage").params.get("id"));

        ListView again = openMessages();
        // A fresh load still has one row fewer, which shows the server dropped the message.
        assertEquals(count - 1, again.getAdapter().getCount());
    }
}
