/*
 * Lets a user pick the weekdays on which a doctor team offers video consultations. It builds seven
 * rows, Sunday to Saturday, first, then fetches the team's saved days by teamId and ticks them in
 * onResponse. Tapping a row toggles it, and the title-bar save button posts the ticked row indexes
 * as a comma list, closing the screen on success.
 */
package com.rendaro.netdoctor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.adapter.SettingTeamDateAdapter;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.cache.PathCallback;
import com.rendaro.netdoctor.data.SettingTeamDateItem;
import com.rendaro.netdoctor.util.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingTeamDateActivityNew extends BaseActivity {
	private ListView listView;
	/**
	 * One item per weekday; the list position is the day index sent to and read from the server.
	 */
	private List<SettingTeamDateItem> items;
	private SettingTeamDateAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_settingteamdate);
		super.onCreate(savedInstanceState);
		// loadWeekDays sets the adapter on listView, which only initViews assigns.
		loadWeekDays();
	}

	private void loadWeekDays() {
		 items = new ArrayList<SettingTeamDateItem>();
		for (int i = 0; i < 7; i++) {
			SettingTeamDateItem item = new SettingTeamDateItem();
			// Row i is the weekday that the saved index i means: 0 is Sunday, 1 Monday ... 6 Saturday.
			item.setText("星期"+"日一二三四五六".charAt(i));
			items.add(item);
		}	
		 adapter = new SettingTeamDateAdapter(this,items);
		 listView.setAdapter(adapter);
		// Passing this routes the reply to onResponse below, while the save request uses its own
		// callback instead.
		requestApi("/api/expert_team/getTeamVideoTime", teamParams(), this);
	}

	/**
	 * Builds a new map on each call, so the weekDays added for a save never reaches the load
	 * request.
	 */
	private Map<String, String> teamParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("teamId", getIntent().getStringExtra("teamId"));
		return params;
	}

	/** The saved days come back as the chosen rows' indexes, e.g. "1,3". */
	@Override
	public void onResponse(String result) {
		super.onResponse(result);
		if (requestSucceeded && responseData != null && responseData.getAsJsonObject().has("weekDays")) {
			List<String> days = Arrays.asList(responseData.getAsJsonObject().get("weekDays").getAsString().split(","));
			for (int i = 0; i < items.size(); i++) {
				// Matching is by exact string, so "1,3" ticks rows 1 and 3 and clears the rest.
				items.get(i).setIsSelected(days.contains(String.valueOf(i)));
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void initViews() {
		enableBackButton();
		showTitle("医生集团视频问诊时间");
		TextView save = (TextView) findViewById(R.id.btn_title_bar_right);
		save.setText("保存");
		save.setVisibility(View.VISIBLE);
		save.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.lv_setting_team_date);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SettingTeamDateItem item = items.get(position);
				boolean isSelected = !item.isSelected();
				item.setIsSelected(isSelected);
				adapter.notifyDataSetChanged();

			}
		});
		
		
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.btn_title_bar_right:
			StringBuilder days = new StringBuilder();
			for (int i = 0; i < items.size(); i++) {
				if (items.get(i).isSelected()) {
					// Joins ticked indexes in ascending order. Monday and Wednesday ticked give
					// "1,3", the same form onResponse reads.
					days.append(days.length() > 0 ? "," : "").append(i);
				}
			}
			Map<String, String> params = teamParams();
			params.put("weekDays", days.toString());
			requestApi("/api/expert_team/teamVideoTimeSetting", params, new PathCallback() {
				@Override
				public void onResponse(String result) {
					dismissDialog();
					if (new BaseRequest().parseResponse(result).result) {
						ToastUtil.show2("保存成功");
						// On success the screen closes. On failure only dismissDialog has run and
						// the screen stays open.
						finish();
					}
				}
			});
			break;
		}
	}
}
