/*
 * Shows a list of NetDeal entries as rows of section name, patient name and visit date, reusing
 * rows through a tagged ViewHolder.
 */
package com.rendaro.netdoctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.data.NetDeal;

import java.util.List;

public class NetDealAdapter extends BaseAdapter {

	private static final String TAG = NetDealAdapter.class.getName();
	
	private Context context;
	
	private List<NetDeal> deals;

	public NetDealAdapter(Context context, List<NetDeal> deals) {
		super();
		this.context = context;
		this.deals = deals;
	}

	/**
	 * Only swaps the list reference and does not call notifyDataSetChanged, so the caller must
	 * refresh for the new list to show.
	 */
	public void setDeals(List<NetDeal> deals) {
		this.deals = deals;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflating with a null parent means the layout_ attributes on the row's root element
			// in the XML are not applied.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.listview_item_netdeal_list, null);

			viewHolder.sectionNameView = (TextView) convertView
					.findViewById(R.id.tv_listview_item_netdeal_list_sectionname);
			viewHolder.patientNameView = (TextView) convertView
					.findViewById(R.id.tv_listview_item_netdeal_list_patientname);
			viewHolder.visitDateView = (TextView) convertView
					.findViewById(R.id.tv_listview_item_netdeal_list_visitdate);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Every bind sets all three texts, so a recycled row shows nothing left over from its
		// previous entry.
		final NetDeal repair = deals.get(position);

		viewHolder.sectionNameView.setText(repair.getSectionName());
		viewHolder.patientNameView.setText(repair.getPatientName());
		viewHolder.visitDateView.setText(repair.getVisitDate());

		return convertView;
	}

	/**
	 * Holds the three TextViews looked up once when a row is inflated.
	 */
	static class ViewHolder {
		TextView sectionNameView;
		TextView patientNameView;
		TextView visitDateView;
	}

	@Override
	public int getCount() {
		return deals.size();
	}

	@Override
	public Object getItem(int position) {
		return deals.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
