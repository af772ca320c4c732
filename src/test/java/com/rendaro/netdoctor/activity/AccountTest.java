/*
 * Drives the account screens as a user would, against the shared server: registration in two steps
 * ending on the home screen, resetting a forgotten password with an SMS code, and changing the
 * password from home, each followed by a check that only the new password logs in. Every next
 * screen is built from the intent the previous screen started, then typed into and tapped. Waits
 * go through idleUntil, keyed on a toast text or on the screen finishing. The last test covers the
 * refusals: no code for a registered mobile, none for a name that does not match, and no request
 * from step two when the name is empty.
 */
package com.rendaro.netdoctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.rendaro.netdoctor.AppTestBase;
import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Jobs B1 (register), B2 (reset a forgotten password) and B3 (change the password). */
public class AccountTest extends AppTestBase {

    /**
     * Builds the login screen with no intent extras and runs it through setup; each call gives a
     * new activity.
     */
    private static UserLogonActivity loginScreen() {
        return Robolectric.buildActivity(UserLogonActivity.class).setup().get();
    }

    /** Taps the code button, waits for the server's SMS and answers it. */
    private static String askCode(Activity screen, int button, String mobile) {
        // The tap only starts the request. The wait lasts until the code-sent toast appears, and
        // only then is the code read back from the server for that mobile, so it exists by the
        // time it is read.
        screen.findViewById(button).performClick();
        idleUntil(() -> "验证码已经发送".equals(ShadowToast.getTextOfLatestToast()));
        return server.verifyCode(mobile);
    }

    private static String wrong(String code) {
        // Returns any code except the real one: "000000" gives "111111", and every other code,
        // such as "482913", gives "000000".
        return code.equals("000000") ? "111111" : "000000";
    }

