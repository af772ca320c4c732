/*
 * Runs LoginManager against the test server with the right password and with a wrong one,
 * recording in two fields which callback fires. Each test waits until one of the fields changes,
 * then checks the session, the stored preferences, the request and the toast.
 */
package com.rendaro.netdoctor.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.rendaro.netdoctor.AppTestBase;
import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.data.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginManagerTest extends AppTestBase {

    /**
     * Set by onLoginSuccess and left null on failure.
     */
    private User loggedIn;
    private boolean failed;

    private LoginManager loginManager() {
        // A set-up Activity serves as the host LoginManager is built with.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        return new LoginManager(activity, new LoginManager.LoginCallback() {
            @Override
            public void onLoginSuccess(User user) {
                loggedIn = user;
            }

            @Override
            public void onLoginFailure() {
                failed = true;
            }
        });
    }

    @Test
    public void rightPasswordSavesTheDoctorAndTheSession() {
        // The password is passed hashed, and the mobile goes out as the mobile parameter of the
        // login request.
        loginManager().login(DOCTOR_MOBILE, hashed(DOCTOR_PASSWORD));
        idleUntil(() -> loggedIn != null || failed);

        assertEquals("d1", loggedIn.getDoctorId());
        assertFalse(MyApplication.getSessionId().isEmpty());
        assertTrue(MyApplication.checkLogin(false));
        // Success stores the doctor's name, id and mobile in AppPrefs under these keys, and the
        // session id in MyApplication.
        assertEquals("张医生", AppPrefs.getPrefs().getString("key_user_doctorname", ""));
        assertEquals("d1", AppPrefs.getPrefs().getString("ey_user_doctorid", ""));
        assertEquals(DOCTOR_MOBILE, AppPrefs.getPrefs().getString("key_user_name", ""));
        assertEquals(DOCTOR_MOBILE, server.last("/api/user_passport/login").params.get("mobile"));
    }

    @Test
    public void wrongPasswordReachesTheFailureBranchAndShowsTheServersError() {
        // A wrong password reaches onLoginFailure, leaves no login and shows the server's error
        // message as a toast.
        loginManager().login(DOCTOR_MOBILE, hashed("wrong-password"));
        idleUntil(() -> loggedIn != null || failed);

        assertTrue(failed);
        assertNull(loggedIn);
        assertFalse(MyApplication.checkLogin(false));
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
    }
}
