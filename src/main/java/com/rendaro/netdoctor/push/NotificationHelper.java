/*
 * Posts and cancels status-bar notifications through the system NotificationManager, always using
 * the application context from MyApplication. showNotification makes a tap open an activity and
 * can post under a tag. showBroadcastNotification makes a tap send a broadcast and always posts
 * untagged. Both post with id 0 and do nothing when the title is null or empty, so a new
 * notification replaces any earlier one with the same tag and id. cancelNotification removes by
 * tag and id, with id defaulting to the same 0.
 */
package com.rendaro.netdoctor.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.util.Logger;

/**
 * 负责app在状态栏显示通知的实现
 */
public class NotificationHelper {

    /**
     * 在状态栏显示通知
     *
     * @param intent  点击时触发的intent
     */
    public void showNotification(String title, String content, String tag, Intent intent) {
        // A null or empty title skips building and posting entirely; content may still be null.
        if (!TextUtils.isEmpty(title)) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(MyApplication.getAppContext());
            builder.setSmallIcon(R.drawable.ico_logo)
                    .setTicker(title)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setDefaults(NotificationCompat.DEFAULT_SOUND);
            if (intent != null) {
                String sectionName = intent.getStringExtra("sectionName");
                String doctorName = intent.getStringExtra("doctorName");
                // Request code 0 with FLAG_UPDATE_CURRENT means a later intent matching an
                // existing PendingIntent replaces its extras. FLAG_IMMUTABLE stops the receiving
                // side from altering the intent.
                PendingIntent pendingIntent = PendingIntent.getActivity(MyApplication.getAppContext(), 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                // Only when content is null is the text replaced by the two extras joined with no
                // separator. An empty string is kept as is.
                if (content == null)
                    builder.setContentText(sectionName + doctorName);
                builder.setContentIntent(pendingIntent);
            }
            // With a click intent the notification is dismissed on tap but cannot be swiped away,
            // because it is ongoing. Without one it is neither, so the user can swipe it off.
            builder.setAutoCancel(intent != null);
            builder.setOngoing(intent != null);
            NotificationManager notificationManager = (NotificationManager) MyApplication.getAppContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // An empty tag posts untagged with id 0. A non-empty tag posts under that tag, so
            // notifications with different tags coexist and one with the same tag is replaced.
            if (TextUtils.isEmpty(tag)) {
                notificationManager.notify(0, builder.build());
            } else {
                notificationManager.notify(tag, 0, builder.build());
            }
        }
    }

    /**
     * 在状态栏显示通知
     *
     * @param intent  点击时触发的intent
     */
    public void showBroadcastNotification(String title, String content, Intent intent) {
        if (!TextUtils.isEmpty(title)) {
            // The id is fixed at 0 and logged only for debugging.
            int id = 0;
            Logger.logDebug("PushNotificationHelper", "id:" + id);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(MyApplication.getAppContext());
            builder.setSmallIcon(R.drawable.ico_logo)
                    .setTicker(title)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setDefaults(NotificationCompat.DEFAULT_SOUND);
            if (intent != null) {
                PendingIntent pendingIntent = PendingIntent
                        .getBroadcast(MyApplication.getAppContext(), 0, intent,
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                builder.setContentIntent(pendingIntent);
            }
            builder.setAutoCancel(intent != null);
            builder.setOngoing(intent != null);

            NotificationManager notificationManager = (NotificationManager) MyApplication.getAppContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // Untagged id 0 is the same slot used by an untagged showNotification, so each call
            // replaces whatever either method last posted there.
            notificationManager.notify(0, builder.build());
        }
    }

    /**
     * Uses id 0 because both show methods post with that id.
     */
    public void cancelNotification(String tag) {
        cancelNotification(tag, 0);
    }

    public void cancelNotification(String tag, int id) {
        NotificationManager notificationManager = (NotificationManager) MyApplication.getAppContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // A null tag matches the untagged notification posted by notify(id, ...).
        notificationManager.cancel(tag, id);
    }
}
