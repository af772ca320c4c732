/*
 * Runs the last step of password recovery by validating the new password, sending it as a SHA-256
 * hex string to the modify-password endpoint, and on success showing a toast and closing. No
 * mobile or code is sent with the request, and step two passes nothing in its intent.
 */
package com.rendaro.netdoctor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.util.CommonUtil;

import java.util.HashMap;
import java.util.Map;

public class UserResetPwdActivity3 extends BaseActivity {

    private final static String TAG = UserResetPwdActivity3.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_user_resetpwd3);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        // The show-password button is hidden even though a toggle handler is attached just below.
        findViewById(R.id.btn_inclue_layout_inputpwd_showpwd).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tv_title_bar_title)).setText("找回密码");
        findViewById(R.id.iv_title_bar_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_inclue_layout_inputpwd_showpwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtil.togglePasswordVisibility((EditText) findViewById(R.id.et_include_layout_inputpwd_pwd));
            }
        });
        findViewById(R.id.btn_user_resetpwd3_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPassword();
            }
        });

    }

    @Override
    public void onResponse(String data) {
        super.onResponse(data);
        // Only a successful reply shows the toast and closes this screen here.
        if (requestSucceeded) {
            Toast.makeText(MyApplication.getAppContext(), "密码修改成功", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void submitPassword() {
        // The password is trimmed before validation, so surrounding spaces are neither checked nor
        // hashed.
        String password = ((EditText) findViewById(R.id.et_include_layout_inputpwd_pwd)).getText().toString().trim();
        if (!CommonUtil.isValidPassword(password)) {
            Toast.makeText(MyApplication.getAppContext(), "密码格式错误，请重新输入。", Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("password", CommonUtil.sha256Hex(password));
        requestApi("/api/doctor_forgetpass/modifyPassword", map, UserResetPwdActivity3.this);
    }
}
