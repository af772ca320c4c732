/*
 * Edits one text field of a doctor team: the introduction, the good aspects or the team card. The
 * "from" extra chooses which. The editor is filled from the "describe" extra, and the hint and
 * title are set to match the field. Committing sends the text and teamId to the endpoint for that
 * field. Empty text shows a toast and sends nothing. When the server reports success, the activity
 * returns the text under "describe" with RESULT_OK and finishes. If the server reports failure, it
 * stays open.
 */
package com.rendaro.netdoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rendaro.common.view.VoiceEditText;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.cache.PathCallback;
import com.rendaro.netdoctor.data.HttpRequestResponse;
import com.rendaro.netdoctor.util.ToastUtil;
import com.rendaro.netdoctor.util.VoiceInputHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 介绍修改
 * 
 */
public class ModifiedEditorActivity extends BaseActivity {

    /**
     * The current value passed in by the caller, used only to fill the editor at start.
     */
    private String     describe;

    private VoiceEditText contentEdit;
    private TextView   commitText;
    private Button     voiceButton;
    private String     teamId;
    private String     hint;
    /**
     * Field selector. 2003 is the introduction, 2004 is the good aspects, and any other value,
     * including the default 0, is the team card.
     */
    private int        source;

    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_modified_editor);
        super.onCreate(savedInstanceState);
        // initData uses commitText and contentEdit, so it must run after initViews has assigned
        // them.
        initData();
    }    
    
    private void initData() {
        commitText.setOnClickListener(this);
        describe = getIntent().getStringExtra("describe");
        // If the "hint" extra is missing, Java string concatenation puts the literal text null
        // after the prefix.
        hint = "请输入" + getIntent().getStringExtra("hint");
        source = getIntent().getIntExtra("from", 0);
        teamId = getIntent().getStringExtra("teamId");
        contentEdit.setHint(hint);
        // The three branches fill the editor the same way and differ only in the title they set.
        if (source == 2003) {
            if (!TextUtils.isEmpty(describe)) {
                contentEdit.setText(describe);
            }
            showTitle("请输入集团介绍");
        } else if (source == 2004) {
            if (!TextUtils.isEmpty(describe)) {
                contentEdit.setText(describe);
            }
            showTitle("请输入集团擅长");
        } else {
            if (!TextUtils.isEmpty(describe)) {
                contentEdit.setText(describe);
            }
            showTitle("请输入集团名片");
        }
    }

    @Override
    protected void initViews() {
        setBackButtonVisible(true);
        contentEdit = (VoiceEditText) findViewById(R.id.et_describe);
        contentEdit.startRecognition(this);
        commitText = (TextView) findViewById(R.id.tv_netcousult_commit);
        voiceButton = (Button) findViewById(R.id.btn_voice);
        voiceButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_netcousult_commit:
                // The result is recorded only after the server confirms the update.
                if (source == 2003) {
                    updateIntroduction();
                } else if (source == 2004) {
                    // This branch reports through the activity's own onResponse. The other two use
                    // inline callbacks.
                    updateGoodAspects();
                } else {
                    updateTeamCard();
                }
                break;
            case R.id.btn_voice:
                new VoiceInputHelper(this, contentEdit).startRecognition();
                break;
            default:
                break;
        }
    }

    private void updateIntroduction() {
        String content = contentEdit.getText().toString();
        // The check is for empty text only, so text made of spaces alone is still sent.
        if (TextUtils.isEmpty(content)) {
            ToastUtil.show2("请填写介绍");
        } else {
            Map<String, String> param = new HashMap<String, String>();
            param.put("teamId", teamId);
            param.put("introduction", content);
            // The callback sets requestSucceeded itself. It then returns the text under "describe"
            // and finishes, but only on success.
            requestApi("/api/expert_team/updateTeamIntroduction", param, new PathCallback() {
                @Override
                public void onResponse(String result) {
                    BaseRequest baseRequest = new BaseRequest();
                    HttpRequestResponse resp = baseRequest.parseResponse(result);
                    // Inline callbacks bypass super.onResponse, so the success flag is parsed and
                    // set here.
                    requestSucceeded = resp.result;
                    if (requestSucceeded) {
                        ToastUtil.show2("修改成功");
                        // The text is read when the reply arrives, so any edits made while the
                        // request was pending are included.
                        setResult(RESULT_OK, new Intent().putExtra("describe", contentEdit.getText().toString()));
                        finish();
                    }
                }
            });
        }
    }

    private void updateTeamCard() {
        String content = contentEdit.getText().toString();
        if (TextUtils.isEmpty(content)) {
            ToastUtil.show2("请填写医生集团名片");
        } else {
            Map<String, String> param = new HashMap<String, String>();
            param.put("teamId", teamId);
            param.put("teamCard", content);
            requestApi("/api/expert_team/updateTeamCard", param, new PathCallback() {
                @Override
                public void onResponse(String result) {
                    BaseRequest baseRequest = new BaseRequest();
                    HttpRequestResponse resp = baseRequest.parseResponse(result);
                    requestSucceeded = resp.result;
                    if (requestSucceeded) {
                        ToastUtil.show2("修改成功");
                        setResult(RESULT_OK, new Intent().putExtra("describe", contentEdit.getText().toString()));
                        finish();
                    }
                }
            });
        }
    }

    private void updateGoodAspects() {
        String content = contentEdit.getText().toString();
        if (TextUtils.isEmpty(content)) {
            ToastUtil.show2("请填写擅长");
        } else {
            Map<String, String> param = new HashMap<String, String>();
            param.put("teamId", teamId);
            param.put("goodAspects", content);
            // Passing this sends the reply to the onResponse override below.
            requestApi("/api/expert_team/updateTeamGoodAspects", param, this);
        }
    }

    @Override
    public void onResponse(String result) {
        // The success toast and the result are only given after the parent has set
        // requestSucceeded from the reply.
        super.onResponse(result);
        if (requestSucceeded) {
            ToastUtil.show2("修改成功");
            setResult(RESULT_OK, new Intent().putExtra("describe", contentEdit.getText().toString()));
            finish();
        }
    }
}
