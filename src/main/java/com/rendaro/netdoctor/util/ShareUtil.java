package com.rendaro.netdoctor.util;

import android.content.Context;

import com.rendaro.netdoctor.MyApplication;

import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * Opens the share panel from anywhere in the app; the outcome goes to the given listener.
 */
public class ShareUtil {

    /** Shares a link: title, summary as text, and an image url. */
    public static void showShareDialog(String title, String url, String summary, String imageUrl,
                                       PlatformActionListener listener, boolean silent) {
        OnekeyShare oks = newShare(listener);
        oks.setTitle(title);
        oks.setText(summary);
        oks.setUrl(url);
        oks.setTitleUrl(url);
        oks.setImageUrl(imageUrl);
        oks.setSilent(silent);
        oks.show(MyApplication.getAppContext());
    }

    /** Shares an image by its url; short message can't carry one, so it is hidden. */
    public static void showImageShare(String imageUrl, PlatformActionListener listener) {
        OnekeyShare oks = newShare(listener);
        oks.setImageUrl(imageUrl);
        oks.addHiddenPlatform(ShortMessage.NAME);
        oks.show(MyApplication.getAppContext());
    }

    private static OnekeyShare newShare(PlatformActionListener listener) {
        Context context = MyApplication.getAppContext();
        ShareSDK.initSDK(context);
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setCallback(listener);
        oks.addHiddenPlatform("Email");
        // WeChat and QQ show only when their apps are installed.
        if (!CommonUtil.isAppInstalled(context, "com.tencent.mm")) {
            oks.addHiddenPlatform(Wechat.NAME);
            oks.addHiddenPlatform(WechatMoments.NAME);
        }
        if (!CommonUtil.isAppInstalled(context, "com.tencent.mobileqq")) {
            oks.addHiddenPlatform(QZone.NAME);
            oks.addHiddenPlatform(QQ.NAME);
        }
        return oks;
    }
}
