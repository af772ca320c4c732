/*
 * Robolectric tests of the rapid consultation queue, of a doctor taking a waiting consultation,
 * and of the rapid chat screen, run against the stub ClinicServer. The static helpers here are
 * also used by other tests. openQueue reaches the queue through the home tile, while consult
 * builds a detail intent directly and skips the queue. Assertions read the request parameters the
 * stub server recorded, or count its posts per path. push calls GetuiIntentService's
 * onReceiveMessageData directly with a GTTransmitMessage, so neither PushManager nor the
 * started-service queue is involved. After each test InterrogationTest.storesDone runs.
 */
package com.rendaro.netdoctor.activity;

import static com.rendaro.netdoctor.activity.InterrogationTest.chat;
import static com.rendaro.netdoctor.activity.InterrogationTest.openSentPhoto;
import static com.rendaro.netdoctor.activity.InterrogationTest.recordVoice;
import static com.rendaro.netdoctor.activity.InterrogationTest.tapHomeTile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.badge.view.CountBadgeView;
import com.guide.GuideTipBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.igexin.sdk.message.GTTransmitMessage;
import com.rendaro.netdoctor.AppTestBase;
import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.activity.consult.EMRDetailActivity;
import com.rendaro.netdoctor.activity.consult.EMRDetailTest;
import com.rendaro.netdoctor.activity.consult.VideoSessionActivity;
import com.rendaro.netdoctor.activity.his.HisClinicTest;
import com.rendaro.netdoctor.data.InterrogationDetailReversion;
import com.rendaro.netdoctor.helper.InterrogationRecordStore;
import com.rendaro.netdoctor.service.GetuiIntentService;
import com.rendaro.server.ClinicServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Jobs F3 (the rapid queue), F4 (take one) and F5 (the rapid chat). */
public class RapidConsultTest extends AppTestBase {

    @Before
    public void quietHome() throws Exception {
        quiet();
    }

    @After
    public void drainStores() throws Exception {
        InterrogationTest.storesDone();
    }

