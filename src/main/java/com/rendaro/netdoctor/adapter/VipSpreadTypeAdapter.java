/*
 * Shows shop categories as cells made of an image and a name. Each bind loads the category image
 * through BaseRequest with the application context, or sets the default drawable when the address
 * is empty. The list is held by reference and replaced as a whole through setTypes.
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
import com.rendaro.netdoctor.data.VipSpreadType;

import java.util.List;

/**
 * VIP商城推广
 */
public class VipSpreadTypeAdapter extends BaseAdapter {

	private Context context;
	private List<VipSpreadType> types;
	
	public VipSpreadTypeAdapter(Context context,List<VipSpreadType> types) {
		this.context = context;
		this.types = types;
	}
	
	/**
	 * Swaps the list reference without notifyDataSetChanged, so callers must notify for the change
	 * to show.
	 */
	public void setTypes(List<VipSpreadType> types){
		this.types = types;
	}
	
	@Override
	public int getCount() {
		return types.size();
	}

	@Override
	public Object getItem(int position) {
		return types.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids equal positions and are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			// Inflating with a null root drops layout parameters declared on the item's root
			// element.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_vip_type_spread, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.iv_vip_type_spread);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_vip_type_spread);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		VipSpreadType type = types.get(position);
		//图片
		if(!TextUtils.isEmpty(type.getCategoryImageUrl())){
			// The same drawable serves as placeholder and error image. Setting it directly for
			// empty addresses keeps a recycled cell from showing another category's image.
			new BaseRequest().loadImage(MyApplication.getAppContext(), type.getCategoryImageUrl(), holder.imageView, 
					R.drawable.ico_morenchanpin, R.drawable.ico_morenchanpin);
		}else{
			holder.imageView.setImageResource(R.drawable.ico_morenchanpin);
		}
		holder.nameView.setText(type.getCategoryName());
		return convertView;
	}
	/**
	 * Child views of one cell, kept in its tag.
	 */
	class ViewHolder{
		ImageView imageView;
		TextView nameView;
	}
}
