/*
 * Downloads an APK through the system DownloadManager into the public downloads folder, and opens
 * the package installer for a given URI. One lazily created instance holds the DownloadManager,
 * and each enqueue stores its id in the static downloadId.
 */
package com.rendaro.netdoctor.helper;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.util.Logger;
import com.rendaro.netdoctor.util.ToastUtil;

import java.io.File;

/**
 * 处理apk更新下载
 *
 */

public final class DownloadInstaller {

    public static long downloadId = 0;
    private static DownloadInstaller instance;
    private DownloadManager downloadManager = null;
    @SuppressLint("HandlerLeak")
    private Handler progressHandler = new Handler() {
        private long lastUpdateTime = 0;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    long time = System.currentTimeMillis();
                    // A total of 0 becomes Integer.MAX_VALUE to avoid dividing by zero, which
                    // gives 0 percent; for example, arg1 2000 and arg2 500 give 500 * 100 / 2000 =
                    // 25.
                    int total = msg.arg1 == 0 ? Integer.MAX_VALUE : msg.arg1;
                    int completed = msg.arg2;
                    int percent = completed * 100 / total;
                    // Clamped to 0..100, which also catches a negative product when completed *
                    // 100 overflows int.
                    if (percent < 0) {
                        percent = 0;
                    }
                    if (percent > 100) {
                        percent = 100;
                    }
                    // The detailed line is logged at 100 percent, or when more than a second has
                    // passed since the previous message.
                    if (percent == 100 || time - lastUpdateTime > 1000) {
                        Logger.logDebug("DownloadInstallApkHelper", "handleMessage: " + completed + "/" + total + "=" + percent);
                    }
                    lastUpdateTime = time;
                    Logger.logDebug("DownloadInstallApkHelper", "MSG_UPDATE_PROGRESS:" + percent + "%");
                    break;
            }
        }
    };

    private DownloadInstaller() {
        downloadManager = (DownloadManager) MyApplication.getAppContext().getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * Created on the first call, which fetches the DownloadManager from the application context.
     */
    public static DownloadInstaller getInstance() {
        if (instance == null) {
            instance = new DownloadInstaller();
        }
        return instance;
    }

    /**
     * <p>通过系统下载管理器将url上的apk下载到下载目录</p>
     *
     * @param url apk路径
     */
    public void download(Context context, String url, String fileName) {
        // Only URLs starting with http, which includes https, are downloaded; any other URL is
        // ignored without notice.
        if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
            String downloadPath = StoragePaths.getExternalRoot() + File.separatorChar + Environment.DIRECTORY_DOWNLOADS + File.separatorChar + fileName;
            try {
                Uri source = Uri.parse(url);
                DownloadManager.Request request = new DownloadManager.Request(source);
                // 指定下载路径和下载文件名
                request.setDestinationUri(Uri.fromFile(new File(downloadPath)));
                // 设置下载完成显示
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                // 设置一些基本显示信息
                request.allowScanningByMediaScanner();
                request.setMimeType("application/vnd.android.package-archive");
                request.setTitle(fileName);
                // An IllegalArgumentException from building or enqueueing the request, such as
                // when the system download manager is disabled, is caught below, and a toast asks
                // the user to enable the download manager.
                downloadId = downloadManager.enqueue(request);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                ToastUtil.show2("下载管理器禁用，请打开下载管理器");
            }
        }
    }

    public void installApk(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is needed because the context may not be an Activity, and starting an activity
        // from any other context requires it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