    /** Patient names in the shown tab's list. */
    static List<String> patients(QuickConsultationActivity screen) {
        // The list comes from the tab that is currently shown, so patients reads whichever tab was
        // selected last.
        ListView lv = list(screen, R.id.lv_fragment_quickconsult_list);
        List<String> names = new ArrayList<>();
        // Reading starts at the header count, so header rows are not read as patients; the loop
        // stops at the adapter count, which includes those headers.
        for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount(); i++) {
            // getView is given a null convertView, so a fresh row is built for each position and
            // rows off screen are read too.
            names.add(text(lv.getAdapter().getView(i, null, lv), R.id.tv_quick_name));
        }
        return names;
    }

    static QuickConsultationActivity openQueue() {
        // tapHomeTile returns the intent the home screen started, and that intent builds the queue
        // screen, so any extras from home reach it.
        Intent open = tapHomeTile(R.id.btn_doctor_home_quick);
        assertEquals(QuickConsultationActivity.class.getName(), open.getComponent().getClassName());
        QuickConsultationActivity queue = Robolectric.buildActivity(QuickConsultationActivity.class, open).setup().get();
        // The first tab of the stub queue holds two patients, so the queue only counts as loaded
        // once both rows are present.
        idleUntil(() -> patients(queue).size() == 2);
        return queue;
    }

    @Test
    public void homeOpensTheRapidQueueWithItsTabsSearchSwitchGuideAndPushCount() {
        QuickConsultationActivity queue = openQueue();
        View screen = queue.getWindow().getDecorView();
        assertEquals("快速接诊", text(screen, R.id.tv_title_bar_title));
        assertEquals("[周先生, 吴女士]", patients(queue).toString());
        // The first tab's list is requested with type "1"; the second and third tabs use "2" and
        // "3" further down.
        assertEquals("1", server.last("/api/rapid_consult/getRapidConsultList").params.get("type"));
        // Each tab header shows a count badge, and both show 2 before anything changes.
        assertEquals("[2, 2]", texts(screen, CountBadgeView.class).toString());
        // the switch follows the doctor's setting; turning it off tells the server
        assertEquals("1", server.last("/api/doctor/openReceiveGetuiMessage").params.get("isOpen"));
        queue.findViewById(R.id.switch_quick_setting).performClick();
        // The click flips the switch, and the queue posts isOpen "0".
        idleUntil(() -> "0".equals(lastParam("/api/doctor/openReceiveGetuiMessage", "isOpen")));
        Intent reopened = tapHomeTile(R.id.btn_doctor_home_quick);
        // Home passes the doctor's saved setting to the reopened queue as the isOpenMessage extra,
        // so the new screen starts with the switch off.
        assertEquals("0", reopened.getStringExtra("isOpenMessage"));
        ActivityController<QuickConsultationActivity> second = Robolectric.buildActivity(QuickConsultationActivity.class, reopened).setup();
        ToggleButton off = second.get().findViewById(R.id.switch_quick_setting);
        assertFalse(off.isChecked());
        off.performClick();
        idleUntil(() -> "1".equals(lastParam("/api/doctor/openReceiveGetuiMessage", "isOpen")));
        // The second queue is torn down, so the later checks only see the first one.
        second.pause().stop().destroy();

        // the guide tips, one after the other
        idleUntil(() -> find(screen, GuideTipBuilder.class).size() == 1);
        View tip = find(screen, GuideTipBuilder.class).get(0);
        assertEquals("[查看进行中的患者问诊, 我知道啦]", texts(tip, TextView.class).toString());
        // The second text view of the tip is its dismiss button, and tapping it shows the next
        // tip.
        find(tip, TextView.class).get(1).performClick();
        idleUntil(() -> texts(screen, TextView.class).contains("接诊台快速接诊"));

        // keyword search in the shown tab
        EditText search = queue.findViewById(R.id.et_serach);
        search.setText("周");
        // IME_ACTION_SEARCH submits the typed keyword, which the list request sends as its keyword
        // parameter.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idleUntil(() -> patients(queue).size() == 1);
        assertEquals("周", server.last("/api/rapid_consult/getRapidConsultList").params.get("keyword"));
        // A keyword that matches nobody gives an empty result, so the no-data view shows and the
        // list itself is hidden.
        search.setText("无此患者");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idleUntil(() -> queue.findViewById(R.id.tv_listview_no_data).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, queue.findViewById(R.id.lv_fragment_quickconsult_list).getVisibility());

        queue.findViewById(R.id.ll_fragment_quickconsultation_tab2).performClick();
        // Both conditions are needed: the type shows that the new tab was requested, and the size
        // shows that its rows have arrived.
        idleUntil(() -> "2".equals(lastParam("/api/rapid_consult/getRapidConsultList", "type")) && patients(queue).size() == 2);
        assertEquals("[郑女士, 冯先生]", patients(queue).toString());
        // Switching tabs clears the search keyword.
        assertEquals("", search.getText().toString());
        queue.findViewById(R.id.ll_fragment_quickconsultation_tab3).performClick();
        idleUntil(() -> patients(queue).contains("何女士"));

        // a push that the queue changed reloads the counts
        int reads = posts("/api/rapid_consult/getRapidConsultList");
        push("refreshRapidConsultNum");
        idleUntil(() -> posts("/api/rapid_consult/getRapidConsultList") > reads);
        // The reload comes from the third tab, the one shown at the time.
        assertEquals("[何女士, 钱先生]", patients(queue).toString());
    }

    static RapidConsultDetailActivity openConsult(Intent open) {
        RapidConsultDetailActivity detail = Robolectric.buildActivity(RapidConsultDetailActivity.class, open).setup().get();
        // The detail counts as loaded once the patient header has text.
        idleUntil(() -> text(detail.getWindow().getDecorView(), R.id.tv_interrogation_detail_details_name).length() > 0);
        return detail;
    }

    /** Checks the latest dialog's message and taps its positive button. */
    static void confirm(String message) {
        // The dialog must be the latest one shown, and its message is checked before its positive
        // button is pressed.
        AlertDialog dialog = shownDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void theDoctorTakesAWaitingConsultationAndIsToldWhenOneIsTaken() {
        QuickConsultationActivity queue = openQueue();
        queue.findViewById(R.id.ll_fragment_quickconsultation_tab2).performClick();
        idleUntil(() -> patients(queue).contains("冯先生"));
        ListView lv = list(queue, R.id.lv_fragment_quickconsult_list);

        // taken by another doctor meanwhile: the server's message
        shadowOf(lv).performItemClick(2);
        // Reads are counted before the dialog is confirmed, so the wait needs a queue read made
        // after the refusal.
        int reads = posts("/api/rapid_consult/getRapidConsultList");
        confirm("该咨询已被其他医生接诊");
        assertEquals("r3", server.last("/api/rapid_consult/canReceiveConsult").params.get("bizId"));
        // the queue is read again
        idleUntil(() -> posts("/api/rapid_consult/getRapidConsultList") > reads && patients(queue).size() == 2);
        // A consultation taken by someone else opens no detail screen.
        assertEquals(null, shadowOf(queue).getNextStartedActivity());

        // Position 1 is the first patient of tab 2, bizId "r2", and opening it carries the tab's
        // type "2".
        shadowOf(lv).performItemClick(1);
        // The one-element array lets the lambda store the intent it found.
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(queue).getNextStartedActivity()) != null);
        assertEquals("r2", next[0].getStringExtra("bizId"));
        assertEquals("2", next[0].getStringExtra("type"));
        RapidConsultDetailActivity detail = openConsult(next[0]);
        View screen = detail.getWindow().getDecorView();
        assertEquals("郑女士  女  29岁", text(screen, R.id.tv_interrogation_detail_details_name));
        // Until the consultation is accepted, the send bar is hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.ll_netcousult_send).getVisibility());
        detail.findViewById(R.id.btn_interrogation_detail_accept).performClick();
        confirm("接诊后请在10分钟内回复患者");
        // The wait needs both the occupyConsult post and the hidden accept button, so the UI has
        // reacted to the server's answer.
        idleUntil(() -> server.last("/api/rapid_consult/occupyConsult") != null
                && detail.findViewById(R.id.btn_interrogation_detail_accept).getVisibility() == View.GONE);
        assertEquals("r2", server.last("/api/rapid_consult/occupyConsult").params.get("bizId"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_netcousult_send).getVisibility());
        assertEquals("咨询进行中", text(screen, R.id.tv_interrogation_detail_bottom_notices));
        // a patient who can't take a video call yet: the server's notice
        detail.findViewById(R.id.layout_netcousult_video).performClick();
        // The toast text comes from the server's reply, and no video screen is started.
        idleUntil(() -> "患者当前不在线，暂不能视频".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(detail).getNextStartedActivity());
        // no EMR yet: it can't be ended
        detail.findViewById(R.id.btn_rapid_consult_detail_close).performClick();
        assertEquals("请先编辑病历及处方", ShadowToast.getTextOfLatestToast());

        // the queue's next read has her in progress, and its counts follow
        queue.findViewById(R.id.ll_fragment_quickconsultation_tab1).performClick();
        idleUntil(() -> "1".equals(lastParam("/api/rapid_consult/getRapidConsultList", "type")) && patients(queue).size() == 3);
        assertEquals("[周先生, 吴女士, 郑女士]", patients(queue).toString());
        // Taking "r2" moves her from the second tab to the first: the badges go from [2, 2] to [3,
        // 1].
        assertEquals("[3, 1]", texts(queue.getWindow().getDecorView(), CountBadgeView.class).toString());

        // her EMR written, the consultation ends and moves to the ended tab
        detail.findViewById(R.id.ibtn_rapid_consult_emr).performClick();
        Intent emrOpen = shadowOf(detail).getNextStartedActivity();
        // The EMR screen is built from the intent the detail started, so it edits this
        // consultation's EMR.
        EMRDetailActivity emr = Robolectric.buildActivity(EMRDetailActivity.class, emrOpen).setup().get();
        idleUntil(() -> server.last("/api/drug/getRapidEMR") != null);
        EMRDetailTest.editField(emr, R.id.layout_activity_emr_detail_zhusu, "主诉", "孕期血压升高");
        EMRDetailTest.editField(emr, R.id.layout_activity_emr_detail_chubuzhenduan, "初步诊断", "妊娠期高血压");
        EMRDetailTest.editField(emr, R.id.layout_activity_emr_detail_zhiliaoyijian, "治疗意见", "产科随诊");
        emr.findViewById(R.id.btn_activity_emr_datail_save).performClick();
        idleUntil(() -> "病历已保存".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        emr.finish();
        // Detail reads are counted before the EMR screen's result arrives, and posted is then
        // given that count.
        int details = posts("/api/rapid_consult/getRapidConsultDetail");
        // The result is RESULT_CANCELED with no data, yet the detail still reloads.
        shadowOf(detail).receiveResult(emrOpen, Activity.RESULT_CANCELED, null);
        posted("/api/rapid_consult/getRapidConsultDetail", details);
        detail.findViewById(R.id.btn_rapid_consult_detail_close).performClick();
        // With an EMR saved but no prescription, close now asks for confirmation before ending the
        // consultation.
        confirm("尚未开具处方，确定结束本次咨询？");
        idleUntil(() -> detail.findViewById(R.id.ll_netcousult_send).getVisibility() == View.GONE);
        assertEquals("咨询已结束", text(screen, R.id.tv_interrogation_detail_bottom_notices));
        queue.findViewById(R.id.ll_fragment_quickconsultation_tab3).performClick();
        idleUntil(() -> patients(queue).contains("郑女士"));
        assertEquals("[何女士, 钱先生, 郑女士]", patients(queue).toString());
        // When she moves to the ended tab, the first badge drops from 3 to 2 and the second stays
        // at 1.
        assertEquals("[2, 1]", texts(queue.getWindow().getDecorView(), CountBadgeView.class).toString());
    }

    static Intent consult(String bizId) {
        // Type "1" is given by hand, as for a consultation opened from the first tab.
        return new Intent(MyApplication.getAppContext(), RapidConsultDetailActivity.class).putExtra("bizId", bizId).putExtra("type", "1");
    }

    @Test
    public void theRapidChatShowsThePatientAndTakesTextPhotoAndVoice() throws Exception {
        loginAs(DOCTOR_MOBILE);
        RapidConsultDetailActivity detail = openConsult(consult("r1"));
        View screen = detail.getWindow().getDecorView();
        View list = detail.findViewById(R.id.lv_interrogation_detail_details_lsit);
        assertEquals("周先生  男  62岁", text(screen, R.id.tv_interrogation_detail_details_name));
        assertEquals("建议为患者开具处方", text(screen, R.id.tv_interrogation_detail_top));
        idleUntil(() -> chat(list).size() == 3);
        // Each chat row reads as sender and text; the second row is an image and the third is a
        // voice of 4 seconds.
        assertEquals("[患者:吃了氨氯地平后脚踝肿了。, 患者:[图片], 患者:4'']", chat(list).toString());

        EditText input = detail.findViewById(R.id.et_netcousult_sendtext);
        input.setText("先停用氨氯地平");
        detail.findViewById(R.id.tv_netcousult_send).performClick();
        idleUntil(() -> server.last("/api/rapid_consult/answer") != null);
        ClinicServer.Request answer = server.last("/api/rapid_consult/answer");
        // The three parameters are joined so that one assertion checks the text, bizId "r1" and
        // bizType 19.
        assertEquals("先停用氨氯地平 r1 19", answer.params.get("requestContent") + " " + answer.params.get("bizId") + " " + answer.params.get("bizType"));

        Thread.sleep(1000);
        detail.findViewById(R.id.iv_netcousult_more_button).performClick();
        detail.findViewById(R.id.iv_interrogation_detail_addphoto_bycamera).performClick();
        Intent camera = shadowOf(detail).getNextStartedActivity();
        // jpeg is given the file at the camera's EXTRA_OUTPUT path, and only then is the OK result
        // delivered.
        jpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(detail).receiveResult(camera, Activity.RESULT_OK, new Intent());
        // msgType "2" marks the photo answer; the voice answer below is "3".
        idleUntil(() -> "2".equals(lastParam("/api/rapid_consult/answer", "msgType")));
        // the text's answer kept the reply list's time, which the photo's post carries
        assertEquals("1715050000", server.last("/api/rapid_consult/answer").params.get("lastUpdateTime"));

        detail.findViewById(R.id.tv_netcousult_show_input_voice).performClick();
        recordVoice(detail.findViewById(R.id.btn_voiceButton));
        idleUntil(() -> "3".equals(lastParam("/api/rapid_consult/answer", "msgType")));
        idleUntil(() -> chat(list).size() == 6);
        // The three doctor rows follow the three patient rows, at positions 3 to 5 of the chat.
        assertEquals("[医生:先停用氨氯地平, 医生:[图片], 医生:3'']", chat(list).subList(3, 6).toString());
        // the photo sent opens among the consultation's images
        Intent gallery = openSentPhoto(detail, list, 4);
        assertEquals(3, gallery.getStringArrayListExtra("imagePathList").size());
        assertEquals(2, gallery.getIntExtra("position", -1));

        // the local record store keeps the replies, and the server's next read has them
        List<InterrogationDetailReversion> stored = storedReplies("r1", 6);
        assertTrue(stored.stream().anyMatch(r -> "先停用氨氯地平".equals(r.getRequestContent()) && "1".equals(r.getType())));
        // ignoreLocalCache makes this second screen read from the server, so the equality shows
        // that the server kept all six replies in the same order.
        View fresh = openConsult(consult("r1").putExtra("ignoreLocalCache", true)).findViewById(R.id.lv_interrogation_detail_details_lsit);
        idleUntil(() -> chat(fresh).size() == 6);
        assertEquals(chat(list), chat(fresh));
    }

    /** The replies the record store holds for a consultation, once it holds the count. */
    static List<InterrogationDetailReversion> storedReplies(String bizId, int count) {
        List<InterrogationDetailReversion> stored = new ArrayList<>();
        // Each attempt clears the list and queries the store again, so stale results from an
        // earlier attempt never count.
        idleUntil(() -> {
            // The array lets the callback mark completion, and the inner wait holds until that
            // callback has run.
            boolean[] read = {false};
            stored.clear();
            new InterrogationRecordStore().findAllRecords(bizId, "0", 20, (ok, data) -> {
                stored.addAll((List<InterrogationDetailReversion>) data.getSerializableExtra("reversionList"));
                read[0] = true;
            });
            idleUntil(() -> read[0]);
            // At least count replies is enough; more stored replies still pass.
            return stored.size() >= count;
        });
        return stored;
    }

    @Test
    public void onASecondVisitThePatientsVoiceIsMarkedReadAndTheirImagesOpenInTheGallery() {
        loginAs(DOCTOR_MOBILE);
        // the first visit keeps the replies in the store; the second shows them from there
        openConsult(consult("r1"));
        // This wait ensures the store holds the three replies before the second screen opens.
        storedReplies("r1", 3);
        RapidConsultDetailActivity detail = openConsult(consult("r1"));
        // The pull-to-refresh wrapper's refreshable view is the real ListView, whose header count
        // offsets the adapter positions.
        ListView lv = ((PullToRefreshListView) detail.findViewById(R.id.lv_interrogation_detail_details_lsit)).getRefreshableView();
        idleUntil(() -> chat(detail.findViewById(R.id.lv_interrogation_detail_details_lsit)).size() >= 3);
        int first = lv.getHeaderViewsCount();
        // first + 2 is the third reply, the patient's voice; playing it posts updateReadStatus for
        // reversion "w3".
        lv.getAdapter().getView(first + 2, null, lv).findViewById(R.id.chateview_left)
                .findViewById(R.id.ll_netconsultdetails_voice_background).performClick();
        idleUntil(() -> server.last("/api/rapid_consult/updateReadStatus") != null);
        assertEquals("w3", server.last("/api/rapid_consult/updateReadStatus").params.get("reversionId"));

        // first + 1 is the patient's image; the gallery opens at position 1 of the consultation's
        // two images.
        lv.getAdapter().getView(first + 1, null, lv).findViewById(R.id.chateview_left)
                .findViewById(R.id.iv_netconsultdetails_image).performClick();
        Intent[] gallery = new Intent[1];
        idleUntil(() -> (gallery[0] = shadowOf(detail).getNextStartedActivity()) != null);
        assertEquals(1, gallery[0].getIntExtra("position", -1));
        assertEquals(2, gallery[0].getStringArrayListExtra("imagePathList").size());

        // the server's next read has the voice read too
        View fresh = openConsult(consult("r1").putExtra("ignoreLocalCache", true)).findViewById(R.id.lv_interrogation_detail_details_lsit);
        idleUntil(() -> chat(fresh).size() == 3);
        // The voice row comes from a fresh server read, and its unread dot must be gone.
        View voice = row(fresh, ((ListView) list(fresh)).getHeaderViewsCount() + 2).findViewById(R.id.chateview_left);
        assertEquals(View.GONE, voice.findViewById(R.id.iv_netconsultdetails_voice_xiaodian).getVisibility());
    }

    static void push(String type) {
        // The payload holds only extInfo with the given type; the other constructor arguments are
        // fixed placeholders.
        Robolectric.setupService(GetuiIntentService.class).onReceiveMessageData(MyApplication.getAppContext(), new GTTransmitMessage(
                "app", "t", "m", "pkg", "c", ("{\"extInfo\":[\"" + type + "\"]}").getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void pushesRefreshTheOpenChatsRepliesAndDetail() {
        loginAs(DOCTOR_MOBILE);
        openConsult(consult("r1"));
        // Waiting for the first reply read makes the counts below a stable baseline.
        idleUntil(() -> posts("/api/rapid_consult/getReversionList") > 0);
        int replies = posts("/api/rapid_consult/getReversionList");
        int details = posts("/api/rapid_consult/getRapidConsultDetail");
        // refreshMessage reloads the reply list, while rapidConsultDetail below reloads the
        // detail.
        push("refreshMessage");
        idleUntil(() -> posts("/api/rapid_consult/getReversionList") > replies);
        push("rapidConsultDetail");
        idleUntil(() -> posts("/api/rapid_consult/getRapidConsultDetail") > details);
    }

    @Test
    public void theChatOpensTheVideoCallAndTheEmrAndEndsWithItsEmr() {
        loginAs(DOCTOR_MOBILE);
        RapidConsultDetailActivity detail = openConsult(consult("r1"));
        detail.findViewById(R.id.layout_netcousult_video).performClick();
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(detail).getNextStartedActivity()) != null);
        assertEquals(VideoSessionActivity.class.getName(), next[0].getComponent().getClassName());
        // The video screen gets from = 102 and the patient's user id "pu1".
        assertEquals(102, next[0].getIntExtra("from", 0));
        assertEquals("pu1", next[0].getStringExtra("patientUserId"));

        detail.findViewById(R.id.ibtn_rapid_consult_emr).performClick();
        Intent emr = shadowOf(detail).getNextStartedActivity();
        assertEquals(EMRDetailActivity.class.getName(), emr.getComponent().getClassName());
        // The EMR screen gets bizType 19 and bizId "r1", the same pair the answers use.
        assertEquals("19 r1", emr.getStringExtra("bizType") + " " + emr.getStringExtra("bizId"));

        // with its EMR the consultation ends, and stays his
        detail.findViewById(R.id.btn_rapid_consult_detail_close).performClick();
        confirm("尚未开具处方，确定结束本次咨询？");
        // The wait needs both the endConsult post and the hidden send bar.
        idleUntil(() -> server.last("/api/rapid_consult/endConsult") != null
                && detail.findViewById(R.id.ll_netcousult_send).getVisibility() == View.GONE);
        assertEquals("r1", server.last("/api/rapid_consult/endConsult").params.get("bizId"));
        View screen = detail.getWindow().getDecorView();
        assertEquals("咨询已结束", text(screen, R.id.tv_interrogation_detail_bottom_notices));
        // After ending, the header still shows the same patient.
        assertEquals("周先生  男  62岁", text(screen, R.id.tv_interrogation_detail_details_name));
        assertEquals(View.GONE, detail.findViewById(R.id.btn_rapid_consult_detail_close).getVisibility());
        // the ended consultation's EMR can no longer be edited
        idleUntil(() -> detail.findViewById(R.id.ibtn_rapid_consult_emr).getVisibility() == View.GONE);
    }

    @Test
    public void thePatientsFilesShowHimWithTheEmrSavedInTheConsultation() {
        loginAs(DOCTOR_MOBILE);
        RapidConsultDetailActivity detail = openConsult(consult("r1"));
        detail.findViewById(R.id.ibtn_rapid_consult_emr).performClick();
        EMRDetailActivity emr = Robolectric.buildActivity(EMRDetailActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        // Save is pressed only after the EMR has loaded and its progress dialog has closed.
        idleUntil(() -> server.last("/api/drug/getRapidEMR") != null && !emr.progressDialog.isShowing());
        emr.findViewById(R.id.btn_activity_emr_datail_save).performClick();
        idleUntil(() -> "病历已保存".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The id the save posted is kept, so it can be matched to the row opened below.
        String saved = server.last("/api/drug/saveRapidEMR").params.get("electronic_medical_id");

        detail.findViewById(R.id.ll_interrogation_detail_emslist).performClick();
        EmrListActivity files = Robolectric.buildActivity(EmrListActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        // the pull label header and the patient header come before his one EMR, the one just saved
        ListView list = HisClinicTest.filled(files, R.id.lv_emr_list, 3);
        assertEquals("周先生的信息", text(files, R.id.tv_title_bar_title));
        assertEquals("62", text(files, R.id.tv_patient_info_age));
        // This is the patient's upper blood pressure shown in the header.
        assertEquals("150", text(files, R.id.tv_patient_info_blood_pressure_high));
        // The row time must start with today's date in yyyy-MM-dd, formatted in the default time
        // zone.
        assertTrue(text(list.getChildAt(2), R.id.tv_listview_item_emr_time).startsWith(
                new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date())));
        // Position 2 is that EMR row, after the two headers, and opening it passes the saved id.
        shadowOf(list).performItemClick(2);
        assertEquals(saved, shadowOf(files).getNextStartedActivity().getStringExtra("id"));
    }

    @Test
    public void anEndedConsultationShowsItsReviewAndThePatientsPage() {
        loginAs(DOCTOR_MOBILE);
        RapidConsultDetailActivity detail = openConsult(consult("r5"));
        // An ended consultation shows its review, here with a rating of 4.
        idleUntil(() -> detail.findViewById(R.id.ll_interrogation_detail_review).getVisibility() == View.VISIBLE);
        assertEquals(4f, ((RatingBar) detail.findViewById(R.id.rb_user_rating_small)).getRating(), 0f);
        assertEquals(View.GONE, detail.findViewById(R.id.ll_netcousult_send).getVisibility());

        // the patient's page of the video call
        Intent page = new Intent(MyApplication.getAppContext(), RapidConsultSimpleDetailActivity.class).putExtra("bizId", "r5");
        RapidConsultSimpleDetailActivity simple = Robolectric.buildActivity(RapidConsultSimpleDetailActivity.class, page).setup().get();
        idleUntil(() -> text(simple.getWindow().getDecorView(), R.id.tv_interrogation_detail_details_name).length() > 0);
        assertEquals("何女士  女  52岁", text(simple.getWindow().getDecorView(), R.id.tv_interrogation_detail_details_name));
        simple.findViewById(R.id.ll_interrogation_detail_emslist).performClick();
        Intent files = shadowOf(simple).getNextStartedActivity();
        assertEquals(EmrListActivity.class.getName(), files.getComponent().getClassName());
        // The files screen gets the consultation's bizId "r5" with bizType 19.
        assertEquals("r5 19", files.getStringExtra("bizId") + " " + files.getStringExtra("bizType"));
    }
}
