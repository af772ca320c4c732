package com.rendaro.netdoctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rendaro.avsdk.data.RoomInfo;
import com.rendaro.netdoctor.AppTestBase;
import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.activity.consult.EMRDetailActivity;
import com.rendaro.netdoctor.activity.consult.VideoConsultActivity;
import com.rendaro.netdoctor.activity.consult.VideoSessionActivity;
import com.rendaro.netdoctor.helper.AppPrefs;
import com.rendaro.netdoctor.helper.AvSdkHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Supplier;

/** Jobs G2 (video lists) and G3 (one video consultation). */
public class VideoConsultationTest extends AppTestBase {

    @Before
    public void loggedIn() throws Exception {
        // the SDK instance keeps the video server it was made with for the life of the process
        setStatic(AvSdkHelper.class, "sdk", null);
        loginAs(DOCTOR_MOBILE);
    }

    static <T> T waitFor(Supplier<T> next) {
        Object[] found = new Object[1];
        idleUntil(() -> (found[0] = next.get()) != null);
        @SuppressWarnings("unchecked") T value = (T) found[0];
        return value;
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The list's own adapter, without the header and footer rows. */
    static ListAdapter data(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** The texts of a list's rows, each row's texts joined by spaces. */
    static String rows(ListView list) {
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < data(list).getCount(); i++) {
            View row = data(list).getView(i, null, list);
            StringBuilder texts = new StringBuilder();
            collectTexts(row, texts);
            all.append(texts.toString().trim()).append('\n');
        }
        return all.toString();
    }

    static void collectTexts(View view, StringBuilder texts) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.append(((TextView) view).getText()).append(' ');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    static VideoConsultActivity openConsult(String regnoId) {
        Intent intent = new Intent(MyApplication.getAppContext(), VideoConsultActivity.class).putExtra("regnoId", regnoId);
        VideoConsultActivity screen = Robolectric.buildActivity(VideoConsultActivity.class, intent).setup().get();
        idleUntil(() -> text(screen, R.id.tv_videocousult_name).length() > 0);
        return screen;
    }

    /** A drag up from the bottom of the pull-to-refresh list, as a finger does. */
    private static void pullUp(View view) {
        long now = SystemClock.uptimeMillis();
        int[] ys = {400, 300, 150};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            MotionEvent event = MotionEvent.obtain(now, now + i * 50, actions[i], 50, ys[i], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    @Test
    public void homeOpensBothTabsOfTheListWhichPageAndOpenAConsultation() {
        AppPrefs.putLong2("KEY_LAST_TIME", System.currentTimeMillis());
        DoctorHomeActivity home = Robolectric.buildActivity(DoctorHomeActivity.class).setup().get();
        idleUntil(() -> text(home, R.id.tv_doctor_home_name).length() > 0 && text(home, R.id.tv_video_index).equals("视频看诊"));
        home.findViewById(R.id.btn_doctor_home_video).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoInterrogationListActivity.class.getName(), opened.getComponent().getClassName());

        VideoInterrogationListActivity list = Robolectric.buildActivity(VideoInterrogationListActivity.class, opened).setup().get();
        ListView waiting = list.findViewById(R.id.id_fragment_content1).findViewById(android.R.id.list);
        ListView done = list.findViewById(R.id.id_fragment_content2).findViewById(android.R.id.list);
        idleUntil(() -> data(waiting).getCount() == 2 && data(done).getCount() == 2);
        assertEquals("视频看诊", text(list, R.id.tv_title_bar_title));
        assertEquals("王先生 男 56岁 待确认 12月20日 09:00 50元 待确认时间\n李女士 女 34岁 待就诊 12月16日 14:00 免费 待就诊\n", rows(waiting));
        assertTrue(list.findViewById(R.id.id_fragment_content1).isShown());

        list.findViewById(R.id.ll_fragment_videointerrogation_tab2).performClick();
        assertTrue(list.findViewById(R.id.id_fragment_content2).isShown());
        assertFalse(list.findViewById(R.id.id_fragment_content1).isShown());
        assertTrue(rows(done), rows(done).startsWith("孙女士 女 45岁") && rows(done).contains("周先生"));
        assertEquals("1", server.last("/api/video_interrogation/getRegnoList").params.get("isFinished"));

        // a pull up on the waiting tab asks for page 2 and adds its rows
        list.findViewById(R.id.ll_fragment_videointerrogation_tab1).performClick();
        pullUp(list.findViewById(R.id.id_fragment_content1).findViewById(R.id.lv_fragment_videointerrogation_list));
        idleUntil(() -> data(waiting).getCount() == 3);
        assertEquals("2", server.last("/api/video_interrogation/getRegnoList").params.get("page"));
        assertTrue(rows(waiting).endsWith("赵先生 男 61岁 待就诊 12月21日 10:30 30元 待就诊\n"));

        // a row opens its consultation; the list view's own position counts the pull header
        int header = waiting.getHeaderViewsCount();
        waiting.performItemClick(waiting, header + 2, header + 2);
        Intent consult = waitFor(() -> shadowOf(list).getNextStartedActivity());
        assertEquals(VideoConsultActivity.class.getName(), consult.getComponent().getClassName());
        assertEquals("r103", consult.getStringExtra("regnoId"));
    }
}
