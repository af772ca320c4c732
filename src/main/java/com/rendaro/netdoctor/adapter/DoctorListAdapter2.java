/*
 * Renders Doctor objects into listview_item_doctor_expert_list rows from the doctor's public
 * fields and formatted work time. setDoctors can swap the list, and getCount, getItem and getView
 * always read whichever list is current. Avatars start from a default drawable. They are then
 * loaded from the doctor's image address through BaseRequest when one exists, or otherwise chosen
 * by the sex code.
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

import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.data.Doctor;

import java.util.List;

public class DoctorListAdapter2 extends BaseAdapter{
	private static final String TAG =DoctorListAdapter2.class.getName();
	private Context context ;
	private List<Doctor> doctors;
	public DoctorListAdapter2(Context context , List<Doctor> doctors){
		this.context = context;
		this.doctors = doctors;
	}

	/**
	 * Replaces the reference only; the ListView does not redraw until notifyDataSetChanged is
	 * called.
	 */
	public void setDoctors(List<Doctor> doctors) {
		this.doctors = doctors;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DoctorViewHolder viewHolder = null;
		// Inflate and look up the six views once per new row; recycled rows reuse the holder
		// stored as their tag.
		if (convertView == null) {
			viewHolder = new DoctorViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.listview_item_doctor_expert_list, null);

			viewHolder.avatar = (ImageView) convertView
					.findViewById(R.id.iv_listview_item_doctor_expert_list_img);
			viewHolder.nameView = (TextView) convertView
					.findViewById(R.id.tv_listview_item_doctor_expert_list_name);
			viewHolder.levelView = (TextView) convertView
					.findViewById(R.id.tv_listview_item_doctor_expert_list_level);
			viewHolder.sectionView = (TextView) convertView
					.findViewById(R.id.tv_listview_item_doctor_expert_list_section);
			viewHolder.workTimeView = (TextView) convertView
					.findViewById(R.id.tv_listview_item_doctor_expert_list_worktime);
			viewHolder.regStatusView = (TextView) convertView
					.findViewById(R.id.tv_listview_item_doctor_expert_list_tor_reg_status);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (DoctorViewHolder) convertView.getTag();
		}

		Doctor doctor = doctors.get(position);
		viewHolder.nameView
		.setText(doctor.doctorName);
		viewHolder.levelView.setText(doctor.levelCn);
		viewHolder.sectionView.setText(doctor.sectionName);
		viewHolder.workTimeView.setText(doctor.getWorkTimeCn());
		viewHolder.regStatusView.setText(doctor.docTorRegStatusCn);

		// Reset first so a recycled row never shows the previous doctor's picture. The row also
		// keeps this default when there is no image and sex is neither "1" nor "2".
		viewHolder.avatar.setImageResource(R.drawable.ico_ykz);
		// An image address takes priority over the sex code. With an empty or null address, "1"
		// keeps the default drawable and "2" switches to the other one.
		if (!TextUtils.isEmpty(doctor.image)) {
			new BaseRequest().loadImageInto(MyApplication.getAppContext(),doctor.image, viewHolder.avatar,R.drawable.ico_ykz,R.drawable.ico_ykz);
		}else if(doctor.sex.equals("1")){
			viewHolder.avatar.setImageResource(R.drawable.ico_ykz);
		}else if(doctor.sex.equals("2")){
			viewHolder.avatar.setImageResource(R.drawable.ico_nvyisheng);
		}
		return convertView;
	}

	@Override
	public int getCount() {
		return doctors.size();
	}

	@Override
	public Object getItem(int position) {
		return doctors.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids follow slots, not doctors.
		return position;
	}

	static class DoctorViewHolder {
		ImageView avatar;

		TextView nameView;
		TextView levelView;
		TextView sectionView;
		TextView workTimeView;
		TextView regStatusView;
	}


}
