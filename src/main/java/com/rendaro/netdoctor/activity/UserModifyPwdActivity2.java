/*
 * First step of a password change: shows the stored mobile number masked, asks the server for an
 * SMS code, and submits the code the user types. requestSmsCode uses its own callback, which
 * starts a 60-second countdown on the button when the server accepts. checkSmsCode uses this
 * activity as the callback, and onResponse moves on to UserModifyPwdActivity3 once the reply is
 * marked successful.
 */
package com.rendaro.netdoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.helper.AppPrefs;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.cache.PathCallback;
import com.rendaro.netdoctor.util.CommonUtil;

import java.util.HashMap;
import java.util.Map;

public class UserModifyPwdActivity2 extends com.rendaro.netdoctor.activity.BaseActivity {
	private static final String TAG = UserModifyPwdActivity2.class.getName();
	private Button smsCodeButton;
	private String userMobile;

	@Override
	protected void onCreate(Bundle paramBundle) {
		setContentView(R.layout.activity_user_modifypwd2);

		super.onCreate(paramBundle);
		
		// The mobile number is read from the preference key_user_name, with an empty string when
		// it is absent.
		userMobile = (AppPrefs.getPrefs().getString("key_user_name", ""));
		String hintText = "手机号码: " + CommonUtil.maskPhone(userMobile);
		((TextView) findViewById(R.id.tv_user_modifypwd2_user_mobile)).setText(hintText);
	}
	
	@Override
	protected void initViews() {
		((TextView) findViewById(R.id.tv_title_bar_title)).setText("身份确认");
		
		View temp1 = findViewById(R.id.iv_title_bar_left);
		temp1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				UserModifyPwdActivity2.this.finish();
			}
		});
		
 
		smsCodeButton = (Button) findViewById(R.id.btn_user_modifypwd2_get_sms_code);
		smsCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramAnonymousView) {
				requestSmsCode();
			}
		});
		
		findViewById(R.id.btn_user_modifypwd2_submit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramAnonymousView) {
				checkSmsCode();
			}
		});		
	}

	@Override
	public void onResponse(String paramString) {
		super.onResponse(paramString);
		// requestSucceeded is read right after super.onResponse has handled the reply.
		if (this.requestSucceeded){
			startActivity(new Intent(MyApplication.getAppContext(), UserModifyPwdActivity3.class));
			// Finishing here means Back from the next step skips the code screen.
			finish();
		}
	}

	private void checkSmsCode() {
		EditText codeEditText = (EditText) findViewById(R.id.et_user_modifypwd2_sms_code);
		String verificationCode = codeEditText.getText().toString();
		// Only a six-digit code is sent; anything else shows an error toast and makes no request.
		if (CommonUtil.isSixDigitCode(verificationCode)) {	
			Map<String, String> params = new HashMap<String, String>();
			params.put("code", verificationCode);
			requestApi("/api/doctor_modpassword/checkVerifyCode", params, this);
		} else
			Toast.makeText(MyApplication.getAppContext(),
					"验证码错误，请重新输入", Toast.LENGTH_SHORT).show();
	}
                          
	private void startCountdown() {
		smsCodeButton.setEnabled(false);
		smsCodeButton.getText().toString();

		// A plain thread counts down from 60 to 1, posting the labels 60s后 through 1s后 to the UI
		// thread about once a second. It then re-enables the button with a retry label; an
		// interrupt only shortens the current tick.
		new Thread() {
			@Override
			public void run() {
				int count=60;     
				while (count>0) {
					try {
						Thread.sleep(1000);     
					} catch (InterruptedException e) {           
					}    
					// Copies count into a final local, because the Runnable may run after count
					// has changed.
					final int c=count;
					runOnUiThread(new Runnable() {
						public void run() {
							smsCodeButton.setText(c+"s后");
						}        
					});    
					count--;
				}
				runOnUiThread(new Runnable() {
					public void run() {
						smsCodeButton.setEnabled(true);
						smsCodeButton.setText("重新获取");      
					}      
				});	        
			}  
		}.start();   
	}
	
	private void requestSmsCode() {
		HashMap<String, String> params = new HashMap<String, String>();
		// Disabled while the request is pending, so repeated taps do not send several requests.
		smsCodeButton.setEnabled(false);
		requestApi("/api/doctor_modpassword/getVerifyCode", params, new PathCallback() {
			@Override
			public void onResponse(String responseString) {
				// Re-enabled on any reply; on success, startCountdown disables it again for the
				// countdown.
				smsCodeButton.setEnabled(true);
				dismissDialog();
				if (new BaseRequest().parseResponse(responseString).result) {
					startCountdown();
					Toast.makeText(MyApplication.getAppContext(),
							"验证码已经发送", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