    @Test
    public void aNewDoctorRegistersAndLandsHomeAsNotCompleted() throws IOException {
        UserLogonActivity login = loginScreen();
        login.findViewById(R.id.btn_user_logon_register).performClick();
        UserRegisterActivity1 step1 = open(UserRegisterActivity1.class, shadowOf(login).getNextStartedActivity());
        String agreement = server.url() + "/wap/index/serviceAgreementDoc";
        // Step one loads the service agreement from the configured server into its web view. The
        // test then fetches the same address itself to confirm the page carries the agreement
        // title.
        assertEquals(agreement, shadowOf((WebView) step1.findViewById(R.id.wv_webview)).getLastLoadedUrl());
        try (InputStream page = new URL(agreement).openStream()) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("医生服务协议"));
        }
        String mobile = "13900000021";
        type(step1, R.id.et_user_register1_mobile, mobile);
        String code = askCode(step1, R.id.btn_user_register1_get_sms_code, mobile);
        // Tapping the agreement row ticks it, and only then must submit be enabled.
        step1.findViewById(R.id.ll_user_register1_agreement).performClick();
        assertTrue(step1.findViewById(R.id.btn_user_register1_submit).isEnabled());

        // A wrong code is submitted first: the error toast must appear and step one must stay
        // open.
        type(step1, R.id.et_user_register1_smscode, wrong(code));
        step1.findViewById(R.id.btn_user_register1_submit).performClick();
        idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(step1.isFinishing());

        type(step1, R.id.et_user_register1_smscode, code);
        submitAndClose(step1, R.id.btn_user_register1_submit);
        // Step one passes the mobile on to step two as the "mobile" extra.
        Intent next = shadowOf(step1).getNextStartedActivity();
        assertEquals(mobile, next.getStringExtra("mobile"));
        UserRegisterActivity2 step2 = open(UserRegisterActivity2.class, next);
        type(step2, R.id.et_user_register2_user_name, "孙医生");
        step2.findViewById(R.id.btn_user_register2_level).performClick();
        // The level picker is an alert dialog. Item 1 must show as the attending-physician title
        // and must reach saveUserInfo as level "2".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("主治医师", ((TextView) step2.findViewById(R.id.btn_user_register2_level)).getText().toString());
        type(step2, R.id.et_include_layout_inputpwd_pwd, "new12345");
        submitAndClose(step2, R.id.btn_user_register2_submit);

        assertEquals("2", server.last("/api/doctor_register/saveUserInfo").params.get("level"));
        // Registration leaves the app logged in, so checkLogin(false) is true, and step two is the
        // screen that starts home.
        assertTrue(MyApplication.checkLogin(false));
        Intent home = shadowOf(step2).getNextStartedActivity();
        DoctorHomeActivity screen = open(DoctorHomeActivity.class, home);
        // The home name field is filled after a request, so the test waits for text before
        // comparing. A new doctor whose profile is incomplete must see the complete-information
        // label on the edit button.
        idleUntil(() -> ((TextView) screen.findViewById(R.id.tv_doctor_home_name)).length() > 0);
        assertEquals("孙医生", ((TextView) screen.findViewById(R.id.tv_doctor_home_name)).getText().toString());
        assertEquals("完善信息", ((TextView) screen.findViewById(R.id.btn_doctor_home_edit)).getText().toString());
    }

    /** Logs in on the login screen as a user does; true when the screen let the doctor in. */
    private static boolean logsIn(String mobile, String password) {
        // Logging out first means a success can only come from this attempt.
        MyApplication.logout();
        UserLogonActivity login = loginScreen();
        type(login, R.id.et_user_logon_mobile, mobile);
        type(login, R.id.et_include_layout_inputpwd_pwd, password);
        // The toast record is cleared so that an error toast left from an earlier attempt cannot
        // end the wait at once.
        ShadowToast.reset();
        login.findViewById(R.id.btn_user_logon_submit).performClick();
        // The wait ends on either outcome, the screen finishing or the wrong-credentials toast,
        // and the result is then read from isFinishing.
        idleUntil(() -> login.isFinishing() || "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        return login.isFinishing();
    }

    /** Afterwards the old password is refused and the new one logs in. */
    private static void onlyTheNewPasswordLogsIn(String mobile, String password) {
        // The login with DOCTOR_PASSWORD must be refused before the new password is tried.
        assertFalse(logsIn(mobile, DOCTOR_PASSWORD));
        assertTrue(logsIn(mobile, password));
    }

    /** Taps the screen's button and waits until the screen closes. */
    private static void submitAndClose(Activity screen, int button) {
        screen.findViewById(button).performClick();
        // Each step closes itself once its submit has been accepted, so finishing marks success.
        idleUntil(screen::isFinishing);
    }

    @Test
    public void aForgottenPasswordIsResetWithTheSmsCode() {
        String mobile = "13800000071";
        UserLogonActivity login = loginScreen();
        login.findViewById(R.id.btn_user_logon_reset_pwd).performClick();
        UserResetPwdActivity2 step2 = open(UserResetPwdActivity2.class, shadowOf(login).getNextStartedActivity());
        type(step2, R.id.et_user_resetpwd2_name, "钱医生");
        type(step2, R.id.et_user_resetpwd2_mobile, mobile);
        String code = askCode(step2, R.id.btn_user_resetpwd2_get_sms_code, mobile);
        // The code request must carry the name typed on the screen as doctorName.
        assertEquals("钱医生", server.last("/api/doctor_forgetpass/getVerifyCode").params.get("doctorName"));
        type(step2, R.id.et_user_resetpwd2_sms_code, code);
        submitAndClose(step2, R.id.btn_user_resetpwd2_submit);

        UserResetPwdActivity3 step3 = open(UserResetPwdActivity3.class, shadowOf(step2).getNextStartedActivity());
        type(step3, R.id.et_include_layout_inputpwd_pwd, "reset123");
        submitAndClose(step3, R.id.btn_user_resetpwd3_submit);
        // After step three closes, the latest toast must be the success message.
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());

        onlyTheNewPasswordLogsIn(mobile, "reset123");
    }

    @Test
    public void aDoctorChangesThePasswordFromHome() {
        String mobile = "13800000072";
        DoctorHomeActivity home = home(mobile);
        home.findViewById(R.id.layout_doctor_home_modifypwd).performClick();
        UserModifyPwdActivity2 step2 = open(UserModifyPwdActivity2.class, shadowOf(home).getNextStartedActivity());
        // The mobile is shown masked: 13800000072 keeps its first three and last four digits,
        // which gives 138****0072.
        assertEquals("手机号码: 138****0072",
                ((TextView) step2.findViewById(R.id.tv_user_modifypwd2_user_mobile)).getText().toString());
        String code = askCode(step2, R.id.btn_user_modifypwd2_get_sms_code, mobile);
        type(step2, R.id.et_user_modifypwd2_sms_code, code);
        submitAndClose(step2, R.id.btn_user_modifypwd2_submit);

        UserModifyPwdActivity3 step3 = open(UserModifyPwdActivity3.class, shadowOf(step2).getNextStartedActivity());
        type(step3, R.id.et_include_layout_inputpwd_pwd, "change12");
        submitAndClose(step3, R.id.btn_user_modifypwd3_submit);

        onlyTheNewPasswordLogsIn(mobile, "change12");
    }

    @Test
    public void codesGoOnlyToNewMobilesOrToTheDoctorNamedAndStepTwoWantsAName() {
        // Step one, built without an intent, gets DOCTOR_MOBILE. Asking for a code must bring the
        // already-registered toast and leave the button enabled for another try.
        UserRegisterActivity1 register = Robolectric.buildActivity(UserRegisterActivity1.class).setup().get();
        type(register, R.id.et_user_register1_mobile, DOCTOR_MOBILE);
        register.findViewById(R.id.btn_user_register1_get_sms_code).performClick();
        idleUntil(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(register.findViewById(R.id.btn_user_register1_get_sms_code).isEnabled());

        UserResetPwdActivity2 reset = Robolectric.buildActivity(UserResetPwdActivity2.class).setup().get();
        type(reset, R.id.et_user_resetpwd2_name, "李医生");
        type(reset, R.id.et_user_resetpwd2_mobile, DOCTOR_MOBILE);
        reset.findViewById(R.id.btn_user_resetpwd2_get_sms_code).performClick();
        idleUntil(() -> "手机号与姓名不匹配".equals(ShadowToast.getTextOfLatestToast()));
        // A name that does not match the number brings the mismatch toast, and the server holds no
        // code for that mobile.
        assertEquals(null, server.verifyCode(DOCTOR_MOBILE));

        // The request count is taken before step two, so only requests made afterwards are
        // searched. An empty name must stop the submit on the device with a toast, before any
        // saveUserInfo request is sent.
        int posts = server.requests().size();
        UserRegisterActivity2 step2 = Robolectric.buildActivity(UserRegisterActivity2.class,
                new Intent().putExtra("mobile", "13900000022")).setup().get();
        type(step2, R.id.et_include_layout_inputpwd_pwd, "new12345");
        step2.findViewById(R.id.btn_user_register2_submit).performClick();
        assertEquals("请填写正确的真实姓名", ShadowToast.getTextOfLatestToast());
        assertFalse(server.requests().subList(posts, server.requests().size()).stream()
                .anyMatch(r -> r.path.equals("/api/doctor_register/saveUserInfo")));
    }
}
