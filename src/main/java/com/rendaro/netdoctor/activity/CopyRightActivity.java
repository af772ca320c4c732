package com.rendaro.netdoctor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rendaro.netdoctor.R;

/**
 * 版权声明
 */
public class CopyRightActivity extends BaseActivity {
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, matching the other activities here, so
		// initViews can find its views.
		setContentView(R.layout.activity_copyright);
		super.onCreate(savedInstanceState);
	}

	/**
	 * The back icon only closes the screen. There is nothing to save.
	 */
	@Override
	protected void initViews() {
		TextView tv_title_bar_title = (TextView) findViewById(R.id.tv_title_bar_title);
		tv_title_bar_title.setText("版权声明");
		findViewById(R.id.iv_title_bar_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
}
