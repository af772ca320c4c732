/*
 * Feeds a list of FindTeam entries to a list widget, one row per entry, built from the
 * item_joinme_team layout. getView reuses rows through a holder kept in the view's tag. It fills
 * the name, strengths and introduction texts and shows up to three member photos loaded through
 * BaseRequest. It also wires the agree and refuse buttons to the OnTeamActionListener given in the
 * constructor, passing the row position. The caller's list is stored as is, so code that changes
 * it must call notifyDataSetChanged itself.
 */
package com.rendaro.netdoctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.data.FindTeam;

import java.util.List;

public class FindTeamAdapter2 extends BaseAdapter {

    private Context context;
    /**
     * The caller's own list; getCount, getItem and getView read it directly, so its size bounds
     * every valid position.
     */
    private List<FindTeam> teams;

    /**
     * The listener should be non-null, because the button click handlers call it without checking.
     */
    public FindTeamAdapter2(Context context, List<FindTeam> teams, OnTeamActionListener listener) {

        this.context = context;
        this.teams = teams;
        this.listener = listener;
    }

    /**
     * Caches the child views of one row, so findViewById runs only when a row is first inflated,
     * not on every scroll.
     */
    static class FindTeamViewHolder {
        ImageView headPhoto1, headPhoto2, headPhoto3;
        TextView teamName;
        TextView good;
        TextView introduce;
        TextView agreeButton, refuseButton;

        /**
         * Expects a view inflated from item_joinme_team; an id missing from that layout would
         * leave its field null.
         */
        public void bindViews(View view) {
            headPhoto1 = (ImageView) view.findViewById(R.id.iv_findteam_headphoto1);
            headPhoto2 = (ImageView) view.findViewById(R.id.iv_findteam_headphoto2);
            headPhoto3 = (ImageView) view.findViewById(R.id.iv_findteam_headphoto3);

            teamName = (TextView) view.findViewById(R.id.tv_findteam_teamname);
            good = (TextView) view.findViewById(R.id.tv_findteam_good);
            introduce = (TextView) view.findViewById(R.id.tv_findteam_introduce);
            agreeButton = (TextView) view.findViewById(R.id.btn_agree);
            refuseButton = (TextView) view.findViewById(R.id.btn_refuse);
        }
    }

    @Override
    public int getCount() {
        return teams.size();
    }

    @Override
    public Object getItem(int position) {
        return teams.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift whenever entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FindTeamViewHolder holder;

        // The list passes a recycled row as convertView when it has one; only a freshly inflated
        // row needs binding and tagging.
        if (convertView == null) {
            holder = new FindTeamViewHolder();
            // Inflating with a null parent means the layout_* attributes of the root element in
            // the XML are not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_joinme_team, null);
            holder.bindViews(convertView);
            convertView.setTag(holder);
        } else {
            holder = (FindTeamViewHolder) convertView.getTag();
        }

        FindTeam team = teams.get(position);
        holder.teamName.setText(team.getTeamCard());
        holder.good.setText(team.getGoodAspectsNew());
        holder.introduce.setText(team.getIntroductionNew());
        // The photo views are hidden first; arrays of length 1, 2 or 3 then make them visible.
        // With null, empty or longer arrays the photo views stay hidden.
        holder.headPhoto1.setVisibility(View.GONE);
        holder.headPhoto2.setVisibility(View.GONE);
        holder.headPhoto3.setVisibility(View.GONE);
        String[] headPhotos = team.getVoucher();   //获取到成员头像数组长度，若长度为1，显示一张，长度为2显示两张，长度为3显示三张
        // The reset above matters because a recycled row may still show photos from its previous
        // team. For example, a row that showed three photos and now gets a two-entry array keeps
        // headPhoto3 hidden.
        if (headPhotos != null) {
            if (headPhotos.length == 1) {
                holder.headPhoto1.setVisibility(View.VISIBLE);
                new BaseRequest().loadImage(context, headPhotos[0], holder.headPhoto1, R.drawable.ico_ykz, R.drawable.ico_ykz);
            } else if (headPhotos.length == 2) {
                holder.headPhoto1.setVisibility(View.VISIBLE);
                holder.headPhoto2.setVisibility(View.VISIBLE);
                new BaseRequest().loadImage(context, headPhotos[0], holder.headPhoto1, R.drawable.ico_ykz, R.drawable.ico_ykz);
                new BaseRequest().loadImage(context, headPhotos[1], holder.headPhoto2, R.drawable.ico_ykz, R.drawable.ico_ykz);
            } else if (headPhotos.length == 3) {
                holder.headPhoto1.setVisibility(View.VISIBLE);
                holder.headPhoto2.setVisibility(View.VISIBLE);
                holder.headPhoto3.setVisibility(View.VISIBLE);
                new BaseRequest().loadImage(context, headPhotos[0], holder.headPhoto1, R.drawable.ico_ykz, R.drawable.ico_ykz);
                new BaseRequest().loadImage(context, headPhotos[1], holder.headPhoto2, R.drawable.ico_ykz, R.drawable.ico_ykz);
                new BaseRequest().loadImage(context, headPhotos[2], holder.headPhoto3, R.drawable.ico_ykz, R.drawable.ico_ykz);
            }
        }


        // Both listeners are replaced on every getView call, so a recycled row reports its current
        // position and not the one it was built for.
        holder.agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.agree(position);

            }
        });

        holder.refuseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.refuse(position);
            }
        });
        return convertView;
    }

    /**
     * Implemented by the list's owner; each method receives the adapter position of the tapped
     * row, which can be passed to getItem.
     */
    public interface OnTeamActionListener {
        void agree(int position);

        void refuse(int posotion);

    }

    /**
     * Set only in the constructor and used by the button click handlers.
     */
    private OnTeamActionListener listener;
}
