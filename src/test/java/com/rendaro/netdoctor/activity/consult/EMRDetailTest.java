/*
 * Exercises the EMR detail screen in both of the ways it is opened: a rapid consultation keyed by
 * bizId and a video consultation keyed by regnoId. openRapid and openVideo build the activity and
 * block until its load request has reached the server and the progress dialog has closed, so later
 * assertions see filled fields. editField plays the round trip through EMREditActivity and feeds
 * the editor's result back with receiveResult. The first test depends on the server keeping what
 * was saved and deleted, because it reopens record r1 and checks that the changes held.
 * PrescribeTest reuses openRapid and editField.
 */
package com.rendaro.netdoctor.activity.consult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.rendaro.netdoctor.AppTestBase;
import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job H1: the online EMR of a rapid or a video consultation. */
public class EMRDetailTest extends AppTestBase {

    @Before
    public void login() {
        // Runs before every test, so each one starts logged in as the doctor.
        loginAs(DOCTOR_MOBILE);
    }

    /** The EMR as the rapid consultation screen opens it. */
    static EMRDetailActivity openRapid(String bizId) {
        // bizId selects the record. bizType, from and age are the fixed values this rapid path
        // passes.
        Intent intent = new Intent(MyApplication.getAppContext(), EMRDetailActivity.class)
                .putExtra("bizId", bizId).putExtra("bizType", "19").putExtra("from", 1000).putExtra("age", "45");
        EMRDetailActivity emr = Robolectric.buildActivity(EMRDetailActivity.class, intent).setup().get();
        // The null check comes first because progressDialog does not exist until loading starts.
        // Waiting only for the request would let the assertions run before the reply fills the
        // fields.
        idleUntil(() -> server.last("/api/drug/getRapidEMR") != null && emr.progressDialog != null && !emr.progressDialog.isShowing());
        return emr;
    }

