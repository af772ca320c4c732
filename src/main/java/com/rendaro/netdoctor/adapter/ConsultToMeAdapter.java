/*
 * Binds ConsultToMe records into item_consult_to_me rows for a ListView, caching six child views
 * in a holder kept as the row's tag. The count, item and id methods and getView all index the one
 * list given to the constructor. Each row shows time, status and question content. A fee of "0"
 * becomes a free label with the unit view hidden, and the red flag shows the dot and tints the
 * status.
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
import com.rendaro.netdoctor.data.ConsultToMe;

import java.util.List;

/**
 * 向我会诊的
 */
public class ConsultToMeAdapter extends BaseAdapter {
	private Context context;
	private final List<ConsultToMe> consultations;

	public ConsultToMeAdapter(Context context,
			List<ConsultToMe> consultations) {
		this.context = context;
		this.consultations = consultations;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ConsultToMeViewHolder holder = null;
		// Inflate and look up the views only when no recycled row is offered; otherwise reuse the
		// holder saved by setTag.
		if (convertView == null) {
			holder = new ConsultToMeViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_consult_to_me, null);
			holder.timeView = (TextView) convertView
					.findViewById(R.id.tv_listview_item_consult_time);
			holder.contentView = (TextView) convertView
					.findViewById(R.id.tv_listview_item_consult_content);
			holder.statusView=(TextView) convertView
					.findViewById(R.id.tv_listview_item_consult_status);
            holder.feeView = (TextView) convertView
                    .findViewById(R.id.tv_listview_item_consult_fee);
			holder.redDotView = (ImageView) convertView.findViewById(R.id.iv_point);
			holder.yuanView = (TextView) convertView.findViewById(R.id.tv_listview_item_consult_yuan) ;
			convertView.setTag(holder);
		} else {
			holder = (ConsultToMeViewHolder) convertView.getTag();
		}

		ConsultToMe consult = consultations.get(position);

		holder.timeView.setText(consult.getAddTimeFormat());
		holder.statusView.setText(consult.getStatusCn());
		holder.contentView.setText(consult.getAskContent());
        // The fee is compared as the exact string "0". "0" shows 免费 and hides the unit view, while
        // any other text, for example "0.00" or "50", is shown as is with the unit visible. Both
        // branches set visibility, so a recycled row never keeps the previous item's state.
        if(("0").equals(consult.getFee())){
            holder.feeView.setText("免费");
			holder.yuanView.setVisibility(View.GONE);
        }else{
            holder.feeView.setText(consult.getFee());
			holder.yuanView.setVisibility(View.VISIBLE);
        }
        // As with the fee, each branch resets both the dot and the colour, so a recycled row drops
        // the previous item's flag look.
        if (consult.isRedFlag()){
			holder.redDotView.setVisibility(View.VISIBLE);
			holder.statusView.setTextColor(MyApplication.getAppContext().getResources().getColor(R.color.bt_time_color_green));
		}else{
			holder.statusView.setTextColor(MyApplication.getAppContext().getResources().getColor(R.color.crop__button_text));
			holder.redDotView.setVisibility(View.GONE);
		}

		return convertView;
	}

	@Override
	public int getCount() {
		return consultations.size();
	}

	@Override
	public Object getItem(int position) {
		return consultations.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position is used as the id, so ids are not tied to records.
		return position;
	}

	/**
	 * 用来优化listview
	 */
	static class ConsultToMeViewHolder {
		/**
		 * References filled once per inflated row and reused across rebinds.
		 */
		TextView timeView;
		TextView statusView;
		TextView contentView;
		TextView feeView;
		ImageView redDotView;
		TextView yuanView;
	}
}
