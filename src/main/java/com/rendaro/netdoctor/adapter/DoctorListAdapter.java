/*
 * Binds a list of MemberInfo doctors to search-result rows, each showing avatar, name, title,
 * hospital, department, strengths and an optional expert label. Rows are recycled through a
 * ViewHolder kept in the view tag, so each bind must set every view it may have changed before.
 * The list is held by reference, so a caller that changes it must call notifyDataSetChanged for
 * the rows to follow.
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
import com.rendaro.netdoctor.data.MemberInfo;

import java.util.List;

/**
 * 查询医生的时候,搜索出来的列表数据
 */
public class DoctorListAdapter extends BaseAdapter {
	
	/**
	 * Used to inflate rows and to start avatar loading.
	 */
	private Context context;
	private List<MemberInfo> doctors;	//数据尽量以实体的形式传入
	private int mode = 0;	//查询医生列表页面,显示模式(预留),list列表显示模式,跟查询条件有关
	
	public DoctorListAdapter(Context context,List<MemberInfo> doctors,int mode){
		this.context = context;
		this.doctors = doctors;
		this.mode = mode;
	}
	
	@Override
	public int getCount() {
		// The list must be non-null before the list view first asks for its size.
		return doctors.size();
	}

	@Override
	public Object getItem(int position) {
		return doctors.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they are not stable when the list is reordered or changed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			// Inflating with a null root drops layout parameters declared on the item's root
			// element. The holder caches the child lookups so recycled rows skip findViewById.
			convertView = LayoutInflater.from(context).inflate(R.layout.listview_item_finddoctor, null);
			holder.avatarView = (ImageView) convertView.findViewById(R.id.iv_listview_item_finddoctor_hospital_doctorimage);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_listview_item_finddoctor_hospital_doctorname);
			holder.levelView = (TextView) convertView.findViewById(R.id.tv_listview_item_finddoctor_hospital_level);
			holder.sectionView = (TextView) convertView.findViewById(R.id.tv_listview_item_finddoctor_hospital_sectionname);
			holder.hospitalView = (TextView) convertView.findViewById(R.id.tv_listview_item_finddoctor_hospital_hospitalname);
			holder.goodAspectsView = (TextView) convertView.findViewById(R.id.tv_listview_item_finddoctor_hospital_goodaspects);
			holder.expertTagView = (TextView) convertView.findViewById(R.id.tv_findteam_apply);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		//数据
		MemberInfo doctor = (MemberInfo) doctors.get(position);
		//头像
		holder.avatarView.setImageDrawable(MyApplication.getAppContext().getResources()
				.getDrawable(R.drawable.ico_ykz));
		// The placeholder is set just before loading so a recycled row does not keep the previous
		// doctor's avatar while the new one loads. The voucher value is passed as the image
		// source, with ico_ykz as both loading and error drawable.
		new BaseRequest().loadImage(context, doctor.getVoucher(), holder.avatarView, R.drawable.ico_ykz, R.drawable.ico_ykz);
		//姓名
		holder.nameView.setText(doctor.getMemberName());
		//专家团队 , 职称
		holder.levelView.setText(doctor.getLevel());
		//医院
		holder.hospitalView.setText(doctor.getHospitalName());
		//科室
		holder.sectionView.setText(doctor.getSectionName());
		//擅长列表
		holder.goodAspectsView.setText(doctor.getGoodAspects());
		//专家标签
		if("1".equals(doctor.getExpertFlag())){
			// Flag "1" shows the label 首席专家 and "2" shows 医助. Any other value, null included,
			// hides the tag, which also hides a label left on a recycled row.
			holder.expertTagView.setText("首席专家");
			holder.expertTagView.setVisibility(View.VISIBLE);
		}else if("2".equals(doctor.getExpertFlag())){
			holder.expertTagView.setText("医助");
			holder.expertTagView.setVisibility(View.VISIBLE);
		}else{
			holder.expertTagView.setVisibility(View.GONE);
		}
		
		switch (mode) {
		case 0:
			break;
		case 1:
			break;
		case 2:
			break;
		case 3:
			break;
		case 4:
			break;

		default:
			break;
		}
		return convertView;
	}
	/**
	 * Child views of one row, looked up once when the row is inflated and kept in its tag.
	 */
	static class ViewHolder{
		ImageView avatarView;
		TextView nameView;
		TextView levelView;
		TextView hospitalView;
		TextView sectionView;
		TextView goodAspectsView;
		TextView expertTagView;
	}
}
