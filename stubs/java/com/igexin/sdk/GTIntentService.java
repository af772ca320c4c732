// Stand-in for Getui push's GTIntentService: the app's service extends it; each intent that
// PushManager starts it with carries a client id or a message, handed to the matching callback.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import java.util.UUID;

/**
 * A start intent with a payload extra reaches onReceiveMessageData with one random id as both task
 * and message id; otherwise a client id extra reaches onReceiveClientId; then stopSelf(startId).
 */
public abstract class GTIntentService extends Service {

    static final String EXTRA_CLIENT_ID = "clientid";
    static final String EXTRA_PAYLOAD = "payload";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String clientId = PushManager.getInstance().getClientid(this);
            if (intent.hasExtra(EXTRA_PAYLOAD)) {
                String taskId = UUID.randomUUID().toString();
                onReceiveMessageData(this, new GTTransmitMessage(getPackageName(), taskId, taskId,
                        getPackageName(), clientId, intent.getByteArrayExtra(EXTRA_PAYLOAD)));
            } else if (intent.hasExtra(EXTRA_CLIENT_ID)) {
                onReceiveClientId(this, intent.getStringExtra(EXTRA_CLIENT_ID));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

    public abstract void onReceiveClientId(Context context, String clientId);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);
}
