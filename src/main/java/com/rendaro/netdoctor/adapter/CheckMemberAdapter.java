/*
 * Lists CheckMember entries that await a decision; each row shows an avatar, name, level,
 * hospital, section and strengths, with agree and refuse buttons. The adapter holds the caller's
 * list itself rather than a copy, so the caller edits that list and then calls
 * notifyDataSetChanged. Button taps go to CheckActionListener with the row position, and the
 * caller acts on the matching member.
 */
package com.rendaro.netdoctor.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.data.CheckMember;

import java.util.List;

public class CheckMemberAdapter extends BaseAdapter {
    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public Object getItem(int i) {
        return members.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Each method receives the row position of the tapped button, which indexes the list given to
     * the constructor.
     */
    public interface CheckActionListener {
        void onAgree(int pos);

        void onRefuse(int pos);
    }

    private Context context;
    private List<CheckMember> members;
    private CheckActionListener listener;

    /**
     * listener must not be null, since every button tap calls it directly.
     */
    public CheckMemberAdapter(Context context, List<CheckMember> members, CheckActionListener listener) {
        this.context = context;
        this.members = members;
        this.listener = listener;
    }

    static class ViewHolder {
        ImageView avatarView;
        TextView nameView;
        TextView levelView;
        TextView hospitalView;
        TextView sectionView;
        TextView goodAspectsView;
        TextView refuseButton;
        TextView agreeButton;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_authorlist, null);

            holder.avatarView = (ImageView) view.findViewById(R.id.iv_listview_item_finddoctor_hospital_doctorimage);
            holder.nameView = (TextView) view.findViewById(R.id.tv_listview_item_finddoctor_hospital_doctorname);
            holder.levelView = (TextView) view.findViewById(R.id.tv_listview_item_finddoctor_hospital_level);
            holder.sectionView = (TextView) view.findViewById(R.id.tv_listview_item_finddoctor_hospital_sectionname);
            holder.hospitalView = (TextView) view.findViewById(R.id.tv_listview_item_finddoctor_hospital_hospitalname);
            holder.goodAspectsView = (TextView) view.findViewById(R.id.tv_listview_item_finddoctor_hospital_goodaspects);
            holder.agreeButton = (TextView) view.findViewById(R.id.btn_agree);
            holder.refuseButton = (TextView) view.findViewById(R.id.btn_refuse);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        CheckMember member = members.get(position);
        // The placeholder is set first, so a recycled row does not show the previous member's
        // avatar while the new image loads.
        Drawable drawable = MyApplication.getAppContext().getResources().getDrawable(R.drawable.ico_ykz);
        holder.avatarView.setImageDrawable(drawable);
        // Loads the image named by the member's voucher into the avatar view, with ico_ykz passed
        // for both fallback drawables.
        new BaseRequest().loadImage(context, member.getVoucher(), holder.avatarView, R.drawable.ico_ykz, R.drawable.ico_ykz);
        holder.nameView.setText(member.getMemberName());
        holder.levelView.setText(member.getLevel());
        holder.hospitalView.setText(member.getHospitalName());
        holder.sectionView.setText(member.getSectionName());
        holder.goodAspectsView.setText(member.getGoodAspects());

        // Listeners are replaced on every bind, so a recycled row reports its current position and
        // not the one it was first built for.
        holder.agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onAgree(position);
            }
        });
        holder.refuseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onRefuse(position);
            }
        });

        return view;
    }


}
