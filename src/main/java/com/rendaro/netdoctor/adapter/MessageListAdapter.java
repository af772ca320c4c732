/*
 * Binds a list of MyMessage objects to rows showing category, time and content. The text is tinted
 * by read status, and a detail cue appears when IntentRouter can route the message. The list
 * passed in is used directly, and positions index straight into it.
 */
package com.rendaro.netdoctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.data.MyMessage;
import com.rendaro.netdoctor.helper.IntentRouter;

import java.util.List;

/**
 * “我的消息”页面列表适配器
 */
public class MessageListAdapter extends BaseAdapter {

	private static final String TAG = MessageListAdapter.class.getName();
	
	private Context context;
	
	private List<MyMessage> messages;

	public MessageListAdapter(Context context, List<MyMessage> messages) {
		super();
		this.context = context;
		this.messages = messages;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row is inflated with the parent for layout params but not attached, and its four
		// TextViews are looked up once and cached in the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.listview_item_fragment_my_message_list, parent,
					false);
			viewHolder.categoryView = (TextView) convertView
					.findViewById(R.id.listview_item_fragment_my_message_list_category);
			viewHolder.dateView = (TextView) convertView
					.findViewById(R.id.listview_item_fragment_my_message_list_date);
			viewHolder.contentView = (TextView) convertView
					.findViewById(R.id.listview_item_fragment_my_message_list_content);
			viewHolder.detailCueView = (TextView) convertView
					.findViewById(R.id.listview_item_fragment_my_message_list_detail_cue);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final MyMessage msg = messages.get(position);
		viewHolder.categoryView.setText(msg.getCategoryCn());
		viewHolder.dateView.setText(msg.getTime());
		viewHolder.contentView.setText(msg.getContent());
		// Read status "2" draws the three texts in the small-text color and "1" in the normal one;
		// any other value sets no color, so the row keeps whatever color its recycled view last
		// had.
		if ("2".equals(msg.getReadStatus())) {
			viewHolder.categoryView.setTextColor(context.getResources().getColor(R.color.text_size_small));
			viewHolder.dateView.setTextColor(context.getResources().getColor(R.color.text_size_small));
			viewHolder.contentView.setTextColor(context.getResources().getColor(R.color.text_size_small));
		} else if ("1".equals(msg.getReadStatus())) {
			viewHolder.categoryView.setTextColor(context.getResources().getColor(R.color.text_size_normal));
			viewHolder.dateView.setTextColor(context.getResources().getColor(R.color.text_size_normal));
			viewHolder.contentView.setTextColor(context.getResources().getColor(R.color.text_size_normal));
		} 
		// The cue is shown or hidden on every bind, so a recycled row never carries over the
		// previous message's cue.
		if (IntentRouter.isRoutable(msg)) {
			viewHolder.detailCueView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.detailCueView.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	/**
	 * Caches the four TextViews found once per inflated row so later binds skip findViewById.
	 */
	static class ViewHolder {
		TextView categoryView;
		TextView dateView;
		TextView contentView;
		TextView detailCueView;
	}
	
	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
