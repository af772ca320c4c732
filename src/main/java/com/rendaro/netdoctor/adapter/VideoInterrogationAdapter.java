/*
 * Binds video consultation orders to rows showing the patient's name, sex, age, visit id, visit
 * time, cost and triage doctor, plus two indicator icons. Rows are recycled through a holder kept
 * in the view tag, so each conditional view is set in both branches. The list is held by
 * reference, and changes to it show only after notifyDataSetChanged.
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
import com.rendaro.netdoctor.data.VideoInterrogation;

import java.util.List;

/**
 * 视频问诊适配器
 */
public class VideoInterrogationAdapter extends BaseAdapter {
	
	private Context context;
	private List<VideoInterrogation> interrogations;
	
	public VideoInterrogationAdapter(Context context,List<VideoInterrogation> interrogations){
		this.context = context;
		this.interrogations = interrogations;
	}

	@Override
	public int getCount() {
		return interrogations.size();
	}

	@Override
	public Object getItem(int position) {
		return interrogations.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions and are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			// Inflating with a null root drops layout parameters declared on the item's root
			// element.
			convertView = LayoutInflater.from(context).inflate(R.layout.listview_item_videointerrogation_list, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_listview_item_videointerrogation_name);
			holder.sexView = (TextView) convertView.findViewById(R.id.tv_listview_item_videointerrogation_sex);
			holder.ageView = (TextView) convertView.findViewById(R.id.tv_listview_item_videointerrogation_age);
			holder.visitIdView = (TextView) convertView.findViewById(R.id.tv_listview_item_videointerrogation_visitid);
			holder.dateView = (TextView) convertView.findViewById(R.id.tv_listview_item_videointerrogation_date);
			holder.costView = (TextView) convertView.findViewById(R.id.tv_listview_item_videointerrogation_cost);
			holder.bianminIcon = (ImageView) convertView.findViewById(R.id.iv_listview_item_interrogation_bianmin);
			holder.subStatusView = (TextView) convertView.findViewById(R.id.tv_listview_item_interrogation_substatus);
			holder.pointIcon = (ImageView) convertView.findViewById(R.id.iv_listview_item_interrogation_point);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		//数据
		VideoInterrogation data = interrogations.get(position);
		//便民卡
		String zdDoctor = data.getZdDoctor();
		// The icon shows only for value "1" or "3". An empty, null or any other value hides it.
		if(!TextUtils.isEmpty(zdDoctor)){
			if(zdDoctor.equals("1") || zdDoctor.equals("3")){
				holder.bianminIcon.setVisibility(View.VISIBLE);	//若为便民卡显示便民图标
			}else{
				holder.bianminIcon.setVisibility(View.GONE);
			}
		}else{
			holder.bianminIcon.setVisibility(View.GONE);
		}
		
		//免费
		if(data.getOrderAmount() == 0){
			// A zero amount shows 免费. Otherwise the amount is printed with 元 appended.
			holder.costView.setText("免费");
		}else{
			holder.costView.setText(data.getOrderAmount()+"元");
		}
		// The triage doctor text goes into the sub-status view.
		holder.subStatusView.setText(data.getTriageDoc());
		//姓名
		holder.nameView.setText(data.getPatientName());
		//性别
		holder.sexView.setText(data.getSexCn());
		//就诊卡号
		holder.visitIdView.setText(data.getRegisterCn());
		// The age is a format argument to the videointerrogation_age string resource, so the
		// resource's placeholder must match the age value's type or String.format throws.
		String age = String.format(context.getString(R.string.videointerrogation_age), data.getAge());
		//年龄
		holder.ageView.setText(age);
		//时间
		holder.dateView.setText(data.getSeeDoctorTimeFormat());
		// A patient-reply flag of "1" shows the dot icon and turns the visit id green. Otherwise
		// both are reset to the plain look, which a recycled row needs.
		if("1".equals(data.getIsRepiedByPat())){
			holder.pointIcon.setVisibility(View.VISIBLE);
			//改变挂号ID
			holder.visitIdView.setTextColor(MyApplication.getAppContext()
					.getResources().getColor(R.color.bt_time_color_green));
		}else{
			holder.visitIdView.setTextColor(MyApplication.getAppContext()
					.getResources().getColor(R.color.crop__button_text));
			holder.pointIcon.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	/**
	 * Child views of one row, looked up once at inflation.
	 */
	static class ViewHolder{
		TextView nameView;
		TextView sexView;
		TextView ageView;
		TextView visitIdView;
		TextView dateView;
		TextView costView;
		ImageView bianminIcon;
		TextView subStatusView;
		ImageView pointIcon;
	}
}
