/*
 * Writes, saves and reopens prescriptions in GetrecipeActivity, reached from a new video EMR,
 * opened directly for a paid prescription, and opened from a rapid EMR's wished drug. The static
 * helpers work on the prescription list: row maps a drug index past the header, pickDrug plays the
 * search in GetDrugsActivity and hands its result back with receiveResult, choose clicks a field
 * and picks from the option dialog it opens, and fillUsage combines these to complete one row. The
 * saved request is checked by parsing its deal parameter, a JSON array with one object per drug in
 * row order. Other tests use row.
 */
package com.rendaro.netdoctor.activity.consult;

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

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rendaro.netdoctor.AppTestBase;
import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job H2: a prescription written from an EMR, drugs searched, usage chosen, signed and saved. */
public class PrescribeTest extends AppTestBase {

    @Before
    public void login() {
        // Runs before every test, so each one starts logged in as the doctor.
        loginAs(DOCTOR_MOBILE);
    }

    /** A row of the prescription list: the header comes first. */
    static View row(ListView list, int deal) {
        // populateItems lays the adapter's items out as children. Child 0 is the header, so deal 0
        // is child 1 and deal 1 is child 2.
        shadowOf(list).populateItems();
        return list.getChildAt(deal + 1);
    }

    /** Picks an item of the option dialog the row's field opens (route, usage, unit). */
    public static void choose(View field, int item) {
        // The click opens the field's options as a list dialog.
        field.performClick();
        // the options' list dialog, not the loading one
        AlertDialog options = shownDialog();
        // The pick is made on the dialog's own ListView, as a tap on an option would be.
        shadowOf(options.getListView()).performItemClick(item);
        // Clears the recorded latest dialog, so the next choose or shownDialog does not find this
        // dialog again.
        ShadowAlertDialog.reset();
    }

    /** Searches drugs from the row's name field, as the prescription screen opens the search, and picks one. */
    static void pickDrug(Activity recipe, View row, String key, int position) {
        // The name field starts the drug search, and the test builds that search from the Intent
        // it started.
        row.findViewById(R.id.rl_recipe_name).performClick();
        Intent search = shadowOf(recipe).getNextStartedActivity();
        GetDrugsActivity drugs = Robolectric.buildActivity(GetDrugsActivity.class, search).setup().get();
        ((EditText) drugs.findViewById(R.id.et_activity_getdrugs_search)).setText(key);
        // The right title-bar button runs the search for the typed key.
        drugs.findViewById(R.id.tv_title_bar_right).performClick();
        ListView results = drugs.findViewById(R.id.lv_activity_getdrugs_result);
        // Picking before the reply arrives would click an empty list.
        idleUntil(() -> results.getAdapter().getCount() > 0);
        shadowOf(results).performItemClick(position);
        // A drug with a single spec closes the search at once. If the search is still open, the
        // spec dialog is waiting for a choice.
        if (!drugs.isFinishing()) {
            // several specs: the dialog picks the second
            android.app.Dialog specs = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            shadowOf((android.widget.GridView) specs.findViewById(R.id.gv_drug_spec)).performItemClick(1);
            specs.findViewById(R.id.btn_confirm).performClick();
        }
        assertTrue(drugs.isFinishing());
        // The search's result Intent comes back to the prescription screen as RESULT_OK, the way a
        // finished child activity reports.
        shadowOf(recipe).receiveResult(search, Activity.RESULT_OK, shadowOf(drugs).getResultIntent());
    }

    /** Fills route, usage, dose, unit and amount of a row that has its drug. */
    static void fillUsage(ListView list, int deal, String amount) {
        // Options are picked by position. In the first test, route item 0 saves as 口服 and usage
        // item 1 saves as 每日两次.
        choose(row(list, deal).findViewById(R.id.rl_recipe_pathway), 0);
        choose(row(list, deal).findViewById(R.id.rl_recipe_usage), 1);
        choose(row(list, deal).findViewById(R.id.rl_dosage_amount_unit), 0);
        ((EditText) row(list, deal).findViewById(R.id.et_dosage_amount)).setText("1");
        ((EditText) row(list, deal).findViewById(R.id.et_recipe_amount)).setText(amount);
    }

