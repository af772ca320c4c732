/*
 * Lists medical record entries (EmrInfo.ListEntity) as rows showing the section name and the
 * formatted creation time. Inflated rows are reused through a ViewHolder tag. An arrow is shown
 * only for entries that carry an id.
 */
package com.rendaro.netdoctor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.data.EmrInfo;

import java.util.List;

/**
 * 病历列表adapter
 */
public class EmrListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference, so the caller's changes appear after notifyDataSetChanged.
	 */
	private List<EmrInfo.ListEntity> emrList;

	public EmrListAdapter(Context context, List<EmrInfo.ListEntity> emrList) {
		this.context = context;
		this.emrList = emrList;
	}

	@Override
	public int getCount() {
		return emrList.size();
	}

	@Override
	public Object getItem(int position) {
		return emrList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.listview_item_emr_list, null);
			holder.timeView = (TextView) convertView
					.findViewById(R.id.tv_listview_item_emr_time);
			holder.sectionView = (TextView) convertView
					.findViewById(R.id.tv_listview_item_emr_section);
			holder.arrowView = (ImageView) convertView
					.findViewById(R.id.jiantou);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		EmrInfo.ListEntity emr = emrList.get(position);
		// TextUtils.isEmpty treats both null and "" as empty, so such an entry gets no arrow.
		// Visibility is set in both branches because a recycled row may carry the other state.
		if (TextUtils.isEmpty(emr.getId())) {
			holder.arrowView.setVisibility(View.GONE);
		} else {
			holder.arrowView.setVisibility(View.VISIBLE);
		}
		holder.sectionView.setText(emr.getSectionName());
		// The time string is shown as the entry already formats it; no formatting happens here.
		holder.timeView.setText(emr.getCreateTimeFormat());
		return convertView;
	}

	static class ViewHolder {
		TextView timeView;
		TextView sectionView;
		ImageView arrowView;
	}
}
