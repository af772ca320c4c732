/*
 * Shows BloodGlucose records, one row each with the date, a meal name and two glucose readings.
 * setData copies the given records into the adapter's own list and refreshes. getView inflates
 * item_logfouritem only for new rows and keeps its four TextViews in a ViewHolder stored as the
 * view's tag.
 */
package com.rendaro.netdoctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.data.BloodGlucose;
import com.rendaro.netdoctor.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class BloodGlucoseAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<BloodGlucose> glucoses = new ArrayList<BloodGlucose>();

    public BloodGlucoseAdapter(Context context) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    /**
     * A null list is ignored and the current rows are kept; otherwise the rows are replaced by a
     * copy, so later changes to the caller's list show only after another setData.
     */
    public void setData(List<BloodGlucose> glucoses) {
        if (glucoses != null) {
            this.glucoses.clear();
            this.glucoses.addAll(glucoses);
            notifyDataSetChanged();
        }
    }

    public int getCount() {
        return glucoses.size();
    }

    public Object getItem(int i) {
        return glucoses.get(i);
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(int i, View view, ViewGroup viewgroup) {
        // A position past the end returns the given view unchanged, which may be null.
        if (i < glucoses.size()) {
            ViewHolder holder;
            BloodGlucose glucose;
            if (view == null) {
                view = inflater.inflate(R.layout.item_logfouritem, null);
                holder = new ViewHolder();
                holder.timeView = (TextView) view.findViewById(R.id.tv_logtime);
                holder.content1View = (TextView) view.findViewById(R.id.tv_logcontent1);
                holder.content2View = (TextView) view.findViewById(R.id.tv_logcontent2);
                holder.content3View = (TextView) view.findViewById(R.id.tv_logcontent3);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            glucose = glucoses.get(i);
            // Only the date is shown, as yyyy-MM-dd; the record's time code is shown as a meal
            // name in the next column.
            String time = DateUtil.formatDateString(glucose.getDate(), "yyyy-MM-dd");
            holder.timeView.setText(time);
            holder.content1View.setText(getMealName(glucose.getTime()));
            holder.content2View.setText(glucose.getBeforeDinnerBG());
            holder.content3View.setText(glucose.getAfterDinnerBG());
        }
        return view;
    }

    /**
     * Maps code 1 to breakfast, 2 to lunch, 3 to dinner and 4 to bedtime; any other code gives an
     * empty string. mealtime must not be null, since equals is called on it.
     */
    public String getMealName(String mealtime) {
        String mealName = "";
        if (mealtime.equals("1")) {
            mealName = "早餐";
        } else if (mealtime.equals("2")) {
            mealName = "午餐";
        } else if (mealtime.equals("3")) {
            mealName = "晚餐";
        } else if (mealtime.equals("4")) {
            mealName = "睡前";
        }
        return mealName;
    }

    class ViewHolder {
        TextView timeView;
        TextView content1View;
        TextView content2View;
        TextView content3View;
    }
}
