/*
 * A Robolectric test of choosing free-consultation hospitals from the doctor settings. The
 * chosen-list screen starts an area picker, which starts a hospital list for a city or a search
 * screen, and each pick is passed back step by step through that chain with returnResult. The test
 * checks that paging stops when a next page adds nothing, that a hospital already chosen cannot be
 * picked again, and that removing and saving posts the remaining ids. It also checks that an
 * unlisted hospital can be named in a dialog.
 */
package com.rendaro.netdoctor.activity;

import static com.rendaro.netdoctor.activity.DoctorSettingTest.awaitPost;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rendaro.netdoctor.AppTestBase;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.data.Area;
import com.rendaro.netdoctor.data.Hospital;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job D2: free-consultation hospitals picked by area, by page and by search, then saved. */
public class ConsultationHospitalTest extends AppTestBase {

    /** Starts the screen that the caller started for a result. */
    private static <T extends Activity> T open(Activity caller, Class<T> screen) {
        // Peeks rather than takes the intent, so it stays queued on the caller; this fails if the
        // caller has started nothing for a result.
        return open(screen, shadowOf(caller).peekNextStartedActivityForResult().intent);
    }

    private static String name(ListView list, int position) {
        // Casts the adapter item to Hospital and reads its name field.
        return ((Hospital) list.getAdapter().getItem(position)).hospitalName;
    }

    @Test
    public void hospitalsArePickedByAreaPageAndSearchRemovedAndSaved() {
        // The settings doctor starts with one chosen hospital.
        loginAs(DoctorSettingTest.SETTINGS_DOCTOR);
        DoctorSettingActivity settings = DoctorSettingTest.openSettings();
        assertEquals("第一人民医院", text(settings, R.id.tv_setting_consultation_hospitals));
        settings.findViewById(R.id.ll_setting_consultation_select_hospital).performClick();
        ConsultationHospatilActivity chosen = open(settings, ConsultationHospatilActivity.class);
        ListView chosenList = chosen.findViewById(R.id.lv_consultation_hospital_list);
        assertEquals(1, chosenList.getAdapter().getCount());

        // by area: a city of the first province, then the next page, which holds no more
        chosen.findViewById(R.id.btn_consultation_hospital_add).performClick();
        AreaListActivity areas = open(chosen, AreaListActivity.class);
        // The right list holds the cities of the province selected on the left, the first of two
        // by default.
        ListView cities = areas.findViewById(R.id.lv_hdl_right);
        idleUntil(() -> cities.getAdapter().getCount() == 2);
        assertEquals(2, ((ListView) areas.findViewById(R.id.lv_hdl_left)).getAdapter().getCount());
        assertEquals("东城区", cities.getAdapter().getItem(0).toString());
        // Picking the first city opens its hospital list, which is requested with areaid c1.
        cities.performItemClick(null, 0, 0);
        HospitalListActivity byArea = open(areas, HospitalListActivity.class);
        ListView listed = list(byArea, R.id.lv_hospital_list);
        idleUntil(() -> listed.getAdapter().getCount() == 4);
        assertEquals("c1", server.last("/api/doctor_retinue/getHospital").params.get("areaid"));
        assertEquals("东城中医院", name(listed, 3));
        ListAdapter rows = listed.getAdapter();
        // Row 1 is marked as already chosen, and row 2 shows the add mark.
        assertEquals(View.VISIBLE, rows.getView(1, null, listed).findViewById(R.id.view_item_hospital_list_selected).getVisibility());
        assertEquals(View.VISIBLE, rows.getView(2, null, listed).findViewById(R.id.view_item_hospital_list_add).getVisibility());
        // Pulling up by 400 pixels asks for page 2; the count stays at 4, since that page adds
        // nothing.
        pull(byArea.findViewById(R.id.lv_hospital_list), -400);
        idleUntil(() -> "2".equals(lastParam("/api/doctor_retinue/getHospital", "page")));
        assertEquals(4, listed.getAdapter().getCount());
        listed.performItemClick(null, 1, 1);
        // Tapping a chosen row leaves the screen open; the unchosen row 2 picks and returns
        // through the area picker.
        assertFalse("an already chosen hospital is not picked again", byArea.isFinishing());
        listed.performItemClick(null, 2, 2);
        returnResult(byArea, areas);
        returnResult(areas, chosen);
        assertEquals(2, chosenList.getAdapter().getCount());
        assertEquals("协和医院", name(chosenList, 1));

        // by area: a city of the other province lists its own hospitals
        chosen.findViewById(R.id.btn_consultation_hospital_add).performClick();
        AreaListActivity shanghai = open(chosen, AreaListActivity.class);
        ListView shanghaiCities = shanghai.findViewById(R.id.lv_hdl_right);
        idleUntil(() -> shanghaiCities.getAdapter().getCount() == 2);
        ((ListView) shanghai.findViewById(R.id.lv_hdl_left)).performItemClick(null, 1, 1);
        assertEquals("浦东新区", shanghaiCities.getAdapter().getItem(1).toString());
        shanghaiCities.performItemClick(null, 1, 1);
        HospitalListActivity pudong = open(shanghai, HospitalListActivity.class);
        ListView pudongListed = list(pudong, R.id.lv_hospital_list);
        idleUntil(() -> pudongListed.getAdapter().getCount() == 3);
        // The names are joined only to check both rows in one assert.
        assertEquals("儿童医院/市儿童医院分院", name(pudongListed, 1) + "/" + name(pudongListed, 2));
        pudongListed.performItemClick(null, 1, 1);
        returnResult(pudong, shanghai);
        returnResult(shanghai, chosen);
        assertEquals("儿童医院", name(chosenList, 2));

        // by search, with a next page that repeats none
        chosen.findViewById(R.id.btn_consultation_hospital_add).performClick();
        AreaListActivity areas2 = open(chosen, AreaListActivity.class);
        areas2.findViewById(R.id.iv_title_bar_right).performClick();
        SearchHospitalListActivity search = open(areas2, SearchHospitalListActivity.class);
        EditText key = search.findViewById(R.id.et_activity_hospital_search);
        key.setText("儿童");
        // The search is started by the keyboard's search action on the input.
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = list(search, R.id.lv_activity_hospital_search_result);
        idleUntil(() -> found.getAdapter().getCount() == 3);
        pull(search.findViewById(R.id.lv_activity_hospital_search_result), -400);
        idleUntil(() -> "2".equals(lastParam("/api/doctor_retinue/getHospital", "page")));
        // Page 2 of the search repeats none of the three results.
        assertEquals(3, found.getAdapter().getCount());
        found.performItemClick(null, 2, 2);
        returnResult(search, areas2);
        returnResult(areas2, chosen);
        assertEquals("市儿童医院分院", name(chosenList, 3));

        // remove the first, save: the settings show the saved hospitals, and again when reopened
        chosenList.getAdapter().getView(0, null, chosenList).findViewById(R.id.ibtn_item_hospital_list_del).performClick();
        assertEquals(3, chosenList.getAdapter().getCount());
        // The request count before saving lets awaitPost find the save posted after this point.
        int before = server.requests().size();
        chosen.findViewById(R.id.btn_title_bar_right).performClick();
        // The ids follow the list order after the first is removed.
        assertEquals("h2,h4,h5", awaitPost("/api/clinic_setting/setFreeHospital", before).get("hospitalIds"));
        idleUntil(chosen::isFinishing);
        returnResult(chosen, settings);
        assertEquals("协和医院、儿童医院、市儿童医院分院", text(settings, R.id.tv_setting_consultation_hospitals));
        // Reopening the settings reads the saved hospitals again and shows the same names.
        assertEquals("协和医院、儿童医院、市儿童医院分院", text(DoctorSettingTest.openSettings(), R.id.tv_setting_consultation_hospitals));
    }

