package com.rendaro.netdoctor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.rendaro.server.ClinicServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * The app's start under Robolectric as its host: the stand-in server, the app's own server override
 * file, then the manifest's launcher activity through its MAIN/LAUNCHER intent, following every
 * screen it starts and printing each. Not part of the suite (its name is outside surefire's
 * includes). Run: mvn -B test -Dtest=StartApp
 * With -Dstart.mobile=13800000001 -Dstart.password=abc12345 it logs in on the login screen and
 * goes on to the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    private static ClinicServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Before the application is created: MyApplication.onCreate reads the override file.
        server = ClinicServer.start();
        AppTestBase.writeServerOverride(server.url());
        System.out.println("Server stand-in: " + server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        String mobile = System.getProperty("start.mobile", "");
        String password = System.getProperty("start.password", "");
        boolean triedLogin = false;
        for (int screens = 0; intent != null && screens < 8; screens++) {
            Activity activity = launch(intent);
            if (activity.getClass().getSimpleName().equals("GuideViewActivity")) {
                // the intro's way on is on its last page
                ViewPager pager = activity.findViewById(R.id.vp_guide);
                pager.setCurrentItem(pager.getAdapter().getCount() - 1);
                settle(500);
                print(activity);
                activity.findViewById(R.id.btn_guide_start).performClick();
            } else if (activity.getClass().getSimpleName().equals("UserLogonActivity") && !mobile.isEmpty() && !triedLogin) {
                triedLogin = true;
                ((EditText) activity.findViewById(R.id.et_user_logon_mobile)).setText(mobile);
                ((EditText) activity.findViewById(R.id.et_include_layout_inputpwd_pwd)).setText(password);
                activity.findViewById(R.id.btn_user_logon_submit).performClick();
                settle(2000);
                System.out.println("login screen finishing: " + activity.isFinishing());
                if (activity.isFinishing()) {
                    // back on the home screen below it, which refreshes on resume
                    intent = new Intent(activity, Class.forName(activity.getPackageName() + ".activity.DoctorHomeActivity"));
                    continue;
                }
            }
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent == null) {
                intent = shadowOf(activity).getNextStartedActivity();
            }
        }
    }

    private static Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().visible().get();
        // a splash sleeps on its own thread before starting the next screen; requests answer from theirs
        settle(cls.getSimpleName().equals("NavigateActivity") ? 2600 : 1500);
        print(activity);
        return activity;
    }

    private static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static void print(Activity activity) throws Exception {
        String name = activity.getClass().getSimpleName();
        System.out.println("=== screen of " + name + " ===");
        System.out.print(ScreenDump.dump(activity.getWindow().getDecorView()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            System.out.println("--- dialog over " + name + " ---");
            System.out.print(ScreenDump.dump(dialog.getWindow().getDecorView()));
        }
        if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
            File png = ScreenDump.screenshot(activity, new File("target/screenshots/" + name + ".png"));
            System.out.println("screenshot: " + png.getPath());
        }
    }
}
