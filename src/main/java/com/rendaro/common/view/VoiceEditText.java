/*
 * A text field with a voice-input button, configured from XML attributes. initView inflates the
 * layout, applies the hint, minimum height and button margin, and wires the button; recognition
 * becomes possible only after startRecognition(Activity) creates the VoiceInputHelper with this
 * view as its listener. Recognized text arrives in onResult and is appended to the field, and the
 * helper's dialog is dismissed when the view leaves the window.
 */
package com.rendaro.common.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.util.JsonResultParser;
import com.rendaro.netdoctor.util.VoiceInputHelper;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.ui.RecognizerDialogListener;

/**
 * <p>带语音输入按钮、支持 <code>xml属性设置</code> 的输入框。</p>
 */

public class VoiceEditText extends LinearLayout implements RecognizerDialogListener {

    // 防止重复初始化
    private boolean initialized;

    private String hint;
    private int minHeight;
    private int rightMargin;

    private EditText editText;
    private Button voiceButton;

    private VoiceInputHelper voiceDialog;

    public VoiceEditText(Context context) {
        this(context, null);
    }

    public VoiceEditText(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoiceEditText(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VoiceEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    /**
     * The initialized flag turns any repeated call into a no-op, so the layout is inflated and the
     * button wired only once.
     */
    private void initView(Context context, @Nullable AttributeSet attrs) {
        if (!initialized) {
            initialized = true;
            inflate(context, R.layout.view_voice_edittext, this);

            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VoiceEditText);
            // Attributes are read by index in the order of the VoiceEditText styleable: hint,
            // minimum height defaulting to 0, and right margin defaulting to -1, which marks it as
            // unset.
            hint = a.getString(0);
            minHeight = a.getDimensionPixelSize(1, 0);
            rightMargin = a.getDimensionPixelSize(2, -1);
            a.recycle();

            setOrientation(VERTICAL);
            setMinimumHeight(minHeight);

            editText = findViewById(R.id.et_view_voice_edittext);
            editText.setHint(hint);
            voiceButton = findViewById(R.id.btn_view_voice_edittext);
            // Only an explicit margin of zero or more overrides the button's layout; for example
            // 8px sets lp.rightMargin to 8. The cast requires the button's parent in the layout to
            // be a LinearLayout.
            if (rightMargin > -1) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) voiceButton.getLayoutParams();
                lp.rightMargin = rightMargin;
                voiceButton.setLayoutParams(lp);
            }

            voiceButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps do nothing until startRecognition(Activity) has created the helper.
                    if (voiceDialog != null) {
                        voiceDialog.startRecognition();
                    }
                }
            });
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (voiceDialog != null) {
            voiceDialog.dismissDialog();
        }
    }

    /**
     * Creates the helper only on the first call, so later calls keep the first activity. It does
     * not start listening itself; a tap on the voice button does.
     */
    public void startRecognition(Activity activity) {
        if (voiceDialog == null) {
            voiceDialog = new VoiceInputHelper(activity, this);
        }
    }

    @Override
    public void onResult(RecognizerResult results, boolean isLast) {
        // Every result, partial or last, is appended rather than replacing the text, so the field
        // collects all recognized pieces in order.
        String text = JsonResultParser.extractText(results.getResultString());
        editText.append(text);
    }

    @Override
    public void onError(SpeechError error) {

    }

    public String getText() {
        return editText.getEditableText().toString();
    }

    public void setText(String text) {
        editText.setText(text);
        editText.requestLayout();
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

}
