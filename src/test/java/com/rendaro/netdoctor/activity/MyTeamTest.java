/*
 * Exercises the 我的团队 screens: listing teams and invitations, accepting and refusing invitations,
 * and creating a team with a card and chosen members. The static helpers chain screens together.
 * next idles the main looper and opens whatever activity was last started, and openMyTeams reaches
 * MyTeamActivity from home and waits for its own team-list request. Flows that skip home build
 * CreateTeamActivity directly, passing doctor() as the "data" extra. Results move back along the
 * chain through returnResult, one hop per call, so each screen in a multi-step pick must return to
 * its caller in order.
 */
package com.rendaro.netdoctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rendaro.netdoctor.AppTestBase;
import com.rendaro.netdoctor.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs I1 (my teams) and I2 (create a team), from home's 我的团队. */
public class MyTeamTest extends AppTestBase {

    /** The screen the activity started last, opened with its intent. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        // Idling first lets a start that a click posted actually happen before the
        // started-activity queue is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return open(screen, intent);
    }

    /** Logs in, opens home and taps 我的团队. */
    static MyTeamActivity openMyTeams() throws Exception {
        quiet();
        DoctorHomeActivity home = home(DOCTOR_MOBILE);
        home.findViewById(R.id.btn_doctor_home_jituan).performClick();
        // The team-list count is taken before MyTeamActivity is built, so the wait below ends on
        // this screen's own request and not on an earlier one.
        int loads = posts("/api/expert_team/requestTeamList");
        MyTeamActivity teams = next(home, MyTeamActivity.class);
        // Waits for both the request and at least one team row, because the request is counted
        // before its answer fills the layout.
        idleUntil(() -> posts("/api/expert_team/requestTeamList") > loads
                && ((ViewGroup) teams.findViewById(R.id.layout_myteam)).getChildCount() > 0);
        return teams;
    }

