/*
 * Lists filter groups, each row showing a title followed by a full-width colon and a grid of
 * options. In bindViews, each inflated row gets its own FilterSubItemAdapter, attached to its grid
 * once. On every bind, getView hands that adapter the current group's options, so a recycled row
 * only swaps its grid's data.
 */
package com.rendaro.netdoctor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.data.FindDoctorFilter;
import com.rendaro.netdoctor.data.FindDoctorFilterSubItem;

import java.util.List;

/**
 * 找医生筛选，adapter
 */
public class FindDoctorFilterAdapter extends BaseAdapter {
	private List<FindDoctorFilter> filters;
	private Context context;

	public FindDoctorFilterAdapter(List<FindDoctorFilter> filters,
			Context context) {
		this.filters = filters;
		this.context = context;
	}

	@Override
	public boolean isEnabled(int position) {
		// Rows are not clickable as list items; all interaction happens inside each row's grid.
		return false;
	}

	@Override
	public int getCount() {
		return filters.size();
	}

	@Override
	public Object getItem(int position) {
		return filters.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FilterViewHolder holder = null;
		if (convertView == null) {
			holder = new FilterViewHolder();
			convertView = View.inflate(context,
					R.layout.item_finddoctor_filter, null);
			convertView.setTag(holder);
			// The tag is set before bindViews fills the holder, which works because the same
			// holder object is stored either way.
			holder.bindViews(convertView, context);
		} else {
			holder = (FilterViewHolder) convertView.getTag();
		}
		// 赋值
		FindDoctorFilter filter = filters.get(position);
		List<FindDoctorFilterSubItem> subItems = filter.getValue();
		holder.titleView.setText(filter.getTitle() + "：");
		// Selection lives on the sub-item objects, so a group's choice survives when its row is
		// recycled and rebound.
		holder.subAdapter.setItems(subItems);
		return convertView;
	}

	private class FilterViewHolder {
		TextView titleView;
		GridView gridView;
		FilterSubItemAdapter subAdapter;

		private void bindViews(View view, Context context) {
			titleView = (TextView) view
					.findViewById(R.id.item_finddoctor_filter_itemname);
			gridView = (GridView) view
					.findViewById(R.id.nsgv_finddoctor_filter_items);
			subAdapter = new FilterSubItemAdapter(context);
			gridView.setAdapter(subAdapter);
		}
	}
}
