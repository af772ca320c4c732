/*
 * Runs the second step of password recovery. The user enters a name and mobile, requests an SMS
 * code, and then submits the mobile and code for checking. The code request uses its own
 * PathCallback and starts a 60-second countdown on success. The code check returns through the
 * activity's onResponse, which opens UserResetPwdActivity3. Both paths share readValidMobile, the
 * counting flag ties the countdown to the text watcher that enables the code button, and nothing
 * is passed to step three in the intent.
 */
package com.rendaro.netdoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.cache.PathCallback;
import com.rendaro.netdoctor.util.CommonUtil;

import java.util.HashMap;
import java.util.Map;

public class UserResetPwdActivity2 extends BaseActivity implements TextWatcher {

    private final static String TAG = UserResetPwdActivity2.class.getName();
    private Button btnSmsCode;
    private EditText etMobile;
    private EditText etName;
    /**
     * True while the countdown runs. It is set and cleared on the UI thread and read by
     * onTextChanged.
     */
    private boolean counting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_user_resetpwd2);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.tv_title_bar_title)).setText("找回密码");
        findViewById(R.id.iv_title_bar_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnSmsCode = (Button) findViewById(R.id.btn_user_resetpwd2_get_sms_code);
        etMobile = (EditText) findViewById(R.id.et_user_resetpwd2_mobile);
        etName = (EditText) findViewById(R.id.et_user_resetpwd2_name);
        // Only the mobile field drives the code button, because the name field has no watcher.
        etMobile.addTextChangedListener(this);
        btnSmsCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestSmsCode();
            }
        });
        findViewById(R.id.btn_user_resetpwd2_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkSmsCode();
            }
        });
    }

    @Override
    public void onResponse(String data) {
        super.onResponse(data);
        if (requestSucceeded) {
            startActivity(new Intent(MyApplication.getAppContext(),
                    UserResetPwdActivity3.class));
            finish();
        }
    }

    /**
     * A null return from readValidMobile means a toast was already shown, and the method stops.
     * Unlike registration, neither the mobile nor the code is trimmed here, so surrounding spaces
     * reach the validators.
     */
    private void checkSmsCode() {
        String mobile = readValidMobile();
        if (mobile != null) {
            String code = ((EditText) findViewById(R.id.et_user_resetpwd2_sms_code)).getText().toString();
            if (!CommonUtil.isSixDigitCode(code)) {
                Toast.makeText(MyApplication.getAppContext(), "验证码错误，请重新输入", Toast.LENGTH_SHORT).show();
                return;
            }
            Map<String, String> map = new HashMap<>();
            map.put("code", code);
            map.put("mobile", mobile);
            // The reply reaches this activity's onResponse, which moves on to step three only when
            // requestSucceeded is set.
            requestApi("/api/doctor_forgetpass/checkVerifyCode", map, UserResetPwdActivity2.this);
        }
    }

    /**
     * Uses the same countdown as registration. i goes from 60 to 1 with a one-second sleep before
     * each label update, so the button shows "60s后" after one second and "1s后" after sixty. The
     * last UI-thread post then clears counting and restores the button with the retry label.
     */
    private void startCountdown() {
        counting = true;
        btnSmsCode.setEnabled(false);
        btnSmsCode.getText().toString();
        // The loop runs on a background thread, so every view update is posted through
        // runOnUiThread.
        new Thread() {
            public void run() {
                for (int i = 60; i > 0; i--) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }
                    final int seconds = i;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            btnSmsCode.setText(seconds + "s后");
                        }
                    });
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        counting = false;
                        btnSmsCode.setEnabled(true);
                        btnSmsCode.setText("重新获取");
                    }
                });
            }
        }.start();
    }

    /**
     * The name is checked before the mobile, so an empty name shows its toast and the mobile is
     * never read. isEmpty does not trim, so a name made only of spaces passes and is sent
     * unchanged.
     */
    private void requestSmsCode() {
        String name = etName.getText().toString();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(MyApplication.getAppContext(),
                    "请输入姓名", Toast.LENGTH_SHORT).show();
            return;
        }

        String mobile = readValidMobile();
        if (mobile != null) {
            Map<String, String> map = new HashMap<>();
            map.put("mobile", mobile);
            map.put("doctorName", name);
            btnSmsCode.setEnabled(false);
            // A separate callback keeps the activity's onResponse, which opens step three, for the
            // code check alone.
            requestApi("/api/doctor_forgetpass/getVerifyCode", map, new PathCallback() {
                @Override
                public void onResponse(String data) {
                    btnSmsCode.setEnabled(true);
                    dismissDialog();
                    // A fresh BaseRequest only parses the reply. On failure the button stays
                    // enabled and no toast is shown here.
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
     * Returns the raw field text when CommonUtil.isPhoneNumber accepts it. Otherwise it shows the
     * error toast and returns null, so callers only need a null check.
     */
    private String readValidMobile() {
        String mobile = etMobile.getText().toString();
        if (!CommonUtil.isPhoneNumber(mobile)) {
            Toast.makeText(MyApplication.getAppContext(), "手机号码错误,请重新输入", Toast.LENGTH_SHORT).show();
            return null;
        }
        return mobile;

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // This runs before each edit, and onTextChanged then enables the button only when the text
        // is non-empty and no countdown is running.
        btnSmsCode.setEnabled(false);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (TextUtils.isEmpty(s) || counting) {
            btnSmsCode.setEnabled(false);
        } else {
            btnSmsCode.setEnabled(true);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
