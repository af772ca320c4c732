/*
 * Shows the options of one filter as toggle chips. setItems copies the option references into the
 * adapter's own list and redraws. getView styles each chip from its isSelected flag. A chip click
 * either clears every option and selects the clicked one, or deselects it if it was already on, so
 * after any click at most one option is selected. The flag is written onto the
 * FindDoctorFilterSubItem objects themselves, so the caller sees the selection through its own
 * references.
 */
package com.rendaro.netdoctor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.data.FindDoctorFilterSubItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 找医生筛选的子adapter，显示具体的子条件的筛选
 */
public class FilterSubItemAdapter extends BaseAdapter {
	/**
	 * 缓存的数据。
	 */
	private List<FindDoctorFilterSubItem> items = new ArrayList<FindDoctorFilterSubItem>();
	private Context context;

	public FilterSubItemAdapter(Context context) {
		this.context = context;
	}

	/**
	 * 外部调用，设置数据。
	 * 
	 * @param items
	 */
	public void setItems(List<FindDoctorFilterSubItem> items) {
		// Clearing and refilling keeps the same list instance; a null argument makes addAll throw
		// NullPointerException after the list has already been emptied.
		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	@Override
	public boolean isEnabled(int position) {
		// Rows are disabled as list items, so selection happens only through each chip's click
		// listener.
		return false;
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		SubItemViewHolder holder = null;
		if (convertView == null) {
			holder = new SubItemViewHolder();
			convertView = View.inflate(context,
					R.layout.item_finddoctor_filter_subitem, null);
			convertView.setTag(holder);
			holder.initViews(convertView);
		} else {
			holder = (SubItemViewHolder) convertView.getTag();
		}

		final FindDoctorFilterSubItem item = items.get(position);
		holder.textView.setText(item.getValue());
		if (item.isSelected()) {
			holder.textView.setTextColor(context.getResources().getColor(
					R.color.white));
			holder.textView.setBackgroundResource(R.drawable.side_green_solid);
		} else {
			holder.textView.setTextColor(context.getResources().getColor(
					R.color.dark_grey));
			holder.textView.setBackgroundResource(R.drawable.side_green);
		}
		holder.textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isSelected = item.isSelected();
				if (!isSelected) {// 以前没有选中，选中。之前的置为未选中
					for (FindDoctorFilterSubItem s : items) {
						s.setSelected(false);
					}
				}
				// With A selected, clicking B clears A and sets B; clicking B again sets it false
				// and leaves nothing selected.
				item.setSelected(!isSelected);
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	private class SubItemViewHolder {
		TextView textView;

		void initViews(View view) {
			textView = (TextView) view
					.findViewById(R.id.item_finddoctor_filter_subitem_itemname);
		}
	}
}
