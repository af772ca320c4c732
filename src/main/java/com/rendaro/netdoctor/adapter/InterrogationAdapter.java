/*
 * Renders Interrogation records as rows of listview_item_interrogation_list. getView reuses rows
 * through a holder kept in the view tag. It sets the convenience icon, cost label, unread dot and
 * status colour from string flags, then fills the question, time, patient name and status text.
 * The list belongs to the caller and is read directly, so the caller must notify the adapter after
 * changing it.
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
import com.rendaro.netdoctor.data.Interrogation;

import java.util.List;

public class InterrogationAdapter extends BaseAdapter {
    /**
     * The reference is final, but the caller can still change the list's contents.
     */
    private final List<Interrogation> interrogations;
    private Context context;

    public InterrogationAdapter(Context context, List<Interrogation> interrogations) {
        this.context = context;
        this.interrogations = interrogations;
    }

    @Override
    public int getCount() {
        return interrogations.size();
    }

    @Override
    public Object getItem(int position) {
        return interrogations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Views of one row, looked up once per inflated row and reused while the row is recycled.
     */
    static class InterrogationViewHolder {
        TextView patientName;      //就诊人姓名
        TextView askContent;            //问诊内容
        TextView time;              //问诊时间
        TextView status;            //状态
        TextView secondStatus;		//再次提问状态
        TextView sex;               //性别
        TextView age;               //年龄
        TextView cost;              //价格

        ImageView pointIcon;        //未读红点
        ImageView bianminIcon;      //便民icon
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InterrogationViewHolder holder ;
        // Only a newly inflated row needs its child views looked up; a recycled row already
        // carries its holder as its tag.
        if (convertView == null){

            holder = new InterrogationViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_item_interrogation_list, null);

            holder.askContent = (TextView)convertView.findViewById(R.id.tv_listview_item_interrogation_askcontent);
            holder.patientName = (TextView)convertView.findViewById(R.id.tv_listview_item_interrogation_name);
            holder.sex = (TextView)convertView.findViewById(R.id.tv_listview_item_interrogation_sex);
            holder.age = (TextView)convertView.findViewById(R.id.tv_listview_item_interrogation_age);
            holder.status = (TextView)convertView.findViewById(R.id.tv_listview_item_interrogation_status);
            holder.time = (TextView)convertView.findViewById(R.id.tv_listview_item_interrogation_time);
            holder.cost = (TextView)convertView.findViewById(R.id.tv_listview_item_interrogation_cost);
            holder.pointIcon = (ImageView)convertView.findViewById(R.id.iv_point);
            holder.bianminIcon = (ImageView)convertView.findViewById(R.id.iv_listview_item_interrogation_bianmin);
            holder.secondStatus = (TextView)convertView.findViewById(R.id.tv_listview_item_interrogation_secondstatus);
            // 此处将holder绑定到一个View上，这个View会通过setTag()的方法绑定这个holder。
            convertView.setTag(holder);


        }else {

            holder = (InterrogationViewHolder) convertView.getTag();
        }


        Interrogation interrogation = interrogations.get(position);
        // Calling equals on the literal means a null type simply falls to the GONE branch.
        if ("1".equals(interrogation.getType())) {
            holder.bianminIcon.setVisibility(View.VISIBLE);
        }
        else {
            holder.bianminIcon.setVisibility(View.GONE);
        }
        // Here getOrderAmount is dereferenced directly, so it must be non-null. The match is exact
        // text: "0" shows the free label, "25" shows "25元", and "0.00" shows "0.00元".
        if (interrogation.getOrderAmount().equals("0")) {
            holder.cost.setText("免费");
        }
        else {
            holder.cost.setText(interrogation.getOrderAmount() + "元");
        }
        // Each branch sets both the dot's visibility and the status colour, since a recycled row
        // keeps whatever its previous record set. A flag of "1" shows the dot and applies the
        // green colour.
        if ("1".equals(interrogation.getIsRepiedByPat())) {
            holder.pointIcon.setVisibility(View.VISIBLE);
            // Colours are resolved through the application context, not through the adapter's
            // context.
            holder.status.setTextColor(MyApplication.getAppContext().getResources().getColor(R.color.bt_time_color_green));
        } else
        {
            holder.status.setTextColor(MyApplication.getAppContext().getResources().getColor(R.color.crop__button_text));
            holder.pointIcon.setVisibility(View.GONE);
        }
        // Text fields are written on every call, so a recycled row never keeps text from an
        // earlier record.
        holder.askContent.setText("问题: " + interrogation.getAskContent());
        holder.time.setText(interrogation.getAskTimeCn());
        holder.patientName.setText(interrogation.getPatientName());
        holder.status.setText(interrogation.getStatusName());

         return convertView;
    }
}
