/*
 * Shows an achievement web page and lets the user share a full-page screenshot of it. onCreate
 * loads the achievement share data through requestApi, whose reply reaches onResponse, and loads
 * the page given by the "url" intent extra with signed query parameters. The title-bar button
 * renders the whole WebView into a bitmap, saves it as a PNG and opens a share panel for that
 * file. The share data stored from the reply is used only to set the SinaWeibo text, and only if
 * it has arrived before the user shares.
 */
package com.rendaro.netdoctor.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.rendaro.common.helper.MediaScanner;
import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.helper.StoragePaths;
import com.rendaro.netdoctor.data.AchievementShare;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.util.CommonUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.HashMap;

/**
 * 我的成就
 *
 */

public class MyAchievementActivity extends BaseActivity {

    private WebView webView;

    private AchievementShare achievementShare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // From Lollipop on, a WebView draws only its visible area unless whole-document drawing is
        // enabled before any WebView exists, so this must come before the layout is inflated for
        // capturePicture to cover the full page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebView.enableSlowWholeDocumentDraw();
        }
        setContentView(R.layout.activity_my_achievement);
        super.onCreate(savedInstanceState);
        // loadAchievementPage uses webView, which only initViews assigns, so it has to run after
        // the base setup.
        loadAchievementShare();
        loadAchievementPage();
    }

    @Override
    protected void initViews() {
        enableBackButton();
        // An empty or missing "title" extra falls back to the default title.
        String title = getIntent().getStringExtra("title");
        if (TextUtils.isEmpty(title)) {
            showTitle("我的成就");
        } else {
            showTitle(title);
        }
        webView = (WebView) findViewById(R.id.wv_achievement_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true cancels every navigation the page starts, so links open nothing
                // inside this WebView.
                return true;
            }
        });
        Button btn_title_bar_right =(Button)findViewById(R.id.btn_title_bar_right);
        btn_title_bar_right.setVisibility(View.VISIBLE);
        btn_title_bar_right.setText("分享");
        btn_title_bar_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                captureAndSharePage();
            }
        });
    }

    /**
     * Adds the query string "?appId=androidV2&time=<seconds>&token=<token>&sessionId=<id>" to the
     * "url" extra, with the token made from the same seconds value sent as time.
     */
    private void loadAchievementPage(){
        StringBuilder sb = new StringBuilder();

        Calendar calendar = Calendar.getInstance();
        // Milliseconds are truncated to whole seconds, e.g. 5999 ms gives time 5.
        long time = calendar.getTimeInMillis() / 1000;
        String token =BaseRequest.generateToken(time);
        String sessionId = MyApplication.getSessionId();
        String url = getIntent().getStringExtra("url");
        sb.append("appId=androidV2&time=");
        sb.append(time);
        sb.append("&token=");
        sb.append(token);
        sb.append("&sessionId=");
        sb.append(sessionId);
        url = url + "?";
        url=url+sb.toString();
        webView.loadUrl(url);
    }
    private void captureAndSharePage() {
        // The suffix is added straight onto the pictures-directory string, giving
        // "<dir>_<millis>.png", so each capture gets a new file name.
        String path = String.format(StoragePaths.getPicturesDir() + "_%d.png", System.currentTimeMillis());
        File target = new File(path);
        webView.setDrawingCacheEnabled(true);
        try {
            Bitmap bit = captureWebView(webView);
            FileOutputStream fos = new FileOutputStream(target);
            // PNG is lossless, so the quality argument of 100 has no effect.
            bit.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
            // Registering the file with the media scanner makes the image visible to other apps
            // before it is shared.
            MediaScanner.scanPath(MyApplication.getAppContext(), target);
            shareImage(path);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(MyAchievementActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
        }
    }


    private void shareImage(final String shareImge) {
        ShareSDK.initSDK(MyApplication.getAppContext());
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        oks.setImagePath(shareImge);

        oks.setCallback(createShareListener());
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                // Only SinaWeibo gets text, and only when the share data has already been parsed
                // in onResponse; other platforms share just the image.
                if ("SinaWeibo".equals(platform.getName())) {
                    if (achievementShare != null && !TextUtils.isEmpty(achievementShare.getAchievementInfo())) {
                        paramsToShare.setText(achievementShare.getAchievementInfo());
                    }
                }
            }
        });
        // 隐藏掉短信和邮件
        oks.addHiddenPlatform(ShortMessage.NAME);
        oks.addHiddenPlatform("Email");
        // 隐藏掉微信 微信朋友圈
        if (!CommonUtil.isAppInstalled(MyApplication.getAppContext(), "com.tencent.mm")) {
            oks.addHiddenPlatform(Wechat.NAME);
            oks.addHiddenPlatform(WechatMoments.NAME);
        }
        // 隐藏QQ 和 qq空间
        if (!CommonUtil.isAppInstalled(MyApplication.getAppContext(), "com.tencent.mobileqq")) {
            oks.addHiddenPlatform(QZone.NAME);
            oks.addHiddenPlatform(QQ.NAME);
        }
        oks.show(MyApplication.getAppContext());
    }
    private PlatformActionListener createShareListener() {

        // The toasts are posted with runOnUiThread because these callbacks are not guaranteed to
        // arrive on the main thread.
        return new PlatformActionListener() {

            @Override
            public void onError(Platform arg0, int arg1, Throwable arg2) {

                arg2.printStackTrace();

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(MyAchievementActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
                    }
                });

            }

            @Override
            public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
                //如果发短信不弹toast
                if (!"ShortMessage".equals(plat.getName())) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(MyAchievementActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
                        }
                    });

                }

            }

            @Override
            public void onCancel(Platform arg0, int arg1) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(MyAchievementActivity.this, "取消了发送", Toast.LENGTH_SHORT).show();
                    }
                });

            }
        };
    }

    private Bitmap captureWebView(final WebView webView) {
        Picture snapShot = webView.capturePicture();

        // The bitmap holds 4 bytes per pixel at the full content size, so a 1080 by 5000 page
        // takes about 21.6 MB, and a zero width or height makes createBitmap throw, which the
        // caller turns into the failure toast.
        Bitmap bmp = Bitmap.createBitmap(snapShot.getWidth(), snapShot.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        snapShot.draw(canvas);
        return bmp;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void loadAchievementShare() {
        // The reply is delivered to this activity's onResponse, which was passed as the callback.
        requestApi("/api/doctor_retinue/getDoctorAchievementShare", null, this);
    }

    @Override
    public void onResponse(String json) {
        super.onResponse(json);
        // requestSucceeded and responseData are inherited fields read only after super.onResponse
        // has handled the reply.
        if (requestSucceeded) {
            BaseRequest baseRequest = new BaseRequest();
            achievementShare = (AchievementShare) baseRequest.fromJsonElement(responseData, AchievementShare.class);
        }
    }
}
