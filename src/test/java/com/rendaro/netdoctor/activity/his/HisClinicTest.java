/*
 * Drives the hospital-visit screens end to end against the test server, with the doctor logged in
 * before each test. The static helpers are shared with other tests. filled waits for a list
 * request and builds its row views. openFirstPatient walks from the home screen through the
 * section choice and the visit list to a patient's records screen. tapTile opens one of that
 * screen's tiles. Row counts in these lists include the pull-to-refresh label header at position
 * 0, so the first data row is at index 1.
 */
package com.rendaro.netdoctor.activity.his;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rendaro.netdoctor.AppTestBase;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.activity.DoctorHomeActivity;
import com.rendaro.netdoctor.activity.InterrogationDetailActivity;
import com.rendaro.netdoctor.activity.RapidConsultDetailActivity;
import com.rendaro.netdoctor.activity.WebViewActivity;
import com.rendaro.netdoctor.data.HisVisitInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Job H4: the hospital visits, from home to a patient's records and reports. */
public class HisClinicTest extends AppTestBase {

    @Before
    public void login() throws Exception {
        quiet();
        loginAs(DOCTOR_MOBILE);
    }

    /** The inner list of a pull-to-refresh list, once a request has filled it. */
    public static ListView filled(Activity screen, int id, int rows) {
        // The rows and adapter live in the inner ListView that the pull-to-refresh wrapper holds,
        // not in the wrapper itself.
        ListView list = ((PullToRefreshListView) screen.findViewById(id)).getRefreshableView();
        // Waiting for an exact count, not just a non-null adapter, returns only once the request's
        // rows have arrived; rows counts the header too, so two visits mean rows = 3.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        // Without populating, the shadowed list has no child views and getChildAt would return
        // null.
        shadowOf(list).populateItems();
        return list;
    }

