/*
 * Binds FindDoctor entries to rows showing avatar, name, level, hospital, section and good
 * aspects, plus an action label that depends on sourceActivity. setSourceActivity stores the
 * caller's tag and redraws all rows. Rows for "CreateTeamActivity" show a fixed "添加" label; all
 * others show the doctor's status text, coloured by its click flag. Row views are inflated once
 * and reused through a ViewHolder tag.
 */
package com.rendaro.netdoctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.data.FindDoctor;

import java.util.List;

/**
 * 找医生列表，adapter
 */
public class DoctorListAdapter3 extends BaseAdapter {

	private Context context;
	private List<FindDoctor> doctors;
	/**
	 * Stays null until setSourceActivity is called; null takes the status branch, because
	 * "CreateTeamActivity".equals(null) is false.
	 */
	private String sourceActivity;// 请求人员列表的来源

	public DoctorListAdapter3(Context context, List<FindDoctor> doctors) {
		this.context = context;
		this.doctors = doctors;
	}

	public void setSourceActivity(String sourceActivity) {
		this.sourceActivity = sourceActivity;
		// Redraws the visible rows so their action labels switch mode at once.
		notifyDataSetChanged();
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated with a null root, so the layout params on the row's XML root are not
			// resolved against the list.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.listview_item_finddoctor, null);
			holder.avatarView = (ImageView) convertView
					.findViewById(R.id.iv_listview_item_finddoctor_hospital_doctorimage);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.tv_listview_item_finddoctor_hospital_doctorname);
			holder.levelView = (TextView) convertView
					.findViewById(R.id.tv_listview_item_finddoctor_hospital_level);
			holder.sectionView = (TextView) convertView
					.findViewById(R.id.tv_listview_item_finddoctor_hospital_sectionname);
			holder.hospitalView = (TextView) convertView
					.findViewById(R.id.tv_listview_item_finddoctor_hospital_hospitalname);
			holder.goodAspectsView = (TextView) convertView
					.findViewById(R.id.tv_listview_item_finddoctor_hospital_goodaspects);
			holder.applyView = (TextView) convertView
					.findViewById(R.id.tv_findteam_apply);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FindDoctor doctor = doctors.get(position);
		// The default drawable is set before loadImage is requested, so a recycled row starts from
		// the placeholder rather than the previous doctor's picture.
		holder.avatarView.setImageDrawable(MyApplication.getInstance().getResources()
				.getDrawable(R.drawable.ico_yky));
		new BaseRequest().loadImage(context, doctor.getImage(),
				holder.avatarView, R.drawable.ico_yky, R.drawable.ico_yky);
		holder.nameView.setText(doctor.getDoctorName());
		holder.levelView.setText(doctor.getLevelCn());
		holder.hospitalView.setText(doctor.getHospitalName());
		holder.sectionView.setText(doctor.getSectionName());
		holder.goodAspectsView.setText(doctor.getGoodAspects());

		if ("CreateTeamActivity".equals(sourceActivity)) {
			holder.applyView.setText("添加");
		} else {
			holder.applyView.setText(doctor.getStatusCn());

			// A click flag of exactly "0" greys the label; any other value, null included, makes
			// it red.
			if ("0".equals(doctor.getClickFlag())) {
				holder.applyView.setTextColor(MyApplication.getInstance().getResources()
						.getColor(R.color.bg_button_color_gray));
			} else {
				holder.applyView.setTextColor(MyApplication.getInstance().getResources()
						.getColor(R.color.red));
			}
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView avatarView;
		TextView nameView;
		TextView levelView;
		TextView hospitalView;
		TextView sectionView;
		TextView goodAspectsView;
		TextView applyView;
	}
}
