/*
 * Edit screen for one text field, either the introduction or the areas of expertise, chosen by the
 * InputType passed as the "from" extra. The field starts with the "text" extra, with null turned
 * into an empty string. The save button returns the edited text as the "text" result with
 * RESULT_OK. Without a "from" extra, the title, hint and save button are left unset.
 */
package com.rendaro.netdoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.util.CommonUtil;

/**
 * 修改界面-输入
 */
public class InputActivity extends BaseActivity {
    @Override
    protected void initViews() {
        // The back arrow finishes without setting a result, so the caller receives
        // RESULT_CANCELED.
        findViewById(R.id.iv_title_bar_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Passed as a Serializable extra. Each constant selects a title and a hint.
     */
    public static enum InputType {
        INTRODUCTION, // 简介
        GOODASPECT // 擅长
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_input);
        super.onCreate(savedInstanceState);
        InputType fromType = (InputType) getIntent().getSerializableExtra("from");
        if (fromType != null) {
            TextView titleTextView = (TextView) findViewById(R.id.tv_title_bar_title);
            final EditText editText = (EditText) findViewById(R.id.et_input);
            editText.setText(CommonUtil.nullToEmpty(getIntent().getStringExtra("text")));
            switch (fromType) {
                case INTRODUCTION:
                    titleTextView.setText("简介");
                    editText.setHint("请填写您的个人简介，求学 、工作经历、科研成果等");
                    break;
                case GOODASPECT:
                    titleTextView.setText("擅长");
                    editText.setHint("请填写您擅长的疾病");
                    break;
            }

            findViewById(R.id.btn_input).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // The text is returned exactly as typed, untrimmed, and may be an empty
                    // string.
                    intent.putExtra("text", editText.getText().toString());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }
    }
}
