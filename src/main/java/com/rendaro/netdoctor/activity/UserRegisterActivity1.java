/*
 * Runs the first step of doctor registration. The user enters a mobile number, requests an SMS
 * code, ticks the service agreement, and then submits the number and code together. The code
 * request goes through its own PathCallback, and on success it starts a 60-second background
 * countdown on the code button. The submit returns through the activity's onResponse, which opens
 * UserRegisterActivity2 with the trimmed number. The code button's enabled state is shared by the
 * text watcher, the request callback and the countdown, which coordinate through the countingDown
 * flag, and a WebView shows the agreement page with a retry dialog when loading fails.
 */
package com.rendaro.netdoctor.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.cache.PathCallback;
import com.rendaro.netdoctor.cache.ServerConfig;
import com.rendaro.netdoctor.util.CommonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * TextWatcher is implemented by the activity itself so that edits to the mobile field drive the
 * code button directly.
 */
public class UserRegisterActivity1 extends BaseActivity implements
        TextWatcher {
    private Button btnGetSmsCode;
    private EditText etMobile;
    private EditText etSmsCode;
    /**
     * Holds the last trimmed mobile written by either submitMobile or requestSmsCode. onResponse
     * forwards whichever of the two wrote it last.
     */
    private String mobile;
    private CheckBox agreementCheck;
    /**
     * Mirrors the checkbox each time the agreement row is clicked. Direct taps on the checkbox
     * only go through the checked-change listener, which does not update this flag.
     */
    private boolean agreementChecked;
    private WebView webView;
    private String agreementUrl;
    private AlertDialog errorDialog;
    /**
     * True from startCountdown until the countdown's final UI-thread step. onTextChanged reads it
     * so that typing cannot re-enable the button while the countdown runs.
     */
    private boolean countingDown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_user_register1);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.tv_title_bar_title)).setText("医生注册");
        webView = (WebView) findViewById(R.id.wv_webview);
        findViewById(R.id.iv_title_bar_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_user_register1_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitMobile();
            }
        });
        // Clicking anywhere on the agreement row flips the checkbox. setChecked fires the
        // checked-change listener registered below, so the submit button follows the row click as
        // well.
        findViewById(R.id.ll_user_register1_agreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (agreementCheck.isChecked()) {
                    agreementCheck.setChecked(false);
                    agreementChecked = false;
                } else {
                    agreementCheck.setChecked(true);
                    agreementChecked = true;
                }
            }
        });
        agreementCheck = (CheckBox) findViewById(R.id.chk_user_register1_agreement);
        btnGetSmsCode = (Button) findViewById(R.id.btn_user_register1_get_sms_code);
        btnGetSmsCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestSmsCode();
            }
        });
        etMobile = (EditText) findViewById(R.id.et_user_register1_mobile);
        etSmsCode = (EditText) findViewById(R.id.et_user_register1_smscode);
        etMobile.addTextChangedListener(this);
        agreementCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // The submit button is enabled only while the agreement is ticked. Nothing here
                // sets its state before the first change, so that state depends on the layout.
                findViewById(R.id.btn_user_register1_submit).setEnabled(isChecked);
            }
        });
        //加载webview内容
        agreementUrl = ServerConfig.buildUrl("/wap/index/serviceAgreementDoc");
        // The settings and the error client are in place before loadUrl, so a failure on the first
        // load already reaches showLoadErrorDialog.
        setupWebView(webView);
        webView.loadUrl(agreementUrl);
    }

    /**
     * JavaScript is enabled and the default cache mode is used. Any error reported through
     * onReceivedError opens the retry dialog.
     */
    private void setupWebView(WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                showLoadErrorDialog();
            }
        });
    }

    @Override
    public void onResponse(String data) {
        super.onResponse(data);
        // This is checked only after super.onResponse has handled the response.
        if (requestSucceeded) {
            Intent intent = new Intent(MyApplication.getAppContext(), UserRegisterActivity2.class);
            // UserRegisterActivity2 reads this extra. It holds the trimmed number that passed
            // isPhoneNumber in submitMobile.
            intent.putExtra("mobile", mobile);
            startActivity(intent);
            finish();
        }
    }

    /**
     * The mobile is checked before the code, and only the first failure shows a toast. The trimmed
     * mobile is kept in the field because onResponse forwards it.
     */
    private void submitMobile() {
        mobile = etMobile.getText().toString().trim();
        String code = etSmsCode.getText().toString().trim();
        if (!CommonUtil.isPhoneNumber(mobile)) {
            Toast.makeText(MyApplication.getAppContext(),
                    "手机号格式错误，请重新输入", Toast.LENGTH_SHORT).show();
        } else if (!CommonUtil.isSixDigitCode(code)) {
            Toast.makeText(MyApplication.getAppContext(),
                    "验证码错误，请重新输入", Toast.LENGTH_SHORT).show();
        } else {
            // Both values are sent already trimmed, and the server's reply comes back to this
            // activity's onResponse.
            Map<String, String> map = new HashMap<>();
            map.put("mobile", mobile);
            map.put("code", code);
            requestApi("/api/doctor_register/saveMobile", map, this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Disables the button and counts down on a plain background thread, posting every view change
     * with runOnUiThread because views may only be touched on the main thread. i runs from 60 down
     * to 1 with a one-second sleep before each update, so the label reads "60s后" after one second
     * and "1s后" after sixty. The final post then clears countingDown and restores the button.
     */
    private void startCountdown() {
        countingDown = true;
        btnGetSmsCode.setEnabled(false);
        btnGetSmsCode.getText().toString();
        new Thread() {
            public void run() {
                for (int i = 60; i > 0; i--) {
                    try {
                        // An interrupt is caught and ignored, so that tick just ends early and the
                        // loop carries on.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }
                    final int seconds = i;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            btnGetSmsCode.setText(seconds + "s后");
                        }
                    });
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // countingDown is cleared on the UI thread, which is the same thread that
                        // reads it in onTextChanged. The button is re-enabled here without looking
                        // at whether the mobile field is empty.
                        countingDown = false;
                        btnGetSmsCode.setEnabled(true);
                        btnGetSmsCode.setText("重新获取");
                    }
                });
            }
        }.start();
    }

    /**
     * The button is disabled while the request is in flight. Using a separate PathCallback keeps
     * the activity's own onResponse, which navigates to step two, out of this call.
     */
    private void requestSmsCode() {
        // Overwrites the same mobile field that submitMobile later forwards to step two.
        mobile = etMobile.getText().toString().trim();
        if (!CommonUtil.isPhoneNumber(mobile)) {
            Toast.makeText(MyApplication.getAppContext(), "手机号格式错误，请重新输入", Toast.LENGTH_SHORT).show();
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("mobile", mobile);
            btnGetSmsCode.setEnabled(false);
            requestApi("/api/doctor_register/getVerifyCode", map, new PathCallback() {
                @Override
                public void onResponse(String data) {
                    // The button is re-enabled and the loading dialog dismissed whatever the
                    // outcome. On success, startCountdown disables the button again for the countdown.
                    btnGetSmsCode.setEnabled(true);
                    dismissDialog();
                    // A fresh BaseRequest is used only to parse the reply. A false result leaves
                    // the button enabled and shows no toast here.
                    if (new BaseRequest().parseResponse(data).result) {
                        startCountdown();
                        Toast.makeText(MyApplication.getAppContext(), "验证码已经发送", Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            });
        }
    }

    /**
     * Builds the dialog once and reuses it for later errors. Cancel dismisses it and disables the
     * agreement checkbox. OK re-enables the checkbox and reloads the same agreement URL, and a new
     * failure on that reload comes back through this method.
     */
    private void showLoadErrorDialog() {
        if (errorDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    UserRegisterActivity1.this);
            errorDialog = builder
                    .setMessage("请检查您的网络，重新加载试试")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            errorDialog.dismiss();
                            ((CheckBox) findViewById(R.id.chk_user_register1_agreement)).setEnabled(false);
                        }
                    }).setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((CheckBox) findViewById(R.id.chk_user_register1_agreement)).setEnabled(true);
                            webView.loadUrl(agreementUrl);
                        }
                    }).create();
        }
        // 显示对话框
        errorDialog.show();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Together with onTextChanged, this leaves the button enabled after each edit exactly when
        // the field is non-empty and no countdown is running.
        btnGetSmsCode.setEnabled(false);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (TextUtils.isEmpty(s)) {
            btnGetSmsCode.setEnabled(false);
        } else {
            // Non-empty text re-enables the button only when no countdown is running.
            btnGetSmsCode.setEnabled(!countingDown);
        }
    }
}
