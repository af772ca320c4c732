/*
 * Shows the feedback conversation from the feedback library as a chat list and lets the user send
 * new messages. ReplyAdapter reads rows straight from the shared Conversation, so refreshing the
 * list only needs the adapter notified, which refreshHandler does when a sync reports back.
 * Pull-to-refresh and each successful send call syncConversation. Sending runs FeedbackSendTask,
 * which updates the stored contact details off the main thread. Only when that returns true does
 * it add the typed text as a user reply and sync.
 */
package com.rendaro.netdoctor.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.helper.AppPrefs;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;
import com.umeng.fb.model.UserInfo;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomActivity extends BaseActivity {
	private Context context;
	private final String TAG4 = CustomActivity.class.getName();
	private Conversation conversation;
	private FeedbackAgent fb;
	private ListView replyList;
	private EditText contentEdit;
	private Button sendButton;
	private TextView titleText;
	private SwipeRefreshLayout refreshLayout;
	private ReplyAdapter replyAdapter;
	private final int TYPE_COUNT = 2;
	private final int TYPE_USER_REPLY = 0;
	private final int TYPE_DEV_REPLY = 1;
	/**
	 * Created with the activity on the main thread, so messages sent from sync callbacks are
	 * handled there and notifyDataSetChanged runs on the UI thread.
	 */
	private Handler refreshHandler = new Handler() {
		public void handleMessage(Message msg) {
			replyAdapter.notifyDataSetChanged();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_custom);
		super.onCreate(savedInstanceState);
		context = this;
		// The conversation must exist before the adapter is attached, since every adapter call
		// reads from it.
		conversation = new FeedbackAgent(this).getDefaultConversation();
		replyAdapter = new ReplyAdapter();
		replyList.setAdapter(replyAdapter);
		syncConversation();
		
	};
	
	private void syncConversation() {
		conversation.sync(new SyncListener() {
			
			@Override
			public void onReceiveDevReply(List<Reply> replies) {
				// Ends the pull-to-refresh spinner whether or not new replies arrived.
				refreshLayout.setRefreshing(false);
				refreshHandler.sendMessage(new Message());
				// 在完成当前新消息拉取任务时提供了拉取到的最新replies,如果本次拉取的replies长度为0则说明没有新消息产生
				if (replies != null && replies.size() < 1) {
					
				}
			}

			@Override
			public void onSendUserReply(List<Reply> replies) {
				
			}
		});
		// Refreshes right away so replies already held locally show before the sync finishes.
		replyAdapter.notifyDataSetChanged();	
	}

	class ReplyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The adapter keeps no copy of the rows and rereads conversation.getReplyList() on every
			// call, so it follows that list directly.
			return conversation.getReplyList().size();
		}

		@Override
		public Object getItem(int position) {
			return conversation.getReplyList().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return TYPE_COUNT;
		}

		@Override
		public int getItemViewType(int position) {
			// Two view types stop the list from handing a user-reply row to a developer reply.
			// getView relies on this and inflates by type only when convertView is null.
			Reply reply = (Reply) conversation.getReplyList().get(position);
			return "dev_reply".equals(reply.type) ? TYPE_DEV_REPLY
					: TYPE_USER_REPLY;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Reply reply = (Reply) conversation.getReplyList().get(position);
			if (convertView == null) {
				if ("dev_reply".equals(reply.type)) {
					convertView = LayoutInflater.from(context).inflate(
							R.layout.custom_fb_dev_reply, null);
				} else {
					convertView = LayoutInflater.from(context).inflate(
							R.layout.custom_fb_user_reply, null);
				}

				ReplyViewHolder holder = new ReplyViewHolder();
				holder.contentText = (TextView) convertView
						.findViewById(R.id.fb_reply_content);
				holder.progressBar = (ProgressBar) convertView
						.findViewById(R.id.fb_reply_progressBar);
				holder.failedIcon = (ImageView) convertView
						.findViewById(R.id.fb_reply_state_failed);
				holder.dateText = (TextView) convertView
						.findViewById(R.id.fb_reply_date);
				convertView.setTag(holder);
			}

			ReplyViewHolder holder = (ReplyViewHolder) convertView.getTag();

			holder.contentText.setText(reply.content);
			// Send-state indicators are updated only for user replies.
			if (!"dev_reply".equals(reply.type)) {
				if ("not_sent".equals(reply.status)) {
					holder.failedIcon.setVisibility(View.VISIBLE);
				} else {
					holder.failedIcon.setVisibility(View.GONE);
				}

				if ("sending".equals(reply.status)) {
					holder.progressBar.setVisibility(View.VISIBLE);
				} else {
					holder.progressBar.setVisibility(View.GONE);
				}
			}

			// Show the date when the next reply is more than 100 seconds later
			holder.dateText.setVisibility(View.GONE);
			// The date goes on the earlier reply of a pair. With created_at 10000 and the next at
			// 120000, the gap is 110000 ms, above 100000, so this row shows 10000 formatted. The
			// last row never has a next reply and so never shows a date.
			if ((position + 1) < conversation.getReplyList().size()) {
				Reply nextReply = (Reply) conversation.getReplyList().get(position + 1);
				if ((nextReply.created_at - reply.created_at) > (100 * 1000)) {
					Date curDate = new Date(reply.created_at);
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					holder.dateText.setText(sdf.format(curDate));
					holder.dateText.setVisibility(View.VISIBLE);
				}
			}

			return convertView;
		}

		class ReplyViewHolder {
			TextView contentText;
			TextView dateText;
			ImageView failedIcon;
			ProgressBar progressBar;
		}

	}
	
	@Override
	protected void initViews() {
		
		replyList = (ListView) findViewById(R.id.fb_reply_list);
		sendButton = (Button) findViewById(R.id.fb_send_btn);
		titleText = (TextView) findViewById(R.id.tv_title_bar_title);
		contentEdit = (EditText) findViewById(R.id.fb_send_content);
		titleText.setText("用户反馈");
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.fb_reply_refresh);
		findViewById(R.id.iv_title_bar_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = contentEdit.getText().toString();
				// The text is captured at click time, so later typing does not change what the
				// task adds.
				new FeedbackSendTask(content).execute();
			}
		});
		
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				syncConversation();
			}
		});
		
		
	}
	
	class FeedbackSendTask extends AsyncTask<Object,Object,Object> {
		
		String content = "";
		
		FeedbackSendTask(String str) {
			content = str;
		}
		
		@Override
		protected Object doInBackground(Object... params) {
			return sendFeedback(params);
		}
		
		protected Boolean sendFeedback(Object[] params) {
			
			// Rebuilds the agent and stores it in fb on every send. The contact phone and name
			// come from saved preferences and default to empty strings.
			fb = new FeedbackAgent(MyApplication.getAppContext());
			UserInfo userInfo = fb.getUserInfo();
			
			if (userInfo == null) {
				userInfo = new UserInfo();
			}
			
			Map<String, String> contact = userInfo.getContact();
			if (contact == null) {
				contact = new HashMap<String, String>();
			}
			
			// save last user_phone number
			contact.put("phone", AppPrefs.getPrefs().getString("key_user_name", "")); 
			contact.put("name", AppPrefs.getPrefs().getString("key_user_doctorname", "")); 
			userInfo.setContact(contact);
			userInfo.setAgeGroup(1);
			userInfo.setGender("male");
			fb.setUserInfo(userInfo);
			
			// compare the phone stored for feedback with the current one
			Boolean phone_check = MyApplication.getAppContext().getSharedPreferences("umeng_feedback_user_info", 0).getString("phone", "phone Default").equalsIgnoreCase(contact.get("phone")) ;
			
			if(phone_check) {
				return false;
			}	
			else {
				return fb.updateUserInfo();
			}
		}
		
		protected void handleSendResult(Boolean result) {
			super.onPostExecute(result);
			
			// On success the input box is cleared even when the text was empty, but only non-empty
			// text becomes a reply. The handler message redraws the list with the new local reply
			// before syncConversation runs.
			if (result.equals(true)) {
				contentEdit.getEditableText().clear();
				if (!TextUtils.isEmpty(content)) {
					conversation.addUserReply(content);
					refreshHandler.sendMessage(new Message());
					syncConversation();
				}
			} else {
				Toast.makeText(MyApplication.getAppContext(), "发送失败", Toast.LENGTH_SHORT).show();
			}
		}
		
		@Override
		protected void onPostExecute(Object result) {
			// Runs on the main thread, which is why handleSendResult can touch the views directly.
			handleSendResult((Boolean) result);
		}
	}
	
}
