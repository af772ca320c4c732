/*
 * Lists video consultation registrations from "/api/video_interrogation/getRegnoList" in a
 * pull-to-refresh list, twenty per page. It keeps its inflated rootView across view recreation,
 * builds the list only on the first onViewCreated, and reloads from page 1 on every resume.
 * Requests are filtered by teamId and the FilterType, and the shared onResponse appends each page
 * and toggles the empty-text view. Tapping an item opens VideoConsultActivity with the item and
 * its identifiers.
 */
package com.rendaro.netdoctor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.activity.consult.VideoConsultActivity;
import com.rendaro.netdoctor.adapter.VideoInterrogationAdapter;
import com.rendaro.netdoctor.data.VideoInterrogation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 视频问诊列表
 * 
 *
 */
public class VideointerrogationListFragment extends BaseFragment {
	
	private static final String TAG = VideointerrogationListFragment.class.getName();
	
	
	
	private View rootView;
	private VideoInterrogationAdapter adapter;
	private PullToRefreshListView listView;
	private VideoInterrogation selectedItem;
	
	private List<VideoInterrogation> interrogations = new ArrayList<VideoInterrogation>();
	/**
	 * Pages appended so far; requests ask for page + 1.
	 */
	private int page = 0;
	private TextView noDataView;
	private boolean firstLoad = true;
	private String teamId;
	/**
	 * Read from the arguments with 0 as default; the value 2006 turns off the teamId filter.
	 */
	private int from;
	// 是筛选条件：已就诊，未就诊
	public enum FilterType{weijiuzhen, yijiuzhen}
	// 默认为未就诊
	private FilterType filter = FilterType.weijiuzhen;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated once; later calls return the same view.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_videointerrogation_list, container, false);
		}
		//remove rootView from parent, if it is existed, in order to avoid the exception
		ViewGroup parent = (ViewGroup) rootView.getParent();
		// removeAllViews clears every child of the old parent so rootView can be attached to the
		// new container.
		if (parent != null) {
			parent.removeAllViews();
		}
		
		return rootView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (firstLoad) {
			firstLoad = false;
			initViews(view);
		}
	}
	
	private void initViews(View view) {
		Bundle arguments = getArguments();
		// teamId may be absent from the arguments, leaving it null.
		teamId = arguments.getString("teamId");
		from = arguments.getInt("from", 0);
		noDataView = (TextView) view.findViewById(R.id.tv_listview_no_data);
		
		adapter = new VideoInterrogationAdapter(MyApplication.getAppContext(), interrogations);
		listView = (PullToRefreshListView) view.findViewById(R.id.lv_fragment_videointerrogation_list);
		listView.setMode(Mode.BOTH);
		listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadList(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadList(false);
			}
			
		});
		
		ListView actualListView = listView.getRefreshableView();
		registerForContextMenu(actualListView);
		
		actualListView.setAdapter(adapter);
		actualListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions are one ahead of the data, so position 1 maps to
				// interrogations.get(0).
				int pos = position - 1;
				selectedItem = interrogations.get(pos);
				int REQUEST_CODE_VIDEO = 0;
				Intent intent = new Intent(MyApplication.getAppContext(),
						VideoConsultActivity.class);
				intent.putExtra("object", selectedItem);
				intent.putExtra("teamId", teamId);
				// Unlike regnoId, this is the raw list position rather than the data index, passed
				// as a string.
				intent.putExtra("position", "" + position);
				intent.putExtra("regnoId", "" + selectedItem.getId());
				startActivityForResult(intent, REQUEST_CODE_VIDEO);
				
				
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Each resume discards the list and starts again from page 1.
		loadList(true);
	}
	
	private void loadList(boolean reset) {
		if (reset) {
			page = 0;
			interrogations.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", String.valueOf(page + 1));
		params.put("pageSize", String.valueOf(20));
		// from 为 2006 时不按 teamId 过滤
		if (from != 2006) {
			params.put("teamId", teamId);
		}
		// 1:代表已就诊，其它参数不传递
		if (filter == FilterType.yijiuzhen) {
			params.put("isFinished", "1");
		}
		
		sendRequest("/api/video_interrogation/getRegnoList", params, this);
	}
	
	@Override
	public void onResponse(String url) {
		super.onResponse(url);
		
		// Stops the refresh indicator whatever the outcome.
		listView.onRefreshComplete();
		
		if (this.responseResult && this.responseData != null) {
			JsonObject jsonObject = responseData.getAsJsonObject();
			// A reply without "list" returns before the empty-state check, leaving the views as
			// they were.
			if (jsonObject == null || !jsonObject.has("list") ) {
				return;
			}
			List<VideoInterrogation> temp = new Gson().fromJson(jsonObject.get("list"), new TypeToken<List<VideoInterrogation>>(){}.getType());
			// page grows only on a non-empty batch, so an empty pull-up retries the same page.
			if (temp != null && !temp.isEmpty()) {
				page++;
				interrogations.addAll(temp);
				adapter.notifyDataSetChanged();
			}
			// Visibility follows the whole list, so an empty later page keeps earlier rows shown.
			if (interrogations.isEmpty()) {
				listView.setVisibility(View.GONE);
				noDataView.setVisibility(View.VISIBLE);
			} else {
				listView.setVisibility(View.VISIBLE);
				noDataView.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		//保证rootView对象可以重用
		if (rootView != null) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
	}

	/**
	 * Only stored; the next loadList, from a resume or a pull, applies it.
	 */
	public void setFilterType(FilterType filter) {
		this.filter = filter;
	}
	
}
