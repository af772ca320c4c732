/*
 * Binds RetinueEMR records to rows showing patient, section, doctor and visit date, with one
 * ViewHolder tagged on each inflated row.
 */
package com.rendaro.netdoctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.data.RetinueEMR;

import java.util.List;

public class RetinueEmrAdapter extends BaseAdapter {

	private Context context;
	private List<RetinueEMR> records;
	
	/**
	 * Keeps the caller's list without a setter, so the caller changes that list and then calls
	 * notifyDataSetChanged to update the rows.
	 */
	public RetinueEmrAdapter(Context context, List<RetinueEMR> records) {
		super();
		this.context = context;
		this.records = records;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflated with a null parent, so the root element's layout_ attributes from the XML
			// are not applied.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.listview_item_retinueemr_list, null);
			
			viewHolder.patientNameView = (TextView) convertView.findViewById(R.id.tv_item_retinueemr_patientName);
			viewHolder.sectionNameView = (TextView) convertView.findViewById(R.id.tv_item_retinueemr_sectionname);
			viewHolder.doctorNameView = (TextView) convertView.findViewById(R.id.tv_item_retinueemr_doctorname);
			viewHolder.visitDateView = (TextView) convertView.findViewById(R.id.tv_item_retinueemr_visitdate);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// All four texts are set on every bind, so a recycled row never shows another record's
		// fields.
		final RetinueEMR record = records.get(position);
		
		viewHolder.patientNameView.setText(record.getPatientName());
		viewHolder.sectionNameView.setText(record.getSectionName());
		viewHolder.doctorNameView.setText(record.getDoctorName());
		viewHolder.visitDateView.setText(record.getVisitDate());
		
		return convertView;
	}
	
	 /**
	  * Holds the four TextViews looked up once when a row is inflated.
	  */
	 static class ViewHolder 
	    { 
	    	TextView patientNameView;
	    	TextView sectionNameView;
	    	TextView doctorNameView;
	    	TextView visitDateView;
	    }
	@Override
	public int getCount() {
		return records.size();
	}
	@Override
	public Object getItem(int position) {
		return records.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

}
