/*
 * Runs the second registration step, collecting the doctor's name, professional level and password
 * for the mobile number passed in from UserRegisterActivity1. submitUserInfo validates the fields
 * and posts them with the password as a SHA-256 hex string. On success, onResponse logs in through
 * LoginManager with the mobile and that same hash, and either login outcome ends on
 * DoctorHomeActivity. The password field holds the plain text between the submit and the reply.
 */
package com.rendaro.netdoctor.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.helper.AppPrefs;
import com.rendaro.netdoctor.helper.LoginManager;
import com.rendaro.netdoctor.data.User;
import com.rendaro.netdoctor.util.CommonUtil;

import java.util.HashMap;
import java.util.Map;

public class UserRegisterActivity2 extends BaseActivity {

    private Button btnLevel;
    private EditText etUserName;
    private EditText etPassword;
    /**
     * Holds the trimmed plain password from the last submit. onResponse hashes it again for the
     * login.
     */
    private String password;
    /**
     * Holds the one-based index of the chosen level as a string. It stays null until a level is
     * picked, and submitUserInfo rejects that case.
     */
    private String level;
    private String mobile;
    private Dialog dialog;
    private Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_user_register2);
        super.onCreate(savedInstanceState);
        mobile = CommonUtil.nullToEmpty(getIntent().getStringExtra("mobile"));
    }

    @Override
    protected void initViews() {
        // The show-password button of the included password layout is hidden, although a click
        // handler is still attached to it below.
        findViewById(R.id.btn_inclue_layout_inputpwd_showpwd).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tv_title_bar_title)).setText("医生注册");
        findViewById(R.id.iv_title_bar_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        etUserName = (EditText) findViewById(R.id.et_user_register2_user_name);
        btnLevel = (Button) findViewById(R.id.btn_user_register2_level);
        btnLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String[] levels = getResources().getStringArray(R.array.doctor_level);
                // A new dialog is built on every click and kept in the field so that onPause can
                // dismiss it.
                dialog = new AlertDialog.Builder(context).setItems(levels,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                btnLevel.setText(levels[which]);
                                // The stored level is the list index plus one. Picking the first
                                // entry (which 0) sends "1", and the third sends "3".
                                level = String.valueOf(which + 1);
                            }
                        }).create();
                dialog.show();
            }
        });
        etPassword = (EditText) findViewById(R.id.et_include_layout_inputpwd_pwd);
        findViewById(R.id.btn_inclue_layout_inputpwd_showpwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtil.togglePasswordVisibility((EditText) findViewById(R.id.et_include_layout_inputpwd_pwd));
            }
        });
        findViewById(R.id.btn_user_register2_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitUserInfo();
            }
        });
    }

    @Override
    public void onResponse(String data) {
        super.onResponse(data);
        if (requestSucceeded) {
            // The mobile serves as the username. The password kept by submitUserInfo is hashed with
            // the same sha256Hex that was sent to saveUserInfo.
            registerDoctor(mobile, CommonUtil.sha256Hex(password));
        }
    }

    /**
     * Both callbacks open DoctorHomeActivity and finish. Only success shows the toast and stores
     * the mobile under key_user_name in AppPrefs. The password parameter is already hashed and
     * shadows the plain-text field.
     */
    private void registerDoctor(String username, String password) {
        LoginManager loginManager = new LoginManager(this, new LoginManager.LoginCallback() {
            @Override
            public void onLoginFailure() {
                startActivity(new Intent(UserRegisterActivity2.this,
                        DoctorHomeActivity.class));
                finish();
            }

            @Override
            public void onLoginSuccess(User user) {
                Toast.makeText(MyApplication.getAppContext(), "注册成功", Toast.LENGTH_SHORT).show();
                AppPrefs.putString("key_user_name", mobile);
                startActivity(new Intent(UserRegisterActivity2.this,
                        DoctorHomeActivity.class));
                finish();
            }
        });
        loginManager.login(username, password);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (dialog != null)
            dialog.dismiss();
    }

    /**
     * Checks run in the order name, level, password, and the first failure shows its toast and
     * returns. The mobile is not part of this request.
     */
    private void submitUserInfo() {
        String userName = etUserName.getText().toString().trim();
        password = etPassword.getText().toString().trim();
        if (!CommonUtil.isValidName(userName)) {
            Toast.makeText(MyApplication.getAppContext(), "请填写正确的真实姓名", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(level)) {
            Toast.makeText(MyApplication.getAppContext(), "请选择您的职称", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!CommonUtil.isValidPassword(password)) {
            Toast.makeText(MyApplication.getAppContext(), "密码格式错误，请重新输入", Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("name", userName);
        map.put("level", level);
        map.put("password", CommonUtil.sha256Hex(password));
        requestApi("/api/doctor_register/saveUserInfo", map, this);
    }
}
