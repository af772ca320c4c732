/*
 * Final step of a password change: reads the new password, checks its format, and sends the value
 * from sha256Hex to the server. onResponse shows a success toast and closes the screen once the
 * reply is marked successful.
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

public class UserModifyPwdActivity3 extends com.rendaro.netdoctor.activity.BaseActivity {
	private static final String TAG = UserModifyPwdActivity3.class.getName();

	private String newPassword;
	
	@Override
	protected void onCreate(Bundle paramBundle) {
		setContentView(R.layout.activity_user_modifypwd3);

		super.onCreate(paramBundle);
	}
	
	@Override
	protected void initViews() {
		findViewById(R.id.btn_inclue_layout_inputpwd_showpwd).setVisibility(View.GONE);
		((TextView) findViewById(R.id.tv_title_bar_title)).setText("修改密码");
		View titleBar = findViewById(R.id.iv_title_bar_left);
		titleBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				UserModifyPwdActivity3.this.finish();
			}
		});
		
		findViewById(R.id.btn_inclue_layout_inputpwd_showpwd).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				EditText pwdEdit = (EditText) findViewById(R.id.et_include_layout_inputpwd_pwd);
				CommonUtil.togglePasswordVisibility(pwdEdit);
			}
		});
		
		findViewById(R.id.btn_user_modifypwd3_submit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				submitPassword();
			}
		});
	}

	@Override
	public void onResponse(String paramString) {
		super.onResponse(paramString);
		// On failure the screen stays open, so the user can try again.
		if (this.requestSucceeded){
			Toast.makeText(MyApplication.getAppContext(),"密码修改成功", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	private void submitPassword() {
		EditText pwdTextEdit=(EditText)findViewById(R.id.et_include_layout_inputpwd_pwd);
		// Trimmed first, so leading or trailing spaces are dropped from the new password.
		newPassword = pwdTextEdit.getText().toString().trim();
		// An invalid format shows a toast and sends nothing.
		if (!CommonUtil.isValidPassword(newPassword)) {
			Toast.makeText(MyApplication.getAppContext(),
					"密码格式错误，请重新输入。", Toast.LENGTH_SHORT).show();
		} else {
			Map<String, String> params = new HashMap<String, String>();
			// Only the hashed value is sent, passed through the same sha256Hex call the login
			// screen uses.
			params.put("password", CommonUtil.sha256Hex(newPassword));
			requestApi("/api/doctor_modpassword/modPassword", params ,this);
		}
	}
}
