/*
 * Drives the team screens against the test server as a logged-in doctor. Each test opens a team
 * list, waits for its rows, and taps either a row's action or the row itself. It then checks the
 * request that went out and what a later read of a list shows. openHubsTeams opens the hub list,
 * and MyTeamTest.next reaches the detail and find-team screens from it. An application made
 * earlier in a test is expected to show as applied in every later read within that test.
 */
package com.rendaro.netdoctor.activity;

import static com.rendaro.netdoctor.activity.MyTeamTest.next;
import static com.rendaro.netdoctor.activity.TeamDetailTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.rendaro.netdoctor.AppTestBase;
import com.rendaro.netdoctor.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job I6: find a team to join, from the consultation hub and a doctor's page. */
public class FindTeamTest extends AppTestBase {

    /** The consultation hub's team list, opened as the hub (part E) opens it. */
    private static TeamConsultationActivity openHubsTeams() {
        // The doctor goes in under the data extra, and the list request then carries that doctor's
        // id, d1 in the tests below.
        TeamConsultationActivity teams = open(TeamConsultationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TeamConsultationActivity.class).putExtra("data", MyTeamTest.doctor()));
        // Waiting for the third expected team, not for any row, means the first page has fully
        // arrived before callers read or tap rows.
        idleUntil(() -> rows(teams.findViewById(R.id.lv_team_consultation_list)).contains("老年病会诊集团"));
        return teams;
    }

    @Test
    public void theHubsTeamsOpenTheirDetailWhichTakesAnApplication() throws Exception {
        loginAs(DOCTOR_MOBILE);
        TeamConsultationActivity teams = openHubsTeams();
        View list = teams.findViewById(R.id.lv_team_consultation_list);
        assertEquals("d1", server.last("/api/expert_team/searchExpertTeamList").params.get("doctorId"));
        // Each expected row reads name, action, speciality and description. Cells end in | and
        // rows in /. The first team can still be applied to, and the second is joined, so it
        // offers a consultation.
        assertTrue(rows(list), rows(list).startsWith("儿科协作集团|申请加入|擅长：儿童常见病|儿科多学科协作。|/心血管专家集团|进行会诊|擅长：介入治疗|心血管疾病多学科会诊。|"));
        // A team with a pending application shows 已申请 (applied) in place of the join action.
        assertTrue(rows(list), rows(list).contains("老年病会诊集团|已申请|擅长：老年慢病管理|"));
        idleUntil(() -> teams.findViewById(R.id.ll_consultation_team_createteam).getVisibility() == View.VISIBLE);

        // a joined team opens its chat
        row(list, 2).findViewById(R.id.tv_findteam_apply).performClick();
        // Since tapRow(list, 1) below opens the first team's detail, index 2 is the second, joined
        // team, and its action starts a screen with that team's id.
        assertEquals("t2", shadowOf(teams).getNextStartedActivity().getStringExtra("teamId"));

        tapRow(list, 1);
        CheckTeamDetailActivity detail = next(teams, CheckTeamDetailActivity.class);
        // The title carries the member count in brackets, here 2.
        idleUntil(() -> "儿科协作集团(2)".equals(title(detail)));
        assertTrue(rows(detail.findViewById(R.id.lv_doctor_list)).startsWith("李医生|住院医师|"));
        detail.findViewById(R.id.btn_team_detail_join).performClick();
        idleUntil(() -> "申请成功!".equals(ShadowToast.getTextOfLatestToast()));
        // The application goes out for the first team, t3, while the chat above went to t2.
        assertEquals("t3", server.last("/api/expert_team/applyTeam").params.get("teamId"));

        // the next reads: the detail offers no application, the lists show it applied
        tapRow(list, 1);
        CheckTeamDetailActivity again = next(teams, CheckTeamDetailActivity.class);
        idleUntil(() -> "儿科协作集团(2)".equals(title(again)));
        // Once the doctor has applied, a reopened detail hides the join button.
        assertEquals(View.GONE, again.findViewById(R.id.btn_team_detail_join).getVisibility());
        teams.findViewById(R.id.ll_team_consultation_findteam).performClick();
        FindTeamActivity find = next(teams, FindTeamActivity.class);
        idleUntil(() -> rows(find.findViewById(R.id.lv_find_team_list)).startsWith("儿科协作集团|已申请|擅长：儿童常见病|儿科多学科协作。|/心血管专家集团|已申请|"));
    }

    @Test
    public void theHubsListTakesAnApplicationInTheRow() throws Exception {
        loginAs(DOCTOR_MOBILE);
        TeamConsultationActivity teams = openHubsTeams();
        TextView apply = row(teams.findViewById(R.id.lv_team_consultation_list), 1).findViewById(R.id.tv_findteam_apply);
        apply.performClick();
        // The tapped row's label turns to 已申请 once the reply arrives, which is why the test waits.
        idleUntil(() -> "已申请".contentEquals(apply.getText()));
        assertEquals("t3", server.last("/api/expert_team/applyTeam").params.get("teamId"));
        // A freshly opened hub list shows the application too, so the new label is not only local
        // to the tapped row.
        assertTrue(rows(openHubsTeams().findViewById(R.id.lv_team_consultation_list)).startsWith("儿科协作集团|已申请|"));
    }

    @Test
    public void findTeamsListTakesAnApplicationInTheRow() throws Exception {
        loginAs(DOCTOR_MOBILE);
        TeamConsultationActivity teams = openHubsTeams();
        teams.findViewById(R.id.ll_team_consultation_findteam).performClick();
        FindTeamActivity find = next(teams, FindTeamActivity.class);
        View found = find.findViewById(R.id.lv_find_team_list);
        // In this list the second team reads 已申请, where the hub list shows 进行会诊 for it.
        idleUntil(() -> rows(found).startsWith("儿科协作集团|申请加入|擅长：儿童常见病|儿科多学科协作。|/心血管专家集团|已申请|擅长：介入治疗|心血管疾病多学科会诊。|"));
        row(found, 1).findViewById(R.id.tv_findteam_apply).performClick();
        idleUntil(() -> rows(found).startsWith("儿科协作集团|已申请|"));
        // This list's success toast has no exclamation mark, unlike the detail screen's.
        assertEquals("申请成功", ShadowToast.getTextOfLatestToast());
        // Opened with no extras, the find-team screen still reads the applied state.
        FindTeamActivity again = open(FindTeamActivity.class, new Intent(RuntimeEnvironment.getApplication(), FindTeamActivity.class));
        idleUntil(() -> rows(again.findViewById(R.id.lv_find_team_list)).startsWith("儿科协作集团|已申请|"));
    }

    @Test
    public void aDoctorsTeamsTakeAnApplicationInTheList() {
        loginAs(DOCTOR_MOBILE);
        DoctorAllTeamListActivity teams = open(DoctorAllTeamListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DoctorAllTeamListActivity.class).putExtra("doctorId", "d5").putExtra("doctorName", "陈医生"));
        assertEquals("陈医生所在医生集团", title(teams));
        View list = teams.findViewById(R.id.lv_consultation_all_team_list);
        idleUntil(() -> rows(list).contains("心律失常诊疗集团|"));
        assertEquals("d5", server.last("/api/expert_team/searchExpertTeamList").params.get("doctorId"));
        // only the teams he belongs to, each as it stands for me
        assertTrue(rows(list), rows(list).contains("张医生心内科集团|进行会诊|"));
        // Teams the viewed doctor is not in are left out.
        assertFalse(rows(list), rows(list).contains("儿科协作集团") || rows(list).contains("老年病会诊集团"));
        TextView apply = row(list, 2).findViewById(R.id.tv_findteam_apply);
        assertEquals("申请加入", apply.getText().toString());
        apply.performClick();
        idleUntil(() -> "已申请".contentEquals(apply.getText()));
        assertEquals("t7", server.last("/api/expert_team/applyTeam").params.get("teamId"));
    }
}
