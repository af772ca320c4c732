/*
 * Shows the invite rewards for doctors and patients and opens a share sheet that sends an invite
 * link for either audience. A single request in onCreate fills the reward, doctorInvite and
 * patientInvite fields from one JSON reply, and both buttons do nothing until reward is set. The
 * share sheet adjusts its text for some platforms, hides the ones whose app is missing, and adds
 * two custom entries. One copies the short link to the clipboard. The other opens
 * InviteQrCodeActivity with the share text, the user and the short link.
 */
package com.rendaro.netdoctor.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.cache.ServerConfig;
import com.rendaro.netdoctor.data.InviteDoctor;
import com.rendaro.netdoctor.data.InvitePatient;
import com.rendaro.netdoctor.data.InviteReward;
import com.rendaro.netdoctor.data.User;
import com.rendaro.netdoctor.util.CommonUtil;
import com.rendaro.netdoctor.util.ToastUtil;

import java.util.HashMap;
import java.util.List;

public class InviteActivity extends BaseActivity implements OnClickListener, PlatformActionListener {

    private TextView                patientText;
    private TextView                doctorText;
    private Button                  patientButton;
    private Button                  doctorButton;
    /**
     * Set only from the "inviteReward" key of the server reply. While it stays null, both invite
     * buttons return without sharing.
     */
    private InviteReward            reward;
    /**
     * Holds the title, texts and long and short links for the doctor invite, parsed from the
     * "urlDoc" key. share reads it when isDoctor is true.
     */
    private InviteDoctor            doctorInvite;
    private InvitePatient           patientInvite;
    /**
     * Taken from the "data" extra and passed unchanged to the QR screen under the same key.
     */
    private User                    user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout has to be set before super.onCreate so the views that initViews looks up
        // already exist.
        setContentView(R.layout.activity_invite);
        super.onCreate(savedInstanceState);

        user = (User) getIntent().getSerializableExtra("data");

