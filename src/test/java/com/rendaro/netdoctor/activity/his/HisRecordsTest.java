/*
 * Covers writing an outpatient EMR and a prescription for a visit, each started from
 * HisEmrAndPrescriptionListActivity, opened with the extras the patient records screen would pass.
 * The EMR test fills the form, picks a diagnosis through IllnessListActivity and a photo through
 * the photo selector, signs, saves and reopens it. The prescription test picks a drug store, a
 * drug and its dosage, meets the stock check and then saves. Visit V1002 starts without an EMR and
 * V1001 with records, and adding a prescription is refused until the visit has an EMR. Results
 * between screens are handed back with receiveResult, since Robolectric does not route them
 * itself.
 */
package com.rendaro.netdoctor.activity.his;

import static com.rendaro.netdoctor.activity.his.HisClinicTest.filled;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rendaro.common.view.VoiceEditText;
import com.rendaro.netdoctor.AppTestBase;
import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.activity.PhotoSelectActivity;
import com.rendaro.netdoctor.activity.consult.PrescribeTest;
import com.rendaro.netdoctor.data.PhotoSelectModel;
import com.rendaro.netdoctor.item.LocalPhotoItem;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** Jobs H5 and H6: the outpatient EMR and prescription of a visit. */
public class HisRecordsTest extends AppTestBase {

    @Before
    public void login() {
        loginAs(DOCTOR_MOBILE);
    }

    /** The visit's EMR or prescription list, as the patient's records screen opens it. */
    private static ActivityController<HisEmrAndPrescriptionListActivity> openList(int type, String visitId) {
        // The type extra picks EMR or prescription mode, and visitId decides which visit's records
        // load.
        Intent intent = new Intent(MyApplication.getAppContext(), HisEmrAndPrescriptionListActivity.class)
                .putExtra("type", type).putExtra("visitId", visitId).putExtra("visitDate", "2024-05-20");
        ActivityController<HisEmrAndPrescriptionListActivity> list = Robolectric.buildActivity(HisEmrAndPrescriptionListActivity.class, intent).setup();
        // Tests wait for the header's add entry to become visible before touching the screen.
        idleUntil(() -> list.get().findViewById(R.id.tv_headview_emr_list_time_prescription).getVisibility() == View.VISIBLE);
        // The controller is returned, not the activity, so tests can pause and resume it to make
        // the list reload.
        return list;
    }

    private static View first(ListView rows) {
        // The prescription list has no header row, so child 0 is the first drug row; populating on
        // each call gives views for the adapter's current data after edits or results.
        shadowOf(rows).populateItems();
        return rows.getChildAt(0);
    }

