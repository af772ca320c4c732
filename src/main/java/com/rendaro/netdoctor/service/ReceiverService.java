/*
 * Started (never bound) service that runs one short job per start command, chosen by which extra
 * the intent carries. "clientId" posts the push client id to the server. "pushMessage4Video"
 * checks the video room and, if it is usable, shows a notification and opens the consult screen.
 * "picUrl" downloads an image to a new photo path. Extras are tested in that order, so an intent
 * carrying several runs only the first match. Jobs end with stopSelf(startId) when their callback
 * returns or their input is rejected, and the service stops only once the latest start has called
 * it.
 */
package com.rendaro.netdoctor.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.rendaro.avsdk.callback.CheckAvideoValidCallback;
import com.rendaro.avsdk.data.RoomInfo;
import com.rendaro.avsdk.util.LOG;
import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.activity.VideoConsultReceiveActivity;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.cache.FileDownloadTask;
import com.rendaro.netdoctor.cache.PathCallback;
import com.rendaro.netdoctor.data.PushMessage4Video;
import com.rendaro.netdoctor.helper.AvSdkHelper;
import com.rendaro.netdoctor.helper.StoragePaths;
import com.rendaro.netdoctor.push.NotificationHelper;
import com.rendaro.netdoctor.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReceiverService extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding returns null; work arrives only through startService.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent can arrive when the system restarts the service after killing it, and
        // there is nothing to do then.
        if (intent == null) {
            stopSelf(startId);
        } else {
            if (intent.hasExtra("clientId")) {
                String clientId = intent.getStringExtra("clientId");
                if (TextUtils.isEmpty(clientId)) {
                    stopSelf(startId);
                } else {
                    updateClientId(clientId, startId);
                }
            } else if (intent.hasExtra("pushMessage4Video")) {
                PushMessage4Video push = (PushMessage4Video) intent.getSerializableExtra("pushMessage4Video");
                if (push != null) {
                    if (TextUtils.isEmpty(push.getRoomId())) {
                        stopSelf(startId);
                    } else {
                        checkVideoRoom(push, startId);
                    }
                } else {
                    stopSelf(startId);
                }
            } else if (intent.hasExtra("picUrl")) {
                String url = intent.getStringExtra("picUrl");
                downloadPicture(url, startId);
            }
        }
        // Service's default return value is sticky, which is how a null intent can reach the check
        // above.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 下载图片
     */
    private void downloadPicture(String url, final int startId) {
        if (TextUtils.isEmpty(url)) {
            stopSelf(startId);
        } else {
            // Only URLs starting with "http" are downloaded, which also matches "https"; anything
            // else stops at once.
            if (url.startsWith("http")) {
                // The path is fixed before the download starts, so onSuccess can hand the same
                // file to scanMediaFiles.
                final String savePath = StoragePaths.newPhotoPath();
                FileDownloadTask downloadTask = new FileDownloadTask(url,
                        savePath, new RequestCallBack() {

                            @Override
                            public void onSuccess(
                                    ResponseInfo responseInfo) {
                                CommonUtil.scanMediaFiles(getApplicationContext(), new String[] { savePath });
                                Toast toast = Toast.makeText(
                                        MyApplication.getAppContext(), "保存成功",
                                        Toast.LENGTH_SHORT);
                                toast.show();
                                // Both the success and failure callbacks stop the service after
                                // showing their toast.
                                stopSelf(startId);
                            }

                            @Override
                            public void onFailure(
                                    HttpException error, String msg) {
                                Toast toast = Toast.makeText(
                                        MyApplication.getAppContext(), "保存失败",
                                        Toast.LENGTH_SHORT);
                                toast.show();
                                stopSelf(startId);
                            }
                        }, null);
                downloadTask.start();
            } else {
                stopSelf(startId);
            }
        }
    }

    /**
     * 发送client id 到服务端
     */
    private void updateClientId(String clientId, final int startId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("clientId", clientId);
        List<PathCallback> callbacks = new ArrayList<PathCallback>();
        // The service stops as soon as the server replies, and the response text is not read.
        PathCallback callback = new PathCallback() {

            @Override
            public void onResponse(String resultStr) {
                stopSelf(startId);
            }
        };
        callbacks.add(callback);
        BaseRequest request = new BaseRequest();
        // The map holds the single clientId parameter.
        request.postRequest("/api/common/updateClientId", params, callbacks);
    }

    private void checkVideoRoom(final PushMessage4Video push,
            final int startId) {
        LOG.d("ReceiverService", "getVideoRoomInfo");
        final RoomInfo roomInfo = AvSdkHelper.createRoomInfo(false,
                push.patientId(), push.getRoomId());
        AvSdkHelper.getSdk().isAvideoValid(roomInfo,
                new CheckAvideoValidCallback() {

                    @Override
                    public void onCheckAvideoValidCompleted(boolean success,
                            int code, String msg) {
                        // Code 2 is treated like success, so the consult still starts in that
                        // case. Every other failure only stops the service.
                        if (success || code == 2) {
                            startVideoConsult(push, roomInfo);
                        }
                        // In the success case this runs after startVideoConsult, so the stop never
                        // comes before the launch.
                        stopSelf(startId);
                    }
                });
    }

    /**
     * 准备开始视频咨询
     */
    private void startVideoConsult(PushMessage4Video push, RoomInfo roomInfo) {
        // The intent is built on the application context, so NEW_TASK is required to start it
        // outside an activity.
        Intent intent = new Intent(MyApplication.getAppContext(),
                VideoConsultReceiveActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("sectionName", "患者：");
        intent.putExtra("patientName", push.getPatientName());
        intent.putExtra("regnoId", push.getRegnoId());
        intent.putExtra("roomInfo", roomInfo);

        // The same intent, with the same extras, is given to the notification and then started
        // directly.
        NotificationHelper helper = new NotificationHelper();
        helper.showNotification(push.getTitle(), push.getContent(),
                "videoRoom", intent);

        MyApplication.getAppContext().startActivity(intent);
    }
}