        // The reply arrives in onResponse, which fills the reward and both invite objects.
        loadInviteReward();
    }

    @Override
    protected void initViews() {
        setBackButtonVisible(true);
        showTitle("邀请");

        patientText = (TextView) findViewById(R.id.tv_invitepatient);
        patientButton = (Button) findViewById(R.id.bt_invitepatient);
        doctorButton = (Button) findViewById(R.id.bt_invitedoctor);
        doctorText = (TextView) findViewById(R.id.tv_invitedoctor_zhuren);

        // Lets the reward text scroll inside its fixed-size TextView when the list is longer than
        // the view.
        patientText.setMovementMethod(ScrollingMovementMethod.getInstance());
        doctorText.setMovementMethod(ScrollingMovementMethod.getInstance());

        patientButton.setOnClickListener(this);
        doctorButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_invitepatient:// 邀请患者
                // A second tap that comes too quickly is dropped, so the share sheet does not open
                // twice.
                if (CommonUtil.isDoubleClick()) {
                    return;
                }
                if (reward == null) {
                    return;
                }
                // The second argument becomes the "content" extra shown as a caption on the QR
                // screen.
                share(false, "邀请加入康禾 随时咨询医生");
                break;
            case R.id.bt_invitedoctor:// 邀请医生
                if (CommonUtil.isDoubleClick()) {
                    return;
                }
                if (reward == null) {
                    return;
                }
                share(true, "邀请加入康禾医生 碎片时间 收入丰厚");
                break;
        }
    }

    private void loadInviteReward() {
        String url = "/api/invite/getInviteReward";
        // Passing this as the callback sends the reply to this activity's onResponse.
        requestApi(url, null, this);
    }

    @Override
    public void onResponse(String result) {
        super.onResponse(result);
        // requestSucceeded and responseData are read only after super.onResponse has handled the
        // reply.
        if (requestSucceeded) {
            if (responseData != null) {
                JsonObject jsonObject = responseData.getAsJsonObject();

                // The three keys are checked one by one, so a reply that lacks one of them still
                // fills the others.
                if (jsonObject != null && jsonObject.has("inviteReward")) {
                    jsonObject.get("inviteReward").getAsJsonObject();
                    reward = new Gson().fromJson(jsonObject.get("inviteReward"), InviteReward.class);
                    // showRewards needs reward, so it runs only after reward has been parsed.
                    showRewards();
                }

                if (jsonObject != null && jsonObject.has("urlDoc")) {
                    doctorInvite = new Gson().fromJson(jsonObject.get("urlDoc"), InviteDoctor.class);
                }

                if (jsonObject != null && jsonObject.has("urlPatient")) {
                    patientInvite = new Gson().fromJson(jsonObject.get("urlPatient"), InvitePatient.class);
                }
            }
        }
    }

    private void showRewards() {
        if (reward != null) {
            // The lists are raw, and each element is cast to String when it is appended below.
            List doctor = reward.getDoctor();
            List patient = reward.getPatient();
            StringBuffer localStringBuffer1 = new StringBuffer();
            StringBuffer localStringBuffer2 = new StringBuffer();

            for (int i = 0; i < doctor.size(); i++) {
                // Each entry is followed by a newline and four carriage returns. For example,
                // ["a","b"] becomes "a\n\r\r\r\rb\n\r\r\r\r".
                localStringBuffer1.append(((String) doctor.get(i)) + "\n\r\r\r\r");
            }

            doctorText.setText(localStringBuffer1.toString());

            for (int i = 0; i < patient.size(); i++) {
                localStringBuffer2.append(((String) patient.get(i)) + "\n\r\r\r\r");
            }

            patientText.setText(localStringBuffer2.toString());
        }
    }

    private void share(final Boolean isDoctor, final String content) {
        // The SDK is initialised on every share, before the sheet is built.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        // 关闭sso授权
        oks.disableSSOWhenAuthorize();
        // isDoctor chooses which invite's title, text and long URL fill the sheet, and which logo
        // image goes with them.
        if (isDoctor) {
            oks.setTitle(doctorInvite.getTitle());
            // 分享文本
            oks.setText(doctorInvite.getUrlContent());
            oks.setUrl(doctorInvite.getLongurl());
            oks.setTitleUrl(doctorInvite.getLongurl());
            oks.setImageUrl(ServerConfig.buildUrl("/images/netdoctorlogo.png"));
        } else {
            oks.setTitle(patientInvite.getTitle());
            // 分享文本
            oks.setText(patientInvite.getUrlContent());
            oks.setUrl(patientInvite.getLongurl());
            oks.setImageUrl(ServerConfig.buildUrl("/images/nethosiptallog.jpg"));
            oks.setTitleUrl(patientInvite.getLongurl());
        }
        // Silent mode shares straight away, with no edit dialog before sending.
        oks.setSilent(true);
        Bitmap enableLogo = BitmapFactory.decodeResource(getResources(), R.drawable.ico_copy);
        BitmapFactory.decodeResource(getResources(), R.drawable.ico_copy);
        Bitmap bm2 = BitmapFactory.decodeResource(getResources(), R.drawable.erweima);
        BitmapFactory.decodeResource(getResources(), R.drawable.erweima);
        String name = "复制链接";
        String name2 = "二维码分享";
        // Handler for the QR entry. It chooses the short URL for the current audience and opens
        // InviteQrCodeActivity with the extras "content", "data" and "url", which that screen
        // reads.
        OnClickListener myClickListener = new OnClickListener() {
            public void onClick(View v) {
                String url = "";
                if (isDoctor) {
                    url = doctorInvite.getTinyurl();
                } else {
                    url = patientInvite.getTinyurl();
                }
                Intent it = new Intent(MyApplication.getAppContext(), InviteQrCodeActivity.class);
                it.putExtra("content", content);
                it.putExtra("data", user);
                it.putExtra("url", url);
                startActivity(it);

            }
        };
        // Custom "copy link" entry. It puts the audience's short URL on the clipboard and shows a
        // confirmation toast.
        oks.setCustomerLogo(enableLogo, name, new OnClickListener() {
            public void onClick(View v) {
                ClipboardManager cmb = (ClipboardManager) MyApplication.getAppContext()
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                if (isDoctor) {
                    cmb.setText(doctorInvite.getTinyurl());
                } else {
                    cmb.setText(patientInvite.getTinyurl());
                }
                ToastUtil.show2("复制成功");
            }
        });
        oks.setCustomerLogo(bm2, name2, myClickListener);
        // Email is always hidden. The WeChat and QQ entries are hidden below only when their apps
        // are missing.
        oks.addHiddenPlatform("Email");
        oks.setCallback(this);
        // Runs per platform just before sending. Weibo gets the invite text with the long URL
        // added after it, and SMS gets the SMS text without an image.
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                if ("SinaWeibo".equals(platform.getName())) {
                    if (isDoctor) {
                        paramsToShare.setText(doctorInvite.getUrlContent() + doctorInvite.getLongurl());
                    } else {
                        paramsToShare.setText(patientInvite.getUrlContent() + patientInvite.getLongurl());
                    }
                } else if ("ShortMessage".equals(platform.getName())) {
                    // Clearing the image URL keeps the SMS share to text only.
                    paramsToShare.setImageUrl("");
                    if (isDoctor) {
                        paramsToShare.setText(doctorInvite.getSmsContent());
                    } else {
                        paramsToShare.setText(patientInvite.getSmsContent());
                    }
                }
            }
        });
        // 以下栏目的显示需要依赖各个app的安装，如果没有安装相应的app，则不会进行显示
        if (!CommonUtil.isAppInstalled(this.getApplicationContext(), "com.tencent.mm")) {
            // The check uses the package name, so both WeChat entries are hidden together.
            oks.addHiddenPlatform(Wechat.NAME); // 微信好友
            oks.addHiddenPlatform(WechatMoments.NAME); // 微信朋友圈
        }

        if (!CommonUtil.isAppInstalled(this.getApplicationContext(), "com.tencent.mobileqq")) {
            oks.addHiddenPlatform(QZone.NAME); // QQ空间
            oks.addHiddenPlatform(QQ.NAME); // QQ好友
        }

        // 启动分享GUI
        oks.show(this);
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        // No success toast is shown for SMS. Every other platform gets one, posted with
        // runOnUiThread so it shows on the UI thread whatever thread delivers the callback.
        if (!"ShortMessage".equals(platform.getName())) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(InviteActivity.this, "邀请成功", Toast.LENGTH_SHORT).show();
                }
            });

        }
    }

    @Override
    public void onError(Platform platform, int action, Throwable t) {
        // The stack trace is printed, then a failure toast is posted to the UI thread.
        t.printStackTrace();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(InviteActivity.this, "邀请失败", Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public void onCancel(Platform platform, int action) {
        // Cancelling only shows a toast. Nothing else changes.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(InviteActivity.this, "取消了邀请", Toast.LENGTH_SHORT).show();
            }
        });

    }

}
