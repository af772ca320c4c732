package com.rendaro.netdoctor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.rendaro.netdoctor.cache.ServerConfig;
import com.rendaro.netdoctor.data.User;
import com.rendaro.netdoctor.helper.AppInitializer;
import com.rendaro.netdoctor.helper.AppPrefs;
import com.rendaro.netdoctor.helper.LoginManager;
import com.rendaro.netdoctor.util.CommonUtil;
import com.rendaro.server.ClinicServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the stand-in server for each test and points the app at it through its own override file,
 * as the start class does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static ClinicServer server;

    @Before
    public void pointAppAtServer() throws Exception {
        // The app keeps these in statics for the life of its process; each test is a new process.
        setStatic(AppPrefs.class, "prefs", null);
        setStatic(MyApplication.class, "sessionId", null);
        // receivers that earlier tests' screens registered must not hear this test's broadcasts
        setStatic(LocalBroadcastManager.class, "mInstance", null);
        Field open = MyApplication.class.getDeclaredField("activities");
        open.setAccessible(true);
        ((List<?>) open.get(null)).clear();
        // a fresh server each test: what one test writes never shows in another's reads
        server = ClinicServer.start();
        writeServerOverride(server.url());
        ServerConfig.loadServerOverride();
        AppInitializer.init(MyApplication.getAppContext());
    }

    @After
    public void stopServer() {
        // let this test's requests answer here, not in the next test's main looper
        settle();
        server.stop();
    }

    protected static void setStatic(Class<?> cls, String field, Object value) throws ReflectiveOperationException {
        Field f = cls.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    static void writeServerOverride(String url) throws IOException {
        File file = new File("/sdcard/configtest.txt");
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("d_server=" + url + "\navideo_server=" + url + "\n");
        }
    }

    /**
     * Runs the main looper until the condition holds (HTTP callbacks arrive from another thread),
     * then until the requests under way have been answered, so that the next step meets a screen
     * at rest.
     */
    protected static void idleUntil(BooleanSupplier condition) {
        waitFor(condition);
        settle();
    }

    /** Runs the main looper until every request under way has been answered. */
    protected static void settle() {
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("http")));
    }

    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting on the main looper");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in through the app's LoginManager, as the login screen does. */
    protected static void loginAs(String mobile) {
        final boolean[] done = {false};
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new LoginManager(host, new LoginManager.LoginCallback() {
            @Override
            public void onLoginSuccess(User user) {
                done[0] = true;
            }

            @Override
            public void onAddClick2() {
                throw new AssertionError("login refused for " + mobile);
            }
        }).login(mobile, hashed(DOCTOR_PASSWORD));
        idleUntil(() -> done[0]);
    }

    /** The next activity the app started, from any context. */
    protected static Intent nextStartedActivity() {
        return shadowOf(MyApplication.getInstance()).getNextStartedActivity();
    }

    protected static final String DOCTOR_MOBILE = "13800000001";
    protected static final String DOCTOR_PASSWORD = "abc12345";

    protected static String hashed(String password) {
        return CommonUtil.sha256Hex(password);
    }
}
