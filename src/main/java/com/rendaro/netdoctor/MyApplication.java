package com.rendaro.netdoctor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.orm.SugarContext;
import com.rendaro.netdoctor.activity.UserLogonActivity;
import com.rendaro.netdoctor.cache.ServerConfig;
import com.rendaro.netdoctor.data.User;
import com.rendaro.netdoctor.helper.AppPrefs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The application: app context, login state (session id, the doctor's saved fields), the stack of open
 * activities and the shared image request queue.
 */
public class MyApplication extends Application {

    private static MyApplication instance;
    private static String sessionId;
    private static RequestQueue requestQueue;
    private static final List<Activity> activities = new ArrayList<Activity>();

    /** Posted as hospitalId by the e-prescription list; 0 for a doctor's own login. */
    public static int loginMode = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        System.loadLibrary("token");
        SugarContext.init(this);
        ServerConfig.loadServerOverride();
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static Context getContext() {
        return getAppContext();
    }

    public static synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // as Volley.newRequestQueue builds it on SDK 9 and later, without its Apache-client branch
            requestQueue = new RequestQueue(new DiskBasedCache(new File(getAppContext().getCacheDir(), "volley")),
                    new BasicNetwork(new HurlStack()));
            requestQueue.start();
        }
        return requestQueue;
    }

    public static String getSessionId() {
        if (sessionId == null) {
            sessionId = AppPrefs.getPrefs().getString("key_sessionId", "");
        }
        return sessionId;
    }

    public static void setSessionId(String id) {
        sessionId = id;
        AppPrefs.putString("key_sessionId", id);
    }

    /** Keeps the logged-in doctor and writes the preferences the screens read. */
    public static void saveUser(User u) {
        AppPrefs.putString("key_user_name", u.getUsername());
        AppPrefs.putString("key_user_doctorname", u.getDoctorName());
        AppPrefs.putString("ey_user_doctorid", u.getDoctorId());
        AppPrefs.putString("key_user_head_img", u.getImage());
    }

    /**
     * True when a session exists. Without one and with showLogin, the login screen is opened
     * (once, if it isn't open already).
     */
    public static boolean checkLogin(boolean showLogin) {
        if (!TextUtils.isEmpty(getSessionId())) {
            return true;
        }
        if (showLogin && !isActivityOpen(UserLogonActivity.class.getName())) {
            Intent intent = new Intent(getAppContext(), UserLogonActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getAppContext().startActivity(intent);
        }
        return false;
    }

    public static void logout() {
        sessionId = "";
        AppPrefs.clearUserPrefs();
        AppPrefs.putString("ey_user_doctorid", "");
    }

    public static String getStoredDeviceId() {
        String id = AppPrefs.getPrefs().getString("key_device_id", "");
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            AppPrefs.putString("key_device_id", id);
        }
        return id;
    }

    public static String getImei() {
        return getStoredDeviceId();
    }

    /** Sent as clientversion with every request. */
    public static String getChannelTag() {
        return "android_" + AppChannelInfo.getInstance().versionName;
    }

    public static void pushActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /** The most recently opened activity of that class, or null. */
    public static Activity findActivity(String className) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i).getClass().getName().equals(className)) {
                return activities.get(i);
            }
        }
        return null;
    }

    public static boolean isActivityOpen(String className) {
        return findActivity(className) != null;
    }

    public static void exitApp() {
        for (Activity activity : new ArrayList<Activity>(activities)) {
            activity.finish();
        }
        activities.clear();
    }
}