    @Test
    public void aNewOutpatientEmrWithDiagnosisAndPhotoIsSavedAndReopened() throws Exception {
        // V1002 has no EMR yet, so the empty view shows.
        ActivityController<HisEmrAndPrescriptionListActivity> controller = openList(HisEmrAndPrescriptionListActivity.TYPE_EMR, "V1002");
        HisEmrAndPrescriptionListActivity list = controller.get();
        assertEquals(View.VISIBLE, list.findViewById(R.id.ll_list_no_data).getVisibility());
        // The header entry starts the EMR form for this visit.
        list.findViewById(R.id.tv_headview_emr_list_time_prescription).performClick();
        HisCaseHistoryActivity emr = open(HisCaseHistoryActivity.class, shadowOf(list).getNextStartedActivity());
        idleUntil(() -> "李丽".equals(text(emr, R.id.tv_patient_name)));
        // The doctor line joins name and title with a slash.
        assertEquals("张医生/主任医师", text(emr, R.id.tv_doctor_name));

        // The complaint and advice go in through typeInto, while the blood pressure field is an
        // EditText set directly.
        typeInto(emr, R.id.vet_zhusu, "心悸两天");
        typeInto(emr, R.id.vet_yijian, "动态心电图检查");
        ((EditText) emr.findViewById(R.id.et_height_pressure)).setText("135");
        // the diagnosis from the illness list
        emr.findViewById(R.id.btn_edit).performClick();
        // The intent is kept so the illness screen's result can be delivered back against it.
        Intent pick = shadowOf(emr).getNextStartedActivity();
        IllnessListActivity illnesses = open(IllnessListActivity.class, pick);
        illnesses.findViewById(R.id.btn_illness_list_search).performClick();
        // An empty search is refused with a toast.
        assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) illnesses.findViewById(R.id.et_illness_list_search)).setText("心脏");
        illnesses.findViewById(R.id.btn_illness_list_search).performClick();
        // Header plus one match for "心脏".
        ListView found = filled(illnesses, R.id.lv_illness_list, 2);
        shadowOf(found).performItemClick(1);
        // The illness screen's result intent carries the chosen diagnosis, which the form shows as
        // its code followed by its name.
        shadowOf(emr).receiveResult(pick, Activity.RESULT_OK, shadowOf(illnesses).getResultIntent());
        assertEquals("I11.9高血压性心脏病", text(emr, R.id.tv_history_bingli));

        // a photo from the selector
        File photo = new File(MyApplication.getAppContext().getCacheDir(), "ecg.png");
        // A real 40 by 30 PNG in the cache dir gives the upload a file to read.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", photo);
        emr.findViewById(R.id.btn_addimage).performClick();
        // Item 1 of the add-image dialog starts the photo selector.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(1);
        Intent selector = shadowOf(emr).getNextStartedActivity();
        assertEquals(PhotoSelectActivity.class.getName(), selector.getComponent().getClassName());
        LocalPhotoItem item = new LocalPhotoItem();
        item.filePath = photo.getPath();
        // The selection travels through the PhotoSelectModel singleton, not the result intent, so
        // it is cleared to hold only this photo; the empty intent just prompts the form to read
        // it.
        PhotoSelectModel.getInstance().getSelectPhotoList().clear();
        PhotoSelectModel.getInstance().getSelectPhotoList().add(item);
        shadowOf(emr).receiveResult(selector, Activity.RESULT_OK, new Intent());
        assertEquals(View.VISIBLE, emr.findViewById(R.id.layout_interrogationadd_grid).getVisibility());

        // Saving unsigned is blocked with a toast; tapping the signature entry shows the signature
        // image, after which saving goes through and finishes the form.
        emr.findViewById(R.id.btn_save).performClick();
        assertEquals("请完成电子签名", ShadowToast.getTextOfLatestToast());
        emr.findViewById(R.id.tv_recipe_signature).performClick();
        idleUntil(() -> emr.findViewById(R.id.iv_recipe_signature).getVisibility() == View.VISIBLE);
        emr.findViewById(R.id.btn_save).performClick();
        idleUntil(emr::isFinishing);
        // The photo is uploaded first, and the url returned for imgfile0 must be what saveEMR
        // sends as imageUrls.
        String photoUrl = server.last("/api/common/uploadImages").files.get("imgfile0");
        JsonObject saved = new JsonObject();
        // The saved params are copied into a JsonObject; illnessInfo is itself a JSON string
        // holding the diagnosis code I11.9.
        server.last("/api/puyang_hospital/saveEMR").params.forEach(saved::addProperty);
        assertEquals(photoUrl, saved.get("imageUrls").getAsString());
        assertEquals("I11.9", JsonParser.parseString(saved.get("illnessInfo").getAsString()).getAsJsonObject().get("illnessCode").getAsString());

        // back on the list: it reloads and the new EMR opens again with what was saved
        controller.pause().resume();
        // Pausing and resuming makes the list reload: header plus the new EMR.
        ListView rows = filled(list, R.id.lv_his_emr_list, 2);
        assertEquals("就诊人: 李丽", text(rows.getChildAt(1), R.id.tv_item_emr_patient_name));
        shadowOf(rows).performItemClick(1);
        HisCaseHistoryActivity reopened = open(HisCaseHistoryActivity.class, shadowOf(list).getNextStartedActivity());
        idleUntil(() -> "I11.9高血压性心脏病".equals(text(reopened, R.id.tv_history_bingli)));
        // Reopening loads the saved EMR back into the form, the complaint, blood pressure and
        // photo grid included.
        assertEquals("心悸两天", ((VoiceEditText) reopened.findViewById(R.id.vet_zhusu)).getText());
        assertEquals("135", text(reopened, R.id.et_height_pressure));
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.layout_interrogationadd_grid).getVisibility());
        // one EMR a visit: adding another is refused
        list.findViewById(R.id.tv_headview_emr_list_time_prescription).performClick();
        assertEquals("您已经给该患者开过病历！", ShadowToast.getTextOfLatestToast());
        // with the EMR written, the visit's prescription may follow
        HisEmrAndPrescriptionListActivity prescriptions = openList(HisEmrAndPrescriptionListActivity.TYPE_PRESCRIPTION, "V1002").get();
        prescriptions.findViewById(R.id.tv_headview_emr_list_time_prescription).performClick();
        assertEquals(HisPrecipeActivity.class.getName(), shadowOf(prescriptions).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anOutpatientPrescriptionFromAStoresDrugsIsSavedToTheVisitsList() {
        // V1001 already has records: header plus two prescriptions.
        ActivityController<HisEmrAndPrescriptionListActivity> controller = openList(HisEmrAndPrescriptionListActivity.TYPE_PRESCRIPTION, "V1001");
        HisEmrAndPrescriptionListActivity list = controller.get();
        filled(list, R.id.lv_his_emr_list, 3);
        list.findViewById(R.id.tv_headview_emr_list_time_prescription).performClick();
        HisPrecipeActivity recipe = open(HisPrecipeActivity.class, shadowOf(list).getNextStartedActivity());
        // The form first asks for a drug store; index 0 selects store ds1, whose notice limits a
        // prescription to two drugs.
        AlertDialog stores = shownDialog();
        shadowOf(stores.getListView()).performItemClick(0);
        // Clearing the recorded dialogs makes later getLatestAlertDialog calls return the save
        // dialogs rather than this store picker.
        ShadowAlertDialog.reset();
        assertEquals("西药房每张处方最多开2种药品", text(recipe, R.id.tv_yaofang_notice));

        ListView rows = recipe.findViewById(R.id.lv_recipe_list);
        View row = first(rows);
        // Tapping the drug name starts the drug search with from set to 2010 and the store id,
        // which the search request then carries.
        row.findViewById(R.id.rl_recipe_name).performClick();
        Intent search = shadowOf(recipe).getNextStartedActivity();
        assertEquals(2010, search.getIntExtra("from", 0));
        assertEquals("ds1", search.getStringExtra("drugStoreId"));
        // GetDrugsActivity is built straight from the captured intent, since started activities
        // are not launched on their own.
        com.rendaro.netdoctor.activity.consult.GetDrugsActivity drugs =
                Robolectric.buildActivity(com.rendaro.netdoctor.activity.consult.GetDrugsActivity.class, search).setup().get();
        ((EditText) drugs.findViewById(R.id.et_activity_getdrugs_search)).setText("氨氯地平");
        drugs.findViewById(R.id.tv_title_bar_right).performClick();
        ListView results = drugs.findViewById(R.id.lv_activity_getdrugs_result);
        idleUntil(() -> server.last("/api/puyang_hospital/getDrugLists") != null);
        // One drug matches; tapping it sets the result intent that is handed back to the form.
        assertEquals(1, results.getAdapter().getCount());
        assertEquals("ds1", server.last("/api/puyang_hospital/getDrugLists").params.get("drugStoreId"));
        shadowOf(results).performItemClick(0);
        shadowOf(recipe).receiveResult(search, Activity.RESULT_OK, shadowOf(drugs).getResultIntent());
        // PrescribeTest.choose picks the given index of each row's choice: pathway 0, usage 2 and
        // dose unit 0; first is called anew each time to get the row's current view.
        PrescribeTest.choose(first(rows).findViewById(R.id.rl_recipe_pathway), 0);
        PrescribeTest.choose(first(rows).findViewById(R.id.rl_recipe_usage), 2);
        PrescribeTest.choose(first(rows).findViewById(R.id.rl_dosage_amount_unit), 0);
        ((EditText) first(rows).findViewById(R.id.et_dosage_amount)).setText("1");
        // only 3 in stock
        ((EditText) first(rows).findViewById(R.id.et_recipe_amount)).setText("5");
        // Signing first lets the save with an amount of 5 reach the stock check.
        recipe.findViewById(R.id.tv_recipe_signature).performClick();
        idleUntil(() -> recipe.findViewById(R.id.iv_recipe_signature).getVisibility() == View.VISIBLE);
        recipe.findViewById(R.id.tv_title_bar_right).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Asking for 5 of a drug with 3 in stock shows a dialog; its positive button leaves the
        // form open so the amount can be changed.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("库存不足"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(!recipe.isFinishing());

        ((EditText) first(rows).findViewById(R.id.et_recipe_amount)).setText("2");
        // With an amount of 2 the dialog's positive button saves and finishes the form.
        recipe.findViewById(R.id.tv_title_bar_right).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(recipe::isFinishing);
        JsonObject saved = new JsonObject();
        server.last("/api/puyang_hospital/savePrescribe").params.forEach(saved::addProperty);
        // storageCode carries the store id, and deal is a JSON array of drug rows whose first
        // drugId, hd2, is the drug picked in the search.
        assertEquals("ds1", saved.get("storageCode").getAsString());
        assertEquals("hd2", JsonParser.parseString(saved.get("deal").getAsString()).getAsJsonArray().get(0).getAsJsonObject().get("drugId").getAsString());

        controller.pause().resume();
        // After the reload the list holds the header plus three prescriptions, with the new one
        // last, at child 3.
        ListView reloaded = filled(list, R.id.lv_his_emr_list, 4);
        assertEquals("就诊人: 王小明", text(reloaded.getChildAt(3), R.id.tv_item_emr_patient_name));
    }

    @Test
    public void aPrescriptionWaitsForTheVisitsEmr() {
        // V1002 has no EMR, so adding a prescription is refused with a toast and no screen starts.
        HisEmrAndPrescriptionListActivity list = openList(HisEmrAndPrescriptionListActivity.TYPE_PRESCRIPTION, "V1002").get();
        list.findViewById(R.id.tv_headview_emr_list_time_prescription).performClick();
        assertEquals("请先给患者开病历！", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(list).getNextStartedActivity());
    }
}
