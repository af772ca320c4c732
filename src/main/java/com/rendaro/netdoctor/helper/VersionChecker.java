/*
 * Asks the server whether a newer app version exists and, depending on the update status it
 * returns, shows an optional or a forced update dialog. checkVersion posts the current version
 * name and registers this object as the PathCallback, so the answer arrives in onResponse. The
 * dialog shown is kept in a field so dismissDialog can close it. Choosing update hands the
 * download URL to DownloadInstaller, and for status 0 and 1 the check date is stored in
 * preferences under version_check_date as yyyyMMdd.
 */
package com.rendaro.netdoctor.helper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.widget.Toast;

import com.google.gson.Gson;
import com.rendaro.netdoctor.AppChannelInfo;
import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.cache.PathCallback;
import com.rendaro.netdoctor.data.HttpRequestResponse;
import com.rendaro.netdoctor.data.VersionMessage;
import com.rendaro.netdoctor.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 实现接口检查应用更新状态
 *
 */

public class VersionChecker implements PathCallback {
    private Context context;
    /**
     * Holds the update dialog last shown by onResponse; dismissDialog and the update buttons close
     * it through this field.
     */
    private Dialog dialog;
    private Boolean manualCheck;//是否是手动检测（用来标记无版本更新提示语）
    private Boolean silent;//不弹出提示框

    /**
     * manualCheck only matters for status 0, where it enables the already-latest toast; silent
     * suppresses only status 0 prompts, because status 1 and 2 dialogs are shown regardless.
     */
    public VersionChecker(Context context, Boolean manualCheck, Boolean silent) {
        this.context = context;
        this.manualCheck = manualCheck;
        this.silent = silent;
    }

    /**
     * 检查版本
     */
    public void checkVersion() {
        // Type 4 and the installed version name are sent; the server reply is parsed in
        // onResponse.
        Map<String, String> params = new HashMap<>();
        params.put("type", "4");
        params.put("version", AppChannelInfo.getInstance().versionName);
        List<PathCallback> callbacks = new ArrayList<>();
        callbacks.add(this);
        new BaseRequest().postRequest("/api/index_app/getVersion", params, callbacks);
    }

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * 获取本地版本号
     *
     * @return 本地版本号
     */
    public int getLocalVersionCode() {
        // Joins the dot-separated parts of the installed version name into one integer, then
        // multiplies codes under 1000 by 10: 1.2.3 becomes 123 and then 1230, while 1.2.10 becomes
        // 1210 unchanged; a missing package returns 0.
        PackageManager packageManager = context.getPackageManager();
        int code = 0;
        try {
            String name = packageManager.getPackageInfo(context.getPackageName(), 0).versionName;
            String[] substring = name.split("\\.");
            StringBuilder sb = new StringBuilder();
            for (String a : substring) {
                sb.append(a);
            }
            code = Integer.parseInt(sb.toString());
            if (code < 1000) {
                code *= 10;//兼容版本号是否为4位
            }
        } catch (PackageManager.NameNotFoundException e) {
            ToastUtil.showShort("查找版本号错误");
            e.printStackTrace();
        }
        return code;
    }

    /**
     * Compares dotted versions part by part as integers, treating missing parts as 0, and returns
     * -1, 0 or 1; 1.2 against 1.2.1 compares 0 with 1 and gives -1, while 1.10 against 1.9 gives 1
     * because 10 > 9.
     */
    private static int compareVersion(String v1, String v2) {
        String[] a = v1.split("\\.");
        String[] b = v2.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i].trim()) : 0;
            int y = i < b.length ? Integer.parseInt(b[i].trim()) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    @Override
    public void onResponse(String result) {
        HttpRequestResponse base = new BaseRequest().parseResponse(result);
        // Nothing happens when parsing fails, when the result flag is false, or when the data is
        // JSON null.
        if (base != null && base.result && !base.data.isJsonNull()) {
            final VersionMessage message = new Gson().fromJson(base.data, VersionMessage.class);
            switch (message.getUpdatestatus()) {
                // Status 0 stores the check date and, unless silent, compares the local version
                // name with the server's; an older local version gets the same dialog as status 1,
                // and otherwise a manual check shows the already-latest toast.
                case 0:
                    AppPrefs.putString("version_check_date",
                            new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime()));
                    if (!silent) {
                        if (compareVersion(AppChannelInfo.getInstance().versionName, message.getVersion()) < 0) {
                            dialog = new AlertDialog.Builder(context)
                                    .setTitle("有新版本")
                                    .setMessage(message.getMsg())
                                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            DownloadInstaller.getInstance().download(MyApplication.getAppContext(),
                                                    message.getUrl(), AppChannelInfo.getInstance().packageName + ".apk");
                                            // The field is qualified with VersionChecker.this
                                            // because the listener's parameter named dialog
                                            // shadows it.
                                            VersionChecker.this.dialog.dismiss();
                                        }
                                    }).create();
                            dialog.show();
                            AppPrefs.putString("version_check_date",
                                    new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime()));
                        } else if (manualCheck) {
                            ToastUtil.show2("此版本已经是最新版本");
                        }
                    }
                    break;
                // Status 1 shows the prompt regardless of silent, and its cancel button only
                // closes it.
                case 1://可选更新
                    dialog = new AlertDialog.Builder(context)
                            .setTitle("有新版本")
                            .setMessage(message.getMsg())
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    DownloadInstaller.getInstance().download(MyApplication.getAppContext(),
                                            message.getUrl(), AppChannelInfo.getInstance().packageName + ".apk");
                                    VersionChecker.this.dialog.dismiss();
                                }
                            }).create();
                    dialog.show();
                    AppPrefs.putString("version_check_date",
                            new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime()));
                    break;
                // Status 2 shows a dialog with no cancel button that neither the back key nor an
                // outside touch can close; choosing update starts the download, named from the app
                // name and server version, and then exits the app.
                case 2://强制更新
                    dialog = new AlertDialog.Builder(context).setTitle("有新版本").setMessage(message.getMsg())
                            .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Toast.makeText(MyApplication.getAppContext(), "正在下载新版本...",
                                            Toast.LENGTH_LONG).show();
                                    DownloadInstaller.getInstance().download(MyApplication.getAppContext(),
                                            message.getUrl(), context.getString(R.string.app_name) + message.getVersion() + ".apk");
                                    Handler handler = new Handler();
                                    Runnable runnable = new Runnable() {
                                        public void run() {
                                            MyApplication.exitApp();
                                        }
                                    };
                                    // The exit is posted to run one second later on the handler's
                                    // thread, so the click handler returns first.
                                    handler.postDelayed(runnable, 1000);
                                }
                            }).setCancelable(false).create();
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    break;
            }
        }
    }
}
