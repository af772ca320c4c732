/*
 * Lists SearchDrug entries by their spec text in item_drugspec rows. Selected entries get green
 * text and a different rounded background. Selection is stored on each SearchDrug and read through
 * isSelecter, so a caller changes the item and then refreshes the list to update the look.
 */
package com.rendaro.netdoctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.data.SearchDrug;

import java.util.List;

public class SearchDrugAdapter extends BaseAdapter {
	private Context context;
	private List<SearchDrug> drugs;

	public SearchDrugAdapter(Context context,
			List<SearchDrug> drugs){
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
		DrugSpecViewHolder viewHolder = null;
		// Inflate and look up the single text view only for new rows.
		if (convertView == null) {
			viewHolder=new DrugSpecViewHolder();
				convertView=LayoutInflater.from(context).inflate(R.layout.item_drugspec, null);
				viewHolder.specView = (TextView) convertView.findViewById(R.id.tv_drugspec);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (DrugSpecViewHolder) convertView.getTag();
		}
		SearchDrug drug = drugs.get(position);
		viewHolder.specView.setText(drug.getDrugSpec());
		// Both branches set the background and the colour, so a recycled row always matches the
		// current item's selection.
		if(drug.isSelecter()){
			viewHolder.specView.setBackgroundDrawable(MyApplication.getAppContext().getResources().getDrawable(R.drawable.conner_text_search));
			viewHolder.specView.setTextColor(MyApplication.getAppContext().getResources().getColor(R.color.bt_time_color_green));
		}else{
			viewHolder.specView.setBackgroundDrawable(MyApplication.getAppContext().getResources().getDrawable(R.drawable.conner_text_333));
			viewHolder.specView.setTextColor(MyApplication.getAppContext().getResources().getColor(R.color.color_333));
		}
		return convertView;
	}

	/**
	 * Inner holder for the one spec view, filled when its row is inflated.
	 */
	class DrugSpecViewHolder{
		TextView specView;
	}
}