    static void confirmDialog() {
        shownDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static com.rendaro.netdoctor.data.User doctor() {
        // Builds a User for doctor d1 with status "1" through Gson. It is the same doctor id that
        // the plus menu passes to the create screen, as thePlusEntryFindsOrCreatesATeam checks.
        return new com.google.gson.Gson().fromJson("{\"doctorId\":\"d1\",\"doctorName\":\"张医生\",\"status\":\"1\",\"introduction\":\"介绍\",\"goodAspects\":\"擅长\"}",
                com.rendaro.netdoctor.data.User.class);
    }

    @Test
    public void myTeamsListsTeamsAndInvitationsWhichCanBeAcceptedOrRefused() throws Exception {
        MyTeamActivity teams = openMyTeams();
        // In the expected strings each view's text ends with "|". rows additionally ends each row
        // with "/", as the regexes below rely on.
        String mine = texts(teams.findViewById(R.id.layout_myteam));
        assertTrue(mine, mine.contains("张医生心内科集团|") && mine.contains("康复随访集团|"));
        View invites = teams.findViewById(R.id.lv_doctor_list);
        // A pending invitation row ends with its 同意 and 拒绝 buttons. The order asserted here fixes
        // which row positions are used further down.
        assertTrue(rows(invites), rows(invites).startsWith("儿科协作集团|儿童常见病|儿科多学科协作。|同意|拒绝|/老年病会诊集团|"));

        // a team that can't be opened yet says why
        ViewGroup mineList = teams.findViewById(R.id.layout_myteam);
        // Picks the team by its text rather than by position and taps it. 康复随访集团 is still under
        // review, so the screen answers with a toast instead of opening it.
        for (int i = 0; i < mineList.getChildCount(); i++) {
            if (texts(mineList.getChildAt(i)).equals("康复随访集团|")) {
                mineList.getChildAt(i).performClick();
            }
        }
        assertEquals("该集团正在审核中", ShadowToast.getTextOfLatestToast());

        // Row 2 is 老年病会诊集团 and row 1 is 儿科协作集团, matching the startsWith order asserted above.
        row(invites, 2).findViewById(R.id.btn_agree).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您确定同意老年病会诊集团邀请？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> "您已成功加入老年病会诊集团".equals(ShadowToast.getTextOfLatestToast()));
        // Agreeing posts action doctorAgree together with the invitation's teamId, t4.
        assertEquals("doctorAgree", server.last("/api/expert_team/agreeOrRefuseEnterTeam").params.get("action"));
        assertEquals("t4", server.last("/api/expert_team/agreeOrRefuseEnterTeam").params.get("teamId"));
        // the lists reload: the accepted invitation goes, the other stays, and the team joins my teams
        idleUntil(() -> rows(invites).contains("儿科协作集团") && !rows(invites).contains("老年病会诊集团"));
        // both reloads have answered, and the invitation left shows once
        assertEquals(rows(invites), rows(invites).indexOf("儿科协作集团"), rows(invites).lastIndexOf("儿科协作集团"));
        // My teams is refreshed separately from the invitations list, so the test waits on it
        // again before tapping the newly joined team.
        idleUntil(() -> texts(teams.findViewById(R.id.layout_myteam)).contains("老年病会诊集团|"));
        // the team opens with me among its members, and the hub offers its consultation
        TeamDetailTest.tapTeam(teams, "老年病会诊集团");
        TeamdetailActivity joined = next(teams, TeamdetailActivity.class);
        // The "(4)" in the title is the member count, which now includes this doctor.
        idleUntil(() -> "老年病会诊集团(4)".equals(TeamDetailTest.title(joined)));
        assertTrue(rows(joined.findViewById(R.id.lv_doctor_list)).contains("张医生|"));
        // The consultation hub is opened with a plain intent, not through home.
        TeamConsultationActivity hub = open(TeamConsultationActivity.class, new Intent(RuntimeEnvironment.getApplication(), TeamConsultationActivity.class));
        idleUntil(() -> rows(hub.findViewById(R.id.lv_team_consultation_list)).contains("老年病会诊集团|进行会诊|"));

        // Refuses the invitation that is left, which is row 1 again.
        row(invites, 1).findViewById(R.id.btn_refuse).performClick();
        idleUntil(() -> "您拒绝了儿科协作集团邀请".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("doctorRefuse", server.last("/api/expert_team/agreeOrRefuseEnterTeam").params.get("action"));
        // Once no invitations remain, the join-me section is hidden.
        idleUntil(() -> teams.findViewById(R.id.layout_myteam_joinme).getVisibility() == View.GONE);
    }

    @Test
    public void thePlusEntryFindsOrCreatesATeam() throws Exception {
        MyTeamActivity teams = openMyTeams();
        View plus = teams.findViewById(R.id.iv_title_bar_right_shuaxin);
        assertEquals(View.VISIBLE, plus.getVisibility());
        plus.performClick();
        // The plus opens one PopupWindow whose content view holds both entries. The same menu
        // object is therefore clicked twice below, once for each entry.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("创建医生集团", ((TextView) menu.getContentView().findViewById(R.id.create_team)).getText().toString());
        menu.getContentView().findViewById(R.id.add_team).performClick();
        assertEquals(FindTeamActivity.class.getName(), shadowOf(teams).getNextStartedActivity().getComponent().getClassName());
        menu.getContentView().findViewById(R.id.create_team).performClick();
        Intent create = shadowOf(teams).getNextStartedActivity();
        assertEquals(CreateTeamActivity.class.getName(), create.getComponent().getClassName());
        // The create screen receives the logged-in doctor's User, d1, as its "data" extra.
        assertEquals("d1", ((com.rendaro.netdoctor.data.User) create.getSerializableExtra("data")).getDoctorId());
    }

    @Test
    public void aCreatedTeamOpensItsHeadScreenAndIsListedInMyTeams() throws Exception {
        MyTeamActivity teams = openMyTeams();
        // Calls the activity's onClick directly instead of performClick; this opens the same
        // popup.
        teams.onClick(teams.findViewById(R.id.iv_title_bar_right_shuaxin));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.create_team).performClick();
        CreateTeamActivity create = next(teams, CreateTeamActivity.class);
        // The card defaults to the doctor's name followed by 医生集团.
        assertEquals("张医生医生集团", ((TextView) create.findViewById(R.id.tv_myteam_card)).getText().toString());

        create.findViewById(R.id.layout_myteam_join).performClick();
        EditorIntroduceActivity card = next(create, EditorIntroduceActivity.class);
        assertEquals("请填写集团名片", ((TextView) card.findViewById(R.id.tv_title_bar_title)).getText().toString());
        ((EditText) card.findViewById(R.id.et_describe)).setText("张医生高血压集团");
        card.findViewById(R.id.tv_netcousult_commit).performClick();
        // Hands the card editor's result back, and the create screen writes it into its card
        // field.
        returnResult(card, create);
        assertEquals("张医生高血压集团", ((TextView) create.findViewById(R.id.tv_myteam_card)).getText().toString());

        // a member found by section
        View grid = create.findViewById(R.id.layout_create_team_grid);
        // On this screen the add button is taken from grid row 1, while on the head screen below
        // it is taken from row 0.
        row(grid, 1).findViewById(R.id.btn_gridphotos_add).performClick();
        FindDoctorActivity find = next(create, FindDoctorActivity.class);
        idleUntil(() -> rows(find.findViewById(R.id.lv_finddoctor_list)).contains("陈医生"));
        find.findViewById(R.id.layout_finddoctor_section).performClick();
        FindSectionActivity sections = next(find, FindSectionActivity.class);
        idleUntil(() -> rows(sections.findViewById(R.id.lv_find_section)).contains("心外科"));
        // Section row 2 is 心外科. The searchDoctorList request that follows carries its id, s3.
        tapRow(sections.findViewById(R.id.lv_find_section), 2);
        returnResult(sections, find);
        idleUntil(() -> rows(find.findViewById(R.id.lv_finddoctor_list)).contains("冯医生"));
        assertEquals("s3", server.last("/api/expert_team/searchDoctorList").params.get("sectionId"));
        assertEquals("心外科", ((TextView) find.findViewById(R.id.tv_finddoctor_section)).getText().toString());
        // Row 2 of the section-filtered list is 冯医生, whose id d21 later appears in doctorIdStr.
        tapRow(find.findViewById(R.id.lv_finddoctor_list), 2);
        returnResult(find, create);
        assertTrue(rows(grid), rows(grid).contains("冯医生"));

        create.findViewById(R.id.btn_title_bar_right).performClick();
        // The create screen finishes only after createExpertTeam has been answered, so the test
        // waits for isFinishing.
        idleUntil(create::isFinishing);
        assertEquals("d21", server.last("/api/expert_team/createExpertTeam").params.get("doctorIdStr"));
        // introductionNew carries the seeded doctor's introduction, not the card text entered
        // above.
        assertEquals("从事心内科临床工作二十年。", server.last("/api/expert_team/createExpertTeam").params.get("introductionNew"));
        TeamdetailheadActivity head = next(create, TeamdetailheadActivity.class);
        // "(1)" means only the creator is a member; the chosen doctor is invited, not yet joined.
        idleUntil(() -> "张医生高血压集团(1)".contentEquals(((TextView) head.findViewById(R.id.tv_title_bar_title)).getText()));
        // the doctor chosen is invited to it: the team's doctor search shows him so
        row(head.findViewById(R.id.layout_create_team_grid), 0).findViewById(R.id.btn_gridphotos_add).performClick();
        FindDoctorActivity invite = next(head, FindDoctorActivity.class);
        idleUntil(() -> rows(invite.findViewById(R.id.lv_finddoctor_list)).contains("冯医生|"));
        // The regex allows any rows before 冯医生's row and requires 已邀请 inside that row. [^/]*
        // cannot cross into the next row.
        assertTrue(rows(invite.findViewById(R.id.lv_finddoctor_list)), rows(invite.findViewById(R.id.lv_finddoctor_list)).matches("(.*/)?冯医生\\|[^/]*已邀请.*"));

        MyTeamActivity again = openMyTeams();
        assertTrue(texts(again.findViewById(R.id.layout_myteam)).contains("张医生高血压集团|"));
    }

