/*
 * Collects a doctor's written summary of a picture consultation and posts it, with an optional
 * parent phone number, to the summary endpoint. initData fills the summary box from the launching
 * intent. It also hides the parent-notification block when the intent says the patient was already
 * notified. Clicks on the radio button and check box flip the flags sendToParent and
 * includeConsultContent, which submitSummary sends as they are. A successful response closes the
 * screen.
 */
package com.rendaro.netdoctor.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.util.CommonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 *会诊总结界面
 */
public class ConsultationSummaryActivity extends BaseActivity {

	private	TextView		rightTitleText;
	private RadioButton		toggleRadio;
	private EditText		summaryEdit;
	private EditText		phoneEdit;
	private CheckBox		includeCheck;
	/**
	 * Both flags hold the strings "0" or "1" rather than booleans, because submitSummary puts them
	 * straight into the request parameters.
	 */
	private String 			sendToParent="0";
	private String 			includeConsultContent="0";
	private LinearLayout 	applyLayout;
	private boolean 		hasSentToPatient;
	private String 			pictureConsultId;
	private String 			intentContent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_consultation_summary);
		super.onCreate(savedInstanceState);

		initData();
	}

	/**
	 * Runs after super.onCreate and dereferences summaryEdit and applyLayout, so initViews must
	 * already have assigned them.
	 */
	private void initData() {
		pictureConsultId=getIntent().getStringExtra("pictureConsultId");
		
		intentContent=getIntent().getStringExtra("et_content");
		summaryEdit.setText(intentContent);
		
		hasSentToPatient=getIntent().getBooleanExtra("hasSendToPatient", false);
		if(hasSentToPatient){
			applyLayout.setVisibility(View.GONE);
		}else{
			applyLayout.setVisibility(View.VISIBLE);
		}
		
	}
	
	@Override
	protected void initViews() {

		setBackButtonVisible(true);
		showTitle("会诊总结");

		rightTitleText=(TextView) findViewById(R.id.tv_title_bar_right);
		toggleRadio=(RadioButton) findViewById(R.id.rb_button);
		phoneEdit=(EditText) findViewById(R.id.et_phone_number);
		summaryEdit=(EditText) findViewById(R.id.et_summary);
		includeCheck=(CheckBox) findViewById(R.id.cb_button);
		applyLayout=(LinearLayout) findViewById(R.id.ll_apply);
		
		rightTitleText.setText("完成");
		rightTitleText.setVisibility(View.VISIBLE);	
		rightTitleText.setOnClickListener(this);
		toggleRadio.setOnClickListener(this);
		includeCheck.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.tv_title_bar_right:
			submitSummary();
			break;
		case R.id.rb_button://设置是否发送手机号码给家长
			// Tapping a checked RadioButton does not uncheck it, so the flag drives the state and
			// setChecked is called explicitly in both directions.
			if("0".equals(sendToParent)){
				toggleRadio.setChecked(true);
				sendToParent="1";//发送给家长
				phoneEdit.setVisibility(View.VISIBLE);
				includeCheck.setVisibility(View.VISIBLE);
			}else {
				toggleRadio.setChecked(false);
				sendToParent="0";//不发送
				phoneEdit.setVisibility(View.GONE);
				includeCheck.setVisibility(View.GONE);
			}
			break;
		
		case R.id.cb_button://设置是否发送会诊纪要给家长(仅"发送给家长"前面的"√"选中时该处才显示)
			if("0".equals(includeConsultContent)){
				includeCheck.setChecked(true);
				includeConsultContent="1";//发送
			}else {
				includeCheck.setChecked(false);
				includeConsultContent="0";//不发送
			}
			break;
		default:
			break;
		}
	}
	
	private void submitSummary(){
		Map<String, String> query=new HashMap<String, String>();
		String summaryStr=summaryEdit.getText().toString().trim();
		
		// When the patient was already notified, no parent fields are sent and the phone is not
		// checked. Otherwise an invalid phone aborts before the summary is looked at. For example,
		// sendToParent "1" with an empty phone shows the phone message even if the summary is also
		// empty.
		if(!hasSentToPatient){
			if("1".equals(sendToParent)){
				String phoneStr=phoneEdit.getText().toString().trim();
				if(!CommonUtil.isPhoneNumber(phoneStr)){
					Toast.makeText(MyApplication.getAppContext(), "请输入正确的手机号码!", Toast.LENGTH_SHORT).show();
					return;
				}
				query.put("mobile", phoneStr);
				query.put("isIncludePictureConsultContent", includeConsultContent);
			}
			query.put("isSendToParent", sendToParent);
		}
		
		if(TextUtils.isEmpty(summaryStr)){
			Toast.makeText(MyApplication.getAppContext(), "请输入本次会诊的总结内容!", Toast.LENGTH_SHORT).show();
		}else {
			query.put("summary", summaryStr);
			query.put("pictureConsultId", pictureConsultId);
			requestApi("/api/picture_consult/addPictureConsultSummary", query, this);
		}
	}
	
	/**
	 * The screen closes only when requestSucceeded is set after super.onResponse; otherwise it
	 * stays open with the typed text so the user can submit again.
	 */
	@Override
	public void onResponse(String result) {
			super.onResponse(result);
			if(requestSucceeded){
				Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
				finish();
			}
	}
	
	
}
