// Stand-in for iFlytek's dictation dialog. The speech service is not available on this host: the
// dialog says so, and when it closes it reports that as an error to its listener.
package com.iflytek.cloud.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;

public class RecognizerDialog extends AlertDialog {

    private static final int ERROR_SERVICE_NOT_AVAILABLE = 21001;
    private static final String NOT_AVAILABLE = "语音识别服务在此不可用";

    private RecognizerDialogListener listener;

    public RecognizerDialog(Context context, InitListener initListener) {
        super(context);
        setTitle("语音输入");
        setMessage(NOT_AVAILABLE);
        setButton(BUTTON_NEGATIVE, "关闭", (DialogInterface.OnClickListener) null);
    }

    public void setListener(RecognizerDialogListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (listener != null) {
            listener.onError(new SpeechError(ERROR_SERVICE_NOT_AVAILABLE, NOT_AVAILABLE));
        }
    }
}
