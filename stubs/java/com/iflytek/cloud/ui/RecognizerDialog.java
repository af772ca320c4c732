// Stand-in for iFlytek's dictation dialog. There is no speech service on this host: a text field
// stands in for the microphone. "完成" hands what was entered to the listener as one dictation
// result in the service's JSON form ({"ws":[{"cw":[{"w":...}]}]}); closing with nothing entered
// reports that nothing was heard as an error.
package com.iflytek.cloud.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecognizerDialog extends AlertDialog {

    private static final int ERROR_NO_MATCH = 10118;

    private RecognizerDialogListener listener;
    private boolean delivered;

    public RecognizerDialog(Context context, InitListener initListener) {
        super(context);
        setTitle("语音输入");
        final EditText speech = new EditText(context);
        speech.setId(android.R.id.edit);
        speech.setHint("请说话");
        setView(speech);
        setButton(BUTTON_POSITIVE, "完成", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String said = speech.getText().toString();
                if (listener != null && !said.isEmpty()) {
                    delivered = true;
                    listener.onResult(new RecognizerResult(toResultJson(said)), true);
                }
            }
        });
        setButton(BUTTON_NEGATIVE, "关闭", (DialogInterface.OnClickListener) null);
    }

    public void setListener(RecognizerDialogListener listener) {
        this.listener = listener;
    }

    private static String toResultJson(String said) {
        try {
            JSONObject word = new JSONObject().put("w", said);
            JSONObject item = new JSONObject().put("cw", new JSONArray().put(word));
            return new JSONObject().put("ws", new JSONArray().put(item)).put("ls", true).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (listener != null && !delivered) {
            listener.onError(new SpeechError(ERROR_NO_MATCH, "没有听到说话"));
        }
        delivered = false;
    }
}
