/*
 * Covers the doctor's video consultation screens: both tabs of the list and their paging, one
 * consultation's details, time change and confirmation, handing it to a team doctor, the EMR,
 * finishing, and the sick note. Every test logs in first and drives real activities under
 * Robolectric against the local test server, waiting with idleUntil until the UI or the recorded
 * requests show the expected state. The static helpers waitFor, openConsult, consult, data, rows
 * and collectTexts reduce screens and lists to strings for plain assertions. waitFor and
 * openConsult are also imported by VideoCallTest. listed re-opens the list so that a later read
 * can show what the server changed.
 */
package com.rendaro.netdoctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.GridView;
import android.widget.TextView;

import com.rendaro.avsdk.data.RoomInfo;
import com.rendaro.netdoctor.AppTestBase;
import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.activity.consult.EMRDetailActivity;
import com.rendaro.netdoctor.activity.consult.EMRDetailTest;
import com.rendaro.netdoctor.activity.consult.VideoConsultActivity;
import com.rendaro.netdoctor.activity.consult.VideoSessionActivity;
import com.rendaro.netdoctor.helper.AppPrefs;
import com.rendaro.server.ClinicServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Supplier;

/** Jobs G2 (video lists), G3 (one video consultation) and G5 (the sick note). */
public class VideoConsultationTest extends AppTestBase {

    @Before
    public void loggedIn() {
        loginAs(DOCTOR_MOBILE);
    }

    /**
     * Polls a supplier while the looper idles and returns its first non-null result.
     */
    static <T> T waitFor(Supplier<T> next) {
        // A one-element array holds the value because a lambda cannot assign a local; the
        // assignment inside the condition stores each result as it is tested.
        Object[] found = new Object[1];
        idleUntil(() -> (found[0] = next.get()) != null);
        // The cast only restores the supplier's own type to the stored object.
        @SuppressWarnings("unchecked") T value = (T) found[0];
        return value;
    }

