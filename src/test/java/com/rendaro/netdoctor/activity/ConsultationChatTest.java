/*
 * Robolectric tests that drive the consultation chat screen against the test server. They cover
 * opening a consultation by id or by the list's intent and sending text, photo and voice records.
 * They also cover playing an unread voice note, counting down replies, the unpaid pay-or-cancel
 * path, the after-sales remind and refund menu, and writing a summary. Screens the chat starts for
 * a result are built and run by hand, and their result code and intent are fed back with
 * receiveResult. Each test therefore replays the order in which the real screens would return.
 */
package com.rendaro.netdoctor.activity;

import static com.rendaro.netdoctor.activity.ConsultationListsTest.awaitStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.rendaro.common.activity.GalleryActivity;
import com.rendaro.netdoctor.AppTestBase;
import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.data.ChatRecord;
import com.rendaro.netdoctor.data.ConsultationRecord;
import com.rendaro.netdoctor.helper.AudioFileHelper;
import com.rendaro.netdoctor.helper.ConsultationCache;
import com.rendaro.server.ClinicServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import uk.co.senab.photoview.PhotoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Part E, jobs 5 and 6: the consultation chat, its cancel, remind, refund and pay, and the summary. */
public class ConsultationChatTest extends AppTestBase {

    /**
     * Logs in as the doctor before the screen is built, so the chat opens with a session; the
     * consultation is chosen only by the consultationId extra.
     */
    private static ConsultationDetailActivity openChat(String consultationId) {
        loginAs(DOCTOR_MOBILE);
        return openChat(new Intent(MyApplication.getAppContext(), ConsultationDetailActivity.class)
                .putExtra("consultationId", consultationId));
    }

    /** The chat the intent opens, once its detail and the server's records are in. */
    private static ConsultationDetailActivity openChat(Intent intent) {
        // Counts reads of the record list before the screen starts, so the wait below can tell a
        // fresh read from earlier ones. For example, on a second openChat in one test the count is
        // already at least 1 and must rise past it.
        int reads = posts("/api/picture_consult/getConsultReversionList");
        ConsultationDetailActivity chat = Robolectric.buildActivity(ConsultationDetailActivity.class, intent).setup().get();
        // All three conditions are needed: the ask content can appear before the records are read,
        // and detailRequesting is read by reflection and cast to Boolean, so the field must exist
        // on the activity.
        idleUntil(() -> text(chat, R.id.tv_consultation_detail_ask_content).length() > 0
                && posts("/api/picture_consult/getConsultReversionList") > reads && !(Boolean) field(chat, "detailRequesting"));
        return chat;
    }

