package com.rendaro.netdoctor.util;

import android.app.Activity;

import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;

/**
 * Voice input through iFlytek's dictation dialog: its results and errors go to the given listener.
 */
public class VoiceInputHelper {

    private final RecognizerDialog dialog;

    public VoiceInputHelper(Activity activity, RecognizerDialogListener listener) {
        dialog = new RecognizerDialog(activity, null);
        dialog.setListener(listener);
    }

    public void startRecognition() {
        dialog.show();
    }

    public void dismissDialog() {
        dialog.dismiss();
    }
}