    @Test
    public void aNewEmrGetsAPrescriptionThatReopensWithItsDrugs() {
        // Video record v9 starts with no saved EMR.
        Intent intent = new Intent(MyApplication.getAppContext(), EMRDetailActivity.class)
                .putExtra("regnoId", "v9").putExtra("from", "fromvideo_consult").putExtra("age", "30");
        EMRDetailActivity emr = Robolectric.buildActivity(EMRDetailActivity.class, intent).setup().get();
        idleUntil(() -> server.last("/api/drug/getEMR") != null && !emr.progressDialog.isShowing());
        assertEquals(View.VISIBLE, emr.findViewById(R.id.btn_activity_emr_datail_add_big).getVisibility());
        // a prescription needs a saved EMR
        emr.findViewById(R.id.btn_activity_emr_datail_add_big).performClick();
        // Adding a prescription before the EMR is saved only shows a toast and starts nothing.
        assertEquals("请先保存病历", ShadowToast.getTextOfLatestToast());
        ((android.widget.TextView) emr.findViewById(R.id.tv_activity_emr_detail_zhusu)).setText("咳嗽");
        ((android.widget.TextView) emr.findViewById(R.id.tv_activity_emr_detail_chubuzhenduan)).setText("上呼吸道感染");
        ((android.widget.TextView) emr.findViewById(R.id.tv_activity_emr_detail_zhiliaoyijian)).setText("多饮水");
        // The three required texts are set directly on the fields, then the record is saved.
        emr.findViewById(R.id.btn_activity_emr_datail_save).performClick();
        idleUntil(() -> server.last("/api/drug/saveEMR") != null && !emr.progressDialog.isShowing());

        // After the save, the same button opens the prescription screen.
        emr.findViewById(R.id.btn_activity_emr_datail_add_big).performClick();
        Intent started = shadowOf(emr).getNextStartedActivity();
        assertEquals(GetrecipeActivity.class.getName(), started.getComponent().getClassName());
        GetrecipeActivity recipe = Robolectric.buildActivity(GetrecipeActivity.class, started).setup().get();
        ListView list = recipe.findViewById(R.id.lv_recipe_list);
        // The first search result for 布洛芬 fills row 0.
        pickDrug(recipe, row(list, 0), "布洛芬", 0);
        assertEquals("布洛芬缓释胶囊", text(row(list, 0), R.id.tv_recipe_name_content));
        fillUsage(list, 0, "2");
        // a second drug of several specs: the spec dialog picks one
        recipe.findViewById(R.id.layout_recipe_add).performClick();
        // A count of 4 is what two drug rows give, the same count the wished-drug test reads.
        idleUntil(() -> list.getAdapter().getCount() == 4);
        recipe.findViewById(R.id.tv_title_bar_right).performClick();
        // Saving while the second row is blank only shows 请填写完整.
        assertEquals("请填写完整", ShadowToast.getTextOfLatestToast());
        // 头孢 has several specs, so pickDrug's dialog branch chooses the second one, which shows as
        // 100mg*6片.
        pickDrug(recipe, row(list, 1), "头孢", 0);
        assertEquals("100mg*6片", text(row(list, 1), R.id.tv_recipe_standard));
        fillUsage(list, 1, "1");
        recipe.findViewById(R.id.tv_recipe_signature).performClick();
        // The signature image appears only after the signing step completes.
        idleUntil(() -> recipe.findViewById(R.id.iv_recipe_signature).getVisibility() == View.VISIBLE);
        recipe.findViewById(R.id.tv_title_bar_right).performClick();
        // Saving asks for confirmation, and the positive button sends savePrescribe.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(recipe::isFinishing);

        JsonObject saved = new JsonObject();
        // The request parameters are copied into a JsonObject so that deal, which holds a JSON
        // string, can be parsed.
        server.last("/api/drug/savePrescribe").params.forEach(saved::addProperty);
        assertEquals(server.last("/api/drug/saveEMR").params.get("regnoId"), "v9");
        // deal lists one object per drug in row order: index 0 is the 布洛芬 row and index 1 is the
        // 头孢 row.
        JsonArray deal = JsonParser.parseString(saved.get("deal").getAsString()).getAsJsonArray();
        assertEquals("口服", deal.get(0).getAsJsonObject().get("tujin").getAsString());
        assertEquals("每日两次", deal.get(0).getAsJsonObject().get("usage").getAsString());
        assertEquals("2", deal.get(0).getAsJsonObject().get("num").getAsString());
        assertEquals("dr4b", deal.get(1).getAsJsonObject().get("drugId").getAsString());
        // The signature taken above is sent as IsCreateElecSign 1.
        assertEquals("1", saved.get("IsCreateElecSign").getAsString());

        // the reopened EMR lists the new prescription, which opens with its drugs
        EMRDetailActivity reopenedEmr = Robolectric.buildActivity(EMRDetailActivity.class, intent).setup().get();
        // The second getEMR post marks the reopened screen's own load, sent after the first
        // screen's load.
        idleUntil(() -> posts("/api/drug/getEMR") == 2 && !reopenedEmr.progressDialog.isShowing());
        assertEquals(View.VISIBLE, reopenedEmr.findViewById(R.id.layout_activity_emr_datail_prescription_edit).getVisibility());
        reopenedEmr.findViewById(R.id.btn_activity_emr_datail_prescription_edit).performClick();
        Intent again = shadowOf(reopenedEmr).getNextStartedActivity();
        GetrecipeActivity reopened = Robolectric.buildActivity(GetrecipeActivity.class, again).setup().get();
        // The reopened prescription fills its rows from getPrescriptiondisposal, so the wait
        // covers both the request and the dialog.
        idleUntil(() -> server.last("/api/drug/getPrescriptiondisposal") != null && !reopened.progressDialog.isShowing());
        ListView reopenedList = reopened.findViewById(R.id.lv_recipe_list);
        assertEquals("布洛芬缓释胶囊", text(row(reopenedList, 0), R.id.tv_recipe_name_content));
    }

