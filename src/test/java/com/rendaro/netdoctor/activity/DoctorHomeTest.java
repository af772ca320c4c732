/*
 * Exercises the doctor home screen for several kinds of account. openHome logs in, builds the home
 * activity and waits for the doctor's name and the workloads request. For the main doctor account
 * it also waits until a count badge is drawn. freshHome resets two static prompt flags before each
 * test, because those statics outlive any one activity and would otherwise keep the prompts from
 * showing again. The tests then check card text, tile titles, badge counts and icons, the online
 * switch, the carousel, tile navigation and role-based visibility. They also cover the agreement,
 * rating and exit dialogs, and logging out, which clears the login and starts the login screen.
 */
package com.rendaro.netdoctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.badge.view.CountBadgeView;
import com.rendaro.netdoctor.AppTestBase;
import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.data.User;
import com.rendaro.netdoctor.database.TableGroupchatInfo;
import com.rendaro.netdoctor.helper.AppPrefs;
import com.rendaro.netdoctor.helper.GroupchatRepository;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** Jobs A3 (dashboard), A4 (changed agreement) and A5 (log out). */
public class DoctorHomeTest extends AppTestBase {

    @Before
    public void freshHome() throws Exception {
        // statics of the home screen live as long as the app's process;
        // rated just now: the rating prompt stays away unless a test wants it
        quiet();
        // Setting both flags to false lets a test see the complete-info or service-setup prompt
        // again, even if an earlier test in the same process already triggered it.
        setStatic(DoctorHomeActivity.class, "completeInfoDialogShown", false);
        setStatic(DoctorHomeActivity.class, "serviceSetupDialogShown", false);
    }

    private DoctorHomeActivity openHome(String mobile) {
        loginAs(mobile);
        DoctorHomeActivity home = Robolectric.buildActivity(DoctorHomeActivity.class).setup().get();
        // Both conditions are needed because the name comes from the user data and the badges from
        // getWorkloads, and either can arrive last.
        idleUntil(() -> ((TextView) home.findViewById(R.id.tv_doctor_home_name)).length() > 0
                && server.last("/api/icon/getWorkloads") != null);
        // Only the main doctor account is expected to get badges. For any other mobile the second
        // clause is true at once, so the wait ends immediately.
        idleUntil(() -> !texts(home.getWindow().getDecorView(), CountBadgeView.class).isEmpty() || !mobile.equals(DOCTOR_MOBILE));
        return home;
    }

    @Test
    public void approvedDoctorSeesTheCardNoteTitlesAndBadges() {
        DoctorHomeActivity home = openHome(DOCTOR_MOBILE);

        assertEquals("张医生", text(home, R.id.tv_doctor_home_name));
        assertEquals("第一人民医院", text(home, R.id.tv_doctor_home_hospitalname));
        // The visit count and the total are checked as formatted text: a count inside the label
        // and the income with two decimals.
        assertEquals("接诊 128 次", text(home, R.id.tv_doctor_home_visitnum));
        assertEquals("1280.00", text(home, R.id.tv_doctor_home_total));
        assertEquals(View.VISIBLE, home.findViewById(R.id.lv_doctor_home_qrcode).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.btn_doctor_home_edit).getVisibility());
        // tile titles come from the app notes
        idleUntil(() -> "视频看诊".equals(text(home, R.id.tv_video_index)));
        assertEquals("图文咨询", text(home, R.id.tv_interrogation_index));
        // badges from getWorkloads: questions 3, video 2, rapid 1; unread messages swap the icon
        assertEquals("[]", server.last("/api/icon/getWorkloads").params.get("teamLastUpdateTimes"));
        ImageView teams = home.findViewById(R.id.btn_doctor_home_jituan);
        // getCreatedFromResId reports which drawable resource the image was set from. Here it is
        // the team icon without the dot, since no team has newer replies.
        assertEquals(R.drawable.ico_yishengjituan, shadowOf(teams.getDrawable()).getCreatedFromResId());
        List<String> counts = texts(home.getWindow().getDecorView(), CountBadgeView.class);
        // The list is passed as the message so that a failure prints every badge text that was
        // found.
        assertTrue(counts.toString(), counts.contains("3") && counts.contains("2") && counts.contains("1"));
        ImageButton messages = home.findViewById(R.id.btn_doctor_home_right);
        // The messages button is expected to show this drawable variant while unread messages
        // exist.
        assertEquals(R.drawable.ico_xiaoxi_, shadowOf(messages.getDrawable()).getCreatedFromResId());