    /** The patient's records screen of the first visit, reached from the home screen. */
    static HisPatientInfoActivity openFirstPatient() {
        DoctorHomeActivity home = Robolectric.buildActivity(DoctorHomeActivity.class).setup().get();
        // The test taps the offline entry only once both its layout is visible and its label reads
        // as expected.
        idleUntil(() -> home.findViewById(R.id.layout_doctor_home_offline).getVisibility() == View.VISIBLE
                && "到院复诊".equals(text(home, R.id.tv_doctor_home_offline)));
        home.findViewById(R.id.btn_doctor_home_offline).performClick();
        // open is given the intent the home screen started, since Robolectric does not launch
        // started activities by itself.
        HisVisitListActivity visits = open(HisVisitListActivity.class, shadowOf(home).getNextStartedActivity());
        assertEquals("到院复诊", text(visits, R.id.tv_title_bar_title));
        // the sections' list dialog, not the loading one
        AlertDialog sections = shownDialog();
        // The test server returns two sections; index 0 is the one whose id, s1, is checked on the
        // request below.
        assertEquals(2, sections.getListView().getCount());
        shadowOf(sections.getListView()).performItemClick(0);
        // the pull label header, then two visits
        ListView list = filled(visits, R.id.lv_his_visit_list, 3);
        assertEquals("s1", server.last("/api/puyang_hospital/getRegistrationList").params.get("sectionId"));
        // Child 0 is the header, so child 1 is the first visit.
        assertEquals(true, text(list.getChildAt(1), R.id.tv_item_his_visit_list_line1).contains("王小明"));
        // a pull up asks for page 2, which is empty: the two stay
        pull(visits.findViewById(R.id.lv_his_visit_list), -400);
        // The wait is on the request's page parameter, because the row count gives no sign that
        // the load-more request went out.
        idleUntil(() -> "2".equals(lastParam("/api/puyang_hospital/getRegistrationList", "page")));
        shadowOf(list).performItemClick(1);
        // Tapping a visit first fetches the patient's prior info, and the records screen is
        // started only after that, so the two waits run in this order.
        idleUntil(() -> server.last("/api/puyang_hospital/getPatientInfoBefore") != null);
        // A one-element array lets the lambda store the intent it polls for, as captured locals
        // must be effectively final.
        Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(visits).getNextStartedActivity()) != null);
        // The visit travels as a serializable extra; V1001 is the first visit in the server data.
        assertEquals("V1001", ((HisVisitInfo) started[0].getSerializableExtra("hisVisitInfo")).getVisitId());
        HisPatientInfoActivity patient = open(HisPatientInfoActivity.class, started[0]);
        idleUntil(() -> "王小明".equals(text(patient, R.id.tv_patient_name)));
        return patient;
    }

    /** Taps the patient's tile of that title and returns the screen it starts. */
    static Intent tapTile(HisPatientInfoActivity patient, String title) {
        RecyclerView grid = patient.findViewById(R.id.rv_patient_ig_list);
        // A RecyclerView creates item views only when laid out, so the grid is measured and given
        // a 1080 by 1920 frame; without it getChildCount is 0 and no tile is found.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View tile = grid.getChildAt(i);
            // The null check skips children without a title view, so text is read only from tiles.
            if (tile.findViewById(R.id.tv_item_ig_list_title) != null && title.equals(text(tile, R.id.tv_item_ig_list_title))) {
                tile.performClick();
                // Only the first tile with a matching title is tapped; the caller opens the intent
                // it started.
                return shadowOf(patient).getNextStartedActivity();
            }
        }
        // Failing with the title names the missing tile in the report instead of handing null to
        // open.
        throw new AssertionError("no tile " + title);
    }

    @Test
    public void visitsAreListedBySectionPatientNameAndVisitedTab() {
        // Opened directly with only a title extra, skipping the home screen.
        HisVisitListActivity visits = open(HisVisitListActivity.class, new Intent().putExtra("title", "到院复诊"));
        // Section index 1 is s2, which has no visits, so the empty view shows.
        shadowOf(shownDialog().getListView()).performItemClick(1);
        idleUntil(() -> "s2".equals(lastParam("/api/puyang_hospital/getRegistrationList", "sectionId")));
        assertEquals(View.VISIBLE, visits.findViewById(R.id.ll_list_no_data).getVisibility());
        // The title bar's right button reopens the section picker; index 0 refills the list with
        // the header and two visits.
        visits.findViewById(R.id.tv_title_bar_right).performClick();
        shadowOf(shownDialog().getListView()).performItemClick(0);
        filled(visits, R.id.lv_his_visit_list, 3);
        // Searching for "李" leaves one visit, so the list holds the header plus one row.
        type(visits, R.id.et_his_visit_list_search, "李");
        visits.findViewById(R.id.btn_his_visit_list_search).performClick();
        ListView found = filled(visits, R.id.lv_his_visit_list, 2);
        assertEquals(true, text(found.getChildAt(1), R.id.tv_item_his_visit_list_line1).contains("李丽"));
        // The visited tab reloads with clinicStatus 1, for which the server returns no visits.
        visits.findViewById(R.id.btn_his_visit_list_visited).performClick();
        idleUntil(() -> "1".equals(lastParam("/api/puyang_hospital/getRegistrationList", "clinicStatus")));
        assertEquals(View.VISIBLE, visits.findViewById(R.id.ll_list_no_data).getVisibility());
    }

    @Test
    public void homeLeadsToAVisitsRecordsConsultationsAndBothReportKinds() {
        HisPatientInfoActivity patient = openFirstPatient();
        assertEquals("45", text(patient, R.id.tv_patient_age));

        // Consultation records and expert questions use the same list screen; the tile decides
        // which list it loads.
        HisRapidConsultListActivity consults = open(HisRapidConsultListActivity.class, tapTile(patient, "问诊开方记录"));
        // Header plus two consultations: row 1 is prescribed and row 2 is finished.
        ListView consultList = filled(consults, R.id.lv_his_rapid_consult_list, 3);
        assertEquals("已开方", text(consultList.getChildAt(1), R.id.tv_rapid_item_status));
        assertEquals("已结束", text(consultList.getChildAt(2), R.id.tv_rapid_item_status));
        // a row opens the patient's own consultation
        shadowOf(consultList).performItemClick(2);
        // Row 2 starts the consultation detail, whose name line joins name, sex and age with two
        // spaces between each.
        RapidConsultDetailActivity rapid = open(RapidConsultDetailActivity.class, shadowOf(consults).getNextStartedActivity());
        // The detail text arrives after a request, so the test waits until it is non-empty before
        // comparing.
        idleUntil(() -> text(rapid, R.id.tv_interrogation_detail_details_name).length() > 0);
        assertEquals("王小明  男  45岁", text(rapid, R.id.tv_interrogation_detail_details_name));

        HisRapidConsultListActivity questions = open(HisRapidConsultListActivity.class, tapTile(patient, "专家图文咨询"));
        // Header plus one expert question.
        ListView questionList = filled(questions, R.id.lv_his_rapid_consult_list, 2);
        assertEquals("就诊人: 王小明", text(questionList.getChildAt(1), R.id.tv_rapid_item_patient_name));
        shadowOf(questionList).performItemClick(1);
        InterrogationDetailActivity question = open(InterrogationDetailActivity.class, shadowOf(questions).getNextStartedActivity());
        idleUntil(() -> text(question, R.id.tv_interrogation_detail_details_name).length() > 0);
        assertEquals(true, text(question, R.id.tv_interrogation_detail_details_name).startsWith("王小明"));

        HisEmrAndPrescriptionListActivity emrs = open(HisEmrAndPrescriptionListActivity.class, tapTile(patient, "电子病历"));
        filled(emrs, R.id.lv_his_emr_list, 3);
        // The EMR list header shows the visit id passed on from the patient screen.
        assertEquals("就诊序号: V1001", text(emrs, R.id.tv_headview_emr_list_visitId));

        // Check and lab reports share one screen; the tile title sets its title bar and which
        // reports load.
        HisPatientReportListActivity checks = open(HisPatientReportListActivity.class, tapTile(patient, "检查报告"));
        ListView checkList = filled(checks, R.id.lv_his_report_list, 3);
        assertEquals("检查报告记录", text(checks, R.id.tv_title_bar_title));
        assertEquals("心电图", text(checkList.getChildAt(1), R.id.tv_item_report_name));
        HisPatientReportListActivity labs = open(HisPatientReportListActivity.class, tapTile(patient, "化验报告"));
        ListView labList = filled(labs, R.id.lv_his_report_list, 3);
        assertEquals("血常规", text(labList.getChildAt(1), R.id.tv_item_report_name));
        // Row 1 of the lab list opens its report in WebViewActivity, passing the report address as
        // the url extra.
        shadowOf(labList).performItemClick(1);
        Intent page = shadowOf(labs).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://www.example.com/report/y1", page.getStringExtra("url"));
    }
}
