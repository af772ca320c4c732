/*
 * Login screen that checks the typed phone number and password, hashes the password, and hands
 * both to LoginManager, which reports back through onLoginSuccess or onLoginFailure. The screen
 * closes itself on success, and also on any resume once MyApplication reports a login. The
 * register and reset-password buttons open their own screens, and Back asks for confirmation
 * before exiting the whole app.
 */
package com.rendaro.netdoctor.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.helper.DialogManager;
import com.rendaro.netdoctor.helper.LoginManager;
import com.rendaro.netdoctor.data.User;
import com.rendaro.netdoctor.cache.PathCallback;
import com.rendaro.netdoctor.util.CommonUtil;

public class UserLogonActivity extends BaseActivity implements LoginManager.LoginCallback, PathCallback {
	
	private static final String TAG = UserLogonActivity.class.getSimpleName();
	
	private DialogManager exitDialog;
	
	/**
	 * Holds the value sha256Hex produced for the last submitted password; the typed text is not
	 * kept in a field.
	 */
	private String encryptedPassword;
	
	private LoginManager loginManager;
	
	private Button submitButton;
	private Button registerButton;
	private Button resetPasswordButton;
	
	private EditText mobileInput;
	private EditText passwordInput;
	private ImageButton togglePasswordButton;

	@Override
	protected void onCreate(Bundle paramBundle) {
		setContentView(R.layout.activity_user_logon);
		super.onCreate(paramBundle);
		
		// The activity serves as both the context and the callback for login results.
		loginManager = new LoginManager(this, this);
	}

	@Override
	protected void initViews() {
		TextView titleText = (TextView) findViewById(R.id.tv_title_bar_title);
		titleText.setText("登录");
		findViewById(R.id.iv_title_bar_left).setVisibility(View.GONE);
		
		mobileInput = (EditText) findViewById(R.id.et_user_logon_mobile);
		
		passwordInput = (EditText) findViewById(R.id.et_include_layout_inputpwd_pwd);
		togglePasswordButton = (ImageButton) findViewById(R.id.btn_inclue_layout_inputpwd_showpwd);
		togglePasswordButton.setOnClickListener(this);
		
		submitButton = (Button) findViewById(R.id.btn_user_logon_submit);
		submitButton.setOnClickListener(this);
		
		registerButton = (Button)findViewById(R.id.btn_user_logon_register);
		registerButton.setOnClickListener(this);
		
		resetPasswordButton = (Button)findViewById(R.id.btn_user_logon_reset_pwd);
		resetPasswordButton.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// already logged in
		if (MyApplication.checkLogin(false)) {
			// Closes the screen on every resume once the app counts as logged in.
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		if (loginManager != null) {
			// On every pause, LoginManager's session is cleared and any exit dialog is closed so
			// it does not outlive the window.
			loginManager.clearSession();
		}
		if (exitDialog != null) {
			exitDialog.dismissAll();
		}
	}
	
	@Override
	public void onLoginFailure() {}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_user_logon_register:
			startActivity(new Intent(MyApplication.getAppContext(), UserRegisterActivity1.class));
			break;
		case R.id.btn_user_logon_reset_pwd:
			startActivity(new Intent(MyApplication.getAppContext(), UserResetPwdActivity2.class));
			break;
		case R.id.btn_user_logon_submit:
			submitLogin();
			break;
		case R.id.btn_inclue_layout_inputpwd_showpwd:
			// This button toggles password visibility, then falls through to the empty default.
			CommonUtil.togglePasswordVisibility(passwordInput);
		default:
			break;		
		}
	}

	private void submitLogin() {
		// Both values are trimmed, so spaces around the password are never part of it.
		String phone = mobileInput.getText().toString().trim();
		String password = passwordInput.getText().toString().trim();
		
		// The phone is checked first, so when both are bad only the phone message is shown.
		if (!CommonUtil.isPhoneNumber(phone)) {
			Toast.makeText(MyApplication.getAppContext(),
					"手机号错误， 请重新输入。", Toast.LENGTH_SHORT).show();
		} else if (!CommonUtil.isValidPassword(password)) {
			Toast.makeText(MyApplication.getAppContext(),
					"请填写正确的密码", Toast.LENGTH_SHORT).show();
		} else {
			// Only the value from sha256Hex is passed on; the typed password is not.
			encryptedPassword = CommonUtil.sha256Hex(password);
			loginManager.login(phone, encryptedPassword);
		}
	}
	
	@Override
	public void onBackPressed() {
		// The dialog manager is created once and reused on later Back presses.
		if (exitDialog == null) {
			exitDialog = new DialogManager();
		}
		
		android.content.DialogInterface.OnClickListener okLnr = new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Confirming calls MyApplication.exitApp instead of finishing only this screen.
				MyApplication.exitApp();
			}
		};
		android.content.DialogInterface.OnClickListener noLnr = new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};
		exitDialog.showConfirmDialog(this, null, "退出应用？", "确定", "取消", okLnr, noLnr);
	}

	@Override
	public void onLoginSuccess(User user) {
		// Finishing returns to whichever screen started the login.
		finish();
	}		
}
