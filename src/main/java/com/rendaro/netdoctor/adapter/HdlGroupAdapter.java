/*
 * Shows the first-level entries of a two-level menu and highlights the entry at selectedIndex.
 * Labels come from toString() on each item. Rows are recycled through GroupViewHolder. Neither
 * setItems nor setSelectedIndex triggers a redraw, so the caller must call notifyDataSetChanged
 * after either one.
 */
package com.rendaro.netdoctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendaro.netdoctor.R;

import java.util.List;

public class HdlGroupAdapter<T> extends BaseAdapter {
	
	private Context context;
	private List<T> items;
	/*
	 * 当前选中的第一级菜单项索引
	 */
	private int selectedIndex=0;

	
	public HdlGroupAdapter(Context context, List<T> stringList){
		this.context = context;
		items = stringList;
	}
	
	/**
	 * The caller's list object is used; nothing redraws until notifyDataSetChanged.
	 */
	public void setItems(List<T> groupItems) {
		items=groupItems;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GroupViewHolder holder;
		if (convertView == null) {
			holder = new GroupViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_hdl_left_list, null);
			holder.nameText = (TextView) convertView.findViewById(R.id.tv_listview_item_hdlgroup_list_name);
			holder.arrowIcon = (ImageView) convertView.findViewById(R.id.iv_listview_item_hdlgroup_list_arrow);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		// 使用toString()函数获取显示字符串
		String name = items.get(position).toString();
		holder.nameText.setText(name);
		// Both branches set the background and the arrow because a recycled row may have been the
		// highlighted one. INVISIBLE keeps the arrow's space, so the text does not shift between
		// states.
		if(selectedIndex==position){
			convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
            holder.arrowIcon.setVisibility(View.VISIBLE);

		}else{
			convertView.setBackgroundDrawable(context.getResources().getDrawable(R.color.btn_grey_selector));
            holder.arrowIcon.setVisibility(View.INVISIBLE);

		}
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
	
	/**
	 * With the default of 0, the first entry is highlighted until another index is set.
	 */
	public void setSelectedIndex(int pos) {
		this.selectedIndex=pos;
	}

	static class GroupViewHolder {
		TextView nameText;
		ImageView arrowIcon;
	}
}
