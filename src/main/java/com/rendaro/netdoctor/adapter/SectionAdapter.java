/*
 * Lists FindSection entries with one text view per row holding the section name, and returns the
 * entry itself from getItem.
 */
package com.rendaro.netdoctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.data.FindSection;

import java.util.List;

public class SectionAdapter extends BaseAdapter {

	private Context context;
	
	private List<FindSection> sections;
	
	public SectionAdapter(Context context, List<FindSection> sections) {
		super();
		this.context = context;
		this.sections = sections;
	} 
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflated with a null parent, so the root element's layout_ attributes from the XML
			// are not applied.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_section_list, null);
			viewHolder.nameView = (TextView) convertView
					.findViewById(R.id.btn_item_sectionlist_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		FindSection section = sections.get(position);

		viewHolder.nameView.setText(section.getSectionName());

		return convertView;
	}

	static class ViewHolder {
		TextView nameView;
	}

	@Override
	public int getCount() {
		return sections.size();
	}

	@Override
	public Object getItem(int position) {
		return sections.get(position);
	}

	/**
	 * The row id is just the position, so ids do not follow an entry when the list changes.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
}
