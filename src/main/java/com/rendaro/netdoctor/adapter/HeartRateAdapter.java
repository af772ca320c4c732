/*
 * Shows HeartRate records, one row each with the date and time and the heart rate. setData copies
 * the given records into the adapter's own list and refreshes. getView reuses recycled
 * item_logtwoitem rows through a ViewHolder kept in the view's tag.
 */
package com.rendaro.netdoctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.data.HeartRate;
import com.rendaro.netdoctor.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class HeartRateAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<HeartRate> rates = new ArrayList<HeartRate>();

    public HeartRateAdapter(Context context) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    /**
     * A null list is ignored and the current rows are kept; otherwise the rows are replaced by a
     * copy of the given list.
     */
    public void setData(List<HeartRate> rates) {
        if (rates != null) {
            this.rates.clear();
            this.rates.addAll(rates);
            notifyDataSetChanged();
        }
    }

    public int getCount() {
        return rates.size();
    }

    public Object getItem(int i) {
        return rates.get(i);
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(int i, View view, ViewGroup viewgroup) {
        // A position past the end returns the given view unchanged, which may be null.
        if (i < rates.size()) {
            ViewHolder holder;
            HeartRate rate;
            if (view == null) {
                view = inflater.inflate(R.layout.item_logtwoitem, null);
                holder = new ViewHolder();
                holder.timeView = (TextView) view.findViewById(R.id.tv_logtime);
                holder.rateView = (TextView) view.findViewById(R.id.tv_logcontent);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            rate = rates.get(i);
            // The date is formatted as yyyy-MM-dd, and the record's raw time string is appended
            // after one space.
            String time = DateUtil.formatDateString(rate.getDate(), "yyyy-MM-dd") + " " + rate.getTime();
            holder.timeView.setText(time);
            holder.rateView.setText(rate.getHeartRate());
        }
        return view;
    }

    class ViewHolder {
        TextView timeView;
        TextView rateView;
    }
}
