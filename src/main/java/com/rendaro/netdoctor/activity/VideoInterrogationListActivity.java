/*
 * Hosts two instances of the same video-interrogation list fragment, one filtered to unvisited and
 * one to visited consultations, and switches between them with two tabs. onCreate builds both
 * fragments from the intent's teamId and from values, places each in its own container, and
 * selects the first tab. selectTab then shows one container and highlights its label and divider
 * while hiding the other. Both containers stay attached, so switching tabs only changes visibility
 * and never recreates a fragment.
 */
package com.rendaro.netdoctor.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.fragment.VideointerrogationListFragment;

public class VideoInterrogationListActivity extends BaseActivity {
	private static final String TAG = VideoInterrogationListActivity.class.getName();

	
	private View tab1Divider;
	private View tab2Divider;
	private TextView tab1Text;
	private TextView tab2Text;

	private View content1;
	private View content2;
	private int currentTab;
	
	private VideointerrogationListFragment unvisitedFragment, visitedFragment;

	private String teamId;
	private int from;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_videointerrogation_list);
		super.onCreate(savedInstanceState);
		teamId = getIntent().getStringExtra("teamId");
		// from defaults to 0 when the caller omits it.
		from  = getIntent().getIntExtra("from", 0);
		if (unvisitedFragment != null) {
			getSupportFragmentManager().beginTransaction().remove(unvisitedFragment);
		}
		if (visitedFragment != null) {
			getSupportFragmentManager().beginTransaction().remove(visitedFragment);
		}
		Bundle mBundle = new Bundle();
		// Both fragments share this one Bundle; appending an empty string turns a missing teamId
		// into the text "null".
		mBundle.putString("teamId", teamId + "");
		mBundle.putInt("from", from);
		unvisitedFragment = new VideointerrogationListFragment();
		unvisitedFragment.setArguments(mBundle);
		visitedFragment = new VideointerrogationListFragment();
		visitedFragment.setArguments(mBundle);
		// The two fragments get identical arguments, so this filter type is the only thing that
		// tells their lists apart.
		unvisitedFragment.setFilterType(VideointerrogationListFragment.FilterType.weijiuzhen);
		visitedFragment.setFilterType(VideointerrogationListFragment.FilterType.yijiuzhen);
		getSupportFragmentManager().beginTransaction().replace(R.id.id_fragment_content1, unvisitedFragment).commit();
		getSupportFragmentManager().beginTransaction().replace(R.id.id_fragment_content2, visitedFragment).commit();
		// currentTab starts at 0, so this first call always passes the guard and applies tab 1's
		// styling.
		selectTab(1);
	}
	

	@Override
	protected void initViews() {
		TextView titleTv = (TextView) findViewById(R.id.tv_title_bar_title);
		String title = getIntent().getStringExtra("title");
		// Falls back to a fixed title when the caller passes none or an empty one.
		if (TextUtils.isEmpty(title)) {
		titleTv.setText("视频问诊");
		}else{
			titleTv.setText(title);
		}
		findViewById(R.id.iv_title_bar_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg) {
				finish();
			}
		});
		
		// Both tab rows route to this activity's onClick, which maps each to selectTab.
		findViewById(R.id.ll_fragment_videointerrogation_tab1).setOnClickListener(this);
		findViewById(R.id.ll_fragment_videointerrogation_tab2).setOnClickListener(this);
		
		tab1Divider = findViewById(R.id.view_fragment_videointerrogation_tab1_divider);
		tab2Divider = findViewById(R.id.view_fragment_videointerrogation_tab2_divider);
		tab1Text = (TextView) findViewById(R.id.tv_fragment_videointerrogation_tab1);
		tab2Text = (TextView) findViewById(R.id.tv_fragment_videointerrogation_tab2);
		
		content1 = findViewById(R.id.id_fragment_content1);
		content2 = findViewById(R.id.id_fragment_content2);

	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_fragment_videointerrogation_tab1:
			selectTab(1);
			break;
		case R.id.ll_fragment_videointerrogation_tab2:
			selectTab(2);
			break;
	
		default:
			break;
		}
	}
	
	/**
	 *
	 * @param which
	 * 1---tab1 2---tab2
	 */
	private void selectTab(int which) {
		// A tap on the tab that is already active returns early and touches no view.
		if (which == currentTab) {
			return;
		} else {
			currentTab = which;
			// Every divider and container is hidden first so only the chosen tab's pieces end up
			// visible; a value other than 1 or 2 leaves both hidden and the text colors unchanged
			// while still updating currentTab.
			tab1Divider.setVisibility(View.GONE);
			tab2Divider.setVisibility(View.GONE);
			content1.setVisibility(View.GONE);
			content2.setVisibility(View.GONE);
			switch (which) {
			case 1:
				tab1Divider.setVisibility(View.VISIBLE);
				tab1Text.setTextColor(MyApplication.getAppContext().getResources().getColor(R.color.bt_time_color_green));
				tab2Text.setTextColor(MyApplication.getAppContext().getResources().getColor(R.color.black));
				content1.setVisibility(View.VISIBLE);
				break;
			case 2:
				
				tab2Divider.setVisibility(View.VISIBLE);
				tab2Text.setTextColor(MyApplication.getAppContext().getResources().getColor(R.color.bt_time_color_green));
				tab1Text.setTextColor(MyApplication.getAppContext().getResources().getColor(R.color.black));
				content2.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
		}
	}
}
