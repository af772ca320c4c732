/*
 * Callback service for the push SDK that moves incoming data onto the main thread. A transparent
 * message payload is decoded into a string and dispatched by a new PushMessageParser. A newly
 * reported client id is handed to ReceiverService for upload when the login check passes. Both
 * paths post through one lazily created main-looper Handler, so parsing and service starts run on
 * the UI thread, not on the thread that delivered the callback. The service-pid, online-state and
 * command-result callbacks are empty.
 */
package com.rendaro.netdoctor.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.push.PushMessageParser;
import com.rendaro.netdoctor.util.CommonUtil;
import com.rendaro.netdoctor.util.Logger;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public class GetuiIntentService extends GTIntentService {

    private static final String TAG = GetuiIntentService.class.getSimpleName();

    private Handler mainHandler;

    /**
     * Created on first use and then reused, so every post lands in the main looper's queue.
     */
    private Handler getHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    @Override
    public void onReceiveServicePid(Context context, int pid) {

    }

    @Override
    public void onReceiveMessageData(final Context context, GTTransmitMessage msg) {
        // Each field is normalised with nullToEmpty so the debug line prints no nulls.
        final String appid = CommonUtil.nullToEmpty(msg.getAppid());
        String taskid = CommonUtil.nullToEmpty(msg.getTaskId());
        String messageid = CommonUtil.nullToEmpty(msg.getMessageId());
        String pkg = CommonUtil.nullToEmpty(msg.getPkgName());
        String cid = CommonUtil.nullToEmpty(msg.getClientId());
        final byte[] payload = msg.getPayload();

        String log = "onReceiveMessageData appid = " + appid + "\ntaskid = " + taskid + "\nmessageid = " + messageid + "\npkg = "
                + pkg + "\ncid = " + cid;
        Logger.logDebug(TAG, log);

        if (payload == null) {
            Logger.logWarningWithTag(TAG, "receiver 透传数据 NULL");
        } else {
            // new String(byte[]) decodes with the platform default charset.
            final String receiveStr = new String(payload);
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    PushMessageParser parser = new PushMessageParser();
                    parser.dispatchPushMessage(context, receiveStr);
                }
            });
        }

    }

    @Override
    public void onReceiveClientId(final Context context, final String clientId) {
        Logger.logWarningWithTag(TAG, "onReceiveClientId clientid is " + clientId);
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                // The login check runs inside the posted task, so it reflects the state when the
                // task runs. A logged-out user or an empty client id results in no upload.
                if (MyApplication.checkLogin(false)) {
                    if (!TextUtils.isEmpty(clientId)) {
                        Intent serviceIntent = new Intent(context, ReceiverService.class);
                        serviceIntent.putExtra("clientId", clientId);
                        context.startService(serviceIntent);
                    }
                }
            }
        });
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage gtCmdMessage) {
    }

}