    @Test
    public void aPaidPrescriptionKeepsItsDrugsLocked() {
        // Prescription p3 is opened directly, without going through an EMR screen.
        Intent intent = new Intent(MyApplication.getAppContext(), GetrecipeActivity.class)
                .putExtra("electronicMedicalId", "e2").putExtra("regnoId", "v1").putExtra("prescriptiondisposalId", "p3");
        GetrecipeActivity recipe = Robolectric.buildActivity(GetrecipeActivity.class, intent).setup().get();
        idleUntil(() -> server.last("/api/drug/getPrescriptiondisposal") != null && !recipe.progressDialog.isShowing());
        // p3 is paid, so its drugs are locked and the notice says so.
        assertEquals("患者已付款，药品不可修改", text(recipe.getWindow().getDecorView(), R.id.tv_getrecipe_can_change));
        // Adding rows and changing amounts are both disabled, and the existing signature stays
        // shown.
        assertEquals(false, recipe.findViewById(R.id.layout_recipe_add).isEnabled());
        assertEquals(false, row(recipe.findViewById(R.id.lv_recipe_list), 0).findViewById(R.id.et_recipe_amount).isEnabled());
        assertEquals(View.VISIBLE, recipe.findViewById(R.id.iv_recipe_signature).getVisibility());
    }

    @Test
    public void thePatientsWishedDrugJoinsOnceAndTheDrugLimitIsShown() {
        // Rapid record r1 carries the patient's wished drug.
        EMRDetailActivity emr = EMRDetailTest.openRapid("r1");
        android.widget.GridView grid = emr.findViewById(R.id.layout_activity_emr_grid);
        // The third grid cell's add button starts a prescription that shows the wished drug at the
        // top.
        grid.getAdapter().getView(2, null, grid).findViewById(R.id.btn_prescription_add).performClick();
        GetrecipeActivity recipe = Robolectric.buildActivity(GetrecipeActivity.class, shadowOf(emr).getNextStartedActivity()).setup().get();
        View root = recipe.getWindow().getDecorView();
        assertEquals("阿莫西林胶囊0.25g*24粒", text(root, R.id.tv_videoconsult_hope_drug_name));
        assertEquals("¥12.5", text(root, R.id.tv_videoconsult_hope_drug_vipprice));
        // The add button is tapped twice, but the drug joins only once: row 0 is 阿莫西林胶囊 and the
        // count stays 4.
        recipe.findViewById(R.id.iv_videoconsult_hope_drug_add).performClick();
        recipe.findViewById(R.id.iv_videoconsult_hope_drug_add).performClick();
        ListView list = recipe.findViewById(R.id.lv_recipe_list);
        assertEquals("阿莫西林胶囊", text(row(list, 0), R.id.tv_recipe_name_content));
        // the wished drug and the blank row: two, the most a prescription holds
        assertEquals(4, list.getAdapter().getCount());
        // With two drugs already listed, another add is refused with the limit message.
        recipe.findViewById(R.id.layout_recipe_add).performClick();
        // the loading spinner is an AlertDialog too: wait for the one with a message
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().length() > 0);
        assertEquals("每张处方最多开2种药品", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
