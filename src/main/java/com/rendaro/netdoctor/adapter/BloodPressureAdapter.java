/*
 * Shows BloodPressure records, one row each with the date and time, the systolic value and the
 * diastolic value. setData copies the given records into the adapter's own list and refreshes.
 * getView reuses recycled item_logthirditem rows through a ViewHolder kept in the view's tag.
 */
package com.rendaro.netdoctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.data.BloodPressure;
import com.rendaro.netdoctor.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class BloodPressureAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<BloodPressure> pressures = new ArrayList<BloodPressure>();

    public BloodPressureAdapter(Context context) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    /**
     * A null list is ignored and the current rows are kept; otherwise the rows are replaced by a
     * copy of the given list.
     */
    public void setData(List<BloodPressure> pressures) {
        if (pressures != null) {
            this.pressures.clear();
            this.pressures.addAll(pressures);
            notifyDataSetChanged();
        }
    }

    public int getCount() {
        return pressures.size();
    }

    public Object getItem(int i) {
        return pressures.get(i);
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(int i, View view, ViewGroup viewgroup) {
        // A position past the end returns the given view unchanged, which may be null.
        if (i < pressures.size()) {
            ViewHolder holder;
            BloodPressure pressure;
            if (view == null) {
                view = inflater.inflate(R.layout.item_logthirditem, null);
                holder = new ViewHolder();
                holder.timeView = (TextView) view.findViewById(R.id.tv_logtime);
                holder.systolicView = (TextView) view.findViewById(R.id.tv_logcontent1);
                holder.diastolicView = (TextView) view.findViewById(R.id.tv_logcontent2);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            pressure = pressures.get(i);
            // The date is formatted as yyyy-MM-dd, and the record's raw time string is appended
            // after one space.
            String time = DateUtil.formatDateString(pressure.getDate(), "yyyy-MM-dd") + " " + pressure.getTime();
            holder.timeView.setText(time);
            // Systolic fills the first content slot and diastolic the second, matching the
            // layout's column order.
            holder.systolicView.setText(pressure.getSystolicBloodPressure());
            holder.diastolicView.setText(pressure.getDiastolicBloodPressure());
        }
        return view;
    }

    class ViewHolder {
        TextView timeView;
        TextView systolicView;
        TextView diastolicView;
    }
}
