package com.rendaro.netdoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rendaro.netdoctor.activity.DoctorHomeActivity;
import com.rendaro.netdoctor.cache.ServerConfig;
import com.rendaro.netdoctor.data.User;
import com.rendaro.netdoctor.helper.AppInitializer;
import com.rendaro.netdoctor.helper.AppPrefs;
import com.rendaro.netdoctor.helper.LoginManager;
import com.rendaro.netdoctor.util.CommonUtil;
import com.rendaro.netdoctor.view.SlideShowView;
import com.rendaro.server.ClinicServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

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
    public void stopServer() throws Exception {
        // let this test's requests answer here, not in the next test's main looper
        settle();
        // the home's photo carousel scrolls from a thread of its own for as long as the process lives:
        // stopped here, it posts nothing into the next test's start
        Field open = MyApplication.class.getDeclaredField("activities");
        open.setAccessible(true);
        for (Activity screen : new ArrayList<>((List<Activity>) open.get(null))) {
            stopCarousels(screen.getWindow().getDecorView());
        }
        server.stop();
    }

    private static void stopCarousels(View view) throws ReflectiveOperationException {
        if (view instanceof SlideShowView) {
            java.lang.reflect.Method stop = SlideShowView.class.getDeclaredMethod("stopAutoScroll");
            stop.setAccessible(true);
            stop.invoke(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                stopCarousels(((ViewGroup) view).getChildAt(i));
            }
        }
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
            public void onLoginFailure() {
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

    /** Home keeps the doctor in a static; rated just now, so the rating prompt stays away. */
    protected static void quiet() throws Exception {
        setStatic(DoctorHomeActivity.class, "currentDoctor", null);
        AppPrefs.putLong("KEY_LAST_TIME", System.currentTimeMillis());
    }

    /** Logs in and opens home once it shows the doctor. */
    protected static DoctorHomeActivity home(String mobile) {
        loginAs(mobile);
        DoctorHomeActivity home = Robolectric.buildActivity(DoctorHomeActivity.class).setup().get();
        idleUntil(() -> text(home, R.id.tv_doctor_home_name).length() > 0);
        return home;
    }

    /** Opens the screen with the intent; an intent that names a screen must name this one. */
    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        if (intent.getComponent() != null) {
            assertEquals(screen.getName(), intent.getComponent().getClassName());
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Hands the result the screen finished with back to the screen that started it. */
    protected static void returnResult(Activity from, Activity to) {
        assertTrue(from.isFinishing());
        Intent request = shadowOf(to).getNextStartedActivityForResult().intent;
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    protected static int posts(String path) {
        return (int) server.requests().stream().filter(r -> r.path.equals(path)).count();
    }

    /** A param of the last request to the path; null while none has come. */
    protected static String lastParam(String path, String name) {
        ClinicServer.Request last = server.last(path);
        return last == null ? null : last.params.get(name);
    }

    /** The request to the path once it has been posted more than the given number of times. */
    protected static ClinicServer.Request posted(String path, int before) {
        idleUntil(() -> posts(path) > before);
        return server.last(path);
    }

    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Types into the edit field of a voice edit view. */
    protected static void typeInto(Activity screen, int voiceEditId, String text) {
        ((EditText) screen.findViewById(voiceEditId).findViewById(R.id.et_view_voice_edittext)).setText(text);
    }

    /** The shown texts under a view, '|' after each. */
    protected static String texts(View view) {
        StringBuilder found = new StringBuilder();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            found.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found.toString();
    }

    /** The shown views of a type under root. */
    protected static List<View> find(View root, Class<?> type) {
        List<View> found = new ArrayList<>();
        if (type.isInstance(root) && root.getVisibility() == View.VISIBLE) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** The texts of the shown text views of a type under root. */
    protected static List<String> texts(View root, Class<?> type) {
        List<String> texts = new ArrayList<>();
        find(root, type).forEach(v -> texts.add(((TextView) v).getText().toString()));
        return texts;
    }

    /** The list of a pull-to-refresh view, or the list itself. */
    protected static AbsListView list(View view) {
        return view instanceof PullToRefreshListView ? ((PullToRefreshListView) view).getRefreshableView() : (AbsListView) view;
    }

    /** The list of the screen's pull-to-refresh view (or list), with its rows laid out. */
    protected static ListView list(Activity screen, int id) {
        ListView list = (ListView) list(screen.findViewById(id));
        shadowOf(list).populateItems();
        return list;
    }

    /** Row views of a list (a pull-to-refresh list's header at 0), each bound by its adapter. */
    protected static View row(View view, int position) {
        AbsListView list = list(view);
        return list.getAdapter().getView(position, null, list);
    }

    /** The row of the screen's list that shows the text, waiting for it to load. */
    protected static View row(Activity screen, int id, String text) {
        View[] found = new View[1];
        idleUntil(() -> (found[0] = shadowOf(list(screen, id)).findItemContainingText(text)) != null);
        return found[0];
    }

    /** The texts of every row of a list, rows split by '/'. */
    protected static String rows(View view) {
        StringBuilder found = new StringBuilder();
        for (int i = 0; i < list(view).getAdapter().getCount(); i++) {
            found.append(texts(row(view, i))).append('/');
        }
        return found.toString().replaceAll("^/+", "");
    }

    protected static void tapRow(View view, int position) {
        AbsListView list = list(view);
        list.performItemClick(row(view, position), position, position);
    }

    /** Drags the pull-to-refresh view down (dy > 0) or up (dy < 0) and lets go. */
    protected static void pull(View view, float dy) {
        float start = dy > 0 ? 5 : 600;
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] ys = {start, start + dy / 2, start + dy, start + dy};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent event = MotionEvent.obtain(t, t + i * 10, actions[i], 50, ys[i], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** The latest dialog shown, once it is not a request's loading dialog (a lone progress bar). */
    protected static AlertDialog shownDialog() {
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(((ViewGroup) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.content)).getChildAt(0) instanceof ProgressBar));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The value of the owner's field of that name, declared in its class or a superclass. */
    protected static Object field(Object owner, String name) {
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field f = type.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (ReflectiveOperationException e) {
                // declared higher up, then
            }
        }
        throw new AssertionError("no field " + name + " in " + owner.getClass());
    }

    /** A small JPEG, as the camera or the media store holds it. */
    protected static File jpeg(File file) throws IOException {
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }
}
