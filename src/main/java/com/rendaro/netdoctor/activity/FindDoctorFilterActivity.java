/*
 * Fetches the doctor filter groups from /api/common/searchDoctorFilterData and lists them with
 * their options. Selections passed in as intent extras, which are the same bundle this screen
 * returned last time, are marked before the list is first drawn. Commit returns a bundle that maps
 * each filter group key to the key of its selected option. The caller sends those pairs as search
 * parameters and passes them back in on the next visit.
 */
package com.rendaro.netdoctor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.adapter.FindDoctorFilterAdapter;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.cache.PathCallback;
import com.rendaro.netdoctor.data.FindDoctorFilter;
import com.rendaro.netdoctor.data.FindDoctorFilterSubItem;
import com.rendaro.netdoctor.data.HttpRequestResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FindDoctorFilterActivity extends BaseActivity implements
		View.OnClickListener {
	private ListView filterListView;

	private List<FindDoctorFilter> filters;

	private FindDoctorFilterAdapter filterAdapter;

	/**
	 * Read from the "from" extra but not used by the code in this class.
	 */
	private int fromType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 设置布局文件
		setContentView(R.layout.activity_finddoctor_filter);
		super.onCreate(savedInstanceState);
		fromType = getIntent().getIntExtra("from", 0);

		setupFilterList();
	}

	/**
	 * The adapter gets the empty list first and is filled in place once the filters arrive.
	 */
	private void setupFilterList() {
		filters = new ArrayList<FindDoctorFilter>();
		filterAdapter = new FindDoctorFilterAdapter(filters, this);
		filterListView.setAdapter(filterAdapter);
		loadFilters();
	}

	// 按传入的筛选条件设置选中项
	private void selectPassedFilters() {
		Bundle extras = getIntent().getExtras();
		// A single extra means the caller sent only its "from" tag and no earlier choices, so the
		// first option of each group is selected by default.
		if (extras.keySet() != null && 1 == extras.keySet().size()) {
			for (FindDoctorFilter doctorFilter : filters) {
				List<FindDoctorFilterSubItem> subItems = doctorFilter.getValue();
				FindDoctorFilterSubItem filterSubItem = subItems.get(0);// 默认选中第一个值
				filterSubItem.setSelected(true);
			}
		} else {
			// With earlier choices, a group is marked only when an extra key matches its key, and
			// then only the option whose key equals that value; groups with no match start
			// unselected. The int "from" extra reads as null through getString and is skipped by
			// the empty check.
			Set<String> keys = extras.keySet();
				for (String key : keys) {
					String value = extras.getString(key);
					if (!TextUtils.isEmpty(value)) {
						for (FindDoctorFilter doctorFilter : filters) {
							if (TextUtils.equals(key, doctorFilter.getKey())) {
								List<FindDoctorFilterSubItem> subItems = doctorFilter.getValue();
								for (FindDoctorFilterSubItem doctorFilterSubItem : subItems) {
									if (TextUtils.equals(value,doctorFilterSubItem.getKey())) {doctorFilterSubItem.setSelected(true);break;}
								}
								// Stops at the first group with a matching key.
								break;
							}
						}
					}
				}
		}
	}

	private void loadFilters() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("teamFlag", "0");

		requestApi("/api/common/searchDoctorFilterData", params,
				new PathCallback() {
					@Override
					public void onResponse(String content) {
						// Uses its own callback, so it closes the loading dialog itself.
						dismissDialog();
						BaseRequest baseRequest = new BaseRequest();
						HttpRequestResponse response = baseRequest
								.parseResponse(content);
						if (response.result) {
							if (response.data != null) {
								List<FindDoctorFilter> lFilters = baseRequest
										.fromJsonElement(
												response.data,
												new TypeToken<List<FindDoctorFilter>>() {
												}.getType());
								if (lFilters != null) {
									filters.clear();
									filters.addAll(lFilters);
									// Marks selections before notifying, so the first drawing of
									// the list already shows them.
									selectPassedFilters();
									filterAdapter.notifyDataSetChanged();
								}
							}
						}
					}
				});
	}

	@Override
	protected void initViews() {
		// 设置页面标题栏相关
		showTitle("筛选");
		setBackButtonVisible(true);

		filterListView = (ListView) findViewById(R.id.lv_finddoctor_filter);
		findViewById(R.id.tv_finddoctor_filter_commit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_finddoctor_filter_commit:
			returnSelectedFilters();
			break;
		default:
			break;
		}
	}

	private void returnSelectedFilters() {// 做回调返回数据
		Bundle bundle = new Bundle();
		// Takes the first selected option of each group; groups with nothing selected, or whose
		// selected option has an empty key, are left out of the bundle.
		for (FindDoctorFilter doctorFilter : filters) {
			if (doctorFilter != null && doctorFilter.getValue() != null) {
				String fKey = doctorFilter.getKey();
				List<FindDoctorFilterSubItem> doctorFilterSubItems = doctorFilter.getValue();
				String subKey = "";
				for (FindDoctorFilterSubItem doctorFilterSubItem : doctorFilterSubItems) {
					if (doctorFilterSubItem.isSelected()) {
						subKey = doctorFilterSubItem.getKey();
						break;
					}
				}
				if (!TextUtils.isEmpty(subKey)) {
					bundle.putString(fKey, subKey);
				}
			}

		}
		Intent intent = new Intent();
		intent.putExtras(bundle);
		// An empty bundle is still returned as OK, and the caller then replaces its stored filters
		// with nothing.
		setResult(Activity.RESULT_OK, intent);
		finish();

	}
}
