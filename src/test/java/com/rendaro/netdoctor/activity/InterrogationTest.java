/*
 * Drives the consultation list and a consultation's chat screen against the test server. It checks
 * list rows, the doctor's text, photo, voice and dictated answers, read marks, a closed question's
 * review, and the hand-off of a team question. Screens are built with Robolectric.buildActivity,
 * and idleUntil polls until the server post or the shown view a check needs has arrived. chat
 * turns the chat list into one string per visible bubble, so whole conversations compare as lists.
 * openSentPhoto and recordVoice work the chat's photo and voice controls. After each test,
 * drainStores waits for in-flight answers and the serial AsyncTask queue.
 */
package com.rendaro.netdoctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rendaro.netdoctor.AppTestBase;
import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.data.InterrogationDetailReversion;
import com.rendaro.netdoctor.helper.InterrogationDetailStore;
import com.rendaro.server.ClinicServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Jobs F1 (patients' questions) and F2 (answer a patient). */
public class InterrogationTest extends AppTestBase {

    @Before
    public void quietHome() throws Exception {
        quiet();
    }

    /** Lets answers on their way and the stores' queued saves finish, so none reaches the next test's app. */
    @After
    public void drainStores() throws Exception {
        storesDone();
    }

    static void storesDone() throws Exception {
        // Idles the app for 300 ms of wall time first, so answers already on their way are handled
        // and can queue their saves.
        long end = System.currentTimeMillis() + 300;
        idleUntil(() -> System.currentTimeMillis() > end);
        CountDownLatch done = new CountDownLatch(1);
        // The serial executor runs tasks one at a time in order, so this countdown runs only after
        // every task queued before it; the 15 s bound fails the test if the queue stalls.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(15, TimeUnit.SECONDS));
    }

    /** Logs in, opens home and taps the tile; the screen it starts, with its extras. */
    static Intent tapHomeTile(int tile) {
        loginAs(DOCTOR_MOBILE);
        // Built and set up here rather than through open, so the started intent is read from this
        // exact home screen.
        DoctorHomeActivity home = Robolectric.buildActivity(DoctorHomeActivity.class).setup().get();
        // Tapping before the tile's label and the doctor's name show could hit a screen whose data
        // has not arrived.
        idleUntil(() -> ((TextView) home.findViewById(R.id.tv_interrogation_index)).getText().toString().equals("图文咨询")
                && ((TextView) home.findViewById(R.id.tv_doctor_home_name)).length() > 0);
        home.findViewById(tile).performClick();
        Intent[] next = new Intent[1];
        // Polls because the tile may start its screen only after an answer; the array carries the
        // intent out of the lambda.
        idleUntil(() -> (next[0] = shadowOf(home).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void homeOpensThePatientsQuestionsWithTheirStatuses() {
        Intent open = tapHomeTile(R.id.btn_doctor_home_ask);
        InterrogationListActivity list = Robolectric.buildActivity(InterrogationListActivity.class, open).setup().get();
        ListView lv = list(list, R.id.lv_fragment_interrogation_list);
        // Three entries: the two questions plus one more at position 0, so the questions are
        // children 1 and 2.
        idleUntil(() -> lv.getAdapter().getCount() == 3);
        shadowOf(lv).populateItems();
        View first = lv.getChildAt(1);
        assertEquals("王先生", text(first, R.id.tv_listview_item_interrogation_name));
        assertEquals("待回复", text(first, R.id.tv_listview_item_interrogation_status));
        assertEquals("20元", text(first, R.id.tv_listview_item_interrogation_cost));
        assertEquals(View.VISIBLE, first.findViewById(R.id.iv_point).getVisibility());
        View second = lv.getChildAt(2);
        // The second question is free and carries the marker shown below.
        assertEquals("免费", text(second, R.id.tv_listview_item_interrogation_cost));
        assertEquals(View.VISIBLE, second.findViewById(R.id.iv_listview_item_interrogation_bianmin).getVisibility());
        assertEquals("1", server.last("/api/consult/getConsultList").params.get("page"));
        // pulling up asks for the next page; it is empty, so the next pull asks for it again
        pull(list.findViewById(R.id.lv_fragment_interrogation_list), -400);
        idleUntil(() -> "2".equals(lastParam("/api/consult/getConsultList", "page")));
        // Counted after page 2 was already read once, so the post sent by the second pull is told
        // apart from the first.
        int reads = posts("/api/consult/getConsultList");
        pull(list.findViewById(R.id.lv_fragment_interrogation_list), -400);
        assertEquals("2", posted("/api/consult/getConsultList", reads).params.get("page"));
        // The empty page adds nothing, so the count stays at 3.
        assertEquals(3, lv.getAdapter().getCount());

        // Position 1 is the first question, whose id goes to the detail as the interrogationId
        // extra.
        shadowOf(lv).performItemClick(1);
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(InterrogationDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("i1", detail.getStringExtra("interrogationId"));
    }

    /** The text each chat row shows: its message, or its voice length, or "[图片]". */
    static List<String> chat(View list) {
        // Unwraps the pull-to-refresh view to the ListView that holds the adapter.
        ListView lv = ((PullToRefreshListView) list).getRefreshableView();
        List<String> shown = new ArrayList<>();
        ListAdapter adapter = lv.getAdapter();
        // Skips header and footer entries and inflates each chat row afresh with getView, so rows
        // not on screen are read too.
        for (int i = lv.getHeaderViewsCount(); i < adapter.getCount() - lv.getFooterViewsCount(); i++) {
            View row = adapter.getView(i, null, lv);
            // Only visible bubbles count, so a row may add several strings or none.
            for (int bubble : new int[]{R.id.chateview_right, R.id.chateview_left, R.id.chatview_middle}) {
                View b = row.findViewById(bubble);
                if (b.getVisibility() != View.VISIBLE) {
                    continue;
                }
                // The right bubble is the doctor; both left and middle bubbles are labelled as the
                // patient.
                String side = bubble == R.id.chateview_right ? "医生:" : "患者:";
                // Image wins over voice and voice over text, so each visible bubble yields one
                // string.
                if (b.findViewById(R.id.iv_netconsultdetails_image).getVisibility() == View.VISIBLE) {
                    shown.add(side + "[图片]");
                } else if (b.findViewById(R.id.ll_netconsultdetails_voice).getVisibility() == View.VISIBLE) {
                    shown.add(side + text(b, R.id.tv_netconsultdetails_voice_time));
                } else {
                    shown.add(side + text(b, R.id.tv_netconsultdetails_chatcontent));
                }
            }
        }
        return shown;
    }

    /** Taps the doctor's photo in the chat's row and gives the gallery it opens. */
    static Intent openSentPhoto(Activity detail, View list, int row) {
        // row counts from the first chat row; the header count is added to reach the adapter
        // position, and the doctor's right-hand bubble's image is tapped.
        ListView lv = ((PullToRefreshListView) list).getRefreshableView();
        lv.getAdapter().getView(lv.getHeaderViewsCount() + row, null, lv).findViewById(R.id.chateview_right)
                .findViewById(R.id.iv_netconsultdetails_image).performClick();
        Intent[] gallery = new Intent[1];
        idleUntil(() -> (gallery[0] = shadowOf(detail).getNextStartedActivity()) != null);
        return gallery[0];
    }

    static InterrogationDetailActivity openQuestion(String id) {
        // Waits for both the detail request and the patient's name, since callers read the header
        // and chat right after.
        Intent open = new Intent(MyApplication.getAppContext(), InterrogationDetailActivity.class).putExtra("interrogationId", id);
        InterrogationDetailActivity detail = Robolectric.buildActivity(InterrogationDetailActivity.class, open).setup().get();
        idleUntil(() -> server.last("/api/review/detail") != null && text(detail.getWindow().getDecorView(), R.id.tv_interrogation_detail_details_name).length() > 0);
        return detail;
    }

    @Test
    public void theDoctorAnswersWithTextPhotoVoiceAndDictation() throws Exception {
        loginAs(DOCTOR_MOBILE);
        InterrogationDetailActivity detail = openQuestion("i1");
        View screen = detail.getWindow().getDecorView();
        View list = detail.findViewById(R.id.lv_interrogation_detail_details_lsit);
        assertEquals("王先生  男  56岁", text(screen, R.id.tv_interrogation_detail_details_name));
        // The question carries two photos in its grid.
        assertEquals(2, ((GridView) detail.findViewById(R.id.egv_netcousult_details_photos)).getAdapter().getCount());
        // The chat fills separately from the header, so it has its own wait.
        idleUntil(() -> chat(list).size() == 2);
        assertEquals("[患者:医生您好，我这两天早上血压150/95。, 患者:6'']", chat(list).toString());

        // text
        EditText input = detail.findViewById(R.id.et_netcousult_sendtext);
        input.setText("建议复查动态血压");
        detail.findViewById(R.id.tv_netcousult_send).performClick();
        idleUntil(() -> server.last("/api/net_interrogation/answer") != null);
        assertEquals("建议复查动态血压", server.last("/api/net_interrogation/answer").params.get("requestContent"));
        // Index 2 comes right after the patient's two messages.
        assertEquals("医生:建议复查动态血压", chat(list).get(2));

        // dictation through the speech stand-in
        detail.findViewById(R.id.tv_netcousult_voice).performClick();
        AlertDialog dictation = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dictation.findViewById(android.R.id.edit)).setText("一周后复诊");
        // Confirming the dictation puts its text into the input box rather than sending it.
        dictation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> !dictation.isShowing());
        assertEquals("一周后复诊", input.getText().toString());

        // a photo from the camera a second later (the app takes two replies of the same second for one)
        Thread.sleep(1000);
        detail.findViewById(R.id.iv_netcousult_more_button).performClick();
        detail.findViewById(R.id.iv_interrogation_detail_addphoto_bycamera).performClick();
        // The camera intent names the file it should write; the test writes a JPEG there before
        // returning OK.
        Intent camera = shadowOf(detail).getNextStartedActivity();
        Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        jpeg(new File(shot.getPath()));
        shadowOf(detail).receiveResult(camera, Activity.RESULT_OK, new Intent());
        // msgType 2 marks the photo answer, whose picture travels as the file part userfile0.
        idleUntil(() -> "2".equals(lastParam("/api/net_interrogation/answer", "msgType")));
        assertTrue(server.last("/api/net_interrogation/answer").files.containsKey("userfile0"));
        // the text's answer kept the reply list's time, which the photo's post carries
        assertEquals("1715000000", server.last("/api/net_interrogation/answer").params.get("lastUpdateTime"));

        // a voice note, held for over a second
        detail.findViewById(R.id.tv_netcousult_show_input_voice).performClick();
        recordVoice(detail.findViewById(R.id.btn_voiceButton));
        idleUntil(() -> "3".equals(lastParam("/api/net_interrogation/answer", "msgType")));
        // Every played file reports 3000 ms, which the app sends as a 3-second duration.
        assertEquals("3", server.last("/api/net_interrogation/answer").params.get("audioDuration"));
        idleUntil(() -> chat(list).size() == 5);
        // Rows 2 to 4 are the three answers, in the order sent.
        assertEquals("[医生:建议复查动态血压, 医生:[图片], 医生:3'']", chat(list).subList(2, 5).toString());

        // the photo sent opens among the question's images
        Intent gallery = openSentPhoto(detail, list, 3);
        assertEquals(3, gallery.getStringArrayListExtra("imagePathList").size());
        assertEquals(2, gallery.getIntExtra("position", -1));

        // kept in the local store, and the server's next read shows the answers
        List<InterrogationDetailReversion> stored = new ArrayList<>();
        // The store answers asynchronously through the callback, with the records in a
        // reversionList extra, hence the wait below.
        new InterrogationDetailStore().findAllRecords("i1", "0", 20, (ok, data) ->
                stored.addAll((List<InterrogationDetailReversion>) data.getSerializableExtra("reversionList")));
        idleUntil(() -> !stored.isEmpty());
        // The last stored record is the voice note, marked neither sending nor failed once the
        // server took it.
        InterrogationDetailReversion voice = stored.get(stored.size() - 1);
        assertEquals("3", voice.getMsgType());
        assertFalse(voice.isSending() || voice.isSendfail());
        // ignoreLocalCache makes the new screen read from the server, so equal chats show the
        // server kept all five messages.
        Intent again = new Intent(detail, InterrogationDetailActivity.class).putExtra("interrogationId", "i1").putExtra("ignoreLocalCache", true);
        View fresh = Robolectric.buildActivity(InterrogationDetailActivity.class, again).setup().get().findViewById(R.id.lv_interrogation_detail_details_lsit);
        idleUntil(() -> chat(fresh).size() == 5);
        assertEquals(chat(list), chat(fresh));

        // there the voice note is fetched from the server and played
        ListView lv = ((PullToRefreshListView) fresh).getRefreshableView();
        // The header count plus 4 is the fifth chat row, the voice note.
        int last = lv.getHeaderViewsCount() + 4;
        lv.getAdapter().getView(last, null, lv).findViewById(R.id.chateview_right).findViewById(R.id.ll_netconsultdetails_voice_background).performClick();
        // The row is inflated again on each poll; the play icon's background becoming an
        // AnimationDrawable shows playback has started.
        idleUntil(() -> lv.getAdapter().getView(last, null, lv).findViewById(R.id.chateview_right)
                .findViewById(R.id.iv_netconsultdetails_voice_play).getBackground() instanceof AnimationDrawable);
    }

    @Test
    public void theQuestionsPhotosOpenTheGalleryAndItsFilesTheEmrList() {
        loginAs(DOCTOR_MOBILE);
        InterrogationDetailActivity detail = openQuestion("i1");
        detail.findViewById(R.id.ll_interrogation_detail_details).performClick();
        Intent gallery = shadowOf(detail).getNextStartedActivity();
        assertEquals("[" + server.url() + "/files/i1-1.png, " + server.url() + "/files/i1-2.png]",
                gallery.getStringArrayListExtra("imagePathList").toString());
        // The files row opens the EMR list for this question, with bizType 1.
        detail.findViewById(R.id.ll_interrogation_detail_emslist).performClick();
        Intent files = shadowOf(detail).getNextStartedActivity();
        assertEquals(EmrListActivity.class.getName(), files.getComponent().getClassName());
        assertEquals("i1", files.getStringExtra("bizId"));
        assertEquals("1", files.getStringExtra("bizType"));
    }

    @Test
    public void anUnreadVoiceIsMarkedReadWhenPlayedAndBlankTextIsNotSent() {
        loginAs(DOCTOR_MOBILE);
        InterrogationDetailActivity detail = openQuestion("i1");
        ListView lv = ((PullToRefreshListView) detail.findViewById(R.id.lv_interrogation_detail_details_lsit)).getRefreshableView();
        idleUntil(() -> chat(detail.findViewById(R.id.lv_interrogation_detail_details_lsit)).size() >= 2);
        // The header count plus 1 is the patient's voice note, whose unread dot is showing.
        View voiceRow = lv.getAdapter().getView(lv.getHeaderViewsCount() + 1, null, lv).findViewById(R.id.chateview_left);
        assertEquals(View.VISIBLE, voiceRow.findViewById(R.id.iv_netconsultdetails_voice_xiaodian).getVisibility());
        voiceRow.findViewById(R.id.ll_netconsultdetails_voice_background).performClick();
        // Playing it posts the read status for that reply, v2.
        idleUntil(() -> server.last("/api/net_interrogation/updateReadStatus") != null);
        assertEquals("v2", server.last("/api/net_interrogation/updateReadStatus").params.get("reversionId"));
        // The row is inflated again, because the view above was drawn before the change.
        voiceRow = lv.getAdapter().getView(lv.getHeaderViewsCount() + 1, null, lv).findViewById(R.id.chateview_left);
        assertEquals(View.GONE, voiceRow.findViewById(R.id.iv_netconsultdetails_voice_xiaodian).getVisibility());
        // the server's next read has it read too
        Intent again = new Intent(detail, InterrogationDetailActivity.class).putExtra("interrogationId", "i1").putExtra("ignoreLocalCache", true);
        View fresh = Robolectric.buildActivity(InterrogationDetailActivity.class, again).setup().get().findViewById(R.id.lv_interrogation_detail_details_lsit);
        idleUntil(() -> chat(fresh).size() == 2);
        View read = row(fresh, ((ListView) list(fresh)).getHeaderViewsCount() + 1).findViewById(R.id.chateview_left);
        assertEquals(View.GONE, read.findViewById(R.id.iv_netconsultdetails_voice_xiaodian).getVisibility());

        // blank text offers no send button
        ((EditText) detail.findViewById(R.id.et_netcousult_sendtext)).setText("   ");
        // Whitespace-only text hides the send button and keeps the more button.
        assertEquals(View.GONE, detail.findViewById(R.id.tv_netcousult_send).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.iv_netcousult_more_button).getVisibility());
    }

    @Test
    public void aClosedQuestionShowsItsStatusAndThePatientsReview() {
        loginAs(DOCTOR_MOBILE);
        InterrogationDetailActivity detail = openQuestion("i2");
        // The review section appears only once the closed question's detail has arrived.
        idleUntil(() -> detail.findViewById(R.id.ll_interrogation_detail_review).getVisibility() == View.VISIBLE);
        assertEquals(5f, ((RatingBar) detail.findViewById(R.id.rb_user_rating_small)).getRating(), 0f);
        assertEquals("咨询已结束", text(detail.getWindow().getDecorView(), R.id.tv_interrogation_detail_finish));
        // A closed question hides the send bar and the status line.
        assertEquals(View.GONE, detail.findViewById(R.id.ll_netcousult_send).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.tv_interrogation_detail_status).getVisibility());
    }

    @Test
    public void aTeamQuestionIsHandedToATeamDoctor() {
        loginAs(DOCTOR_MOBILE);
        // the team's list, as the team screen opens it
        Intent team = new Intent(MyApplication.getAppContext(), InterrogationListActivity.class).putExtra("teamId", "t1");
        InterrogationListActivity list = Robolectric.buildActivity(InterrogationListActivity.class, team).setup().get();
        ListView lv = list(list, R.id.lv_fragment_interrogation_list);
        idleUntil(() -> lv.getAdapter().getCount() == 3);
        // The team id is passed on to the list request.
        assertEquals("t1", server.last("/api/consult/getConsultList").params.get("teamId"));
        shadowOf(lv).populateItems();
        assertEquals("陈女士", text(lv.getChildAt(1), R.id.tv_listview_item_interrogation_name));
        shadowOf(lv).performItemClick(1);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals("i3", open.getStringExtra("interrogationId"));

        InterrogationDetailActivity detail = Robolectric.buildActivity(InterrogationDetailActivity.class, open).setup().get();
        // The assign row becomes visible only after the team's doctors are read.
        idleUntil(() -> server.last("/api/expert_team/getAssignList") != null && detail.findViewById(R.id.ll_interrogation_detail_assign).isShown());
        assertEquals("待分诊", text(detail.getWindow().getDecorView(), R.id.tv_interrogation_detail_status));
        detail.findViewById(R.id.ll_interrogation_detail_assign).performClick();
        AlertDialog doctors = shownDialog();
        assertEquals("孙医生 主治医师", doctors.getListView().getItemAtPosition(1));
        assertEquals(3, doctors.getListView().getCount());
        // Choosing item 1 posts the doctor, team, question and action together.
        shadowOf(doctors).clickOnItem(1);
        idleUntil(() -> server.last("/api/expert_team/assignDoctor") != null);
        ClinicServer.Request assign = server.last("/api/expert_team/assignDoctor");
        assertEquals("d5 t1 i3 interrogation", assign.params.get("doctorId") + " " + assign.params.get("teamId")
                + " " + assign.params.get("bizId") + " " + assign.params.get("action"));
        // the question read again names the doctor chosen
        idleUntil(() -> detail.findViewById(R.id.ll_interrogation_detail_assign).getVisibility() == View.GONE);
        assertEquals("已分诊给团队医生", text(detail.getWindow().getDecorView(), R.id.tv_interrogation_detail_finish));
        assertEquals("孙医生", text(detail.getWindow().getDecorView(), R.id.tv_interrogation_detail_status));

        // Finishing hands the detail's result back to the list, which reloads just that question
        // by interrogationId and updates its row.
        detail.finish();
        shadowOf(list).receiveResult(open, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        idleUntil(() -> "i3".equals(lastParam("/api/consult/getConsultList", "interrogationId")));
        assertEquals("陈女士 已分诊", text(row(lv, 1), R.id.tv_listview_item_interrogation_name) + " "
                + text(row(lv, 1), R.id.tv_listview_item_interrogation_status));
    }

    /** Holds the voice button while the microphone (the test) fills the recorder's file with 3 s of sound. */
    static void recordVoice(View button) throws Exception {
        // Every played file reports 3000 ms, so the voice note's duration is 3 seconds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The recorder and its outputFile and recording fields are read by reflection, since the
        // test must write into the file the recorder opened.
        Object recorder = field(button, "recorder");
        idleUntil(() -> field(recorder, "outputFile") != null && (Boolean) field(recorder, "recording"));
        // A minimal AMR header is written as the recorded sound.
        Files.write(((File) field(recorder, "outputFile")).toPath(), new byte[]{'#', '!', 'A', 'M', 'R', '\n'});
        // The hold lasts 1.1 s, and the up event carries the same time, so the press counts as
        // longer than a second.
        Thread.sleep(1100);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 1100, MotionEvent.ACTION_UP, 10, 10, 0));
    }
}
