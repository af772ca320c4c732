/*
 * Shows one doctor's profile and two consultation offers fetched from the server, and leads on to
 * booking or to a team list. onCreate reads the doctorId extra and calls loadDoctorDetail. The
 * reply reaches onResponse, and a parsed DoctorInfo is drawn by showDoctorInfo, which also stores
 * doctorName. onClick opens ApplyConsultationActivity or DoctorAllTeamListActivity. Both get
 * doctorId, and the team list also gets doctorName, so a tap before the reply arrives sends the
 * initial empty name.
 */
package com.rendaro.netdoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.data.DoctorInfo;

import java.util.HashMap;
import java.util.Map;

public class DoctorInfoActivity extends BaseActivity {
	private TextView doctorNameLevel, hospitalName, section, goodAspects, introduce;
	/**
	 * Both start empty. doctorId is replaced by the intent extra, which is null if the extra is
	 * missing. doctorName is set only once a profile has been shown.
	 */
	private String doctorId = "", doctorName = "";	
	private ImageView expertImage;
	private LinearLayout oneToOneLayout, oneToMoreLayout;
	private TextView titleOne, contentOne, feeOne, titleTwo, contentTwo, feeTwo;
	private TextView feeUnit, feeTwoUnit;
	private ImageView oneToOneIcon, oneToMoreIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate so that the findViewById calls in initViews have
		// views to find.
		setContentView(R.layout.activity_doctor_info);
		super.onCreate(savedInstanceState);
		doctorId = getIntent().getStringExtra("doctorId");
		loadDoctorDetail();
	}

	@Override
	protected void initViews() {
		setBackButtonVisible(true);
		showTitle("医师信息");
		feeUnit = (TextView) findViewById(R.id.tv_unit);
		feeTwoUnit = (TextView) findViewById(R.id.tv_feetwo_unit);
		doctorNameLevel = (TextView) findViewById(R.id.tv_doctordetail_doctorinfo1);
		hospitalName = (TextView) findViewById(R.id.tv_doctordetail_doctorinfo2);
		section = (TextView) findViewById(R.id.tv_doctorinfo_section);
		expertImage = (ImageView) findViewById(R.id.iv_doctor_expert_img);
		goodAspects = (TextView) findViewById(R.id.tv_doctor_good);
		introduce = (TextView) findViewById(R.id.tv_doctor_introduce);
		titleOne = (TextView) findViewById(R.id.tv_title_one);
		contentOne = (TextView) findViewById(R.id.tv_content_one);
		feeOne = (TextView) findViewById(R.id.tv_feeOne);
		titleTwo = (TextView) findViewById(R.id.tv_title_two);
		contentTwo = (TextView) findViewById(R.id.tv_content_two);
		feeTwo = (TextView) findViewById(R.id.tv_feetwo);
		oneToOneIcon = (ImageView) findViewById(R.id.iv_one_to_one);
		oneToMoreIcon = (ImageView) findViewById(R.id.iv_one_to_more);

		oneToOneLayout = (LinearLayout) findViewById(R.id.ll_one_to_one);
		oneToMoreLayout = (LinearLayout) findViewById(R.id.ll_one_to_more);
		oneToOneLayout.setOnClickListener(this);
		oneToMoreLayout.setOnClickListener(this);
	}

	private void loadDoctorDetail() {
		Map<String, String> params = new HashMap<>();
		params.put("doctorId", doctorId);
		// Passing this as the callback means the response comes back through onResponse below.
		requestApi("/api/doctor/doctorDetail", params, this);
	}

	@Override
	public void onResponse(String result) {
		// requestSucceeded and responseData are read only after super.onResponse has handled the
		// raw result.
		super.onResponse(result);
		if (requestSucceeded) {
			// When fromJsonElement yields null, the views keep their layout defaults and no
			// message is shown.
			DoctorInfo doctorInfo = new BaseRequest().fromJsonElement(responseData, DoctorInfo.class);
			if (doctorInfo != null) {
				showDoctorInfo(doctorInfo);
			}
		}
	}

    private void showDoctorInfo(DoctorInfo doctorInfo) {
		new BaseRequest().loadImageInto(MyApplication.getAppContext(), doctorInfo.getImage(), expertImage, R.drawable.ico_yky, R.drawable.ico_yky);
		// Name and level are joined with a slash: a name "A" and level "B" show as "A/B". A null
		// part is printed as the text null by string concatenation.
		doctorNameLevel.setText(doctorInfo.getDoctorName() + "/" + doctorInfo.getLevelCn());
		hospitalName.setText(doctorInfo.getHospitalName());
		section.setText(doctorInfo.getSectionName());
		goodAspects.setText(doctorInfo.getGoodAspects());
		introduce.setText(doctorInfo.getIntroduction());
		titleOne.setText(doctorInfo.getTitleOne());
		contentOne.setText(doctorInfo.getContentOne());
		// Only the exact strings "0" and "0.00" count as free. "0.00" shows 免费, while "0.0" or ""
		// is shown as given.
		boolean free = "0".equals(doctorInfo.getFeeOne()) || "0.00".equals(doctorInfo.getFeeOne());
		if (free) {
			feeOne.setText("免费");
			feeTwoUnit.setVisibility(View.GONE);
		} else {
			feeOne.setText(doctorInfo.getFeeOne());
			feeTwoUnit.setVisibility(View.VISIBLE);
		}
		titleTwo.setText(doctorInfo.getTitleTwo());
		contentTwo.setText(doctorInfo.getContentTwo());
		doctorName = doctorInfo.getDoctorName();
		// An empty or null second fee hides its unit with INVISIBLE, which keeps its space, and
		// leaves feeTwo's text as the layout set it.
		if (TextUtils.isEmpty(doctorInfo.getFeeTwo())) {
			feeTwoUnit.setVisibility(View.INVISIBLE);
		}else{
			feeTwo.setText(doctorInfo.getFeeTwo());
			feeTwoUnit.setVisibility(View.VISIBLE);
		}

		// Status "1" is the only value that enables the one-to-one entry. Any other value, null
		// included, greys the icon and disables the layout, so a tap on it never reaches onClick.
		// The fee unit shows only when the offer is both enabled and not free.
		if ("1".equals(doctorInfo.getPictureConsultationStatus())) {
			oneToOneIcon.setImageResource(R.drawable.ico_yiduiyi);
			oneToOneLayout.setEnabled(true);
			feeOne.setVisibility(View.VISIBLE);
			if (!free) {
				feeUnit.setVisibility(View.VISIBLE);
			} else {
				feeUnit.setVisibility(View.GONE);
			}
		} else {
			oneToOneIcon.setImageResource(R.drawable.ico_yiduiyihui);
			oneToOneLayout.setEnabled(false);
			feeUnit.setVisibility(View.GONE);
			feeOne.setVisibility(View.GONE);
		}
    }

    /**
     * Both targets get the doctorId this screen was opened with, not a value taken from the
     * server's reply.
     */
    @Override
    public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.ll_one_to_one:
			intent = new Intent(DoctorInfoActivity.this, ApplyConsultationActivity.class);
			intent.putExtra("doctorId", doctorId);
			startActivity(intent);
			break;
		case R.id.ll_one_to_more:
			intent = new Intent(DoctorInfoActivity.this, DoctorAllTeamListActivity.class);
			intent.putExtra("doctorId", doctorId);
			intent.putExtra("doctorName", doctorName);
			startActivity(intent);
			break;
		default:
			break;
		}		
    }
}