    /** The list's own adapter, without the header and footer rows. */
    static ListAdapter data(ListView list) {
        // Lists with a pull header are wrapped in a HeaderViewListAdapter; unwrapping it makes
        // counts and positions cover only data rows.
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** The texts of a list's rows, each row's texts joined by spaces. */
    static String rows(ListView list) {
        // Builds each row through getView with no recycled view and gathers its visible texts.
        // Example: texts "A" and "B" collect as "A B ", trim to "A B", then get a newline; an
        // empty list gives "".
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
        // Only the view's own visibility is checked, not its parents'. Subclasses of TextView such
        // as buttons and edit fields count too, and each text is followed by a space, which gives
        // the trailing space seen in the call-log assertion.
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
        // Builds the screen through consult and returns the activity itself.
        return consult(regnoId).get();
    }

    /** The consultation's screen, for a test that leaves it and comes back. */
    static ActivityController<VideoConsultActivity> consult(String regnoId) {
        Intent intent = new Intent(MyApplication.getAppContext(), VideoConsultActivity.class).putExtra("regnoId", regnoId);
        ActivityController<VideoConsultActivity> screen = Robolectric.buildActivity(VideoConsultActivity.class, intent).setup();
        // The name field fills only after the consultation's details arrive, so the returned
        // screen is already loaded.
        idleUntil(() -> text(screen.get(), R.id.tv_videocousult_name).length() > 0);
        return screen;
    }

    /** The rows of the list's waiting and finished tabs, as its next read shows them. */
    static String[] listed() {
        Intent open = new Intent(MyApplication.getAppContext(), VideoInterrogationListActivity.class).putExtra("from", 2006);
        // Each call builds a new list screen, so its rows come from a fresh read of the server.
        VideoInterrogationListActivity list = Robolectric.buildActivity(VideoInterrogationListActivity.class, open).setup().get();
        ListView waiting = list.findViewById(R.id.id_fragment_content1).findViewById(android.R.id.list);
        ListView done = list.findViewById(R.id.id_fragment_content2).findViewById(android.R.id.list);
        // Both tabs have to be non-empty before the rows are read; result [0] is the waiting tab
        // and [1] the finished one.
        idleUntil(() -> data(waiting).getCount() > 0 && data(done).getCount() > 0);
        return new String[]{rows(waiting), rows(done)};
    }

    @Test
    public void homeOpensBothTabsOfTheListWhichPageAndOpenAConsultation() {
        AppPrefs.putLong("KEY_LAST_TIME", System.currentTimeMillis());
        DoctorHomeActivity home = Robolectric.buildActivity(DoctorHomeActivity.class).setup().get();
        idleUntil(() -> text(home, R.id.tv_doctor_home_name).length() > 0 && text(home, R.id.tv_video_index).equals("视频看诊"));
        home.findViewById(R.id.btn_doctor_home_video).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoInterrogationListActivity.class.getName(), opened.getComponent().getClassName());

        VideoInterrogationListActivity list = Robolectric.buildActivity(VideoInterrogationListActivity.class, opened).setup().get();
        ListView waiting = list.findViewById(R.id.id_fragment_content1).findViewById(android.R.id.list);
        ListView done = list.findViewById(R.id.id_fragment_content2).findViewById(android.R.id.list);
        // The first page holds two rows on each tab.
        idleUntil(() -> data(waiting).getCount() == 2 && data(done).getCount() == 2);
        assertEquals("视频看诊", text(list, R.id.tv_title_bar_title));
        // Each row reads name, gender, age, status, time, fee and status label, from visible texts
        // in view order.
        assertEquals("王先生 男 56岁 待确认 2026-12-20 09:00 50元 待确认时间\n李女士 女 34岁 待就诊 2026-12-16 14:00 免费 待就诊\n", rows(waiting));
        assertTrue(list.findViewById(R.id.id_fragment_content1).isShown());

        list.findViewById(R.id.ll_fragment_videointerrogation_tab2).performClick();
        assertTrue(list.findViewById(R.id.id_fragment_content2).isShown());
        assertFalse(list.findViewById(R.id.id_fragment_content1).isShown());
        assertTrue(rows(done), rows(done).startsWith("孙女士 女 45岁") && rows(done).contains("周先生"));

        // a pull up on the waiting tab asks for page 2 and adds its rows
        list.findViewById(R.id.ll_fragment_videointerrogation_tab1).performClick();
        // A negative pull drags the list upward, which makes it ask for the next page.
        pull(list.findViewById(R.id.id_fragment_content1).findViewById(R.id.lv_fragment_videointerrogation_list), -400);
        idleUntil(() -> data(waiting).getCount() == 3);
        // The page-2 request adds a third row at the end of the waiting tab.
        assertEquals("2", server.last("/api/video_interrogation/getRegnoList").params.get("page"));
        assertTrue(rows(waiting).endsWith("赵先生 男 61岁 待就诊 2026-12-21 10:30 30元 待就诊\n"));

        // a row opens its consultation; the list view's own position counts the pull header
        int header = waiting.getHeaderViewsCount();
        // The position passed to the list view includes the pull header: with one header, position
        // 3 is the third data row, the one page 2 added, so r103 opens.
        waiting.performItemClick(waiting, header + 2, header + 2);
        Intent consult = waitFor(() -> shadowOf(list).getNextStartedActivity());
        assertEquals(VideoConsultActivity.class.getName(), consult.getComponent().getClassName());
        assertEquals("r103", consult.getStringExtra("regnoId"));
    }

