// Stand-in for ShareSDK's OnekeyShare panel. No share service is reached on this host: the panel
// lists the platforms left visible and the app's custom buttons; a custom button calls the app's
// listener, ShortMessage opens the system's SMS composer, any other platform reports onError.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.system.text.ShortMessage;

public class OnekeyShare {

    private static final int ACTION_SHARE = 9;
    // The platforms the app's screens name, in panel order, with their labels.
    private static final String[][] PLATFORMS = {
            {"Wechat", "微信好友"}, {"WechatMoments", "微信朋友圈"}, {"QQ", "QQ好友"},
            {"QZone", "QQ空间"}, {"SinaWeibo", "新浪微博"}, {"ShortMessage", "短信"}, {"Email", "邮件"}};

    private final Platform.ShareParams params = new Platform.ShareParams();
    private final Set<String> hidden = new HashSet<String>();
    private final List<String> customLabels = new ArrayList<String>();
    private final List<View.OnClickListener> customListeners = new ArrayList<View.OnClickListener>();
    private PlatformActionListener callback;
    private ShareContentCustomizeCallback customizeCallback;

    public void disableSSOWhenAuthorize() {
        // No authorize page on this host.
    }

    public void setSilent(boolean silent) {
        // The stand-in has no edit page: it always shares directly.
    }

    public void setTitle(String title) {
        params.setTitle(title);
    }

    public void setText(String text) {
        params.setText(text);
    }

    public void setUrl(String url) {
        params.setUrl(url);
    }

    public void setTitleUrl(String titleUrl) {
        params.setTitleUrl(titleUrl);
    }

    public void setImageUrl(String imageUrl) {
        params.setImageUrl(imageUrl);
    }

    public void setImagePath(String imagePath) {
        params.setImagePath(imagePath);
    }

    /** Adds a custom button; the panel shows its label (the logo is not drawn). */
    public void setCustomerLogo(Bitmap logo, String label, View.OnClickListener listener) {
        customLabels.add(label);
        customListeners.add(listener);
    }

    public void addHiddenPlatform(String name) {
        hidden.add(name);
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        customizeCallback = callback;
    }

    public void show(final Context context) {
        final List<String> names = new ArrayList<String>();
        List<String> labels = new ArrayList<String>();
        // The panel offers only these seven fixed names, minus any hidden ones, while the library
        // builds its list from the platforms registered with ShareSDK.
        for (String[] platform : PLATFORMS) {
            if (!hidden.contains(platform[0])) {
                names.add(platform[0]);
                labels.add(platform[1]);
            }
        }
        labels.addAll(customLabels);
        new AlertDialog.Builder(context)
                .setTitle("分享")
                .setItems(labels.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which < names.size()) {
                            share(context, new Platform(names.get(which)));
                        } else {
                            customListeners.get(which - names.size())
                                    .onClick(((AlertDialog) dialog).getListView());
                        }
                    }
                })
                .show();
    }

    private void share(Context context, Platform platform) {
        if (customizeCallback != null) {
            customizeCallback.onShare(platform, params);
        }
        Throwable error = new IllegalStateException(
                "The share service is not available here: " + platform.getName());
        if (ShortMessage.NAME.equals(platform.getName())) {
            Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
            sms.putExtra("sms_body", params.getText());
            sms.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(sms);
                if (callback != null) {
                    callback.onComplete(platform, ACTION_SHARE, new HashMap<String, Object>());
                }
                return;
            } catch (ActivityNotFoundException e) {
                error = e;
            }
        }
        if (callback != null) {
            callback.onError(platform, ACTION_SHARE, error);
        } else {
            Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
