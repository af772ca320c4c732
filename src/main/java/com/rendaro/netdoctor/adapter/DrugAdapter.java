/*
 * Lists Drug entries as rows showing the name, a "spec/units" line, the firm and an OTC badge.
 * getView inflates each row once and reuses its views through a ViewHolder tag. On each bind, the
 * multi-specification flag decides whether the single spec line or the "more specs" view is shown,
 * and exactly one of them is visible.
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
import com.rendaro.netdoctor.data.Drug;

import java.util.List;

public class DrugAdapter extends BaseAdapter {

	@SuppressWarnings("unused")
	private static final String TAG = NetDealAdapter.class.getName();

	private Context context;
	private List<Drug> drugs;

	public DrugAdapter(Context context, List<Drug> drugs) {
		this.context = context;
		this.drugs = drugs;
	}

	@Override
	public int getCount() {
		return drugs.size();
	}

	@Override
	public Object getItem(int position) {
		return drugs.get(position);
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
					R.layout.listview_item_getdrugs_list, null);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.tv_listview_item_getdrugs_drugname);
			holder.otcIcon = (ImageView) convertView.findViewById(R.id.iv_otc);
			holder.moreSpecView = (TextView) convertView
					.findViewById(R.id.tv_more_drugspec);
			holder.specView = (TextView) convertView
					.findViewById(R.id.tv_listview_item_getdrugs_drugspec);
			holder.companyView = (TextView) convertView
					.findViewById(R.id.tv_listview_item_company);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Drug drug = drugs.get(position);
		holder.nameView.setText(drug.getDrugName());
		// Spec and units are joined with a slash, so spec "10mg" and units "box" read "10mg/box".
		holder.specView.setText(drug.getDrugSpec() + "/" + drug.getUnits());
		holder.companyView.setText(drug.getFirmId());
		// Only an OTC flag of exactly "1" shows the badge; null or any other value hides it, and
		// both branches set visibility so a recycled row never keeps a stale badge.
		if ("1".equals(drug.getOtcFlag())) {
			holder.otcIcon.setVisibility(View.VISIBLE);
		} else {
			holder.otcIcon.setVisibility(View.GONE);
		}
		// The flag is compared through its toString form, so it must be non-null here. "1" shows
		// the more-specs view and hides the spec line; anything else does the reverse.
		if ("1".equals(drug.getIsmultispecification().toString())) {
			holder.moreSpecView.setVisibility(View.VISIBLE);
			holder.specView.setVisibility(View.GONE);
		} else {
			holder.moreSpecView.setVisibility(View.GONE);
			holder.specView.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	static class ViewHolder {
		private TextView nameView;
		private TextView companyView;
		private TextView specView;
		private ImageView otcIcon;
		private TextView moreSpecView;
	}
}
