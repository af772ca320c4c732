/*
 * Lists rapid consultations of one type (consultType, sent as "type") and an optional keyword from
 * "/api/rapid_consult/getRapidConsultList", twenty per page, in a pull-to-refresh list. The
 * inflated rootView and its listeners are kept across view recreation: onCreateView reuses it,
 * onViewCreated runs initViews only once, and onDestroyView detaches it again. Every load goes
 * through loadConsultations. Each reply passes the user's and the overall counts to the
 * ConsultListener, and non-silent loads also append the page and pick an empty-state view by type.
 * For type "2", tapping an item first asks the server whether it can still be taken; a local
 * broadcast received between onResume and onPause triggers a silent reload that only refreshes the
 * counts.
 */
package com.rendaro.netdoctor.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rendaro.common.helper.StringParser;
import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.activity.RapidConsultDetailActivity;
import com.rendaro.netdoctor.adapter.QuickConsultAdapter;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.cache.PathCallback;
import com.rendaro.netdoctor.data.HttpRequestResponse;
import com.rendaro.netdoctor.data.QuickConsultation;
import com.rendaro.netdoctor.helper.DialogManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 快速咨询列表
 * 
 *
 */
public class QuickConsultationListFragment extends BaseFragment {

	private View rootView;
	private QuickConsultAdapter consultAdapter;
	private PullToRefreshListView listView;
	
	/**
	 * Shared with consultAdapter; cleared only by non-silent resets.
	 */
	private List<QuickConsultation.QuickConsultListBean> consultations = new ArrayList<QuickConsultation.QuickConsultListBean>();
	private String keyword;
	/**
	 * Number of pages appended so far; requests ask for page + 1.
	 */
	private int page = 0;
	/**
	 * Guards initViews so it runs on the first onViewCreated only; later views are the same
	 * rootView with listeners already attached.
	 */
	private boolean firstLoad = true;
	/**
	 * Created with the fragment, so showOccupiedNotice never finds it null.
	 */
	private DialogManager dialog = new DialogManager();
	private ImageView noDataImage;

	private LinearLayout noDataLayout; //没有内容的布局
	
	// 列表类型，作为请求参数 type 传给服务端
	private String consultType = "1";
	
