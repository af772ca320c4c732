/*
 * Lists bookable time slots as one text cell each, colouring a cell by whether its slot is
 * available and whether it is selected. A status of "0" marks a slot unavailable: it is drawn
 * grey, and isEnabled reports it as not clickable. The adapter keeps the list passed to its
 * constructor, and setParts refills that same list in place.
 */
package com.rendaro.netdoctor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.data.TimePart;

import java.util.List;

/**
 * 时间分区
 *
 */
public class TimePartAdapter extends BaseAdapter {

	private Context context;
	private List<TimePart> parts;
	
	public TimePartAdapter(Context context,List<TimePart> parts) {
		this.context = context;
		this.parts = parts;
	}
	
	/**
	 * Clears the held list, then copies into it, so the caller's original list object changes too.
	 * Passing the held list itself would leave it empty, since clear runs before addAll.
	 */
	public void setParts(List<TimePart> parts){
		this.parts.clear();
		this.parts.addAll(parts);
		notifyDataSetChanged();
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			// Inflating with a null root drops layout parameters declared on the item's root
			// element.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_section_list, null);
			holder.timeView = (TextView) convertView.findViewById(R.id.btn_item_sectionlist_name);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		TimePart part = parts.get(position);
		holder.timeView.setText(part.getTime());
		
		// White is set first so a recycled cell does not keep an earlier grey or green background.
		holder.timeView.setBackgroundColor(MyApplication.getAppContext()
				.getResources().getColor(R.color.white));
		if("0".equals(part.getStatus())){
			holder.timeView.setBackgroundColor(Color.GRAY);
			holder.timeView.setTextColor(MyApplication.getAppContext()
					.getResources().getColor(R.color.light_gray));
		}
		
		// Selection wins over the unavailable look. A selected slot gets a green background and
		// white text whatever its status, and an unselected available slot gets dark grey text. An
		// unselected slot with status "0" keeps the grey set above.
		if(part.isSelecter()){
			holder.timeView.setBackgroundColor(MyApplication.getAppContext()
					.getResources().getColor(R.color.bt_time_color_green));
			holder.timeView.setTextColor(MyApplication.getAppContext()
					.getResources().getColor(R.color.white));
		}else if(!"0".equals(part.getStatus())){
			holder.timeView.setTextColor(MyApplication.getAppContext()
					.getResources().getColor(R.color.dark_grey));
		}
		
		return convertView;
	}

	@Override
	public boolean isEnabled(int position) {
		// Returning false makes the list view ignore clicks on unavailable slots.
		TimePart part = parts.get(position);
		if("0".equals(part.getStatus())){
			return false;
		}
		return true;
	}

	@Override
	public int getCount() {
		return parts.size();
	}

	@Override
	public Object getItem(int position) {
		return parts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	static class ViewHolder{
		TextView timeView;
	}
}
