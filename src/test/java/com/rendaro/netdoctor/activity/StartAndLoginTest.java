/*
 * Checks the launch screen and the login screen. Launch goes to the guide on a first run and home
 * on later runs; it stores the version it showed the guide for and posts the install channel only
 * once. Login rejects a wrong password with a toast and leaves the session logged out. With the
 * right password it stores the doctor's mobile and name and sends the password hashed.
 */
package com.rendaro.netdoctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.rendaro.netdoctor.AppChannelInfo;
import com.rendaro.netdoctor.AppTestBase;
import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.helper.AppPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Job A1 (launch) and A2 (log in). */
public class StartAndLoginTest extends AppTestBase {

    @Test
    public void firstRunShowsTheGuideThenLaterRunsGoHomeAndTheChannelIsSentOnce() {
        // Taking the channel count before launch means the checks below measure only what these
        // launches send.
        int channelPosts = posts("/api/common/saveAppChannel");
        Robolectric.buildActivity(NavigateActivity.class).setup();
        Intent[] next = new Intent[1];
        // The started Intent is kept in the array, so the guide can be built from it later.
        idleUntil(() -> (next[0] = nextStartedActivity()) != null);
        assertEquals(GuideViewActivity.class.getName(), next[0].getComponent().getClassName());
        // the splash thread stores the version just after it starts the guide
        idleUntil(() -> AppChannelInfo.getInstance().versionCode == AppPrefs.getPrefs().getInt("key_guide", 0));
        idleUntil(() -> "TRUE".equals(AppPrefs.getPrefs().getString("NavigateActivity_doStatistics", "")));
        // The first run posts the channel exactly once.
        assertEquals(channelPosts + 1, posts("/api/common/saveAppChannel"));
        assertEquals("doctor-official", server.last("/api/common/saveAppChannel").params.get("channel"));

        // the guide's way on leads home
        GuideViewActivity guide = Robolectric.buildActivity(GuideViewActivity.class, next[0]).setup().get();
        guide.findViewById(R.id.btn_guide_start).performClick();
        assertEquals(DoctorHomeActivity.class.getName(), nextStartedActivity().getComponent().getClassName());

        // A second launch finds the stored guide version and goes straight home.
        Robolectric.buildActivity(NavigateActivity.class).setup();
        idleUntil(() -> (next[0] = nextStartedActivity()) != null);
        assertEquals(DoctorHomeActivity.class.getName(), next[0].getComponent().getClassName());
        // The count is still one above its start, so the later launch posts no channel again.
        assertEquals(channelPosts + 1, posts("/api/common/saveAppChannel"));
    }

    @Test
    public void homeWithoutALoginOpensTheLoginScreenWhereTheRightPasswordLogsIn() {
        Robolectric.buildActivity(DoctorHomeActivity.class).setup();
        // Without a login, the home screen starts the login screen at once.
        Intent login = nextStartedActivity();
        assertEquals(UserLogonActivity.class.getName(), login.getComponent().getClassName());

        UserLogonActivity screen = Robolectric.buildActivity(UserLogonActivity.class, login).setup().get();
        ((EditText) screen.findViewById(R.id.et_user_logon_mobile)).setText(DOCTOR_MOBILE);
        ((EditText) screen.findViewById(R.id.et_include_layout_inputpwd_pwd)).setText("wrong-pass");
        screen.findViewById(R.id.btn_user_logon_submit).performClick();
        idleUntil(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        // A wrong password leaves the screen open and the session logged out.
        assertFalse(MyApplication.checkLogin(false));

        ((EditText) screen.findViewById(R.id.et_include_layout_inputpwd_pwd)).setText(DOCTOR_PASSWORD);
        screen.findViewById(R.id.btn_user_logon_submit).performClick();
        idleUntil(screen::isFinishing);
        assertTrue(MyApplication.checkLogin(false));
        assertEquals(DOCTOR_MOBILE, AppPrefs.getPrefs().getString("key_user_name", ""));
        assertEquals("张医生", AppPrefs.getPrefs().getString("key_user_doctorname", ""));
        // The server receives the hashed form of the password, not the typed text.
        assertEquals(hashed(DOCTOR_PASSWORD), server.last("/api/user_passport/login").params.get("password"));
    }
}
