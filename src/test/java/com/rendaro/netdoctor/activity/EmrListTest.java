/*
 * Tests for the two EMR lists: one for a question's patient, reached by bizId and bizType, and one
 * for a follower, reached by patientId. Each waits until HisClinicTest.filled reports a row count,
 * pulls up to request page 2, checks that the count stays the same, and taps a row to check the
 * started page's id. The failure test points ServerConfig.serverHost at a stopped server for the
 * first load, then restores it so a pull retries.
 */
package com.rendaro.netdoctor.activity;

import static com.rendaro.netdoctor.activity.his.HisClinicTest.filled;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.rendaro.netdoctor.AppTestBase;
import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.cache.ServerConfig;
import com.rendaro.server.ClinicServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Job H3: a patient's past EMRs, from a question and from a follower. */
public class EmrListTest extends AppTestBase {

    /**
     * Every test runs logged in as DOCTOR_MOBILE.
     */
    @Before
    public void login() {
        loginAs(DOCTOR_MOBILE);
    }

    @Test
    public void aQuestionsPatientShowsPastEmrsThatOpenTheirPage() {
        // as the question 刘女士 asked opens her files
        Intent intent = new Intent(MyApplication.getAppContext(), EmrListActivity.class).putExtra("bizId", "i2").putExtra("bizType", "1");
        // bizType 1 with bizId i2 selects the question, and so the patient whose EMRs are listed.
        EmrListActivity emrs = Robolectric.buildActivity(EmrListActivity.class, intent).setup().get();
        // the pull label header and the patient header come before her one EMR
        ListView list = filled(emrs, R.id.lv_emr_list, 3);
        assertEquals("刘女士的信息", text(emrs, R.id.tv_title_bar_title));
        // With two header rows first, the only EMR is child 2.
        assertEquals("心内科", text(list.getChildAt(2), R.id.tv_listview_item_emr_section));
        // page 2 is empty: the one stays
        pull(emrs.findViewById(R.id.lv_emr_list), -400);
        idleUntil(() -> "2".equals(lastParam("/api/drug/getEMRList", "page")));
        assertEquals(3, list.getAdapter().getCount());
        shadowOf(list).performItemClick(2);
        Intent page = shadowOf(emrs).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("h3", page.getStringExtra("id"));
    }

    @Test
    public void aPageThatFailedToLoadIsAskedForAgain() throws Exception {
        // Starting then stopping a server yields a URL that nothing answers, so the first load
        // fails.
        ClinicServer down = ClinicServer.start();
        down.stop();
        setStatic(ServerConfig.class, "serverHost", down.url());
        Intent intent = new Intent(MyApplication.getAppContext(), EmrListActivity.class).putExtra("bizId", "i2").putExtra("bizType", "1");
        EmrListActivity emrs = Robolectric.buildActivity(EmrListActivity.class, intent).setup().get();
        settle();
        // Restored before the retry, so the pull reaches the live server.
        setStatic(ServerConfig.class, "serverHost", server.url());
        // at the list's end, under the patient's header
        ListView rows = list(emrs, R.id.lv_emr_list);
        // Selecting the last row puts the list at its end, where the pull up counts.
        rows.setSelection(rows.getCount() - 1);
        settle();
        pull(emrs.findViewById(R.id.lv_emr_list), -400);
        // The first EMR request the live server sees is for page 1: the page that failed is asked
        // for again.
        assertEquals("1", posted("/api/drug/getEMRList", 0).params.get("page"));
        filled(emrs, R.id.lv_emr_list, 3);
    }

    @Test
    public void aFollowersEmrsOpenTheirPage() {
        Intent intent = new Intent(MyApplication.getAppContext(), RetinueEMRActivity.class).putExtra("patientId", "p1");
        RetinueEMRActivity emrs = Robolectric.buildActivity(RetinueEMRActivity.class, intent).setup().get();
        // Three rows: the header and two EMRs.
        ListView list = filled(emrs, R.id.lv_netdeal_list, 3);
        assertEquals("2024-03-02", text(list.getChildAt(2), R.id.tv_item_retinueemr_visitdate));
        // page 2 is empty: the two stay
        pull(emrs.findViewById(R.id.lv_netdeal_list), -400);
        idleUntil(() -> "2".equals(lastParam("/api/doctor_retinue/retinueEmrList", "page")));
        assertEquals(3, list.getAdapter().getCount());
        shadowOf(list).performItemClick(1);
        // Position 1 is the first EMR row, whose id e1 is passed on.
        assertEquals("e1", shadowOf(emrs).getNextStartedActivity().getStringExtra("id"));
    }
}