    @Test
    public void aMemberIsFoundByAreaFilterOrSearch() throws Exception {
        loginAs(DOCTOR_MOBILE);
        // Builds the create screen directly with doctor() as its extra, skipping home and the plus
        // menu.
        CreateTeamActivity create = open(CreateTeamActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CreateTeamActivity.class).putExtra("data", doctor()));
        row(create.findViewById(R.id.layout_create_team_grid), 1).findViewById(R.id.btn_gridphotos_add).performClick();
        FindDoctorActivity find = next(create, FindDoctorActivity.class);

        find.findViewById(R.id.layout_finddoctor_hospital).performClick();
        AreaListActivity areas = next(find, AreaListActivity.class);
        idleUntil(() -> rows(areas.findViewById(R.id.lv_hdl_right)).contains("西城区"));
        // Area row 1 is 西城区; the search that follows sends area c2.
        tapRow(areas.findViewById(R.id.lv_hdl_right), 1);
        returnResult(areas, find);
        idleUntil(() -> "c2".equals(lastParam("/api/expert_team/searchDoctorList", "area")));
        assertEquals("西城区", ((TextView) find.findViewById(R.id.tv_finddoctor_area)).getText().toString());
        // Exactly three rows must be shown, each one ended by "/", in this order.
        idleUntil(() -> rows(find.findViewById(R.id.lv_finddoctor_list)).matches("周医生\\|[^/]*/郑医生\\|[^/]*/冯医生\\|[^/]*/"));

