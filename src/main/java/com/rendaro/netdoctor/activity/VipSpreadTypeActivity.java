/*
 * Shows a pull-to-refresh list of promotion categories fetched from the server, with a title-bar
 * button that opens a promotion explanation page in WebViewActivity. onResume and both pull
 * gestures call loadPage(true), which clears the list, resets the page counter and requests page
 * 1. onResponse appends the returned items and switches between the list and the no-data view.
 * Tapping the first or second row opens a different screen using that item's target URL. The
 * adapter holds the same list instance, so clearing or appending to it changes what the adapter
 * shows once it is notified.
 */
package com.rendaro.netdoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.adapter.VipSpreadTypeAdapter;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.data.VipSpreadType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * 类描述：会员服务推广
 */
public class VipSpreadTypeActivity extends BaseActivity {

	private VipSpreadTypeAdapter adapter;
	private List<VipSpreadType> spreadTypes;
	private PullToRefreshListView listView;
	/**
	 * Last requested page number; loadPage pre-increments it, so after a reset to 0 the request
	 * carries page 1.
	 */
	private int page;
	/**
	 * Explanation-page URL from the launching intent; when empty the right title button is hidden,
	 * and it is passed on to the first-row screens.
	 */
	private String promotionUrl;
	private View noDataView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate so the views exist when the base class runs
		// initViews.
		setContentView(R.layout.activity_vip_spread_type);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		TextView titleTv = (TextView) findViewById(R.id.tv_title_bar_title);
		String title = getIntent().getStringExtra("title");
		promotionUrl = getIntent().getStringExtra("tuiGuangUrl");
		if (TextUtils.isEmpty(title)) {
			titleTv.setText("会员服务推广");
		} else {
			titleTv.setText(title);
		}
		setBackButtonVisible(true);
		Button rightBtn = (Button) findViewById(R.id.btn_title_bar_right);
		rightBtn.setText("推广说明");
		if (!TextUtils.isEmpty(promotionUrl)) {
			rightBtn.setVisibility(View.VISIBLE);
		} else {
			rightBtn.setVisibility(View.GONE);
		}
		rightBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyApplication.getAppContext(),
						WebViewActivity.class);
				// Code 1009 makes WebViewActivity title the page "推广说明" and load the given url
				// unchanged.
				intent.putExtra("from", 1009);
				intent.putExtra("url", promotionUrl);
				startActivity(intent);
			}
		});

		noDataView = findViewById(R.id.tv_listview_no_data);
		
		spreadTypes = new ArrayList<VipSpreadType>();
		listView = (PullToRefreshListView) findViewById(R.id.lv_vip_spread_type_list);
		// BOTH enables pull-down and pull-up, and each gesture calls loadPage(true), so either one
		// restarts from page 1 rather than appending.
		listView.setMode(Mode.BOTH);
		listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {

				loadPage(true);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {

				loadPage(true);
			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Row positions are one ahead of list indexes here: position 1 reads element 0 and
				// position 2 reads element 1, and other positions do nothing.
				if (position == 1) {
					VipSpreadType spreadType = spreadTypes.get(0);
					// With no target URL the first category opens VipSpreadActivity with this
					// screen's title and explanation URL; otherwise it opens the detail page at
					// the target URL.
					if (TextUtils.isEmpty(spreadType.getTargetUrl())) {
						Intent intent2 = new Intent(MyApplication.getAppContext(),VipSpreadActivity.class);
						intent2.putExtra("title", getIntent().getStringExtra("title"));
						intent2.putExtra("tuiGuangUrl", promotionUrl);
						startActivity(intent2);
					}else {
						// 如果配置有URL，则跳转到推广页面
						Intent intent = new Intent(MyApplication.getAppContext(),VipSpreadDetailActivity.class);
						intent.putExtra("tuiGuangUrl", promotionUrl);
						intent.putExtra("url", spreadType.getTargetUrl());
						startActivity(intent);
					}
				}else if (position == 2) {
					VipSpreadType spreadType = spreadTypes.get(1);
					Intent intent = new Intent(MyApplication.getAppContext(), VipSpreadDrugDetailActivity.class);
					intent.putExtra("url", spreadType.getTargetUrl());
					startActivity(intent);
					
				}

			}
		});

		// The adapter gets the same list instance that loadPage clears and onResponse fills.
		adapter = new VipSpreadTypeAdapter(this, spreadTypes);
		((ListView) listView.getRefreshableView()).setAdapter(adapter);
	}

	/**
	 * 
	 * 描述：加载下一页数据
	 * 
	 * @param showProgress
	 *            是否清空列表并从第一页重新加载
	 * @return void
	 */
	public void loadPage(boolean showProgress) {
		// A reset empties the shown list at once, before the response arrives, so old rows are not
		// shown while loading.
		if (showProgress) {
			page = 0;
			spreadTypes.clear();
			adapter.setTypes(spreadTypes);
			adapter.notifyDataSetChanged();
		}
		Map<String, String> params = new HashMap<String, String>();
		// Example: after a reset page is 0, becomes 1 here, and 20 items are requested per page.
		params.put("page", Integer.toString(++page));
		params.put("pageSize", String.valueOf(20));

		// This activity is the callback, so the response arrives in onResponse.
		requestApi("/api/product/getPromotionCategoryList",params, this);
	}

	@Override
	public void onResponse(String serverData) {
		super.onResponse(serverData);
		
		// Stops the refresh indicator whether or not the request succeeded.
		listView.onRefreshComplete();
		if (requestSucceeded && responseData != null) {
			JsonObject countResp = responseData.getAsJsonObject();
			if (countResp != null && countResp.has("list")) {
				JsonElement element = countResp.get("list");
				BaseRequest request = new BaseRequest();
				List<VipSpreadType> resList = request.fromJsonElement(element,new TypeToken<List<VipSpreadType>>() {
				}.getType());
				// An empty or missing page leaves the list as it was.
				if (resList != null && !resList.isEmpty()) {
					spreadTypes.addAll(resList);
					adapter.setTypes(spreadTypes);
					adapter.notifyDataSetChanged();
				}
				
				// The no-data view is toggled only when the response has a list field; otherwise
				// visibility stays as before.
				if (spreadTypes.isEmpty()) {
					listView.setVisibility(View.GONE);
					noDataView.setVisibility(View.VISIBLE);
				}else {
					listView.setVisibility(View.VISIBLE);
					noDataView.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the foreground, including the first start, so the list is
		// refetched from page 1 each time.
		loadPage(true);
	}
}