    @Test
    public void aConsultationShowsThePatientAndTheAskedTimeIsChangedAndConfirmed() {
        ActivityController<VideoConsultActivity> controller = consult("r101");
        VideoConsultActivity screen = controller.get();
        assertEquals("视频问诊详情(待确认)", text(screen, R.id.tv_title_bar_title));
        assertEquals("王先生 男 56岁", text(screen, R.id.tv_videocousult_name) + " " + text(screen, R.id.tv_videocousult_gender)
                + " " + text(screen, R.id.tv_videocousult_old));
        // The label and the time are separate views, joined here into one string.
        assertEquals("预约时间: 2026-12-20 09:00", text(screen, R.id.tv_videocousult_time) + text(screen, R.id.tv_videocousult_appointment_time));
        assertEquals("150/95 青霉素 未填写", text(screen, R.id.tv_patient_info_blood_pressure_high) + "/"
                + text(screen, R.id.tv_patient_info_blood_pressure_low) + " " + text(screen, R.id.tv_patient_info_allergies)
                + " " + text(screen, R.id.tv_patient_info_family_history));
        // The video button stays hidden until the appointment time is confirmed.
        assertFalse(screen.findViewById(R.id.iv_videocousult_sendvideo).isShown());

        screen.findViewById(R.id.tv_netcousult_configure).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("患者预约就诊时间为2026-12-20 09:00", shadowOf(ask).getMessage().toString());
        // The negative button closes the prompt without confirming, so the time can still be
        // changed.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // changed to a free hour of the doctor's schedule: the prompt asks for that one
        screen.findViewById(R.id.tv_videocousult_change_time).performClick();
        Intent change = shadowOf(screen).getNextStartedActivity();
        assertEquals(SettingVisitDoctorActivity.class.getName(), change.getComponent().getClassName());
        assertEquals("r101", change.getStringExtra("regnoId"));
        assertEquals("d1", change.getStringExtra("doctorId"));
        SettingVisitDoctorActivity schedule = Robolectric.buildActivity(SettingVisitDoctorActivity.class, change).setup().get();
        idleUntil(() -> text(schedule, R.id.tv_top_time).equals("2026-12-21/周一"));
        ((GridView) schedule.findViewById(R.id.lv_time_list_list)).performItemClick(null, 2, 2);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(schedule::isFinishing);
        // Pausing and resuming makes the consultation read its details again and show the changed
        // time.
        controller.pause().resume();
        idleUntil(() -> text(screen, R.id.tv_videocousult_appointment_time).equals("2026-12-21 11:00"));
        screen.findViewById(R.id.tv_netcousult_configure).performClick();
        ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("患者预约就诊时间为2026-12-21 11:00", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> text(screen, R.id.tv_title_bar_title).equals("视频问诊详情(待就诊)"));
        // Confirming posts the consultation id, moves the title to the next status and brings up
        // the video button.
        assertEquals("r101", server.last("/api/video_interrogation/confirmPreRegisterTime").params.get("id"));
        assertEquals("预约时间已确认", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.findViewById(R.id.tv_netcousult_configure).isShown());
        assertTrue(screen.findViewById(R.id.iv_videocousult_sendvideo).isShown());
        assertEquals("就诊时间: 2026-12-21 11:00", text(screen, R.id.tv_videocousult_time) + text(screen, R.id.tv_videocousult_appointment_time));
        // A fresh read of the list shows the row with its new status and time.
        assertTrue(listed()[0].startsWith("王先生 男 56岁 待就诊 2026-12-21 11:00 50元 待就诊\n"));
    }

    @Test
    public void aConsultationIsHandedOnAndOpensItsEmrSickNoteAndVideo() {
        VideoConsultActivity screen = openConsult("r102");
        ListView records = screen.findViewById(R.id.lv_fragment_case_list);
        assertEquals("心内科 2026-11-02\n内分泌科 2026-09-15\n", rows(records));
        StringBuilder calls = new StringBuilder();
        collectTexts(screen.findViewById(R.id.ll_footer_videoconsult), calls);
        // Each call shows time, who called and duration; collectTexts leaves a space after every
        // text, including the last.
        assertEquals("2026-12-16 14:05 医生呼叫 05:12 2026-12-16 14:01 患者呼叫 00:00 ", calls.toString());
        assertEquals("硝苯地平控释片 ¥32.50", text(screen, R.id.tv_videoconsult_hope_drug_name) + " " + text(screen, R.id.tv_videoconsult_hope_drug_price));
        assertFalse(screen.findViewById(R.id.tv_videoconsult_hope_drug_vipprice).isShown());
        records.performItemClick(records, 1, 1);
        Intent past = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName() + " https://www.example.com/emr/e1", past.getComponent().getClassName() + " " + past.getStringExtra("url"));

