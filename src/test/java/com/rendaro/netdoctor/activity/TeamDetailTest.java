/*
 * Covers the team screens: the lead's own team, a team the doctor only belongs to, the applicants
 * list, the member search, choosing an assistant, the team's question list and weekly video days,
 * and a section's expert list. openOwnTeam, tapTeam and title are shared with the chat tests, and
 * chosen() reads the selected weekdays from row backgrounds. Changes are checked three ways: by
 * the request posted, by the toast or dialog shown, and by what a newly opened screen reads back
 * from the server. The member test also seeds local chat data for a team and checks that quitting
 * removes it.
 */
package com.rendaro.netdoctor.activity;

import static com.rendaro.netdoctor.activity.MyTeamTest.confirmDialog;
import static com.rendaro.netdoctor.activity.MyTeamTest.next;
import static com.rendaro.netdoctor.activity.MyTeamTest.openMyTeams;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.rendaro.common.view.VoiceEditText;
import com.rendaro.netdoctor.AppTestBase;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.data.GroupchatRecord;
import com.rendaro.netdoctor.database.TableGroupchatInfo;
import com.rendaro.netdoctor.helper.GroupchatRepository;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Jobs I3 (lead my team), I4 (belong to a team) and I7 (the team's video hours). */
public class TeamDetailTest extends AppTestBase {

    /** Taps the team of that name in my teams. */
    static void tapTeam(MyTeamActivity teams, String name) {
        // Compares each child's joined text with the name plus "|", so a child must show exactly
        // that one text; every match is clicked, not just the first.
        ViewGroup mine = teams.findViewById(R.id.layout_myteam);
        for (int i = 0; i < mine.getChildCount(); i++) {
            if (texts(mine.getChildAt(i)).equals(name + "|")) {
                mine.getChildAt(i).performClick();
            }
        }
    }

    static TeamdetailheadActivity openOwnTeam() throws Exception {
        MyTeamActivity teams = openMyTeams();
        tapTeam(teams, "张医生心内科集团");
        TeamdetailheadActivity head = next(teams, TeamdetailheadActivity.class);
        // The title fills in once the team has loaded, as the name followed by the member count in
        // brackets.
        idleUntil(() -> title(head).startsWith("张医生心内科集团("));
        return head;
    }

    static String title(android.app.Activity screen) {
        return text(screen, R.id.tv_title_bar_title);
    }

    @Test
    public void theLeadSeesTheTeamAndEditsItsIntroductionAndCard() throws Exception {
        TeamdetailheadActivity head = openOwnTeam();
        assertEquals("张医生心内科集团(3)", title(head));
        // The badge counts on the screen, in layout order.
        assertEquals("[2, 3, 1]", texts(head.getWindow().getDecorView(), com.badge.view.CountBadgeView.class).toString());
        assertEquals(View.VISIBLE, head.findViewById(R.id.iv_myteam_groupchat_newchat).getVisibility());
        // The first grid line holds the lead, then the add-assistant cell while no assistant is
        // set.
        assertTrue(rows(head.findViewById(R.id.layout_create_team_grid_line1)).startsWith("张医生|/添加医助|"));

        head.findViewById(R.id.layout_myteam_introduce).performClick();
        ModifiedEditorActivity editor = next(head, ModifiedEditorActivity.class);
        assertEquals("请输入集团介绍", title(editor));
        ((VoiceEditText) editor.findViewById(R.id.et_describe)).setText("");
        editor.findViewById(R.id.tv_netcousult_commit).performClick();
        assertEquals("请填写介绍", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());

        // the text is dictated through the screen's voice button
        editor.findViewById(R.id.btn_voice).performClick();
        // The voice dialog's plain edit field is filled in place of speech; the commit after it
        // succeeds, so confirming puts the text into the editor.
        AlertDialog voice = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) voice.findViewById(android.R.id.edit)).setText("专注高血压与冠心病的团队。");
        voice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> !voice.isShowing());
        editor.findViewById(R.id.tv_netcousult_commit).performClick();
        idleUntil(editor::isFinishing);
        assertEquals("t1", server.last("/api/expert_team/updateTeamIntroduction").params.get("teamId"));
        // Hands the editor's result back to the team screen, which then shows the new text without
        // a reload.
        returnResult(editor, head);
        assertEquals("专注高血压与冠心病的团队。", text(head, R.id.tv_myteam_introduce));

        // the next read shows it
        TeamdetailheadActivity again = openOwnTeam();
        assertEquals("专注高血压与冠心病的团队。", text(again, R.id.tv_myteam_introduce));

        // a new card: my teams and the team's chat name the team by it
        again.findViewById(R.id.layout_myteam_card).performClick();
        ModifiedEditorActivity card = next(again, ModifiedEditorActivity.class);
        ((VoiceEditText) card.findViewById(R.id.et_describe)).setText("张医生心血管集团");
        card.findViewById(R.id.tv_netcousult_commit).performClick();
        idleUntil(card::isFinishing);
        MyTeamActivity teams = openMyTeams();
        // The old name no longer matches, so finding the team by the new one shows the rename
        // reached my teams.
        tapTeam(teams, "张医生心血管集团");
        TeamdetailheadActivity renamed = next(teams, TeamdetailheadActivity.class);
        idleUntil(() -> "张医生心血管集团(3)".equals(title(renamed)));
        renamed.findViewById(R.id.ll_myteam_groupchat).performClick();
        GroupchatDetailActivity chat = next(renamed, GroupchatDetailActivity.class);
        idleUntil(() -> "张医生心血管集团(3)".equals(title(chat)));
    }

    @Test
    public void theLeadInvitesAndRemovesMembers() throws Exception {
        TeamdetailheadActivity head = openOwnTeam();
        View members = head.findViewById(R.id.layout_create_team_grid);
        // Two members are listed, then the add-doctor cell at index 2.
        assertTrue(rows(members), rows(members).startsWith("陈医生|/刘医生|/添加医生|"));

        row(members, 2).findViewById(R.id.btn_gridphotos_add).performClick();
        FindDoctorActivity find = next(head, FindDoctorActivity.class);
        // the team's members are not offered
        idleUntil(() -> rows(find.findViewById(R.id.lv_finddoctor_list)).startsWith("周医生|"));
        // The search sends the team id, so that team's members can be left out.
        assertEquals("t1", server.last("/api/expert_team/searchDoctorList").params.get("teamId"));
        assertFalse(rows(find.findViewById(R.id.lv_finddoctor_list)).contains("陈医生"));
        // Row index 1 is the first doctor offered; tapping it invites him and closes the screen.
        tapRow(find.findViewById(R.id.lv_finddoctor_list), 1);
        idleUntil(find::isFinishing);
        assertEquals("您已成功邀请加周医生入医生集团！", ShadowToast.getTextOfLatestToast());
        java.util.Map<String, String> invite = server.last("/api/expert_team/requestOrAdd").params;
        assertEquals("teamRequire|d8|t1", invite.get("action") + "|" + invite.get("memberId") + "|" + invite.get("teamId"));
        // the next search shows him invited
        FindDoctorActivity again = open(FindDoctorActivity.class, find.getIntent());
        idleUntil(() -> rows(again.findViewById(R.id.lv_finddoctor_list)).startsWith("周医生|"));
        assertTrue(rows(again.findViewById(R.id.lv_finddoctor_list)), texts(row(again.findViewById(R.id.lv_finddoctor_list), 1)).contains("已邀请"));

        // the last cell switches the grid to editing; 刘医生 is also the assistant
        row(members, 3).findViewById(R.id.btn_gridphotos_add).performClick();
        View liu = row(members, 1);
        // In editing mode each member shows a delete button.
        assertEquals(View.VISIBLE, liu.findViewById(R.id.btn_gridphotos_del).getVisibility());
        liu.findViewById(R.id.btn_gridphotos_del).performClick();
        AlertDialog remove = ShadowAlertDialog.getLatestAlertDialog();
        // The message warns that this member is also the team's assistant and names him on its
        // last line.
        assertEquals("确定要删除此医生吗？\n此医生也是集团医助！\n刘医生", shadowOf(remove).getMessage().toString());
        remove.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> !rows(members).contains("刘医生"));
        assertEquals("d6", server.last("/api/expert_team/deleteOthers").params.get("memberId"));
        // The member count in the title drops from 3 to 2.
        idleUntil(() -> "张医生心内科集团(2)".equals(title(head)));

        // 陈医生 leaves this team only: he still heads his own
        row(members, 0).findViewById(R.id.btn_gridphotos_del).performClick();
        // Accepts the removal prompt.
        confirmDialog();
        // Down to one member.
        idleUntil(() -> "张医生心内科集团(1)".equals(title(head)));
        MyTeamActivity teams = openMyTeams();
        tapTeam(teams, "心血管专家集团");
        TeamdetailActivity his = next(teams, TeamdetailActivity.class);
        // The removed member still heads his own team, listed first there.
        idleUntil(() -> rows(his.findViewById(R.id.lv_doctor_list)).startsWith("陈医生|"));
    }

    @Test
    public void theLeadAppointsOrInvitesAnAssistantBySharing() throws Exception {
        TeamdetailheadActivity head = openOwnTeam();
        View heads = head.findViewById(R.id.layout_create_team_grid_line1);
        // Index 1 on the first line is the assistant cell.
        row(heads, 1).findViewById(R.id.btn_gridphotos_add).performClick();
        AlertDialog choice = shownDialog();
        assertEquals("在集团成员中指定医助", choice.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TeamMemberListActivity pick = next(head, TeamMemberListActivity.class);
        assertEquals("指定医助人员", title(pick));
        idleUntil(() -> rows(pick.findViewById(R.id.pl_activity_team_member)).contains("陈医生"));
        // The member list is asked for with type "1" when an assistant is being picked.
        assertEquals("1", server.last("/api/expert_team/getExpertMember").params.get("type"));
        tapRow(pick.findViewById(R.id.pl_activity_team_member), 1);
        confirmDialog();
        idleUntil(pick::isFinishing);
        // The chosen member's id goes as assistantId, on the same requestOrAdd endpoint that
        // invites use.
        assertEquals("d5", server.last("/api/expert_team/requestOrAdd").params.get("assistantId"));

        // or a registration invite, shared; the panel's own button copies the short link
        row(heads, 1).findViewById(R.id.btn_gridphotos_add).performClick();
        // Waits for a new dialog instance, since the first one may still be the latest.
        idleUntil(() -> shownDialog() != choice);
        shownDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Draining the main looper makes the share panel reached from the negative button show
        // before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("分享", shadowOf(share).getTitle().toString());
        CharSequence[] items = shadowOf(share).getItems();
        // Copying the link is the share panel's last item.
        assertEquals("复制链接", items[items.length - 1].toString());
        shadowOf(share).clickOnItem(items.length - 1);
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://t.example.com/a1", clipboard.getText().toString());

        // the appointed assistant stands beside the lead
        View again = openOwnTeam().findViewById(R.id.layout_create_team_grid_line1);
        // After the appointment, the second cell shows the assistant instead of the add cell.
        assertTrue(rows(again), rows(again).startsWith("张医生|/陈医生|"));
    }

    @Test
    public void theLeadAgreesToOrRefusesApplicants() throws Exception {
        TeamdetailheadActivity head = openOwnTeam();
        head.findViewById(R.id.layout_myteam_jointeam).performClick();
        AuthstrListActivity applicants = next(head, AuthstrListActivity.class);
        View list = applicants.findViewById(R.id.lv_doctor_list);
        // Rows start at index 1, with the first applicant's name and title.
        idleUntil(() -> rows(list).startsWith("周医生|主治医师|"));
        row(list, 1).findViewById(R.id.btn_agree).performClick();
        idleUntil(() -> "周医生已成功加入医生集团".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("teamAgree", server.last("/api/expert_team/agreeOrRefuseOthers").params.get("action"));
        // The agreed applicant leaves the list, and the next one moves up to row 1.
        idleUntil(() -> rows(list).startsWith("郑医生|"));
        row(list, 1).findViewById(R.id.btn_refuse).performClick();
        idleUntil(() -> "您拒绝了郑医生入组的申请".equals(ShadowToast.getTextOfLatestToast()));
        // With both applicants handled, the list is empty and the no-data view shows.
        idleUntil(() -> applicants.findViewById(R.id.tv_listview_no_data).getVisibility() == View.VISIBLE);

        // the team counts the member it took and no applicant
        TeamdetailheadActivity again = openOwnTeam();
        // The three earlier members plus the one agreed; the refused applicant is not counted.
        assertEquals("张医生心内科集团(4)", title(again));
        assertTrue(rows(again.findViewById(R.id.layout_create_team_grid)).startsWith("陈医生|/刘医生|/周医生|"));
        // One badge fewer than the [2, 3, 1] of the lead test, after the applicants were handled.
        assertEquals("[3, 1]", texts(again.getWindow().getDecorView(), com.badge.view.CountBadgeView.class).toString());
    }

    @Test
    public void theTeamsQuestionsAndVideoHoursOpenWithItsId() throws Exception {
        TeamdetailheadActivity head = openOwnTeam();
        head.findViewById(R.id.ll_myteam_imagetext).performClick();
        Intent questions = shadowOf(head).getNextStartedActivity();
        assertEquals(InterrogationListActivity.class.getName(), questions.getComponent().getClassName());
        // The question list is opened with the team's id.
        assertEquals("t1", questions.getStringExtra("teamId"));

        head.findViewById(R.id.btn_title_bar_right).performClick();
        Intent settings = shadowOf(head).getNextStartedActivity();
        SettingTeamDateActivityNew hours = open(SettingTeamDateActivityNew.class, settings);
        View days = hours.findViewById(R.id.lv_setting_team_date);
        // The fixture's saved days are rows 1 and 3.
        idleUntil(() -> chosen(days).equals("1,3"));
        assertTrue(rows(days), rows(days).startsWith("星期日|/星期一|/星期二|/星期三|"));
        // Tapping toggles a day: row 1 is cleared and row 5 set, which leaves 3 and 5.
        tapRow(days, 1);
        tapRow(days, 5);
        hours.findViewById(R.id.btn_title_bar_right).performClick();
        idleUntil(hours::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals("t1", server.last("/api/expert_team/teamVideoTimeSetting").params.get("teamId"));
        // weekDays is the comma list of chosen row indices, with row 0 being Sunday.
        assertEquals("3,5", server.last("/api/expert_team/teamVideoTimeSetting").params.get("weekDays"));

        SettingTeamDateActivityNew reopened = open(SettingTeamDateActivityNew.class, settings);
        // The reopened screen reads the saved days back.
        idleUntil(() -> chosen(reopened.findViewById(R.id.lv_setting_team_date)).equals("3,5"));
    }

    /** The rows the hours screen shows as chosen. */
    private static String chosen(View days) {
        // The selected colour is read from resources, so the comparison follows the app's own
        // value.
        int blue = RuntimeEnvironment.getApplication().getResources().getColor(R.color.blue);
        StringBuilder found = new StringBuilder();
        // Expects seven rows, one per weekday, each with a plain ColorDrawable background, or the
        // cast fails.
        for (int i = 0; i < 7; i++) {
            TextView day = row(days, i).findViewById(R.id.tv_item_setting_team_date);
            if (((ColorDrawable) day.getBackground()).getColor() == blue) {
                // Indices are joined with commas in row order; rows 3 and 5 blue give "3,5".
                found.append(found.length() > 0 ? "," : "").append(i);
            }
        }
        return found.toString();
    }

    @Test
    public void aMemberSeesTheTeamAndQuitsItsLocalChatGoingWithIt() throws Exception {
        MyTeamActivity teams = openMyTeams();
        // a chat record and update time kept for the team
        GroupchatRecord record = new GroupchatRecord();
        record.setTeamId("t2");
        record.setUuid("local-1");
        record.setMsgType("1");
        boolean[] saved = {false, false};
        new GroupchatRepository().saveRecord(record, (ok, data) -> saved[0] = true);
        TableGroupchatInfo info = new TableGroupchatInfo();
        info.setTeamId("t2");
        info.setDoctorId("d1");
        info.setFlag("2025-01-01 08:00:00");
        new GroupchatRepository().updateFlag(info, (ok, data) -> saved[1] = true);
        // Both saves report through callbacks, and the test waits for both.
        idleUntil(() -> saved[0] && saved[1]);

        tapTeam(teams, "心血管专家集团");
        TeamdetailActivity team = next(teams, TeamdetailActivity.class);
        View members = team.findViewById(R.id.lv_doctor_list);
        idleUntil(() -> rows(members).contains("吴医助"));
        assertEquals("心血管专家集团(3)", title(team));
        // Opening the team sends the seeded flag as lastUpdateTime.
        assertEquals("2025-01-01 08:00:00", server.last("/api/expert_team/ownTeam").params.get("lastUpdateTime"));
        assertTrue(rows(members), rows(members).startsWith("陈医生|主任医师|"));
        // As a member, not the lead, the doctor gets a quit action in the title bar.
        assertEquals("退出", text(team, R.id.btn_title_bar_right));
        team.findViewById(R.id.ll_myteam_imagetext).performClick();
        assertEquals("t2", shadowOf(team).getNextStartedActivity().getStringExtra("teamId"));

        team.findViewById(R.id.btn_title_bar_right).performClick();
        confirmDialog();
        idleUntil(team::isFinishing);
        assertEquals("您已经退出心血管专家集团医生集团！", ShadowToast.getTextOfLatestToast());
        assertEquals("t2", server.last("/api/expert_team/quitTeam").params.get("teamId"));
        List<?>[] left = new List<?>[1];
        new GroupchatRepository().loadRecordTeamIds((ok, data) -> left[0] = data.getStringArrayListExtra("teamIdList"));
        idleUntil(() -> left[0] != null);
        // After quitting, t2 is gone from the stored record team ids.
        assertFalse(left[0].contains("t2"));
        String[] kept = new String[1];
        new GroupchatRepository().findFlag("t2", (ok, data) -> kept[0] = data.getStringExtra("flag"));
        idleUntil(() -> kept[0] != null);
        // The team's flag is back to "0", the value a team with no kept update time reads as.
        assertEquals("0", kept[0]);

        assertFalse(texts(openMyTeams().findViewById(R.id.layout_myteam)).contains("心血管专家集团"));
        // the consultation hub offers the team to join again
        TeamConsultationActivity hub = open(TeamConsultationActivity.class, new Intent(RuntimeEnvironment.getApplication(), TeamConsultationActivity.class));
        // The consultation hub lists the team again with a join label.
        idleUntil(() -> rows(hub.findViewById(R.id.lv_team_consultation_list)).contains("心血管专家集团|申请加入|"));
        // and its detail, without me, offers to join
        tapRow(hub.findViewById(R.id.lv_team_consultation_list), 2);
        CheckTeamDetailActivity detail = next(hub, CheckTeamDetailActivity.class);
        idleUntil(() -> "心血管专家集团(2)".equals(title(detail)));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_team_detail_join).getVisibility());
        assertTrue(rows(detail.findViewById(R.id.lv_doctor_list)).startsWith("陈医生|主任医师|"));
        // The detail shows two members, no entry for the doctor, and the join button.
        assertFalse(rows(detail.findViewById(R.id.lv_doctor_list)).contains("张医生"));
    }

    @Test
    public void theExpertListNothingStartsShowsTheDoctorsOfASection() {
        loginAs(DOCTOR_MOBILE);
        // The section id and name arrive as extras, and the title adds a suffix to the name.
        DoctorExpertListActivity experts = open(DoctorExpertListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DoctorExpertListActivity.class).putExtra("sectionId", "s1").putExtra("sectionName", "心内科"));
        assertEquals("心内科专家号", title(experts));
        idleUntil(() -> rows(experts.findViewById(R.id.lv_doctor_expert_list)).contains("林医生"));
        assertTrue(rows(experts.findViewById(R.id.lv_doctor_expert_list)).startsWith("陈医生|主任医师|心内科|周一上午|可预约|"));
        assertFalse(rows(experts.findViewById(R.id.lv_doctor_expert_list)).contains("郑医生"));
        // The list request carries the section id.
        assertEquals("s1", server.last("/api/doctor/getDoctorList").params.get("sectionId"));
    }
}
