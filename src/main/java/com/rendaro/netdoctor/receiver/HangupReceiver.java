/*
 * Receives a hangup broadcast and passes its "roomId" extra to the listener given at construction.
 * Broadcasts with any other action are logged and then ignored.
 */
package com.rendaro.netdoctor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rendaro.netdoctor.util.Logger;

public class HangupReceiver extends BroadcastReceiver {

    public interface HangupListener {
        void onHangup(String roomId);
    }

    /**
     * Set once in the constructor. onReceive calls it with no null check, so the receiver must be
     * built with a non-null listener.
     */
    private HangupListener listener;

    public HangupReceiver(HangupListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.logDebug(getClass().getSimpleName(), "onReceive");

        // A switch on a null String throws, so every broadcast delivered here must carry an
        // action.
        switch (intent.getAction()) {
        case "action_videostatus_hangup":
            Logger.logDebug(getClass().getSimpleName(),
                    "action_videostatus_hangup");
            String roomId = intent.getStringExtra("roomId");
            listener.onHangup(roomId);
            break;
        }
    }

}
