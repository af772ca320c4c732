/*
 * Splash screen that clears keyword help, starts the push SDK and reports the install channel.
 * After a two-second wait on a background thread, it opens the home screen when the stored guide
 * version matches the app's version code. Otherwise it opens the guide and stores the new version
 * code, logging out first when the stored value is below 345.
 */
package com.rendaro.netdoctor.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.rendaro.netdoctor.AppChannelInfo;
import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.cache.PathCallback;
import com.rendaro.netdoctor.data.HttpRequestResponse;
import com.rendaro.netdoctor.helper.AppInitializer;
import com.rendaro.netdoctor.helper.AppNoteLoader;
import com.rendaro.netdoctor.helper.AppPrefs;
import com.rendaro.netdoctor.service.GetuiIntentService;
import com.rendaro.netdoctor.service.GetuiPushService;
import com.rendaro.netdoctor.util.Logger;
import com.igexin.sdk.PushManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 程序欢迎页
 */
public class NavigateActivity extends BaseActivity {

    /**
     * 开始渲染
     * 
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_navigate);
        super.onCreate(savedInstanceState);
        // 清空关键词帮助
        AppNoteLoader.clearKeyWordsHelp();
        // 个推初始化
        PushManager.getInstance().initialize(this, GetuiPushService.class);
        PushManager.getInstance().registerPushIntentService(this, GetuiIntentService.class);
        // Runs on a background thread so the two-second wait does not block the UI thread.
        // reportChannel and AppInitializer run during the wait.
        new Thread() {
            @Override
            public void run() {
                // 休眠两秒
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    // An interruption is only logged, and navigation then goes ahead at once.
                    Logger.logWarningWithTag("NavigateActivity", e.toString());
                }

                SharedPreferences guidePreference = AppPrefs.getPrefs();
                // Defaults to 0, so a first install never matches a real version code and falls
                // below 345, which triggers a logout.
                int version = guidePreference.getInt("key_guide", 0);

                int versionCode = AppChannelInfo.getInstance().versionCode;
                if (versionCode == version) {
                    startActivity(new Intent(NavigateActivity.this, DoctorHomeActivity.class));
                    finish();
                } else {

                    if (version < 345) {
                        MyApplication.logout();
                    }
                    // 版本号不相同，说明是第一次启动或者升级了新版，进行引导页。
                    Intent guidActivity = new Intent(NavigateActivity.this, GuideViewActivity.class);
                    startActivity(guidActivity);
                    // 重新设置版本号，下次就不进入引导页了。
                    AppPrefs.putInt("key_guide", versionCode);
                    finish();
                }
            }
        }.start();
        reportChannel();

        AppInitializer.init(MyApplication.getAppContext());
    }

    @Override
    protected void initViews() {
    }

    /**
     * 统计渠道
     */
    private void reportChannel() {
        Logger.logDebug("STAT", "-------统计1");

        SharedPreferences settings = AppPrefs.getPrefs();
        // The "TRUE" marker is written only after the server confirms, so a failed report is sent
        // again on the next launch.
        String tag = settings.getString("NavigateActivity_doStatistics", "");
        if ("TRUE".equals(tag)) {
            Logger.logDebug("STAT", "-------统计2");
        } else {

            Map<String, String> mMap = new HashMap<String, String>();
            // A channel named "abc" is sent as "doctor-abc".
            String channel = "doctor-" + AppChannelInfo.getInstance().channel;
            mMap.put("channel", channel);
            Logger.logDebug("STAT", "-------统计3" + channel);

            requestApi("/api/common/saveAppChannel", mMap, new PathCallback() {
                @Override
                public void onResponse(String path) {
                    HttpRequestResponse mResponse = new BaseRequest().parseResponse(path);
                    Logger.logDebug("STAT", "-------统计4" + mResponse.result);
                    if (mResponse.result) {
                        AppPrefs.putString("NavigateActivity_doStatistics", "TRUE");
                    }
                }
            }, false);
        }
    }
}