        screen.findViewById(R.id.tv_netcousult_allocation).performClick();
        // the picker opens once the team's doctors are in
        AlertDialog doctors = shownDialog();
        // The picker lists each doctor as name and title; item 1 is the doctor assigned below.
        assertEquals("刘医生 主治医师", doctors.getListView().getItemAtPosition(1));
        shadowOf(doctors).clickOnItem(1);
        idleUntil(() -> "分诊成功！".equals(ShadowToast.getTextOfLatestToast()));
        ClinicServer.Request assign = server.last("/api/expert_team/assignDoctor");
        // The four posted values are joined with spaces and checked in a single assertion.
        assertEquals("r102 d6 t1 regno", assign.params.get("bizId") + " " + assign.params.get("doctorId") + " "
                + assign.params.get("teamId") + " " + assign.params.get("action"));
        // read again, the consultation is the assigned doctor's, with no triage button
        idleUntil(() -> !screen.findViewById(R.id.tv_netcousult_allocation).isShown());
        screen.findViewById(R.id.tv_videocousult_change_time).performClick();
        // Changing the time now passes the assigned doctor's id instead of the logged-in doctor's.
        assertEquals("d6", shadowOf(screen).getNextStartedActivity().getStringExtra("doctorId"));

        screen.findViewById(R.id.tv_netcousult_add).performClick();
        Intent emr = shadowOf(screen).getNextStartedActivity();
        assertEquals(EMRDetailActivity.class.getName(), emr.getComponent().getClassName());
        assertEquals("r102 fromvideo_consult 1", emr.getStringExtra("regnoId") + " " + emr.getStringExtra("from") + " " + emr.getStringExtra("mIsEndNextUpButton"));

        screen.findViewById(R.id.tv_netcousult_sickNote).performClick();
        Intent note = shadowOf(screen).getNextStartedActivity();
        assertEquals(SickNoteActivity.class.getName(), note.getComponent().getClassName());
        // The sick-note screen receives the consultation as bizId, type 19, and status "1" while
        // no note is saved.
        assertEquals("r102 19 1", note.getStringExtra("bizId") + " " + note.getStringExtra("bizType") + " " + note.getStringExtra("sickLeaveStatus"));

