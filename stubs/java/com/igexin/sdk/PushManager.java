// Stand-in for Getui push's PushManager: no push service; the client id is made once per install
// and kept in preferences, and deliver() stands in for a message arriving from the push service.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private Class<? extends GTIntentService> intentService;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Class<?> userServiceClass) {
        SharedPreferences prefs = prefs(context);
        if (!prefs.contains(GTIntentService.EXTRA_CLIENT_ID)) {
            prefs.edit().putString(GTIntentService.EXTRA_CLIENT_ID, UUID.randomUUID().toString().replace("-", ""))
                    .commit();
        }
        context.startService(new Intent(context, userServiceClass));
        reportClientId(context);
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> serviceClass) {
        intentService = serviceClass;
        reportClientId(context);
    }

    /** The client id once initialize has run, else null. */
    public String getClientid(Context context) {
        return prefs(context).getString(GTIntentService.EXTRA_CLIENT_ID, null);
    }

    /** A pass-through message arrives: it goes to the registered intent service. */
    public void deliver(Context context, byte[] payload) {
        if (intentService != null) {
            context.startService(new Intent(context, intentService)
                    .putExtra(GTIntentService.EXTRA_PAYLOAD, payload));
        }
    }

    private void reportClientId(Context context) {
        String clientId = getClientid(context);
        if (intentService != null && clientId != null) {
            context.startService(new Intent(context, intentService)
                    .putExtra(GTIntentService.EXTRA_CLIENT_ID, clientId));
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("getui_standin", Context.MODE_PRIVATE);
    }
}