    /** Opens the field's editor from the EMR, types the text and saves it back. */
    public static void editField(EMRDetailActivity emr, int row, String title, String typed) {
        // Clicking a field's row starts the editor, and the title extra names the field being
        // edited.
        emr.findViewById(row).performClick();
        Intent started = shadowOf(emr).getNextStartedActivity();
        assertEquals(title, started.getStringExtra("title"));
        EMREditActivity editor = Robolectric.buildActivity(EMREditActivity.class, started).setup().get();
        ((EditText) editor.findViewById(R.id.et_emr_detail_edit)).setText(typed);
        editor.findViewById(R.id.btn_activity_emr_datail_edit_save).performClick();
        // Saving finishes the editor, which leaves its result code and result Intent on its
        // shadow.
        assertTrue(editor.isFinishing());
        // Separately built activities do not exchange results by themselves, so the editor's
        // result is handed to the EMR as onActivityResult would receive it.
        shadowOf(emr).receiveResult(started, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    @Test
    public void aRapidEmrIsEditedSavedAndReopenedAndAPrescriptionDeleted() {
        EMRDetailActivity emr = openRapid("r1");
        assertEquals("头痛三天", text(emr, R.id.tv_activity_emr_detail_zhusu));
        assertEquals("紧张性头痛", text(emr, R.id.tv_activity_emr_detail_chubuzhenduan));
        GridView grid = emr.findViewById(R.id.layout_activity_emr_grid);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // Record r1 has three grid cells. PrescribeTest uses the add button of the third one.
        assertEquals(3, grid.getAdapter().getCount());

        editField(emr, R.id.layout_activity_emr_detail_zhusu, "主诉", "头痛五天，伴恶心");
        assertEquals("头痛五天，伴恶心", text(emr, R.id.tv_activity_emr_detail_zhusu));
        // Saving sends the record's electronic_medical_id together with bizId. The toast confirms
        // the reply.
        emr.findViewById(R.id.btn_activity_emr_datail_save).performClick();
        idleUntil(() -> server.last("/api/drug/saveRapidEMR") != null);
        assertEquals("e1", server.last("/api/drug/saveRapidEMR").params.get("electronic_medical_id"));
        assertEquals("r1", server.last("/api/drug/saveRapidEMR").params.get("bizId"));
        idleUntil(() -> "病历已保存".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        // delete 处方1: the one left shows as the single edit row
        View first = grid.getAdapter().getView(0, null, grid);
        // getView with a null convertView inflates a fresh cell bound to position 0, so its delete
        // button acts on the first prescription.
        first.findViewById(R.id.btn_prescription_del).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Deletion waits for this confirmation, and only the positive button sends the request.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The request alone is not enough: the screen switches to the single edit row only after
        // the reply.
        idleUntil(() -> server.last("/api/drug/delPrescriptiondisposal") != null
                && emr.findViewById(R.id.layout_activity_emr_datail_prescription_edit).getVisibility() == View.VISIBLE);
        assertEquals("p1", server.last("/api/drug/delPrescriptiondisposal").params.get("electronicprescriptiondisposalid"));
        // With one prescription left the grid is hidden entirely.
        assertEquals(View.GONE, grid.getVisibility());

        // A new activity reloads from the server, which proves the edit and the deletion were
        // stored rather than kept on screen.
        EMRDetailActivity reopened = openRapid("r1");
        assertEquals("头痛五天，伴恶心", text(reopened, R.id.tv_activity_emr_detail_zhusu));
        assertEquals("注意休息", text(reopened, R.id.tv_activity_emr_detail_zhiliaoyijian));
        // 处方1 stays deleted: 处方2 is the one left, and it opens with its drugs
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.layout_activity_emr_datail_prescription_edit).getVisibility());
        reopened.findViewById(R.id.btn_activity_emr_datail_prescription_edit).performClick();
        // The edit button starts GetrecipeActivity, and the test builds it from that Intent.
        GetrecipeActivity recipe = Robolectric.buildActivity(GetrecipeActivity.class, shadowOf(reopened).getNextStartedActivity()).setup().get();
        // Requiring p2 in the load shows the remaining prescription, not the deleted p1, was
        // opened.
        idleUntil(() -> "p2".equals(lastParam("/api/drug/getPrescriptiondisposal", "prescriptiondisposalId"))
                && !recipe.progressDialog.isShowing());
        // PrescribeTest.row skips the list's header, so row 0 is the first drug.
        assertEquals("头孢克肟分散片", text(PrescribeTest.row(recipe.findViewById(R.id.lv_recipe_list), 0), R.id.tv_recipe_name_content));
    }

    /** The EMR as the video consultation screen opens it. */
    private static EMRDetailActivity openVideo(String regnoId) {
        // from and mIsEndNextUpButton select the video path, and the value 1 sets up the
        // end-of-visit handling that the next test checks.
        Intent intent = new Intent(MyApplication.getAppContext(), EMRDetailActivity.class).putExtra("regnoId", regnoId)
                .putExtra("from", "fromvideo_consult").putExtra("age", "60").putExtra("mIsEndNextUpButton", "1");
        EMRDetailActivity emr = Robolectric.buildActivity(EMRDetailActivity.class, intent).setup().get();
        // The wait matches this regnoId, so a getEMR recorded for another record does not end the
        // wait early.
        idleUntil(() -> regnoId.equals(lastParam("/api/drug/getEMR", "regnoId")) && !emr.progressDialog.isShowing());
        return emr;
    }

    @Test
    public void aVideoEmrSavedAtTheEndOfTheVisitEndsItWhenNoPrescriptionIsWanted() {
        EMRDetailActivity emr = openVideo("v1");
        assertEquals("胸闷一周", text(emr, R.id.tv_activity_emr_detail_zhusu));
        // Record v1 already has a prescription, so the single edit row is visible.
        assertEquals(View.VISIBLE, emr.findViewById(R.id.layout_activity_emr_datail_prescription_edit).getVisibility());
        emr.findViewById(R.id.btn_activity_emr_datail_save).performClick();
        // the saving spinner is an AlertDialog too: wait for the one with a message
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().length() > 0);
        // The question is asked only after the save succeeded, and the save carries v1's record id
        // e2.
        assertEquals("病历保存成功！您是否需要开处方？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("e2", server.last("/api/drug/saveEMR").params.get("electronic_medical_id"));
        // The negative answer, meaning no prescription is wanted, finishes the screen and sends
        // endUpNext for the visit.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleUntil(emr::isFinishing);
        assertEquals("v1", server.last("/api/video_interrogation/endUpNext").params.get("regnoId"));
    }

    @Test
    public void anEmrWithoutChiefComplaintIsNotSent() {
        // Record v8 loads without a chief complaint.
        EMRDetailActivity emr = openVideo("v8");
        emr.findViewById(R.id.btn_activity_emr_datail_save).performClick();
        // The missing-field alert appears directly from the click, before any request.
        assertEquals("请输入主诉", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Pending main-looper work runs first, so a request the click might have queued would be
        // on the server before the check.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // An earlier saveEMR for another regnoId is accepted, so the check only rules out a save
        // sent for v8.
        assertTrue(server.last("/api/drug/saveEMR") == null || !"v8".equals(server.last("/api/drug/saveEMR").params.get("regnoId")));
    }
}
