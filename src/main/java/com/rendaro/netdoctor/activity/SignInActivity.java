/*
 * Shows the doctor's points: this month's and today's totals from a points request, and an
 * explanation text from the app notes loaded by AppNoteLoader. The layout is set before
 * super.onCreate so initViews can find the views. Both loads start after it, because their
 * callbacks write into those views. Tapping the points area opens WebViewActivity with the from
 * code 1008.
 */
package com.rendaro.netdoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.cache.PathCallback;
import com.rendaro.netdoctor.data.AppNoteService;
import com.rendaro.netdoctor.data.HttpRequestResponse;
import com.rendaro.netdoctor.data.Integral;
import com.rendaro.netdoctor.helper.AppNoteLoader;

import java.lang.reflect.Type;

//签到界面
public class SignInActivity extends BaseActivity {

	private LinearLayout integralLayout;
	private TextView  monthIntegralText, todayIntegralText,explainText ;
	private Integral integral;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_sign_in);
		super.onCreate(savedInstanceState);

		loadBonusPoints();
		loadBonusPointsInfo();

	}

	/**
	 *  获取月积分等数据
	 */
	private void loadBonusPoints() {

		String url = "/api/bonus_points/myBonusPoints";
		requestApi(url, null, new PathCallback() {

			@Override
			public void onResponse(String response) {
				HttpRequestResponse rrp = new BaseRequest().parseResponse(response);
				// Only a successful reply updates the totals. On failure the texts keep their
				// layout values and integral stays null.
				if (rrp.result) {
					Gson gson = new Gson();
					Type type = new TypeToken<Integral>() {}.getType();
					integral = gson.fromJson(rrp.data, type);
					monthIntegralText.setText(integral.getMonthBonusPoints());
					todayIntegralText.setText(integral.getTodayBonusPoints());
				}
			}
		}, false);
	}

	/**
	 *  获取其他数据
	 */
	private void loadBonusPointsInfo() {
		AppNoteLoader.fetchAppNotes(new AppNoteLoader.AppNoteCallback() {

			@Override
			public void onResult(AppNoteService appNotes) {
				// The explanation is set only when the notes include the points section.
				if (appNotes.getDonusPoints() != null) {
					explainText.setText(appNotes.getDonusPoints().getBonusPointsInfo());
				}
			}
		});



	}

    // 加载控件

	@Override
	protected void initViews() {
		showTitle("我的积分");
		setBackButtonVisible(true);
		monthIntegralText = (TextView) findViewById(R.id.tv_signin_monthintegral);
		todayIntegralText = (TextView) findViewById(R.id.tv_signin_todayintegral);
		explainText = (TextView) findViewById(R.id.tv_signin_explain);
		integralLayout = (LinearLayout) findViewById(R.id.ll_signin_integral);

		integralLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyApplication.getAppContext(), WebViewActivity.class);
				intent.putExtra("from", 1008);
				startActivity(intent);
			}
		});
	}
}
