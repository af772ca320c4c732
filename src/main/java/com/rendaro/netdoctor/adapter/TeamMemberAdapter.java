/*
 * Displays CheckTeamDetail.MemberListBean team members in listview_item_finddoctor rows, the same
 * layout the doctor lists use. Each bind resets the avatar to a default and loads the member's
 * image through BaseRequest. It then fills name, level, hospital, section and strengths, and
 * reuses the layout's apply label as a chief-expert badge. The member list is fixed at
 * construction and read by getCount, getItem and getView.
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
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.data.CheckTeamDetail;

import java.util.List;

public class TeamMemberAdapter extends BaseAdapter{
    private Context context;
    private List<CheckTeamDetail.MemberListBean> members;

    public TeamMemberAdapter(Context context,List<CheckTeamDetail.MemberListBean> members){
        this.context=context;
        this.members=members;
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public Object getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TeamMemberViewHolder holder=null;
        // New rows inflate and cache their seven views; recycled rows reuse the holder from their
        // tag.
        if(convertView==null){
            holder = new TeamMemberViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.listview_item_finddoctor, null);
            holder.avatar = (ImageView) convertView
                    .findViewById(R.id.iv_listview_item_finddoctor_hospital_doctorimage);
            holder.nameView = (TextView) convertView
                    .findViewById(R.id.tv_listview_item_finddoctor_hospital_doctorname);
            holder.levelView=(TextView) convertView
                    .findViewById(R.id.tv_listview_item_finddoctor_hospital_level);
            holder.sectionView = (TextView) convertView
                    .findViewById(R.id.tv_listview_item_finddoctor_hospital_sectionname);
            holder.hospitalView = (TextView) convertView
                    .findViewById(R.id.tv_listview_item_finddoctor_hospital_hospitalname);
            holder.goodAspectsView = (TextView) convertView
                    .findViewById(R.id.tv_listview_item_finddoctor_hospital_goodaspects);
            holder.applyView = (TextView) convertView.findViewById(R.id.tv_findteam_apply);
            convertView.setTag(holder);
        }else{
            holder = (TeamMemberViewHolder) convertView.getTag();
        }

        CheckTeamDetail.MemberListBean bean=members.get(position);
        // Reset to the default so a recycled row does not keep the previous member's photo.
        holder.avatar.setImageDrawable(MyApplication.getAppContext().getResources().getDrawable(R.drawable.ico_ykz));
        new BaseRequest().loadImage(context,bean.getImage(),holder.avatar,R.drawable.ico_ykz,R.drawable.ico_ykz);
        holder.nameView.setText(bean.getDoctorName());
        holder.levelView.setText(bean.getLevelCn());
        holder.hospitalView.setText(bean.getHospitalName());
        holder.sectionView.setText(bean.getSectionName());
        holder.goodAspectsView.setText(bean.getGoodAspects());
        // Only the exact string "1" shows the 首席专家 badge; any other value, including null, hides
        // it.
        if("1".equals(bean.getExpertFlag())){
            holder.applyView.setText("首席专家");
            holder.applyView.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE rather than GONE keeps the label's space, so rows keep the same layout
            // whether or not the badge is shown.
            holder.applyView.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * References filled once per inflated row and reused on each rebind of that row.
     */
    static class TeamMemberViewHolder{
        ImageView avatar;
        TextView nameView;
        TextView levelView;
        TextView hospitalView;
        TextView sectionView;
        TextView goodAspectsView;
        TextView applyView;
    }
}