        screen.findViewById(R.id.iv_videocousult_sendvideo).performClick();
        Intent video = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoSessionActivity.class.getName(), video.getComponent().getClassName());
        RoomInfo room = video.getParcelableExtra("roomInfo");
        assertEquals("d_d1 p_pu102 李女士", room.getFromId() + " " + room.getToId() + " " + video.getStringExtra("patientName"));
        // A call started from a consultation carries 0 for "from", unlike the 100 of an answered
        // call.
        assertEquals(0, video.getIntExtra("from", 0));
    }

    @Test
    public void aConsultationFinishesOnceItsEmrIsWrittenAndItsNextReadsShowItDone() {
        ActivityController<VideoConsultActivity> controller = consult("r102");
        VideoConsultActivity screen = controller.get();
        assertEquals("视频问诊详情(待就诊)", text(screen, R.id.tv_title_bar_title));
        // finishing waits for the EMR: the server's reason is shown
        screen.findViewById(R.id.tv_netcousult_complete).performClick();
        // This toast is the server's reason, and the screen stays open.
        assertEquals("请先填写病历", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        // the EMR written, the doctor goes on to the prescription and comes back to finish
        screen.findViewById(R.id.tv_netcousult_add).performClick();
        EMRDetailActivity emr = Robolectric.buildActivity(EMRDetailActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        // The EMR screen is edited only after its getEMR request is recorded.
        idleUntil(() -> server.last("/api/drug/getEMR") != null);
        EMRDetailTest.editField(emr, R.id.layout_activity_emr_detail_zhusu, "主诉", "头晕一周");
        EMRDetailTest.editField(emr, R.id.layout_activity_emr_detail_chubuzhenduan, "初步诊断", "原发性高血压");
        EMRDetailTest.editField(emr, R.id.layout_activity_emr_detail_zhiliaoyijian, "治疗意见", "低盐饮食");
        emr.findViewById(R.id.btn_activity_emr_datail_save).performClick();
        AlertDialog saved = shownDialog();
        assertEquals("病历保存成功！您是否需要开处方？", shadowOf(saved).getMessage().toString());
        // The positive answer goes on to the prescription; pausing and resuming the consultation
        // then reads it again.
        saved.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        controller.pause().resume();
        // The edit-EMR row appears once the read sees a written EMR, and only after that does
        // finishing succeed.
        idleUntil(() -> screen.findViewById(R.id.ll_netcousult_editemr).isShown());
        screen.findViewById(R.id.tv_netcousult_complete).performClick();
        idleUntil(screen::isFinishing);
        assertEquals("处治完毕", ShadowToast.getTextOfLatestToast());
        // Finishing posts opt "ok" with the consultation id.
        assertEquals("ok r102", server.last("/api/video_interrogation/endUpNext").params.get("opt") + " "
                + server.last("/api/video_interrogation/endUpNext").params.get("regnoId"));

        VideoConsultActivity again = openConsult("r102");
        // Re-opened, the consultation shows the finished status and no finish button.
        assertEquals("视频问诊详情(已就诊)", text(again, R.id.tv_title_bar_title));
        assertEquals("李女士", text(again, R.id.tv_videocousult_name));
        assertFalse(again.findViewById(R.id.tv_netcousult_complete).isShown());
        String[] lists = listed();
        // The rows are passed as assertion messages, so a failure shows the lists as read.
        assertFalse(lists[0], lists[0].contains("李女士"));
        assertTrue(lists[1], lists[1].endsWith("李女士 女 34岁 已就诊 2026-12-16 14:00 免费 已就诊\n"));
    }

    /** Job G5: from the consultation's sick-note button. */
    @Test
    public void aSickNoteIsFilledSignedAndSavedAndReopensWithWhatWasSaved() {
        ActivityController<VideoConsultActivity> controller = consult("r102");
        VideoConsultActivity consult = controller.get();
        consult.findViewById(R.id.tv_netcousult_sickNote).performClick();
        Intent opened = shadowOf(consult).getNextStartedActivity();
        SickNoteActivity note = Robolectric.buildActivity(SickNoteActivity.class, opened).setup().get();
        // The form is ready when the name is filled and the pre-signing request is recorded.
        idleUntil(() -> text(note, R.id.et_sick_note_name).equals("李女士") && server.last("/api/doctor_retinue/preElecSign") != null);
        assertEquals("女 34 第一人民医院 病假证明", text(note, R.id.tv_sick_note_sax) + " " + text(note, R.id.et_sick_note_age) + " "
                + text(note, R.id.tv_sick_note_title) + " " + text(note, R.id.tv_sick_note_title_small));

        // a harmless mistake: the diagnosis is left empty
        note.findViewById(R.id.btn_title_bar_right).performClick();
        assertEquals("请填写诊断信息", ShadowToast.getTextOfLatestToast());
        ((EditText) note.findViewById(R.id.et_sick_note_diagnosis)).setText("急性上呼吸道感染");
        note.findViewById(R.id.tv_sick_note_day).performClick();
        AlertDialog days = ShadowAlertDialog.getLatestAlertDialog();
        // The days picker has 7 items; item 2, the third, is saved as recomLeaveDays 3.
        assertEquals(7, days.getListView().getCount());
        shadowOf(days).clickOnItem(2);
        note.findViewById(R.id.btn_title_bar_right).performClick();
        // With a diagnosis and days set, the save is held back only for the signature.
        assertEquals("请完成电子签名", ShadowToast.getTextOfLatestToast());

        settle();
        note.findViewById(R.id.tv_recipe_signature).performClick();
        // Tapping sign shows the signature image; the save then finishes the screen.
        assertTrue(note.findViewById(R.id.iv_recipe_signature).isShown());
        note.findViewById(R.id.btn_title_bar_right).performClick();
        idleUntil(note::isFinishing);
        assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
        ClinicServer.Request saved = server.last("/api/video_interrogation/saveSickLeaveInfo");
        // For the saved patient, sex is posted as 2 and age as 34.
        assertEquals("r102 2 34 3", saved.params.get("bizId") + " " + saved.params.get("patientSex") + " "
                + saved.params.get("patientAge") + " " + saved.params.get("recomLeaveDays"));

        // reopened from the consultation read again: saved and signed
        controller.pause().resume();
        settle();
        consult.findViewById(R.id.tv_netcousult_sickNote).performClick();
        Intent reopened = shadowOf(consult).getNextStartedActivity();
        // After the save, the button passes status "2" in place of "1".
        assertEquals("2", reopened.getStringExtra("sickLeaveStatus"));
        SickNoteActivity again = Robolectric.buildActivity(SickNoteActivity.class, reopened).setup().get();
        idleUntil(() -> text(again, R.id.et_sick_note_diagnosis).length() > 0);
        // The reopened note shows the saved diagnosis and the 3 days, and its signature image
        // replaces the sign link.
        assertEquals("急性上呼吸道感染 3", text(again, R.id.et_sick_note_diagnosis) + " " + text(again, R.id.tv_sick_note_day));
        assertTrue(again.findViewById(R.id.iv_recipe_signature).isShown());
        assertFalse(again.findViewById(R.id.tv_recipe_signature).isShown());
    }

    @Test
    public void aGivenSickNoteOnlyShowsWhileAnOpenOneAsksBeforeLeaving() {
        VideoConsultActivity consult = openConsult("r201");
        assertEquals("查看病假条", text(consult, R.id.tv_netcousult_sickNote));
        consult.findViewById(R.id.ll_netcousult_editemr).performClick();
        // With the EMR archived, tapping edit only shows a toast and starts nothing.
        assertEquals("病历已归档，不能编辑", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(consult).getNextStartedActivity());
        consult.findViewById(R.id.tv_netcousult_sickNote).performClick();
        SickNoteActivity given = Robolectric.buildActivity(SickNoteActivity.class, shadowOf(consult).getNextStartedActivity()).setup().get();
        idleUntil(() -> text(given, R.id.et_sick_note_diagnosis).equals("2型糖尿病"));
        // A note already issued opens read-only: the name can't be edited and there is no save
        // button.
        assertFalse(given.findViewById(R.id.et_sick_note_name).isEnabled());
        assertFalse(given.findViewById(R.id.btn_title_bar_right).isShown());
        assertTrue(given.findViewById(R.id.iv_recipe_signature).isShown());
        assertFalse(given.findViewById(R.id.tv_recipe_signature).isShown());
        given.onBackPressed();
        // Leaving the read-only note asks nothing.
        assertTrue(given.isFinishing());

        // Status "1" opens an unsaved note directly, without going through the consultation.
        Intent open = new Intent(MyApplication.getAppContext(), SickNoteActivity.class).putExtra("bizId", "r102")
                .putExtra("bizType", "19").putExtra("sickLeaveStatus", "1");
        SickNoteActivity unsaved = Robolectric.buildActivity(SickNoteActivity.class, open).setup().get();
        unsaved.onBackPressed();
        AlertDialog leave = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("假条内容未保存，是否离开？", shadowOf(leave).getTitle().toString());
        // The negative button keeps the screen open; the dialog closes on its own.
        leave.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleUntil(() -> !leave.isShowing());
        assertFalse(unsaved.isFinishing());
        unsaved.onBackPressed();
        // The positive button on the leave prompt finishes the screen.
        leave.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(unsaved::isFinishing);
    }
}
