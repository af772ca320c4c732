/*
 * Feeds a ListView with rows built from a list of ConsultMeTo records. Each recycled row inflates
 * item_consult_me_to once and keeps its seven child views in a holder stored as the row's tag.
 * getCount, getItem and getItemId read the same list passed to the constructor, so positions in
 * getView line up with it. Each row shows time, fee, status, doctor name, level and section, and
 * the item's red flag drives both the dot and the status text colour.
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
import com.rendaro.netdoctor.data.ConsultMeTo;

import java.util.List;

/**
 * 我会诊的医生的
 */
public class ConsultMeToAdapter extends BaseAdapter {
    private Context context;
    /**
     * Holds the caller's list by reference; the adapter never adds or removes items, so any change
     * must come from the caller, followed by a redraw.
     */
    private final List<ConsultMeTo> consultations;

    public ConsultMeToAdapter(Context context, List<ConsultMeTo> consultations) {
        this.context = context;
        this.consultations = consultations;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ConsultMeToViewHolder holder = null;
        // A null convertView means the ListView has no row to recycle, so the layout is inflated
        // and its views are looked up once. Otherwise the holder saved with setTag is reused,
        // which avoids findViewById on every scroll.
        if (convertView == null) {
            holder = new ConsultMeToViewHolder();
            // Inflated without a parent, so the layout_ attributes on the item's root element are
            // not applied.
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_consult_me_to, null);
            holder.timeView = (TextView) convertView
                    .findViewById(R.id.tv_listview_item_consult_time);
            holder.statusView = (TextView) convertView
                    .findViewById(R.id.tv_listview_item_consult_status);
            holder.feeView = (TextView) convertView
                    .findViewById(R.id.tv_listview_item_consult_fee);
            holder.nameView=(TextView) convertView
                    .findViewById(R.id.tv_listview_item_consult_name);
            holder.levelView=(TextView) convertView
                    .findViewById(R.id.tv_listview_item_consult_level);
            holder.sectionView=(TextView) convertView
                    .findViewById(R.id.tv_listview_item_consult_section);
            holder.redDotView = (ImageView) convertView.findViewById(R.id.iv_point);
            convertView.setTag(holder);
        } else {
            holder = (ConsultMeToViewHolder) convertView.getTag();
        }

        ConsultMeTo consult = consultations.get(position);

        holder.timeView.setText(consult.getAddTimeFormat());
        holder.feeView.setText(consult.getFee());
        holder.statusView.setText(consult.getStatusCn());
        holder.nameView.setText(consult.getDoctorName());
        holder.levelView.setText(consult.getLevelCn());
        holder.sectionView.setText(consult.getSectionName());

        // Both branches set the dot and the colour because a recycled row still carries the look
        // of the item it showed before. For example, a row reused from a flagged item would keep
        // its green text and visible dot if only this branch existed.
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
        // The position doubles as the id, so an id names a slot rather than a record and changes
        // when the list is reordered.
        return position;
    }

    /**
     * 用来优化listview
     */
    static class ConsultMeToViewHolder {
        /**
         * Filled once when the row is inflated and reused for every item later bound to the same
         * row.
         */
        TextView timeView;
        TextView statusView;
        TextView feeView;
        TextView nameView;
        TextView levelView;
        TextView sectionView;
        ImageView redDotView;
    }
}