        find.findViewById(R.id.layout_finddoctor_filter).performClick();
        FindDoctorFilterActivity filter = next(find, FindDoctorFilterActivity.class);
        View groups = filter.findViewById(R.id.lv_finddoctor_filter);
        // The first filter group is 职称; its items grid is read from row 0.
        idleUntil(() -> rows(groups).startsWith("职称：|"));
        View levels = row(groups, 0).findViewById(R.id.nsgv_finddoctor_filter_items);
        // Choosing the second item of the title group sends level "4" in the next search.
        row(levels, 1).findViewById(R.id.item_finddoctor_filter_subitem_itemname).performClick();
        filter.findViewById(R.id.tv_finddoctor_filter_commit).performClick();
        returnResult(filter, find);
        idleUntil(() -> "4".equals(lastParam("/api/expert_team/searchDoctorList", "level")));
        // Applying the filter keeps the area chosen earlier.
        assertEquals("c2", server.last("/api/expert_team/searchDoctorList").params.get("area"));
        idleUntil(() -> rows(find.findViewById(R.id.lv_finddoctor_list)).matches("冯医生\\|[^/]*/"));

        find.findViewById(R.id.iv_title_bar_right).performClick();
        SearchDoctorActivity search = next(find, SearchDoctorActivity.class);
        ((EditText) search.findViewById(R.id.et_activity_finddoctor_search)).setText("郑");
        search.findViewById(R.id.btn_title_bar_right).performClick();
        idleUntil(() -> rows(search.findViewById(R.id.lv_finddoctor_list)).matches("郑医生\\|[^/]*/"));
        // The search screen sends its text as the key parameter.
        assertEquals("郑", server.last("/api/expert_team/searchDoctorList").params.get("key"));
        tapRow(search.findViewById(R.id.lv_finddoctor_list), 1);
        returnResult(search, find);
        // Two returns are needed: the search screen passes the pick to find, and find passes it on
        // to create.
        returnResult(find, create);
        assertTrue(rows(create.findViewById(R.id.layout_create_team_grid)).contains("郑医生|"));
    }

    @Test
    public void anAssistantOnlyAccountSeesNoTeamAndNoPlus() throws Exception {
        // Logs in as a different seeded account instead of DOCTOR_MOBILE, and opens MyTeamActivity
        // directly.
        loginAs("13800000003");
        MyTeamActivity teams = open(MyTeamActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyTeamActivity.class));
        idleUntil(() -> teams.findViewById(R.id.ll_listview_no_data).getVisibility() == View.VISIBLE);
        assertEquals("您还未在任何医生集团！", ((TextView) teams.findViewById(R.id.tv_listview_no_team)).getText().toString());
        assertEquals(View.GONE, teams.findViewById(R.id.iv_title_bar_right_shuaxin).getVisibility());
    }

    @Test
    public void teamsNoLongerListedLoseTheirLocalChat() throws Exception {
        loginAs(DOCTOR_MOBILE);
        // One flag per team id, set from the save callbacks, so the wait can tell that both saves
        // have finished.
        boolean[] saved = {false, false};
        for (String teamId : new String[] {"t1", "t9"}) {
            com.rendaro.netdoctor.data.GroupchatRecord record = new com.rendaro.netdoctor.data.GroupchatRecord();
            record.setTeamId(teamId);
            record.setUuid("local-" + teamId);
            // Stores a local group chat record for t1 and one for t9; only t1 appears in the
            // doctor's team list.
            new com.rendaro.netdoctor.helper.GroupchatRepository().saveRecord(record, (ok, data) -> saved[teamId.equals("t1") ? 0 : 1] = true);
        }
        idleUntil(() -> saved[0] && saved[1]);
        openMyTeams();
        java.util.List<?>[] left = new java.util.List<?>[1];
        // Queries again on every poll, because t9's record is removed only after the team list
        // answers. Idling the looper lets the load callback set left before it is read.
        idleUntil(() -> {
            new com.rendaro.netdoctor.helper.GroupchatRepository().loadRecordTeamIds((ok, data) -> left[0] = data.getStringArrayListExtra("teamIdList"));
            shadowOf(android.os.Looper.getMainLooper()).idle();
            return left[0] != null && !left[0].contains("t9");
        });
        // t1 is still listed, so its local chat record stays.
        assertTrue(left[0].contains("t1"));
    }

    @Test
    public void creatingATeamNeedsACard() throws Exception {
        loginAs(DOCTOR_MOBILE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateTeamActivity.class).putExtra("data", doctor());
        CreateTeamActivity create = open(CreateTeamActivity.class, intent);
        create.findViewById(R.id.layout_myteam_join).performClick();
        EditorIntroduceActivity card = next(create, EditorIntroduceActivity.class);
        ((EditText) card.findViewById(R.id.et_describe)).setText("");
        card.findViewById(R.id.tv_netcousult_commit).performClick();
        returnResult(card, create);
        create.findViewById(R.id.btn_title_bar_right).performClick();
        // Submitting with an empty card only shows a toast and leaves the create screen open.
        assertEquals("集团名片不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(create.isFinishing());
    }
}
