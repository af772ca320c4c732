/*
 * Shows Sleep records, one row each with the date and the sleep duration. setData copies the given
 * records into the adapter's own list and refreshes. getView reuses recycled item_logtwoitem rows,
 * the layout HeartRateAdapter also uses, through a ViewHolder kept in the view's tag.
 */
package com.rendaro.netdoctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.data.Sleep;
import com.rendaro.netdoctor.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class SleepAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<Sleep> sleeps = new ArrayList<Sleep>();

    public SleepAdapter(Context context) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    /**
     * A null list is ignored and the current rows are kept; otherwise the rows are replaced by a
     * copy of the given list.
     */
    public void setData(List<Sleep> sleeps) {
        if (sleeps != null) {
            this.sleeps.clear();
            this.sleeps.addAll(sleeps);
            notifyDataSetChanged();
        }
    }

    public int getCount() {
        return sleeps.size();
    }

    public Object getItem(int i) {
        return sleeps.get(i);
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(int i, View view, ViewGroup viewgroup) {
        // A position past the end returns the given view unchanged, which may be null.
        if (i < sleeps.size()) {
            ViewHolder holder;
            Sleep sleep;
            if (view == null) {
                view = inflater.inflate(R.layout.item_logtwoitem, null);
                holder = new ViewHolder();
                holder.timeView = (TextView) view.findViewById(R.id.tv_logtime);
                holder.durationView = (TextView) view.findViewById(R.id.tv_logcontent);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            sleep = sleeps.get(i);
            // Only the date is shown, formatted as yyyy-MM-dd, with no time appended.
            String time = DateUtil.formatDateString(sleep.getDate(), "yyyy-MM-dd");
            holder.timeView.setText(time);
            holder.durationView.setText(sleep.getSleepDuration());
        }
        return view;
    }

    class ViewHolder {
        TextView timeView;
        TextView durationView;
    }
}
