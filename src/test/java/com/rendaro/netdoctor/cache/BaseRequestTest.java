/*
 * Checks how BaseRequest parses raw replies and how it reacts when the server says the session is
 * not logged in. parseResponse is called directly on strings, while the second test sends a real
 * request with a session id the server does not know.
 */
package com.rendaro.netdoctor.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.rendaro.netdoctor.AppTestBase;
import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.activity.UserLogonActivity;
import com.rendaro.netdoctor.data.HttpRequestResponse;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class BaseRequestTest extends AppTestBase {

    @Test
    public void textBeforeTheJsonIsDroppedAndBadJsonIsAFailure() {
        // Text before the JSON is cut off, so the object after the warning line still parses with
        // result true and code "0".
        HttpRequestResponse prefixed = new BaseRequest().parseResponse("warning\n{\"result\":true,\"code\":\"0\"}");
        assertTrue(prefixed.result);
        assertEquals("0", prefixed.code);

        // Truncated or absent JSON gives a response whose result is false instead of throwing.
        assertFalse(new BaseRequest().parseResponse("{\"result\":tru").result);
        assertFalse(new BaseRequest().parseResponse("no json at all").result);
    }

    @Test
    public void notLoginLogsOutAndOpensTheLoginScreen() {
        // A made-up session id makes the server answer notLogin.
        MyApplication.setSessionId("a-session-the-server-never-issued");
        final List<String> replies = new ArrayList<>();
        List<PathCallback> callbacks = new ArrayList<>();
        // The callback collects the raw reply text, and the test waits until one reply arrives.
        callbacks.add(replies::add);

        new BaseRequest().postRequest("/api/doctor_retinue/getDoctorInfo", null, callbacks);
        idleUntil(() -> !replies.isEmpty());

        assertEquals("notLogin", new BaseRequest().parseResponse(replies.get(0)).code);
        // On notLogin the app drops its login and starts UserLogonActivity from the application.
        assertFalse(MyApplication.checkLogin(false));
        Intent next = shadowOf(MyApplication.getInstance()).getNextStartedActivity();
        assertEquals(UserLogonActivity.class.getName(), next.getComponent().getClassName());
    }
}
