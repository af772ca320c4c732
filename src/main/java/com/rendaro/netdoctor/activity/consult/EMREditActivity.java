/*
 * Edits one text field of the record: the title and starting text come from the intent, and the
 * edited text goes back to the caller under result code 115. The back arrow, the save button and
 * the back key all call setContentResult before the screen closes, so the caller receives the
 * current text on every one of these exits. A voice button feeds the speech recognizer's results
 * into the same EditText by appending them.
 */
package com.rendaro.netdoctor.activity.consult;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.activity.BaseActivity;
import com.rendaro.netdoctor.util.JsonResultParser;
import com.rendaro.netdoctor.util.VoiceInputHelper;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.ui.RecognizerDialogListener;

public class EMREditActivity extends BaseActivity implements RecognizerDialogListener {

    private EditText contentEditText;
    private Button voiceButton;
    /**
     * The caller's "from" extra; "fromvideo" hides the voice button.
     */
    private String sourceFrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_emr_detail_edit);
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initViews() {
        Intent intent = getIntent();
        if (intent == null) finish();

        final String title = intent.getStringExtra("title");
        if (TextUtils.isEmpty(title)) finish();

        String content = intent.getStringExtra("content");

        voiceButton = (Button) findViewById(R.id.btn_voice);
        voiceButton.setOnClickListener(this);

        sourceFrom = intent.getStringExtra("from");
        // Voice input is offered only when the screen was not opened with "fromvideo".
        if ("fromvideo".equals(sourceFrom)) {
            voiceButton.setVisibility(View.GONE);
        } else {
            voiceButton.setVisibility(View.VISIBLE);
        }
        ((TextView) findViewById(R.id.tv_title_bar_title)).setText(title);
        findViewById(R.id.iv_title_bar_left).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The title-bar arrow returns the text just like the save button does.
                setContentResult();
                finish();
            }
        });
        contentEditText = (EditText) findViewById(R.id.et_emr_detail_edit);
        contentEditText.setHint("请输入" + title);
        contentEditText.setText(content);
        findViewById(R.id.btn_activity_emr_datail_edit_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_voice:
                // Creates a recognizer helper with this activity as the dialog listener, so
                // results arrive in onResult and failures in onError.
                VoiceInputHelper help = new VoiceInputHelper(this, this);
                help.startRecognition();
                break;
            case R.id.btn_activity_emr_datail_edit_save:
                setContentResult();
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity, so the back key also
        // returns the text.
        setContentResult();
        super.onBackPressed();
    }

    /**
     * Always uses result code 115, which EMRDetailActivity checks together with request code 114.
     */
    private void setContentResult() {
        Intent intent = new Intent();
        intent.putExtra("content", contentEditText.getEditableText().toString());
        setResult(115, intent);
    }

    @Override
    public void onError(SpeechError error) {
        // Two specific error codes are printed to standard output; every other error code is
        // ignored.
        switch (error.getErrorCode()) {
            case 10118:
                System.out.println("user don't speak anything");
                break;
            case 10204:
                System.out.println("can't connect to internet");
                break;
        }
    }

    @Override
    public void onResult(RecognizerResult recognizerResult, boolean isLast) {
        String result = recognizerResult.getResultString();
        String text = JsonResultParser.extractText(result);
        // Each recognized chunk is appended to the existing text, so a result that arrives in
        // several parts builds up in order instead of replacing the earlier text.
        contentEditText.setText(String.format("%s%s", contentEditText.getText(), text));
    }
}
