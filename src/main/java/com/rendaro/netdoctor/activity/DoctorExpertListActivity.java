/*
 * Lists the doctors of one section in a pull-to-refresh list, 20 per page from the getDoctorList
 * endpoint, with the section's id and name taken from the intent. loadDoctors asks for the page
 * after the last one received. onResponse appends each non-empty page to the doctors list shared
 * with DoctorListAdapter2, then switches between the list and a no-data text. Pull-down restarts
 * from page 1 and pull-up fetches the next page.
 */
package com.rendaro.netdoctor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.adapter.DoctorListAdapter2;
import com.rendaro.netdoctor.data.Doctor;
import com.rendaro.netdoctor.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DoctorExpertListActivity extends BaseActivity {

	private static final String TAG = DoctorExpertListActivity.class.getName();
	private DoctorListAdapter2 adapter;
	/**
	 * Single list given to the adapter; a refresh clears it in place.
	 */
	private List<Doctor> doctors = new ArrayList<Doctor>();
	/**
	 * Count of pages received with rows; the next request asks for page + 1.
	 */
	private int page = 0;
	private int index = 0;
	private TextView noDataText;
	private PullToRefreshListView listView;
	private String sectionId;
	private String sectionName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_doctor_expert_list);
		super.onCreate(savedInstanceState);

		sectionName = CommonUtil.nullToEmpty(getIntent().getStringExtra("sectionName"));
		((TextView) findViewById(R.id.tv_title_bar_title)).setText(sectionName + "专家号");
		index = getIntent().getIntExtra("index", 0);
		sectionId = CommonUtil.nullToEmpty(getIntent().getStringExtra("sectionId"));

		loadDoctors(true);

	}

	private void loadDoctors(boolean refresh) {
		// A refresh empties the list and redraws before the request, so old rows disappear while
		// the first page loads.
		if (refresh) {
			page = 0;
			doctors.clear();
			adapter.setDoctors(doctors);
			adapter.notifyDataSetChanged();
		}
		Map<String, String> params = new HashMap<String, String>();
		// page only moves in onResponse, so a failed or empty reply repeats the same page. With
		// page at 1 the request is for page 2; an empty answer leaves page at 1, so the next
		// pull-up asks for 2 again.
		params.put("page", String.valueOf(page + 1));
		params.put("pageSize", String.valueOf(20));
		params.put("sectionId", sectionId);
		requestApi("/api/doctor/getDoctorList", params, this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void initViews() {
		findViewById(R.id.iv_title_bar_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		noDataText = (TextView) findViewById(R.id.tv_listview_no_data);
		listView = (PullToRefreshListView) findViewById(R.id.lv_doctor_expert_list);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadDoctors(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadDoctors(false);
			}
		});
		// The listeners and the adapter go on the inner ListView that the pull-to-refresh wrapper
		// returns.
		ListView actualListView = listView.getRefreshableView();
		registerForContextMenu(actualListView);
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position - 1 skips the header row that the pull-to-refresh list puts first.
				Doctor doctor = doctors.get(position - 1);
			}
		});
		adapter = new DoctorListAdapter2(MyApplication.getAppContext(), doctors);
		actualListView.setAdapter(adapter);

	}

	@Override
	public void onResponse(String response) {
		super.onResponse(response);
		// Ends the pull indicator before any of the early returns below.
		listView.onRefreshComplete();

		if (requestSucceeded) {

			if (responseData == null) {
				return;
			}

			JsonObject obj = responseData.getAsJsonObject();
			if (!obj.has("list")) {
				return;
			}

			List<Doctor> list = new Gson().fromJson(obj.get("list"), new TypeToken<List<Doctor>>() {
			}.getType());
			if (list != null && !list.isEmpty()) {
				// page advances only when the page came back with rows.
				page++;
				doctors.addAll(list);
				adapter.setDoctors(doctors);
				adapter.notifyDataSetChanged();
			}

			// Judged on the accumulated list, so an empty last page keeps the earlier rows shown.
			if (doctors.isEmpty()) {
				listView.setVisibility(View.GONE);
				noDataText.setVisibility(View.VISIBLE);
			} else {
				noDataText.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}

		}

	}

}
