/*
 * Lists hospitals by name and has two optional modes set through setters. In selectable mode, a
 * row shows a "selected" view when its hospital id is in selectedIds and an "add" view otherwise.
 * In deletable mode, a delete button shows and passes that row's hospital to
 * OnHospitalDeleteListener. None of the setters triggers a redraw, so the caller must call
 * notifyDataSetChanged.
 */
package com.rendaro.netdoctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.data.Hospital;

import java.util.ArrayList;
import java.util.List;

public class HospitalListAdapter extends BaseAdapter {

	private Context context;
	private List<Hospital> hospitals;

	private boolean selectable = false;
	private boolean deletable = false;
	/**
	 * Only grows: addSelectedIds appends and keeps duplicates. Membership is checked with a linear
	 * contains for each bound row.
	 */
	private final List<String> selectedIds = new ArrayList<String>();
	
	private OnHospitalDeleteListener deleteListener;

	public HospitalListAdapter(Context context, List<Hospital> hospitals) {
		this.context = context;
		this.hospitals = hospitals;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HospitalViewHolder holder;
		if (convertView == null) {
			holder = new HospitalViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_hospital_list, null);
			holder.nameText = (TextView) convertView.findViewById(R.id.tv_item_hospital_list_name);
			holder.selectedView = convertView.findViewById(R.id.view_item_hospital_list_selected);
			holder.addView = convertView.findViewById(R.id.view_item_hospital_list_add);
			holder.deleteButton = (ImageButton) convertView.findViewById(R.id.ibtn_item_hospital_list_del);
			convertView.setTag(holder);
		} else {
			holder = (HospitalViewHolder) convertView.getTag();
		}
		final Hospital hospital = hospitals.get(position);
		holder.nameText.setText(hospital.hospitalName);
		
		// When selectable is false, these two views are not touched and keep their state from the
		// layout or from an earlier bind.
		if(selectable){
			if (selectedIds.contains(hospital.getHospitalId())) {
				holder.selectedView.setVisibility(View.VISIBLE);
				holder.addView.setVisibility(View.GONE);
			} else {
				holder.selectedView.setVisibility(View.GONE);
				holder.addView.setVisibility(View.VISIBLE);
			}
		}
		// The click handler captures this row's hospital and reads deleteListener when clicked, so
		// the listener can be set after binding. The else branch clears the handler so that a
		// recycled row drops one from a deletable bind.
		if(deletable){
			holder.deleteButton.setVisibility(View.VISIBLE);
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(deleteListener!=null){
						deleteListener.onDelete(hospital);
					}
				}
			});
		}else{
			holder.deleteButton.setVisibility(View.GONE);
			holder.deleteButton.setOnClickListener(null);
		}

		return convertView;
	}

	@Override
	public int getCount() {
		return hospitals.size();
	}

	@Override
	public Object getItem(int position) {
		return hospitals.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	
	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}
	public void setDeletable(boolean deletable) {
		this.deletable = deletable;
	}

	/**
	 * Null is ignored; the given ids are appended to the ones already held.
	 */
	public void addSelectedIds(List<String> selectedIds) {
		if (selectedIds != null) {
			this.selectedIds.addAll(selectedIds);
		}
	}
	
	public void setOnDeleteListener(OnHospitalDeleteListener deleteListener){
		this.deleteListener=deleteListener;
	}

	static class HospitalViewHolder {
		TextView nameText;
		View selectedView;
		View addView;
		ImageButton deleteButton;
	}

	public interface OnHospitalDeleteListener{
		void onDelete(Hospital hospital);
	}
}
