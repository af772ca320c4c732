/*
 * Shows the medical record entries of a video consultation as rows with a section name and
 * creation time, drawing some names in red. The adapter owns its list and copies entries into it
 * through setEntries, which also refreshes the view.
 */
package com.rendaro.netdoctor.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.data.VideoConsultDetail;
import com.rendaro.netdoctor.util.HashUtil;

import java.util.ArrayList;
import java.util.List;

public class VideoConsultAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Starts empty, so the list shows no rows until setEntries receives data.
	 */
	private List<VideoConsultDetail.EmrListEntity> entries = 
			new ArrayList<VideoConsultDetail.EmrListEntity>();
	
	
	public VideoConsultAdapter(Context context) {
		this.context = context;
	}
	
	/**
	 * A null or empty list is ignored, so the previous entries stay on screen rather than being
	 * cleared.
	 */
	public void setEntries(List<VideoConsultDetail.EmrListEntity> list){
		if(list != null && list.size() > 0){
			entries.clear();
			entries.addAll(list);
			notifyDataSetChanged();
		}
	}
	

	@Override
	public int getCount() {
		return entries.size();
	}

	@Override
	public Object getItem(int position) {
		return entries.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids equal positions and change when the entries are replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context)
					.inflate(R.layout.item_video_consult, null);
			holder.nameView = 
					(TextView) convertView.findViewById(R.id.tv_videoconsult_name);
			holder.timeView = 
					(TextView) convertView.findViewById(R.id.tv_videoconsult_time);
			// The layout's own text colours are saved once per row, so a recycled row can be
			// restored after it was drawn red.
			holder.defaultNameColors = holder.nameView.getTextColors();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final VideoConsultDetail.EmrListEntity entry = entries.get(position);
		// Display flag "1" turns the name red. Any other value restores the saved colours.
		if("1".equals(entry.getDisplayUnderline())){
			holder.nameView.setTextColor(context.getResources().getColor(R.color.red));
		} else {
			holder.nameView.setTextColor(holder.defaultNameColors);
		}
		
		if(entry != null){
			// The section name is passed through HashUtil.truncate with a limit of 10 before
			// display.
			String name = HashUtil.truncate(entry.getSectionName(),10);
			holder.nameView.setText(name);
			holder.timeView.setText(entry.getCreateTimeFormat());
		}
		return convertView;
	}

	static class ViewHolder{
		TextView nameView;
		TextView timeView;
		ColorStateList defaultNameColors;
	}
}
