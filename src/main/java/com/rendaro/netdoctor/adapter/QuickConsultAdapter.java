/*
 * Binds quick consultation list beans to rows showing patient name, sex, age, ask time, question
 * and status. It colors some of the text by the item's black flag.
 */
package com.rendaro.netdoctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.data.QuickConsultation.QuickConsultListBean;

import java.util.List;

public class QuickConsultAdapter extends BaseAdapter {

	private Context context;
	private List<QuickConsultListBean> items;

	public QuickConsultAdapter(Context context,
			List<QuickConsultListBean> items) {
		super();
		this.context = context;
		this.items = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflated with a null parent, so the root element's layout_ attributes from the XML
			// are not applied.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_quick_consultation, null);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_quick_name);
			viewHolder.sexView = (TextView) convertView.findViewById(R.id.tv_quick_sex);
			viewHolder.ageView = (TextView) convertView.findViewById(R.id.tv_quick_age);
			viewHolder.timeView = (TextView) convertView.findViewById(R.id.tv_quick_time);
			viewHolder.contentView = (TextView) convertView.findViewById(R.id.tv_quick_content);
			viewHolder.statusView = (TextView) convertView.findViewById(R.id.tv_quick_status);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		QuickConsultListBean item = items.get(position);
		viewHolder.nameView.setText(item.getPatientName());
		// Age gets the suffix 岁 and the content the prefix 问题：, so an age of 35 shows as 35岁.
		viewHolder.ageView.setText(item.getAge() + "岁");
		viewHolder.sexView.setText(item.getSexCn());
		viewHolder.timeView.setText(item.getAskTimeCn());
		viewHolder.contentView.setText("问题："+item.getAskContent());
		viewHolder.statusView.setText(item.getStatusCn());
		// Black flag "1" uses the team_black color and "0" the drug color, applied to name, age,
		// sex and content only. Time and status keep their layout color. Any other flag value
		// leaves those four texts with whatever color the recycled row had.
		if ("1".equals(item.getBlackFlag())) {
			viewHolder.nameView.setTextColor(context.getResources()
					.getColor(R.color.team_black));
			viewHolder.ageView.setTextColor(context.getResources()
					.getColor(R.color.team_black));
			viewHolder.sexView.setTextColor(context.getResources()
					.getColor(R.color.team_black));
			viewHolder.contentView.setTextColor(context.getResources()
					.getColor(R.color.team_black));
		} else if ("0".equals(item.getBlackFlag())) {
			viewHolder.nameView.setTextColor(context.getResources()
					.getColor(R.color.drug));
			viewHolder.ageView.setTextColor(context.getResources()
					.getColor(R.color.drug));
			viewHolder.sexView.setTextColor(context.getResources()
					.getColor(R.color.drug));
			viewHolder.contentView.setTextColor(context.getResources()
					.getColor(R.color.drug));
		} 
		return convertView;
	}

	/**
	 * Caches the six TextViews found once per inflated row.
	 */
	static class ViewHolder {
		TextView nameView;
		TextView sexView;
		TextView ageView;
		TextView timeView;
		TextView contentView;
		TextView statusView;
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
}
