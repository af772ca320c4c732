/*
 * Hosts the doctor-finding fragment for the expert consultation flow, under a title bar with a
 * back button and a search icon. The search icon opens SearchConsultDoctorActivity.
 */
package com.rendaro.netdoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.fragment.FindDoctorFragment;

public class FindConsultDoctorActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 设置布局文件
		setContentView(R.layout.activity_find_consult_doctor);
		super.onCreate(savedInstanceState);
		// The fragment is placed into the container only after super.onCreate has run, and replace
		// keeps just one fragment there.
		FindDoctorFragment fragment = new FindDoctorFragment();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_activity_finddoctor, fragment).commit();

	}

	@Override
	protected void initViews() {
		setBackButtonVisible(true);
		showTitle("找会诊专家");
		ImageView rightMenu = (ImageView) findViewById(R.id.iv_title_bar_right);
		rightMenu.setImageResource(R.drawable.ico_sousuo);
		rightMenu.setVisibility(View.VISIBLE);
		// The activity itself handles the click; onClick below switches on the view id.
		rightMenu.setOnClickListener(this);
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_bar_right:
				startActivity(new Intent(FindConsultDoctorActivity.this,SearchConsultDoctorActivity.class));
			break;
		default:
			break;
		}
	}

}
