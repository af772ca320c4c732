/*
 * Collects a refund request for the item named by bizType and bizId and sends it to the refund
 * API. The caller's extras supply the ids, the amounts and the message texts. loadIntentData shows
 * them, hiding the platform-amount and balance rows when their value is empty or zero. The reason
 * can be typed or dictated, with each recognized fragment appended through onResult. The title
 * bar's 提交 button posts bizType, bizId and the reason, and onResponse shows a toast and closes the
 * screen once the request succeeds.
 */
package com.rendaro.netdoctor.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.util.JsonResultParser;
import com.rendaro.netdoctor.util.VoiceInputHelper;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.ui.RecognizerDialogListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 退款界面
 */
public class RefundActivity extends BaseActivity implements View.OnClickListener, RecognizerDialogListener {
    private TextView amountView, balanceView;
    private TextView messageView, explainView;
    private EditText causeEdit;
    private TextView submitView;
    private Button voiceButton;

    private RelativeLayout platformLayout, balanceLayout;
    private TextView platformView;

    private String bizType;
    private String bizId;
    private String realAmount;
    private String balance;
    private String message;
    private String explain;
    private String channel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set first, and loadIntentData runs after super.onCreate because it writes
        // into views found in initViews.
        setContentView(R.layout.activity_refund);
        super.onCreate(savedInstanceState);
        loadIntentData();
    }

    @Override
    protected void initViews() {
        setBackButtonVisible(true);
        showTitle("申请退款");
        platformView = (TextView) findViewById(R.id.tv_refund_platform);
        platformLayout = (RelativeLayout) findViewById(R.id.rl_refund_platform);
        balanceLayout = (RelativeLayout) findViewById(R.id.rl_refund_balance);
        amountView = (TextView) findViewById(R.id.tv_refund_money);
        balanceView = (TextView) findViewById(R.id.tv_refund_balance);
        messageView = (TextView) findViewById(R.id.tv_message);
        explainView = (TextView) findViewById(R.id.tv_refund_way_explain);
        causeEdit = (EditText) findViewById(R.id.et_refund_cause);
        voiceButton = (Button) findViewById(R.id.btn_refund_voice);
        submitView = (TextView) findViewById(R.id.tv_title_bar_right);
        submitView.setText("提交");
        submitView.setVisibility(View.VISIBLE);
        submitView.setOnClickListener(this);
        voiceButton.setOnClickListener(this);
    }

    private void loadIntentData() {
        bizType = getIntent().getStringExtra("bizType");
        bizId = getIntent().getStringExtra("bizId");
        realAmount = getIntent().getStringExtra("realAmount");
        balance = getIntent().getStringExtra("balance");
        message = getIntent().getStringExtra("message");
        explain = getIntent().getStringExtra("explain");
        channel = getIntent().getStringExtra("channel");
        messageView.setText(message);
        explainView.setText(explain);
        // Without a channel, the platform text keeps the value from the layout.
        if (!TextUtils.isEmpty(channel)){
            platformView.setText(channel);
        }
        // The refund-amount row shows only for a non-empty value other than "0"; for example,
        // "12.5" is shown as "12.5元".
        if (!"0".equals(realAmount) && !TextUtils.isEmpty(realAmount))
        {
            platformLayout.setVisibility(View.VISIBLE);
            amountView.setText(realAmount + "元");
        }
        else {
            platformLayout.setVisibility(View.GONE);
        }
        // The balance row also hides for "0.00", so "0" and "0.00" both hide it, while "5.00"
        // shows as "5.00元".
        if (!"0".equals(balance) && !TextUtils.isEmpty(balance) && !"0.00".equals(balance))
        {
            balanceLayout.setVisibility(View.VISIBLE);
            balanceView.setText(balance + "元");
        }
        else {
           balanceLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title_bar_right:
                submitRefund();
                break;
            
            case R.id.btn_refund_voice:
                // A new helper is made on each tap, with this screen as both context and listener,
                // so its results arrive in onResult and onError.
                new VoiceInputHelper(this, this).startRecognition();
                break;
        }
    }

    private void submitRefund() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("bizType", bizType);
        params.put("bizId", bizId);
        // The reason is sent as typed, including when it is empty; nothing checks it before
        // sending.
        params.put("applyDesc", causeEdit.getText().toString());
        // Passing this as the callback routes the reply to onResponse below.
        requestApi("/api/refund/applyRefund", params, this);
    }

    @Override
    public void onResponse(String s) {
        super.onResponse(s);
        // requestSucceeded is read only after super.onResponse has handled the response. On success
        // the screen closes.
        if (requestSucceeded) {
            Toast.makeText(this, "您的申请已提交，请等待客服审核", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onResult(RecognizerResult results, boolean isLast) {
        // Each recognized fragment is appended to the existing text, so several results in one
        // session, or several sessions, build up a single reason.
        String text = JsonResultParser.extractText(results.getResultString());
        causeEdit.setText(String.format("%s%s", causeEdit.getText(), text));
    }

    @Override
    public void onError(SpeechError speechError) {
        // Only the two codes below are logged; any other error code is ignored.
        switch (speechError.getErrorCode()) {
            case 10118:
                System.out.println("user don't speak anything");
                break;
            case 10204:
                System.out.println("can't connect to internet");
                break;
        }
    }
}
