/*
 * Binds ConsultationService.PictureConsultOnDoctorListBean entries into listview_item_finddoctor
 * rows. Each row shows a doctor's avatar, name, level, hospital, section and strengths. The list
 * can be swapped through setPictureConsultList, and getCount, getItem and getView all read the
 * current list. The layout's apply label is hidden on every row.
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
import com.rendaro.netdoctor.data.ConsultationService;

import java.util.List;

public class PictureConsultAdapter extends BaseAdapter {

	private Context context;
	private List<ConsultationService.PictureConsultOnDoctorListBean> pictureConsultList;

	/**
	 * 新建一个适配器
	 */
	public PictureConsultAdapter(
			Context context,
			List<ConsultationService.PictureConsultOnDoctorListBean> pictureConsultList) {
		this.context = context;
		this.pictureConsultList = pictureConsultList;
	}

	/**
	 * Swaps the reference only; call notifyDataSetChanged afterwards so the rows rebind.
	 */
	public void setPictureConsultList(
			List<ConsultationService.PictureConsultOnDoctorListBean> pictureConsultList) {
		this.pictureConsultList = pictureConsultList;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		PictureConsultViewHolder holder=null;
		// Look up the seven views once per inflated row and keep them in the tag for recycled
		// rows.
		if(convertView==null){
			holder = new PictureConsultViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.listview_item_finddoctor, null);
			holder.avatar = (ImageView) convertView
					.findViewById(R.id.iv_listview_item_finddoctor_hospital_doctorimage);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.tv_listview_item_finddoctor_hospital_doctorname);
			holder.levelView=(TextView) convertView
					.findViewById(R.id.tv_listview_item_finddoctor_hospital_level);
			holder.sectionView = (TextView) convertView
					.findViewById(R.id.tv_listview_item_finddoctor_hospital_sectionname);
			holder.hospitalView = (TextView) convertView
					.findViewById(R.id.tv_listview_item_finddoctor_hospital_hospitalname);
			holder.goodAspectsView = (TextView) convertView
					.findViewById(R.id.tv_listview_item_finddoctor_hospital_goodaspects);
			holder.applyView = (TextView) convertView.findViewById(R.id.tv_findteam_apply);
			convertView.setTag(holder);
		}else{
			holder = (PictureConsultViewHolder) convertView.getTag();
		}

		ConsultationService.PictureConsultOnDoctorListBean bean=pictureConsultList.get(position);
		// Reset to the default drawable first so a recycled row is not left showing the previous
		// doctor's photo.
		holder.avatar.setImageDrawable(MyApplication.getAppContext().getResources().getDrawable(R.drawable.ico_yky));
		new BaseRequest().loadImage(context,bean.getImage(),holder.avatar,R.drawable.ico_yky,R.drawable.ico_yky);
		holder.nameView.setText(bean.getDoctorName());
		holder.levelView.setText(bean.getLevelCn());
		holder.hospitalView.setText(bean.getHospitalName());
		holder.sectionView.setText(bean.getSectionName());
		holder.goodAspectsView.setText(bean.getGoodAspects());
		// Hidden on each bind because the shared layout contains a label that this list does not
		// use.
		holder.applyView.setVisibility(View.GONE);
		return convertView;
	}

	@Override
	public int getCount() {
		return pictureConsultList.size();
	}

	@Override
	public Object getItem(int position) {
		return pictureConsultList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids follow slots rather than doctors.
		return position;
	}

	/**
	 * 使用ViewHolder 优化程序
	 */
	static class PictureConsultViewHolder{
		ImageView avatar;
		TextView nameView;
		TextView levelView;
		TextView hospitalView;
		TextView sectionView;
		TextView goodAspectsView;
		TextView applyView;
	}

}
