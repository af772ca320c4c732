/*
 * Lists promotable member-service products in a pull-to-refresh list that loads twenty items per
 * page and opens a detail page for a tapped product. Each onResume restarts from page one, pulling
 * down does the same, and pulling up asks for the next page. onResponse appends the returned items
 * and toggles between the list and an empty-data view. The page counter is advanced before each
 * request and rolled back when the request fails. An optional explanation URL from the intent
 * drives the title-bar button and is passed on to the detail screen.
 */
package com.rendaro.netdoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.adapter.VipSpreadAdapter;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.data.VipSpread;
import com.rendaro.netdoctor.helper.AppPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VipSpreadActivity extends BaseActivity {
	private PullToRefreshListView listView;
	private VipSpreadAdapter adapter;
	private List<VipSpread> productList;
	private View emptyView;
	private View firstTimeTip;
	private View firstTimeCoin;
	private int page = 0;
	private String tuiGuangUrl ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_vip_spread);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		TextView titleTv = (TextView) findViewById(R.id.tv_title_bar_title);
		String title = this.getIntent().getStringExtra("title");
		tuiGuangUrl = this.getIntent().getStringExtra("tuiGuangUrl");
		if (TextUtils.isEmpty(title)) {
			titleTv.setText("会员服务推广");
		} else {
			titleTv.setText(title);
		}
		setBackButtonVisible(true);
		
		Button tuiguangBtn = (Button) findViewById(R.id.btn_title_bar_right);
		tuiguangBtn.setText("推广说明");
		
		// The explanation button appears only when a non-empty URL was supplied.
		if (!TextUtils.isEmpty(tuiGuangUrl)) {
			tuiguangBtn.setVisibility(View.VISIBLE);
		}else{
			tuiguangBtn.setVisibility(View.GONE);
		}
		
		tuiguangBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(MyApplication.getAppContext(), WebViewActivity.class);
				intent.putExtra("from", 1009);
				intent.putExtra("url",  tuiGuangUrl);
				startActivity(intent);
			}
		});
		
		emptyView = findViewById(R.id.tv_listview_no_data);
		firstTimeTip = findViewById(R.id.iv_first_time);
		// Each tip overlay hides itself when tapped.
		firstTimeTip.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				firstTimeTip.setVisibility(View.GONE);
			}
		});
		firstTimeCoin = findViewById(R.id.iv_first_time_jinbi);
		firstTimeCoin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				firstTimeCoin.setVisibility(View.GONE);
			}
		});

		productList = new ArrayList<VipSpread>();
		listView = (PullToRefreshListView) findViewById(R.id.lv_vip_spread_list);
		// Mode BOTH enables both pull-down refresh and pull-up paging.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadProducts(true);
			}

			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadProducts(false);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// List positions are offset by one from productList, so position 1 maps to the
				// first product.
				VipSpread entity = productList.get(position - 1);

				Intent intent = new Intent(MyApplication.getAppContext(), VipSpreadDetailActivity.class);
				intent.putExtra("url", entity.getUrl());
				intent.putExtra("tuiGuangUrl", tuiGuangUrl);
				intent.putExtra("productId", entity.getProductId());
				intent.putExtra("isWriteAddress", entity.getShipFlag());
				startActivity(intent);
			}
		});
		adapter = new VipSpreadAdapter(this, productList);
		((ListView) (listView.getRefreshableView())).setAdapter(adapter);
	}

	public void loadProducts(boolean isRefresh) {
		// A refresh resets to page 0 and empties the adapter at once, before the new data arrives.
		if (isRefresh) {
			page = 0;
			productList.clear();
			adapter.setVipSpreads(productList);
			adapter.notifyDataSetChanged();
		}

		Map<String, String> params = new HashMap<String, String>();
		// The pre-increment means a refresh requests page 1 and each pull-up the next one: refresh
		// asks for 1, the first pull-up for 2, the next for 3.
		params.put("page", Integer.toString(++page));
		params.put("pageSize", String.valueOf(20));
		requestApi("/api/product/getProductList", params, this);
	}

	@Override
	public void onResponse(String content) {
		super.onResponse(content);

		// The refresh spinner is stopped on every response, successful or not.
		listView.onRefreshComplete();

		if (requestSucceeded && responseData != null) {
			JsonObject result = responseData.getAsJsonObject();
			if (result != null && result.has("list")) {
				List<VipSpread> addList = (List<VipSpread>) new BaseRequest().fromJsonElement(result.get("list"),
						new TypeToken<List<VipSpread>>() {
						}.getType());
				if (addList != null && !addList.isEmpty()) {
					productList.addAll(addList);
					adapter.setVipSpreads(productList);
					adapter.notifyDataSetChanged();
				}

				// The empty view is chosen from the whole accumulated list, so a blank later page
				// keeps earlier items showing; a result without a "list" key leaves visibility
				// unchanged.
				if (productList.isEmpty()) {
					listView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				} else {
					listView.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
				}
			}
		} else {
			// Rolls back the pre-increment so the next pull-up asks for the same page again: if
			// page 3 fails, page drops to 2 and the next pull-up requests 3.
			page--;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reloading on every resume refreshes the list each time the user returns to this screen.
		loadProducts(true);

		// The flag defaults to true and is cleared right after the tips are shown, so they appear
		// only on the first resume.
		if (AppPrefs.getPrefs().getBoolean("first_time", true)) {
			firstTimeTip.setVisibility(View.VISIBLE);
			firstTimeCoin.setVisibility(View.VISIBLE);
			AppPrefs.putBoolean("first_time", false);
		} else {
			firstTimeTip.setVisibility(View.GONE);
			firstTimeCoin.setVisibility(View.GONE);
		}
	}

}
