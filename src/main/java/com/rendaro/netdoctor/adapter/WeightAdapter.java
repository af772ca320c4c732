/*
 * Shows Weight records, one row each with the date and time and the body weight. setData copies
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
import com.rendaro.netdoctor.data.Weight;
import com.rendaro.netdoctor.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class WeightAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<Weight> weights = new ArrayList<Weight>();

    public WeightAdapter(Context context) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    /**
     * A null list is ignored and the current rows are kept; otherwise the rows are replaced by a
     * copy of the given list.
     */
    public void setData(List<Weight> weights) {
        if (weights != null) {
            this.weights.clear();
            this.weights.addAll(weights);
            notifyDataSetChanged();
        }
    }

    public int getCount() {
        return weights.size();
    }

    public Object getItem(int i) {
        return weights.get(i);
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(int i, View view, ViewGroup viewgroup) {
        // A position past the end returns the given view unchanged, which may be null.
        if (i < weights.size()) {
            ViewHolder holder;
            Weight weight;
            if (view == null) {
                view = inflater.inflate(R.layout.item_logtwoitem, null);
                holder = new ViewHolder();
                holder.timeView = (TextView) view.findViewById(R.id.tv_logtime);
                holder.weightView = (TextView) view.findViewById(R.id.tv_logcontent);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            weight = weights.get(i);
            // The date is formatted as yyyy-MM-dd, and the record's raw time string is appended
            // after one space.
            String time = DateUtil.formatDateString(weight.getDate(), "yyyy-MM-dd") + " " + weight.getTime();
            holder.timeView.setText(time);
            holder.weightView.setText(weight.getBodyWeight());
        }
        return view;
    }

    class ViewHolder {
        TextView timeView;
        TextView weightView;
    }
}
