/*
 * Shows a list of items of any type as one text line each, using toString() for the label. The
 * adapter uses the caller's list object, and recycled rows reuse the text view cached in
 * ChildViewHolder.
 */
package com.rendaro.netdoctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rendaro.netdoctor.R;

import java.util.List;

public class HdlChildAdapter<T> extends BaseAdapter {
	
	private Context context;
	private List<T> items;
	
	public HdlChildAdapter(Context context, List<T> itemlist){
		this.context = context;
		items = itemlist;
	}
	
	/**
	 * Only swaps the list; the caller must call notifyDataSetChanged to redraw.
	 */
	public void setItems(List<T> childItems) {
		this.items=childItems;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChildViewHolder holder;
		if (convertView == null) {
			holder = new ChildViewHolder();
			// Inflated without a parent, so the layout params of the item's XML root are not
			// applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_hdl_right_list, null);
			holder.nameText = (TextView) convertView.findViewById(R.id.tv_listview_item_hdlchild_list_name);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}
		// 使用toString()函数获取显示字符串
		String name = items.get(position).toString();
		holder.nameText.setText(name);
		return convertView;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	static class ChildViewHolder {
		TextView nameText;
	}
}
