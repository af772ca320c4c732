/*
 * Lists consultations from the myConsultList endpoint with type 2, as a pull-to-refresh list paged
 * 20 at a time. Pulling down reloads from page 1 and pulling up asks for the next page; both go
 * through loadConsultList, whose reply arrives in onResponse and is appended to consultList, the
 * list the adapter draws. Tapping a row opens the detail screen for a result. When that screen
 * returns a consultation id, refreshConsultation fetches just that entry and swaps it into place
 * without reloading the whole list.
 */
package com.rendaro.netdoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.adapter.ConsultToMeAdapter;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.cache.PathCallback;
import com.rendaro.netdoctor.data.ConsultToMe;
import com.rendaro.netdoctor.data.HttpRequestResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConsultListToMeActivity extends BaseActivity {

	/**
	 * Backing list shared with the adapter: rows are appended per page, cleared on reset and
	 * replaced in place by refreshConsultation.
	 */
	private final List<ConsultToMe> consultList = new ArrayList<ConsultToMe>();
	private PullToRefreshListView refreshListView;
	private View emptyView;
	/**
	 * Last page requested. loadConsultList pre-increments it and onResponse rolls it back when a
	 * request fails.
	 */
	private int currentPage;
	private ConsultToMeAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_consult_list_to_me);
		super.onCreate(savedInstanceState);
		// Loads the first page; this uses the adapter that initViews creates.
		loadConsultList(true);
	}

	@Override
	protected void initViews() {
		((TextView) this.findViewById(R.id.tv_title_bar_title)).setText("向我咨询的会诊");
		setBackButtonVisible(true);

		emptyView = findViewById(R.id.tv_listview_no_data);

		refreshListView = (PullToRefreshListView) findViewById(R.id.lv_consultation_list);
		refreshListView.setMode(Mode.BOTH);

		// Pull-down resets and reloads page 1; pull-up appends the next page to what is already
		// shown.
		refreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadConsultList(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadConsultList(false);
			}
		});

		refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			/**
			 * 跳转到会诊详情页面
			 */
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The pull-to-refresh list counts its own header row in position, so position 1
				// maps to consultList index 0.
				ConsultToMe consultToMe = consultList.get(position - 1);
				// Request code 1000 is matched in onActivityResult to refresh only this entry once
				// the detail screen returns.
				ConsultationDetailActivity.startForResult(ConsultListToMeActivity.this,
						consultToMe.getPictureConsultId(), 1000);
			}
		});
		adapter = new ConsultToMeAdapter(this, consultList);
		refreshListView.getRefreshableView().setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 
	 * 刷新某一个会诊单对象
	 */
	private void refreshConsultation(String consultationId) {
		// A null or empty id leaves nothing to match, so no request is sent.
		if (!TextUtils.isEmpty(consultationId)) {
			Map<String, String> params = new HashMap<>();
			params.put("type", "2");
			params.put("pictureConsultId", consultationId);
			String path = "/api/picture_consult/myConsultList";
			requestApi(path, params, new PathCallback() {

				@Override
				public void onResponse(String response) {
					HttpRequestResponse httpRes = new BaseRequest().parseResponse(response);
					// Drops the reply if the request failed or the screen is finishing, so a
					// closing activity's list and adapter are not touched.
					if (httpRes.result) {
						if (isFinishing()) {
							return;
						}
					} else {
						return;
					}
					if (httpRes.data == null) {
						return;
					}
					JsonObject jsonResponse = httpRes.data.getAsJsonObject();
					if (jsonResponse == null) {
						return;
					}
					if (!jsonResponse.has("list")) {
						return;
					}

					BaseRequest baseRequest = new BaseRequest();
					@SuppressWarnings("unchecked")
					List<ConsultToMe> list = (List<ConsultToMe>) baseRequest.fromJsonElement(jsonResponse.get("list"),
							new TypeToken<List<ConsultToMe>>() {
							}.getType());
					if (list == null || list.isEmpty()) {
						return;
					}
					// The loop indexes a snapshot. Each replacement removes and re-adds at the
					// same index, so consultList keeps its size and order and j stays valid for
					// both lists. Example: with the list A,B,C and a reply holding B, the object
					// at index 1 is replaced and the list becomes A,B',C. Returned items with no
					// matching id are ignored, and only the first match per id is replaced.
					List<ConsultToMe> consultListBak = new ArrayList<>(consultList);
					for (int i = 0; i < list.size(); i++) {
						for (int j = 0; j < consultListBak.size(); j++) {
							// 根据会诊id确定要刷新的会诊单对象
							if (TextUtils.equals(list.get(i).getPictureConsultId(), consultListBak.get(j)
									.getPictureConsultId())) {
								consultList.remove(j);
								consultList.add(j, list.get(i));
								break;
							}
						}
					}

					adapter.notifyDataSetChanged();
				}
			}, false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked, so any return from the detail screen that carries an Intent
		// triggers the refresh.
		if (requestCode == 1000 && data != null) {
			String consultationId = data.getStringExtra("consultationId");
			refreshConsultation(consultationId);
		}
	}

	/**
	 * 获取向我咨询的会诊列表
	 */
	private void loadConsultList(boolean reset) {
		// A reset empties the rows at once, so stale rows don't stay on screen while page 1 loads.
		if (reset) {
			currentPage = 0;
			consultList.clear();
			adapter.notifyDataSetChanged();
		}
		Map<String, String> params = new HashMap<>();
		params.put("type", "2");
		// Pre-increment: after a reset the first request asks for page 1, and each later pull-up
		// asks for 2, 3 and so on.
		params.put("page", Integer.toString(++currentPage));
		params.put("pageSize", String.valueOf(20));
		requestApi("/api/picture_consult/myConsultList", params, this);
	}

	@Override
	public void onResponse(String response) {
		super.onResponse(response);

		// 停止刷新
		refreshListView.onRefreshComplete();
		// Undoes the increment so the same page is asked for again. Example: a pull-up for page 3
		// fails, currentPage returns to 2, and the next pull-up asks for 3 again.
		if (!requestSucceeded) {
			currentPage--;
			return;
		}
		if (responseData == null) {
			return;
		}

		JsonObject jsonResponse = responseData.getAsJsonObject();
		if (jsonResponse == null) {
			return;
		}
		if (!jsonResponse.has("list")) {
			return;
		}

		BaseRequest baseRequest = new BaseRequest();
		@SuppressWarnings("unchecked")
		List<ConsultToMe> list = (List<ConsultToMe>) baseRequest.fromJsonElement(jsonResponse.get("list"),
				new TypeToken<List<ConsultToMe>>() {
				}.getType());
		// An empty or missing page leaves the rows unchanged, so pulling up past the end adds
		// nothing.
		if (list != null && !list.isEmpty()) {
			consultList.addAll(list);
			adapter.notifyDataSetChanged();
		}
		// Reached only when the reply held a list key; a failed or malformed reply leaves both
		// views as they were.
		if (consultList.isEmpty()) {
			// 显示数据为空的提示内容
			refreshListView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		} else {
			refreshListView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		}
	}
}