	/**
	 * Implemented by the host to receive the user's count, the total count and clicks on the
	 * quick-consult button; calls are skipped while no listener is set.
	 */
	public interface ConsultListener {
		public void updateMyCount(String myRapidConsultNum);
		public void updateTotalCount(String rapidConsultNum);
		public void onQuickConsultClick();
	}
	private ConsultListener listener;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates once; later calls hand back the same view.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_quick_consult_list, container, false);
		}
		//remove rootView from parent, if it is existed, in order to avoid the exception
		ViewGroup parent = (ViewGroup) rootView.getParent();
		// removeAllViews clears every child of the old parent, not only rootView, so the view can
		// be attached to the new container.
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
		Bundle bundle = getArguments();
		// getString gives null when "keyword" is absent from the arguments, leaving keyword null.
		keyword = bundle.getString("keyword");
		noDataImage = (ImageView) view.findViewById(R.id.tv_listview_no_data);

		noDataLayout = (LinearLayout) view.findViewById(R.id.ll_listview_no_data);
		view.findViewById(R.id.iv_quick_go).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The click is dropped when the fragment is detached or no listener is registered.
				if (getActivity() == null || listener == null) {
					return;
				}
				listener.onQuickConsultClick();
			}
		});
		consultAdapter = new QuickConsultAdapter(MyApplication.getAppContext(), consultations);
		listView = (PullToRefreshListView) view.findViewById(R.id.lv_fragment_quickconsult_list);
		listView.setMode(Mode.BOTH);
		listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadConsultations(true, false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadConsultations(false, false);
			}
			
		});
		
		ListView actualListView = listView.getRefreshableView();
		registerForContextMenu(actualListView);
		
		actualListView.setAdapter(consultAdapter);
		actualListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions are one ahead of the data, so position 1 maps to consultations.get(0).
				int pos = position - 1;
				QuickConsultation.QuickConsultListBean quickConsult = consultations.get(pos);
				// Type "2" items may already be taken, so they go through checkCanReceive; other
				// types open the detail screen directly with request code 100.
				if ("2".equals(consultType)) {
					checkCanReceive(quickConsult.getConsultId());
				} else {
					RapidConsultDetailActivity.start(getActivity(), quickConsult.getConsultId(), consultType, 100);
				}
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The receiver lives only while the fragment is resumed, pairing with
		// unregisterConsultReceiver in onPause.
		registerConsultReceiver();
		loadConsultations(true, false);
	}

	/**
	 * 设置关键字，开始重新加载列表数据
	 * 
	 * @param keyword
	 */
	public void setKeyword(String keyword) {
		// Replaces the keyword and reloads from page 1; clearKeyword, by contrast, does not
		// reload, so its empty keyword applies only from the next load.
		this.keyword = keyword;
		loadConsultations(true, false);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		unregisterConsultReceiver();
	}

	public void clearKeyword() {
		this.keyword = "";
	}
	
	private void loadConsultations(boolean reset, boolean silent) {
		// Only a reset that is not silent clears the list; a silent call leaves page and
		// consultations untouched. The non-short-circuit & gives the same result as && here since
		// both sides are plain booleans.
		if (!silent & reset) {
			page = 0;
			consultations.clear();
			if (consultAdapter != null) {
				consultAdapter.notifyDataSetChanged();
			}
		}
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", String.valueOf(page + 1));
		params.put("pageSize", String.valueOf(20));
		// The keyword is read at send time, so a reload after setKeyword uses the new one.
		params.put("keyword", keyword);
		params.put("type", consultType);

		sendRequest(
				"/api/rapid_consult/getRapidConsultList",
				params,
				new PathCallback() {

					@Override
					public void onResponse(String url) {
						dismissDialog();
						// The refresh indicator is stopped before the attachment check, so it ends
						// even when the reply arrives after the fragment has left its activity.
						listView.onRefreshComplete();
						if (getActivity() == null) {
							//not added
							return;
						}
						
						HttpRequestResponse response = new BaseRequest().parseResponse(url);
						if (!response.result) return;
						
						QuickConsultation quickConsult = new BaseRequest().fromJsonElement(response.data, QuickConsultation.class);
						if (quickConsult == null) return;
						
						// Counts are pushed on every successful reply, silent or not; a silent
						// load stops right after them so the list stays as it was.
						if (listener != null) {
							listener.updateMyCount(quickConsult.getMyRapidConsultNum());
							listener.updateTotalCount(quickConsult.getRapidConsultNum());
						}
						if (silent) return;
						
						List<QuickConsultation.QuickConsultListBean> temp = quickConsult.getList();
						// page grows only on a non-empty batch, so an empty pull-up retries the
						// same page next time.
						if (temp != null && !temp.isEmpty()) {
							page++;
							consultations.addAll(temp);
							consultAdapter.notifyDataSetChanged();
						}

						// Type "1" shows noDataLayout when there is no keyword and noDataImage
						// when a search found nothing; types "2" and "3" always use the image, and
						// any other type leaves visibility as it was.
						if (consultations.isEmpty()) {
							if ("1".equals(consultType)) {
								listView.setVisibility(View.GONE);
								if (TextUtils.isEmpty(keyword)) {
									noDataLayout.setVisibility(View.VISIBLE);
									noDataImage.setVisibility(View.GONE);
								} else {
									noDataLayout.setVisibility(View.GONE);
									noDataImage.setVisibility(View.VISIBLE);
								}
							} else if ("2".equals(consultType)) { // 只显示图片
								listView.setVisibility(View.GONE);
								noDataLayout.setVisibility(View.GONE);
								noDataImage.setVisibility(View.VISIBLE);
							} else if ("3".equals(consultType)) { // 只显示图片
								listView.setVisibility(View.GONE);
								noDataLayout.setVisibility(View.GONE);
								noDataImage.setVisibility(View.VISIBLE);
							}
						} else {
							listView.setVisibility(View.VISIBLE);
							noDataImage.setVisibility(View.GONE);
							noDataLayout.setVisibility(View.GONE);
						}
						
					}
				});
	}
	
	private void checkCanReceive(final String consultId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("bizId", consultId);
		sendRequest(
				"/api/rapid_consult/canReceiveConsult",
				params,
				new PathCallback() {

					@Override
					public void onResponse(String url) {
						dismissDialog();
						
						// Stops when the fragment has left its activity, since both outcomes below
						// need it.
						if (getActivity() == null) return;
						
						BaseRequest baseRequest = new BaseRequest();
						HttpRequestResponse response = baseRequest.parseResponse(url);
						if (!response.result) return;
						
						if (response.data != null && response.data.isJsonObject()) {
							JsonObject jsonObject = response.data.getAsJsonObject();
							if (jsonObject == null) return;
							
							// isOccupied arrives as a string and is judged by StringParser.isTrue;
							// a missing value ends the check with no action.
							String isOccupied = (String) baseRequest.fromJsonElement(jsonObject.get("isOccupied"), String.class);
							if (isOccupied == null) return;
							if (!StringParser.isTrue(isOccupied)) {
								RapidConsultDetailActivity.start(getActivity(), consultId, consultType, 100);
								return;
							}
							
							// When occupied, the server's noticeText is shown instead of opening
							// the detail screen.
							String noticeText = (String) baseRequest.fromJsonElement(jsonObject.get("noticeText"), String.class);
							showOccupiedNotice(noticeText);
						}
					}
				});
	}
	
	/**
	 * 展示咨询已被别人抢的通知
	 * @param notice
	 */
	private void showOccupiedNotice(String notice) {
		// A single-button dialog: the title and negative text are null.
		dialog.showConfirmDialog(
				getActivity(),
				null,
				notice,
				"确定",
				null,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,	int which) {
						// Closing all dialogs and reloading from page 1 brings the list back in
						// line with the server after the notice.
						QuickConsultationListFragment.this.dialog.dismissAll();
						loadConsultations(true, false);
					}
				
				},
				null
		);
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
	 * Takes effect on the next load; it does not reload by itself.
	 */
	public void setConsultType(String consultType) {
		this.consultType = consultType;
	}

	public void setConsultListener(ConsultListener listener) {
		this.listener = listener;
	}
	
	private ConsultRefreshReceiver consultReceiver;
	private void registerConsultReceiver() {
		// One receiver instance is reused, so the unregister in onPause matches what was
		// registered.
		if (consultReceiver == null) {
			consultReceiver = new ConsultRefreshReceiver();
		}
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("refreshRapidConsultNum");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(consultReceiver, intentFilter);
	}
	
	private void unregisterConsultReceiver() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(consultReceiver);
	}
	
	private class ConsultRefreshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("refreshRapidConsultNum".equals(action)) {
				// Reset and silent: the fetch only refreshes the counts, leaving list and page
				// alone.
				loadConsultations(true, true);
			}
		}
		
	}

}
