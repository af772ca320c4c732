/*
 * Shows body-temperature log entries as two-text rows, a timestamp and a value, built from
 * item_logtwoitem. Unlike an adapter that holds the caller's list, it keeps its own list. setData
 * copies entries into that list and calls notifyDataSetChanged, so later edits to the caller's
 * list don't reach the display. Rows are reused through a holder kept in the view tag.
 */
package com.rendaro.netdoctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.data.AnimalHeat;
import com.rendaro.netdoctor.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class TemperatureLogAdapter extends BaseAdapter{
    /**
     * Starts empty, so nothing is shown until setData is called.
     */
    private List<AnimalHeat> items = new ArrayList<AnimalHeat>();
    private LayoutInflater inflater;

    public void setData(List<AnimalHeat> items) {
        // A null argument is ignored and the current rows stay; an empty list clears them.
        if (items == null) {
            return;
        }

        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * The inflater is created once here from the context and reused for every row.
     */
    public TemperatureLogAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // An out-of-range position skips binding and returns convertView unchanged, which may be
        // null.
        if (position < items.size()) {

            TemperatureLogViewHolder holder = null;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_logtwoitem, null);
                holder = new TemperatureLogViewHolder();
                holder.time = (TextView) convertView.findViewById(R.id.tv_logtime);
                holder.content = (TextView) convertView.findViewById(R.id.tv_logcontent);
                convertView.setTag(holder);
            } else {
                holder = (TemperatureLogViewHolder) convertView.getTag();
            }

            AnimalHeat temperature = items.get(position);

            // The date goes through DateUtil with the pattern yyyy-MM-dd, and the raw time string
            // is appended after a single space.
            String strTime = DateUtil.formatDateString(temperature.getDate(), "yyyy-MM-dd") + " " + temperature.getTime();
            holder.time.setText(strTime);
            holder.content.setText(temperature.getBodyTemperature());
        }

        return convertView;
    }

    class TemperatureLogViewHolder {
        TextView time;
        TextView content;
    }



    private Context context;
}
