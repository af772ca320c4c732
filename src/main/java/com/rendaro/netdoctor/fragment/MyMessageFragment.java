/*
 * Shows the signed-in user's messages in a pull-to-refresh list that pages through
 * "/api/message/getMessageList" twenty at a time. Both pull directions and onResume go through
 * loadMessages. The reply lands in the overridden onResponse, which appends the batch, advances
 * page and switches between the list and the empty-text view. Tapping a message marks it read
 * locally and on the server before opening whatever IntentRouter builds for it. A long press asks
 * for confirmation and deletes the message through its own callback, reloading from the start when
 * the list becomes empty.
 */
package com.rendaro.netdoctor.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.adapter.MessageListAdapter;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.cache.PathCallback;
import com.rendaro.netdoctor.data.HttpRequestResponse;
import com.rendaro.netdoctor.data.MyMessage;
import com.rendaro.netdoctor.helper.DialogManager;
import com.rendaro.netdoctor.helper.IntentRouter;
import com.rendaro.netdoctor.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的消息
 *
 */
public class MyMessageFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Backing list shared with messageAdapter; every change to it is followed by
	 * notifyDataSetChanged so the adapter stays in step.
	 */
	private List<MyMessage> messages = new ArrayList<MyMessage>();
	private MessageListAdapter messageAdapter;
	private PullToRefreshListView listView;
	
	/**
	 * Count of pages loaded so far; requests ask for page + 1, and it only grows when a non-empty
	 * batch arrives.
	 */
	private int page = 0;
	/**
	 * Set only by showDeleteConfirm, so it stays null until the first long press.
	 */
	private DialogManager dialog;
    private TextView noDataView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.logDebug("MyMessageFragment", "onCreateView");
		View view = inflater.inflate(R.layout.fragment_my_message, container, false);
		
		ImageView leftImage=(ImageView) view.findViewById(R.id.iv_title_bar_left);
	    leftImage.setVisibility(View.VISIBLE);
	    leftImage.setOnClickListener(this);
	    
	    noDataView = (TextView) view.findViewById(R.id.tv_listview_no_data);
		TextView tvTitle = (TextView) view.findViewById(R.id.tv_title_bar_title);
		tvTitle.setText("消息");
		
		messageAdapter = new MessageListAdapter(MyApplication.getAppContext(), messages);
		listView = (PullToRefreshListView) view.findViewById(R.id.lv_fragment_my_message);
		// Mode.BOTH enables pull-down, which reloads from page 1, and pull-up, which fetches the
		// next page.
		listView.setMode(Mode.BOTH);
		listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadMessages(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadMessages(false);
			}
			
		});
		
		ListView actualListView = listView.getRefreshableView();
		registerForContextMenu(actualListView);
		
		actualListView.setAdapter(messageAdapter);
		actualListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions from the refreshable ListView are one ahead of the data, so position 1
				// maps to messages.get(0).
				int pos = position - 1;
				MyMessage msg = messages.get(pos);
				//未读才标记为已读
				if("1".equalsIgnoreCase(msg.getReadStatus())) {
					// The item is updated in memory and redrawn before the server call so the
					// unread mark disappears at once; markAsRead passes no callback, so the
					// server's answer is not reflected back.
					msg.setReadStatus(String.valueOf(2));
					messageAdapter.notifyDataSetChanged();
					markAsRead(msg.getId());
				}
				
				// buildIntent may return null, in which case the tap only marks the message read.
				Intent intent = IntentRouter.buildIntent(getContext(), msg);
				if (intent != null) {
					MyMessageFragment.this.startActivity(intent);
				}
			}
			
		});
		
		//listener to handle item long pressed on the listview
		actualListView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				int pos = position - 1;
				MyMessage message = messages.get(pos);
				showDeleteConfirm(message);
				
				// Returning true consumes the long press, so no regular click follows it.
				return true;
			}
			
		});
		
		

		return view;
	}

	@Override
	public void onResume() {
		// The list is rebuilt on every resume, but only when MyApplication.checkLogin(true)
		// returns true and the fragment is attached.
		if (MyApplication.checkLogin(true) && getActivity() != null) {
			refresh();
		}
		
		super.onResume();
	}
	
	private void loadMessages(boolean first) {
		if (first) {
			// A reset clears the list and redraws it before the request goes out, so stale rows
			// never sit beside the new first page.
			page = 0;
			messages.clear();
			messageAdapter.notifyDataSetChanged();
		}
		
		Map<String, String> params = new HashMap<String, String>();
		// With page at 2 after two loaded pages, the request asks for page 3.
		params.put("page", String.valueOf(page + 1));
		params.put("pageSize", String.valueOf(20));
		
		sendRequest("/api/message/getMessageList", params, this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Closes any delete confirmation still showing when the fragment goes to the background.
		if (dialog != null) {
			dialog.dismissAll();
		}
	}
	
	@Override
	public void onResponse(String url) {
		super.onResponse(url);
		
		// Stops the refresh indicator whatever the outcome.
		listView.onRefreshComplete();
		
		// responseResult and responseData are inherited fields, checked only after super.onResponse
		// has run.
		if (this.responseResult && this.responseData != null) {
			List<MyMessage> temp = new BaseRequest().fromJson(this.responseData.toString(), new TypeToken<List<MyMessage>>(){}.getType());
			// An empty batch leaves page unchanged, so a later pull-up asks for the same page
			// again.
			if (temp != null && !temp.isEmpty()) {
				messages.addAll(temp);
				messageAdapter.notifyDataSetChanged();
				page++;
			}
			// Visibility is chosen from the whole list, not the batch: an empty page after earlier
			// results keeps the list visible.
			if (messages.isEmpty()) {
				listView.setVisibility(View.GONE);
				noDataView.setVisibility(View.VISIBLE);
			} else {
				listView.setVisibility(View.VISIBLE);
				noDataView.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * refresh this fragment
	 */
	public void refresh() {
		loadMessages(true);
	}
	
	/**
	 * 标记某条消息为已读
	 * @param msgId
	 */
	private void markAsRead(String msgId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("idStr", msgId);
		sendRequest("/api/message/updateReadStatus", params, (PathCallback)null, false);
	}
	
	/**
	 * 展示删除确认对话框
	 * @param message
	 */
	private void showDeleteConfirm(final MyMessage message) {
		dialog = new DialogManager();
		dialog.showConfirmDialog(
				getActivity(),
				"删除消息",
				"删除消息记录?",
				"确定",
				"取消",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteMessage(message);
					}
			
				},
				null
		);
	}
	
	private void deleteMessage(final MyMessage message) {
		Map<String, String> params = new HashMap<String, String>();
	    params.put("id", message.getId());
	    
	    sendRequest(
	    		"/api/message/deleteMessage",
	    		params,
	    		new PathCallback() {
					
		    		@Override
		    		public void onResponse(String url) {
		    			dismissDialog();
		    			
		    			// The string handed to this callback is parsed as the JSON reply, and only
		    			// a true result removes the message.
		    			HttpRequestResponse response = new BaseRequest().fromJson(url, HttpRequestResponse.class);
				    	if (response != null && response.result) {
				    		//successfully deleted
				    		messages.remove(message);
				    		messageAdapter.notifyDataSetChanged();
				    		// Deleting the last shown message starts a reset load, so the next
				    		// server page or the empty view appears.
				    		if (messages.isEmpty()) {
				    			loadMessages(true);
				    		}
				    	}
		    		}
		
		    	});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back arrow in the title bar closes the host activity.
		case R.id.iv_title_bar_left:
			if (getActivity() != null) {
				getActivity().finish();
			}
			break;
		default:
			break;
		}		
	}
	
}