    @Test
    public void anUnlistedHospitalIsPickedUnderTheNameTyped() {
        loginAs(DoctorSettingTest.SETTINGS_DOCTOR);
        Area area = new Area();
        area.setId("c2");
        // Builds the hospital list's intent directly, with hospitalIds h1 already chosen and area
        // c2.
        Intent intent = new Intent(Intent.ACTION_VIEW).putExtra("from", 3003).putExtra("hospitalIds", "h1").putExtra("data", area);
        HospitalListActivity byArea = Robolectric.buildActivity(HospitalListActivity.class, intent).setup().get();
        ListView listed = list(byArea, R.id.lv_hospital_list);
        idleUntil(() -> listed.getAdapter().getCount() == 4);
        // The last row opens a dialog for typing a hospital name instead of picking one.
        listed.performItemClick(null, 3, 3);

        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // An empty name shows a toast and keeps the screen open.
        dialog.findViewById(R.id.positiveButton).performClick();
        assertEquals("请输入医院名称", ShadowToast.getTextOfLatestToast());
        assertFalse(byArea.isFinishing());
        ((TextView) dialog.findViewById(R.id.number)).setText("社区诊所");
        // With a name typed, the screen finishes and returns a Hospital with id h0 and the typed
        // name.
        dialog.findViewById(R.id.positiveButton).performClick();
        assertTrue(byArea.isFinishing());
        Hospital picked = (Hospital) shadowOf(byArea).getResultIntent().getSerializableExtra("data");
        assertEquals("h0", picked.hospitalId);
        assertEquals("社区诊所", picked.hospitalName);
    }
}