        // the consulting switch shows the doctor's status, and a tap changes it
        assertEquals(View.VISIBLE, home.findViewById(R.id.layout_doctor_home_jiezhen).getVisibility());
        ToggleButton online = home.findViewById(R.id.switch_doctor_home_jiezhen);
        assertTrue(online.isChecked());
        // A tap flips the switch, and the screen sends the new status, with onlineFlag 0 for
        // offline.
        online.performClick();
        idleUntil(() -> server.last("/api/doctor_retinue/setIsOnline") != null);
        assertEquals("0", server.last("/api/doctor_retinue/setIsOnline").params.get("onlineFlag"));
        // A second, freshly built home screen shows the switch off, so the changed status is what
        // the server now reports.
        DoctorHomeActivity again = openHome(DOCTOR_MOBILE);
        assertFalse(((ToggleButton) again.findViewById(R.id.switch_doctor_home_jiezhen)).isChecked());
    }

    @Test
    public void theTeamTileHasADotWhileATeamHasRepliesNewerThanItsChatsUpdateTime() {
        loginAs(DOCTOR_MOBILE);
        // A one-element array lets the callback lambda record that the flag was stored.
        boolean[] kept = {false};
        TableGroupchatInfo info = new TableGroupchatInfo();
        info.setTeamId("t1");
        info.setDoctorId("d1");
        info.setFlag("2025-03-01 09:10:00");
        new GroupchatRepository().updateFlag(info, (ok, data) -> kept[0] = true);
        // The stored flag must exist before the home screen builds its workloads request, or the
        // request would carry no team times.
        idleUntil(() -> kept[0]);
        DoctorHomeActivity home = openHome(DOCTOR_MOBILE);
        // The stored team id and its flag are sent as one JSON object per team, with teamId and
        // lastUpdateTime keys.
        assertEquals("[{\"teamId\":\"t1\",\"lastUpdateTime\":\"2025-03-01 09:10:00\"}]",
                server.last("/api/icon/getWorkloads").params.get("teamLastUpdateTimes"));
        ImageView teams = home.findViewById(R.id.btn_doctor_home_jituan);
        // The team tile switches to the dotted drawable when the reply reports newer team messages
        // than the stored time.
        assertEquals(R.drawable.ico_yishengjituan_point, shadowOf(teams.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theCarouselTurnsThroughEveryPhotoBackToTheFirst() {
        DoctorHomeActivity home = openHome(DOCTOR_MOBILE);
        ViewPager pager = home.findViewById(R.id.viewPager);
        // Three pages are awaited first, so that the position checks below run against the full
        // carousel.
        idleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        // it turns every 4 s: 0, 1, 2, then 0 again
        idleUntil(() -> pager.getCurrentItem() == 2);
        // Once the last page is reached, the next change must wrap around to page 0 rather than
        // stay at 2.
        idleUntil(() -> pager.getCurrentItem() != 2);
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void aTileOpensItsScreenWithTheNotesTitle() {
        DoctorHomeActivity home = openHome(DOCTOR_MOBILE);
        home.findViewById(R.id.btn_doctor_home_ask).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(InterrogationListActivity.class.getName(), next.getComponent().getClassName());
        // The tile passes a from code of 2006 and the tile title it shows, which came from the app
        // notes.
        assertEquals(2006, next.getIntExtra("from", 0));
        assertEquals("图文咨询", next.getStringExtra("title"));

        home.findViewById(R.id.layout_doctor_home_income).performClick();
        assertEquals(IncomeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void assistantAccountsDoNotSeeTheDoctorsServices() {
        // This account sees only the team entry. The video, consultation and income tiles and the
        // left title button are hidden.
        DoctorHomeActivity home = openHome("13800000003");
        assertEquals(View.GONE, home.findViewById(R.id.layout_doctor_home_videointerrogation).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.layout_doctor_home_interrogation).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.layout_doctor_home_income).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.btn_doctor_home_left).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.layout_doctor_home_myteam).getVisibility());
    }

    @Test
    public void pendingDoctorSeesItsStatusAndMustAcceptTheChangedAgreement() {
        DoctorHomeActivity home = openHome("13800000002");
        // The card for a doctor under review shows the review status, and its edit button offers
        // changing the details.
        assertEquals("信息已完善，资料审核中", text(home, R.id.tv_doctor_home_status));
        assertEquals("修改资料", text(home, R.id.btn_doctor_home_edit));
        home.findViewById(R.id.btn_doctor_home_edit).performClick();
        assertEquals(DoctorRegisterActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // the agreement's dialog, not a loading one
        AlertDialog agreement = shownDialog();
        // The agreement dialog cannot be cancelled, so back or a tap outside leaves the doctor on
        // it until a button is chosen.
        assertFalse(shadowOf(agreement).isCancelable());
        agreement.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the lambda stores it in the
        // same call that tests it for null.
        idleUntil(() -> (started[0] = shadowOf(home).getNextStartedActivity()) != null);
        Intent page = started[0];
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The agreement page opens with a from code of 1003, which is what the web view reads to
        // show its agree and refuse bar.
        assertEquals(1003, page.getIntExtra("from", 0));

        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        assertEquals(View.VISIBLE, web.findViewById(R.id.rl_refuse_or_agree).getVisibility());
        web.findViewById(R.id.btn_agree).performClick();
        idleUntil(web::isFinishing);
        // Agreeing keeps the login. The approval is then the last request the server received.
        assertTrue(MyApplication.checkLogin(false));
        assertEquals("/api/user_passport/approveServiceAgreement", server.requests().get(server.requests().size() - 1).path);
    }

    @Test
    public void profileAndServicePromptsFollowTheDoctorsStatus() {
        DoctorHomeActivity home = openHome("13800000004");
        assertEquals("完善信息", text(home, R.id.btn_doctor_home_edit));
        // This account has not completed its details, so the dialog it gets asks for them, and the
        // positive button opens the register form.
        AlertDialog complete = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请您完善信息", shadowOf(complete).getTitle().toString());
        complete.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(home).getNextStartedActivity()) != null);
        assertEquals(DoctorRegisterActivity.class.getName(), started[0].getComponent().getClassName());

        // an approved account with no service open is asked to set one up
        DoctorHomeActivity assistant = openHome("13800000003");
        // The latest dialog for the second account is the service setup prompt, and the team entry
        // stays visible behind it.
        assertEquals("服务设置", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertTrue(assistant.findViewById(R.id.layout_doctor_home_myteam).isShown());
    }

    @Test
    public void theRatingPromptComesWhenDueAndBackAsksBeforeLeaving() {
        // A last-time of 0 makes the rating prompt due. Once shown, the app writes a newer time,
        // which the wait below watches for.
        AppPrefs.putLong("KEY_LAST_TIME", 0);
        DoctorHomeActivity home = openHome(DOCTOR_MOBILE);
        idleUntil(() -> AppPrefs.getPrefs().getLong("KEY_LAST_TIME", 0) > 0);
        AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
        // The rating dialog offers three list choices, with the rate-now choice first.
        assertEquals(3, rating.getListView().getCount());
        assertEquals("去评分", rating.getListView().getItemAtPosition(0));

        // Back does not leave at once; it asks first, and only the positive button finishes the
        // activity.
        home.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出应用？", shadowOf(exit).getMessage().toString());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(home::isFinishing);
    }

    @Test
    public void refusingTheAgreementLogsOut() {
        loginAs("13800000002");
        // The agreement page is opened directly with from 1003, without going through the home
        // screen, as the agreement dialog would.
        Intent page = new Intent(MyApplication.getAppContext(), WebViewActivity.class).putExtra("from", 1003);
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        web.findViewById(R.id.btn_refuse).performClick();
        idleUntil(web::isFinishing);
        // Refusing clears the login and starts the login screen.
        assertFalse(MyApplication.checkLogin(false));
        assertEquals(UserLogonActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loggingOutFromTheProfileReturnsToTheLoginScreen() {
        DoctorHomeActivity home = openHome(DOCTOR_MOBILE);
        home.findViewById(R.id.iv_doctor_home_image).performClick();
        Intent profile = shadowOf(home).getNextStartedActivity();
        assertEquals(DoctorDetailsActivity.class.getName(), profile.getComponent().getClassName());
        // The profile intent carries the logged-in User as a serializable extra, here the doctor
        // with id d1.
        assertEquals("d1", ((User) profile.getSerializableExtra("data")).getDoctorId());

        DoctorDetailsActivity details = Robolectric.buildActivity(DoctorDetailsActivity.class, profile).setup().get();
        details.findViewById(R.id.btn_doctor_quit).performClick();
        // Logging out asks for confirmation first, and the positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(details::isFinishing);
        assertFalse(MyApplication.checkLogin(false));
        // The default x tells a missing key apart from a stored empty string. After logout the
        // doctor name is expected to be stored as empty.
        assertEquals("", AppPrefs.getPrefs().getString("key_user_doctorname", "x"));
        assertEquals(UserLogonActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
    }
}