    /** The records the chat list shows, oldest first. */
    private static List<ChatRecord> records(ConsultationDetailActivity chat) {
        // The pull-to-refresh widget wraps the real ListView, and that list's adapter also counts
        // header rows, so the loop starts after them.
        ListView list = ((PullToRefreshBase<ListView>) chat.findViewById(R.id.lv_consultation_detail_lsit)).getRefreshableView();
        List<ChatRecord> shown = new ArrayList<>();
        // With one header and three records, getCount is 4 and i runs from 1 to 3, giving three
        // records with index 0 as the first record.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            shown.add((ChatRecord) list.getAdapter().getItem(i));
        }
        return shown;
    }

    /**
     * Reads up to 50 records of the consultation from the local cache, starting from "0", and
     * blocks the test until the callback fires. The one-element array lets the lambda set the
     * flag, because locals a lambda captures must be effectively final.
     */
    private static List<ConsultationRecord> cached(String consultationId) {
        List<ConsultationRecord> found = new ArrayList<>();
        boolean[] done = {false};
        // The ok and time arguments are ignored; only the list passed in is collected.
        ConsultationCache.loadRecords(consultationId, "0", 50, (ok, time, list) -> {
            found.addAll(list);
            done[0] = true;
        });
        idleUntil(() -> done[0]);
        return found;
    }

    /**
     * Throws if the chat shows no records; callers use it only after a record has been sent or
     * read.
     */
    private static ChatRecord last(ConsultationDetailActivity chat) {
        List<ChatRecord> shown = records(chat);
        return shown.get(shown.size() - 1);
    }

    @Test
    public void theChatShowsTheConsultationAndSendsTextPhotoAndVoice() throws Exception {
        ConsultationDetailActivity chat = openChat("pc1");
        assertEquals("会诊详情", text(chat, R.id.tv_title_bar_title));
        assertEquals("李医生", text(chat, R.id.tv_consultation_detail_doctor_name));
        assertEquals("男", text(chat, R.id.tv_consultation_detail_patient_sex));
        assertEquals(3, records(chat).size());
        assertEquals("心电图和化验单已上传，麻烦您看一下。", records(chat).get(0).getRequestContent());

        // text
        ((EditText) chat.findViewById(R.id.et_netcousult_sendtext)).setText("建议先做冠脉CTA。");
        chat.findViewById(R.id.tv_netcousult_send).performClick();
        // A sent record is added at once with isSending set; waiting until it clears means the
        // upload has answered.
        idleUntil(() -> !last(chat).isSending());
        ClinicServer.Request text = server.last("/api/picture_consult/consultAnswer");
        // The test expects msgType 1 for text, 2 for a photo and 3 for a voice note, each with the
        // consultation id as bizId.
        assertEquals("1", text.params.get("msgType"));
        assertEquals("pc1", text.params.get("bizId"));
        assertEquals("建议先做冠脉CTA。", last(chat).getRequestContent());
        assertEquals(4, records(chat).size());

        // a photo from the picker, compressed and uploaded; records of one second count as one (ChatRecord.equals)
        Thread.sleep(1000);
        // The more button must be tapped first to show the area that holds the photo select
        // button.
        chat.findViewById(R.id.iv_netcousult_more_button).performClick();
        chat.findViewById(R.id.iv_interrogation_detail_addphoto_select).performClick();
        FindAndAskExpertTest.pickPhoto(chat, "ct.jpg");
        // Five records: three read from the server, the text and this photo.
        idleUntil(() -> records(chat).size() == 5 && !last(chat).isSending());
        assertEquals("2", server.last("/api/picture_consult/consultAnswer").params.get("msgType"));
        assertNotNull(server.last("/api/picture_consult/consultAnswer").files.get("userfile0"));

        // a voice note: press, speak a while, let go
        chat.findViewById(R.id.tv_netcousult_show_input_voice).performClick();
        View voice = chat.findViewById(R.id.btn_voiceButton);
        assertEquals(View.VISIBLE, voice.getVisibility());
        // Any source the shadow media player opens reports 3000 ms, which matches the
        // audioDuration of 3 asserted below.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Both touch events share this down time; the up event's time is 1100 ms after it.
        long t = SystemClock.uptimeMillis();
        voice.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // The recorder and its outputFile are read by reflection; recording has begun once the
        // output file is set.
        Object recorder = field(voice, "recorder");
        idleUntil(() -> field(recorder, "outputFile") != null);
        File recording = (File) field(recorder, "outputFile");
        // A real sleep, so more than a second of wall time passes between press and release.
        Thread.sleep(1100);
        // Writes an AMR file header into the recording, so the file has content to upload.
        try (FileOutputStream out = new FileOutputStream(recording)) {
            out.write("#!AMR\n".getBytes());
        }
        voice.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 5, 5, 0));
        // Six records once the voice note has been sent.
        idleUntil(() -> records(chat).size() == 6 && !last(chat).isSending());
        ClinicServer.Request note = server.last("/api/picture_consult/consultAnswer");
        assertEquals("3", note.params.get("msgType"));
        assertEquals("3", note.params.get("audioDuration"));

        // the sent records are in the local cache, and the server's list holds them for the next read
        boolean inCache = false;
        // Sets the flag if any cached record holds the sent text; later records cannot clear it
        // because of the or-assignment.
        for (ConsultationRecord record : cached("pc1")) {
            inCache |= "建议先做冠脉CTA。".equals(record.getRequestContent());
        }
        assertTrue(inCache);
        // Reopening reads the records from the server again. The wait passes once the sent text
        // comes back with a server id and doctorId "d1".
        ConsultationDetailActivity again = openChat("pc1");
        idleUntil(() -> {
            for (ChatRecord shown : records(again)) {
                ConsultationRecord record = (ConsultationRecord) shown;
                if ("建议先做冠脉CTA。".equals(record.getRequestContent()) && record.getId() != null) {
                    // A match with another doctorId returns false, and idleUntil keeps polling.
                    return "d1".equals(record.doctorId);
                }
            }
            return false;
        });
    }

    /** The view with this id in the bubble the chat list shows for the record at index. */
    private static View inRecord(ConsultationDetailActivity chat, int index, int id) {
        // Builds a fresh row for the record at index, adding the header offset. It returns the
        // view from whichever of the left or right bubbles is visible, or null if neither is.
        ListView list = ((PullToRefreshBase<ListView>) chat.findViewById(R.id.lv_consultation_detail_lsit)).getRefreshableView();
        View row = list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
        for (int bubble : new int[] {R.id.chateview_left, R.id.chateview_right}) {
            if (row.findViewById(bubble).getVisibility() == View.VISIBLE) {
                return row.findViewById(bubble).findViewById(id);
            }
        }
        return null;
    }

    @Test
    public void theMoreAndVoiceButtonsCanBeTappedBeforeTheDetailIsIn() {
        loginAs(DOCTOR_MOBILE);
        // Only create() runs, so the taps below happen while the detail request is still
        // outstanding.
        ConsultationDetailActivity chat = Robolectric.buildActivity(ConsultationDetailActivity.class,
                new Intent(MyApplication.getAppContext(), ConsultationDetailActivity.class).putExtra("consultationId", "pc1")).create().get();
        chat.findViewById(R.id.iv_netcousult_more_button).performClick();
        // Tapping more shows the button area, and switching to voice input hides it again.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.ll_interrogation_detail_button_area).getVisibility());
        chat.findViewById(R.id.tv_netcousult_show_input_voice).performClick();
        assertEquals(View.GONE, chat.findViewById(R.id.ll_interrogation_detail_button_area).getVisibility());
        // The test ends only after the detail request has finished.
        idleUntil(() -> !(Boolean) field(chat, "detailRequesting"));
    }

    @Test
    public void listeningToAVoiceNoteMarksItReadAndAnAskedImageOpensTheImageList() throws IOException {
        ConsultationDetailActivity chat = openChat("pc1");
        // Record 1 is the voice note; it is unread when the chat opens.
        ChatRecord note = records(chat).get(1);
        assertTrue(note.isUnread());
        // The played note reports 5000 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        // The unread dot is shown in the row before playing and hidden once the note plays.
        assertEquals(View.VISIBLE, inRecord(chat, 1, R.id.iv_netconsultdetails_voice_xiaodian).getVisibility());
        inRecord(chat, 1, R.id.ll_netconsultdetails_voice_background).performClick();
        // the voice is downloaded from the server and plays (a bound row shows whether it plays)
        idleUntil(() -> inRecord(chat, 1, R.id.iv_netconsultdetails_voice_xiaodian).getVisibility() == View.GONE && note.isPlaying());
        // Playing posts the read status for the record's reversionId.
        assertEquals("r12", server.last("/api/picture_consult/updateReadStatus").params.get("reversionId"));
        // it stays read on the next visit, after the server's records are in
        assertFalse(records(openChat("pc1")).get(1).isUnread());

        // The two images attached to the question; tapping the second must open the gallery at
        // position 1 with both paths.
        GridView images = chat.findViewById(R.id.gv_consultation_detail_ask_images);
        assertEquals(2, images.getAdapter().getCount());
        images.getAdapter().getView(1, null, images).findViewById(R.id.btn_gridphotos_photo).performClick();
        Intent gallery = awaitStarted(chat, GalleryActivity.class).intent;
        assertEquals(1, gallery.getIntExtra("position", -1));
        assertEquals(2, gallery.getStringArrayListExtra("imagePathList").size());
        // the gallery shows the image the server serves
        GalleryActivity shown = open(GalleryActivity.class, gallery);
        // Searches the gallery's whole view tree for PhotoView pages and waits until one holds a
        // BitmapDrawable whose bitmap is 64 pixels wide.
        idleUntil(() -> find(shown.getWindow().getDecorView(), PhotoView.class).stream().anyMatch(page ->
                ((ImageView) page).getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) ((ImageView) page).getDrawable()).getBitmap().getWidth() == 64));
    }

    @Test
    public void theAskingDoctorsRepliesCountDownHisRepliesLeft() {
        // In consultation pc3 the input hint shows the replies left, 3 before this reply and 2
        // after it.
        ConsultationDetailActivity chat = openChat("pc3");
        EditText input = chat.findViewById(R.id.et_netcousult_sendtext);
        assertEquals("还可回复 3 次", input.getHint().toString());
        input.setText("支架术后抗血小板方案？");
        chat.findViewById(R.id.tv_netcousult_send).performClick();
        idleUntil(() -> !last(chat).isSending());
        // The send area stays visible while replies remain.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.ll_netcousult_send).getVisibility());
        assertEquals("还可回复 2 次", input.getHint().toString());
        assertEquals(3, records(chat).size());

        // A second open reads the count again and still shows 2, so the reply count is not only
        // held in the first screen.
        ConsultationDetailActivity again = openChat("pc3");
        assertEquals("还可回复 2 次", ((EditText) again.findViewById(R.id.et_netcousult_sendtext)).getHint().toString());
    }

    @Test
    public void aDoctorWhoseProfileIsClosedIsNotOpenedFromTheChat() {
        ConsultationDetailActivity chat = openChat("pc1");
        chat.findViewById(R.id.iv_consultation_detail_doctor_image).performClick();
        // Tapping the doctor's photo shows a toast instead of a profile, and no screen is started.
        idleUntil(() -> "该医生暂不公开资料".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(chat).getNextStartedActivity());
    }

    @Test
    public void anUnpaidConsultationOpensThePayScreenOrIsCancelled() {
        loginAs(DOCTOR_MOBILE);
        // The list opens with three rows; the third row, at position 2, is the unpaid consultation
        // pc4.
        ConsultListMeToActivity meTo = Robolectric.buildActivity(ConsultListMeToActivity.class).setup().get();
        AbsListView mine = ((PullToRefreshBase<?>) meTo.findViewById(R.id.lv_consultation_list)).getRefreshableView();
        idleUntil(() -> mine.getAdapter().getCount() == 3);
        mine.performItemClick(null, 2, 2);
        // The list starts the chat for a result; its intent is reused so the chat gets the same
        // extras.
        ShadowActivity.IntentForResult opened = shadowOf(meTo).getNextStartedActivityForResult();
        ConsultationDetailActivity chat = openChat(opened.intent);
        // An unpaid chat shows the pay bar with the total and hides the send area.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.layout_consultation_detail_topay).getVisibility());
        assertEquals("50.00", text(chat, R.id.tv_topay_bar_total_money));
        assertEquals(View.GONE, chat.findViewById(R.id.ll_netcousult_send).getVisibility());

        chat.findViewById(R.id.btn_topay_bar_topay).performClick();
        // The pay screen is started for a result with the order id and bizType 3.
        ShadowActivity.IntentForResult pay = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(ToPayActivity.class.getName(), pay.intent.getComponent().getClassName());
        assertEquals("o-pc4", pay.intent.getStringExtra("orderId"));
        assertEquals("3", pay.intent.getStringExtra("bizType"));
        // Opens the pay form only to check it shows the same amount.
        ToPayActivity form = open(ToPayActivity.class, pay.intent);
        idleUntil(() -> text(form, R.id.tv_topay_total_money).length() > 0);
        assertEquals("50.00元", text(form, R.id.tv_topay_title_right));
        assertEquals("50.00", text(form, R.id.tv_topay_total_money));
        // the billing stand-in answers unpaid: the doctor comes back and cancels instead
        shadowOf(chat).receiveResult(pay.intent, Activity.RESULT_CANCELED, null);
        // the chat reloads on the way back; a cancel in the meantime would not reload it again
        settle();

        // Cancel asks for confirmation; confirming posts cancelConsult for pc4, hides the pay bar
        // and changes the status text.
        chat.findViewById(R.id.btn_topay_bar_cancel).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否取消会诊？", shadowOf(confirm).getTitle().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> chat.findViewById(R.id.layout_consultation_detail_topay).getVisibility() == View.GONE);
        assertEquals("pc4", server.last("/api/diagnosis/cancelConsult").params.get("bizId"));
        assertEquals("会诊已取消", text(chat, R.id.tv_consultation_detail_status));

        // back in 我发起的, the row is read again and shows the cancel
        chat.finish();
        // Finishing the chat does not deliver its result to the list here, so the result code and
        // intent are passed back by hand.
        shadowOf(meTo).receiveResult(opened.intent, shadowOf(chat).getResultCode(), shadowOf(chat).getResultIntent());
        // The list has read the row again once it has asked for pc4 by its pictureConsultId.
        idleUntil(() -> "pc4".equals(lastParam("/api/picture_consult/myConsultList", "pictureConsultId")));
        assertEquals("已取消", text(row(mine, 2), R.id.tv_listview_item_consult_status));
    }

    /** Taps the clickable label in the text view's text. */
    private static void tapLink(TextView view, String label) {
        // Expects a Spanned text that contains the label, and calls the first ClickableSpan over
        // the label's range directly. If no span covers the label, the array is empty and indexing
        // it throws.
        Spanned text = (Spanned) view.getText();
        int at = text.toString().indexOf(label);
        text.getSpans(at, at + label.length(), ClickableSpan.class)[0].onClick(view);
    }

    @Test
    public void theAfterSalesMenuRemindsTheDoctorAndAppliesForARefund() {
        ConsultationDetailActivity chat = openChat("pc3");
        TextView feedback = chat.findViewById(R.id.tv_consultation_detail_feedback);
        assertEquals("医生超时未回复？ 申请售后", feedback.getText().toString());
        tapLink(feedback, "申请售后");
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // The menu has four items; item 1 reminds the doctor and item 2 opens the refund screen.
        assertEquals(4, menu.getListView().getCount());
        assertEquals("催医生回复", menu.getListView().getItemAtPosition(1));
        menu.getListView().performItemClick(null, 1, 1);
        idleUntil(() -> "已发送通知给医生，请您耐心等待".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("pc3", server.last("/api/diagnosis/remindDoc").params.get("bizId"));

        tapLink(feedback, "申请售后");
        // The menu is built again on each tap, so the latest dialog is the new one.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 2, 2);
        ShadowActivity.IntentForResult started = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(RefundActivity.class.getName(), started.intent.getComponent().getClassName());
        // The refund screen shows the paid amount and platform and hides the balance row.
        RefundActivity refund = Robolectric.buildActivity(RefundActivity.class, started.intent).setup().get();
        assertEquals("30.00元", text(refund, R.id.tv_refund_money));
        assertEquals("微信支付", text(refund, R.id.tv_refund_platform));
        assertEquals(View.GONE, refund.findViewById(R.id.rl_refund_balance).getVisibility());
        ((EditText) refund.findViewById(R.id.et_refund_cause)).setText("医生未回复");
        // The title bar's right button submits the refund; the screen finishes once the request
        // has been answered.
        refund.findViewById(R.id.tv_title_bar_right).performClick();
        idleUntil(refund::isFinishing);
        ClinicServer.Request applied = server.last("/api/refund/applyRefund");
        assertEquals("pc3", applied.params.get("bizId"));
        assertEquals("医生未回复", applied.params.get("applyDesc"));

        // After the refund result comes back, the status turns to review pending with a link, and
        // the feedback area is hidden.
        shadowOf(chat).receiveResult(started.intent, shadowOf(refund).getResultCode(), shadowOf(refund).getResultIntent());
        idleUntil(() -> text(chat, R.id.tv_consultation_detail_status).startsWith("退款申请审核中"));
        assertEquals("退款申请审核中查看退款详情", text(chat, R.id.tv_consultation_detail_status));
        assertEquals(View.GONE, chat.findViewById(R.id.layout_consultation_detail_feedback).getVisibility());
        // The status link opens a web view screen.
        tapLink(chat.findViewById(R.id.tv_consultation_detail_status), "查看退款详情");
        assertEquals(WebViewActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theSummaryIsWrittenAndTheChatShowsIt() {
        ConsultationDetailActivity chat = openChat("pc1");
        // The summary block stays hidden until a summary exists.
        assertEquals(View.GONE, chat.findViewById(R.id.layout_consultation_detail_summary_content).getVisibility());
        chat.findViewById(R.id.btn_consultation_detail_finish).performClick();
        ShadowActivity.IntentForResult started = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals("pc1", started.intent.getStringExtra("pictureConsultId"));
        ConsultationSummaryActivity summary = Robolectric.buildActivity(ConsultationSummaryActivity.class, started.intent).setup().get();

        // Saving with an empty summary only shows a toast and sends nothing.
        summary.findViewById(R.id.tv_title_bar_right).performClick();
        assertEquals("请输入本次会诊的总结内容!", ShadowToast.getTextOfLatestToast());
        ((EditText) summary.findViewById(R.id.et_summary)).setText("建议择期冠脉造影，规律服用阿司匹林。");
        // The first tap turns sending to the phone number on, so the short number is checked and
        // rejected.
        summary.findViewById(R.id.rb_button).performClick();
        ((EditText) summary.findViewById(R.id.et_phone_number)).setText("12345");
        summary.findViewById(R.id.tv_title_bar_right).performClick();
        assertEquals("请输入正确的手机号码!", ShadowToast.getTextOfLatestToast());
        // The second tap turns sending off again, so the save goes through without checking the
        // number and with isSendToParent 0.
        summary.findViewById(R.id.rb_button).performClick();
        summary.findViewById(R.id.tv_title_bar_right).performClick();
        idleUntil(summary::isFinishing);
        assertEquals("0", server.last("/api/picture_consult/addPictureConsultSummary").params.get("isSendToParent"));

        // With the summary's result fed back, the chat reloads and shows the written text.
        shadowOf(chat).receiveResult(started.intent, shadowOf(summary).getResultCode(), shadowOf(summary).getResultIntent());
        idleUntil(() -> chat.findViewById(R.id.layout_consultation_detail_summary_content).getVisibility() == View.VISIBLE);
        assertEquals("建议择期冠脉造影，规律服用阿司匹林。", text(chat, R.id.tv_consultation_detail_summary_content));
    }
}
