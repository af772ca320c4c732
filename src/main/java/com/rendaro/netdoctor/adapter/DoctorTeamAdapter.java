/*
 * Lists DoctorAllTeam entries as item_findteam rows showing a shortened team name, specialty and
 * introduction, up to three member photos and an action label. getView sets the label text from
 * isInTeam. The row's click handler later reads that text back to decide whether to call onApply
 * or onConsult on the TeamActionListener given to the constructor, so the strings in both places
 * must match. Photos load through BaseRequest with one shared default drawable.
 */
package com.rendaro.netdoctor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.data.DoctorAllTeam;

import java.util.List;

public class DoctorTeamAdapter extends BaseAdapter {

	/**
	 * Callbacks for the row's action label; onApply also receives the tapped label view.
	 */
	public interface TeamActionListener{
		void onApply(int postion, TextView view);
		void onConsult(int postion);
	}

	private TeamActionListener listener=null;

	/**
	 * A non-static inner class, so each holder keeps a reference to its adapter; its fields are
	 * filled once per inflated row.
	 */
	class DoctorTeamViewHolder{
		TextView teamNameView;
		ImageView photo1View;
		ImageView photo2View;
		ImageView photo3View;
		TextView goodView;
		TextView introduceView;
		TextView applyView;
		ImageView moreView;
	}

	private Context context;
	private List<DoctorAllTeam> teams;

	public DoctorTeamAdapter(Context context, List<DoctorAllTeam> teams,TeamActionListener listener) {
		this.context = context;
		this.teams = teams;
		this.listener=listener;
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
		return position;
	}

	/**
	 * position is final because the click listener created below captures it.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		DoctorTeamViewHolder holder=null;
		// New rows inflate and cache their eight views; recycled rows take the holder from their
		// tag.
		if(convertView==null){
			holder = new DoctorTeamViewHolder();
			convertView= LayoutInflater.from(context).inflate(R.layout.item_findteam, null);
			holder.photo1View = (ImageView) convertView.findViewById(R.id.iv_findteam_headphoto1);
			holder.photo2View = (ImageView) convertView.findViewById(R.id.iv_findteam_headphoto2);
			holder.photo3View= (ImageView) convertView.findViewById(R.id.iv_findteam_headphoto3);
			holder.teamNameView = (TextView) convertView.findViewById(R.id.tv_findteam_teamname);
			holder.goodView = (TextView) convertView.findViewById(R.id.tv_findteam_good);
			holder.introduceView = (TextView) convertView.findViewById(R.id.tv_findteam_introduce);
			holder.applyView = (TextView) convertView.findViewById(R.id.tv_findteam_apply);
			holder.moreView = (ImageView) convertView.findViewById(R.id.iv_findteam_more);
			convertView.setTag(holder);
		}else{
			holder = (DoctorTeamViewHolder) convertView.getTag();
		}
		DoctorAllTeam allTeam =teams.get(position);
		// Names longer than 8 characters are cut to the first 8 plus "...". A 10-character name
		// shows 8 characters and the ellipsis, while names of 8 or fewer characters, or empty or
		// null names, are shown unchanged. The isEmpty check runs first so length() is never
		// called on null.
		if(!TextUtils.isEmpty(allTeam.getTeamCard())&&allTeam.getTeamCard().length()>8){
			String teamC=allTeam.getTeamCard().substring(0,8);
			holder.teamNameView.setText(teamC+"...");
		}else{
			holder.teamNameView.setText(allTeam.getTeamCard());
		}
		holder.goodView.setText("擅长："+allTeam.getGoodAspectsNew());
		holder.introduceView.setText(allTeam.getIntroductionNew());
		String [] vouchers=allTeam.getVoucher();

		// Everything is hidden first so a recycled row drops extra photos from the previous team.
		// The code below then shows only what this team needs.
		holder.photo1View.setVisibility(View.GONE);
		holder.photo2View.setVisibility(View.GONE);
		holder.photo3View.setVisibility(View.GONE);
		holder.moreView.setVisibility(View.GONE);
		if(vouchers!=null&&vouchers.length>0){
			// falls through: more than 3 shows the "more" icon plus photos 3 and 2, 3 shows photos 3 and 2, 2 shows photo 2
			switch(vouchers.length){
				case 1:
					break;
				default:
					holder.moreView.setVisibility(View.VISIBLE);
				case 3:
					holder.photo3View.setVisibility(View.VISIBLE);
					new BaseRequest().loadImage(context,vouchers[2],holder.photo3View,R.drawable.ico_yky,R.drawable.ico_yky);
				case 2:
					holder.photo2View.setVisibility(View.VISIBLE);
					new BaseRequest().loadImage(context,vouchers[1],holder.photo2View,R.drawable.ico_yky,R.drawable.ico_yky);
					break;
			}
			// Photo 1 is shown for any non-empty array, including length 1 where the switch does
			// nothing. For example, 5 vouchers show photos 1 to 3 plus the more icon, and the
			// vouchers after index 2 are not displayed.
			holder.photo1View.setVisibility(View.VISIBLE);
			new BaseRequest().loadImage(context,vouchers[0],holder.photo1View,R.drawable.ico_yky,R.drawable.ico_yky);
		}

		// Each bind sets a new listener, replacing the one left on a recycled row, and it captures
		// this call's position. The choice is made from the label text at click time, so an 已申请
		// label triggers neither callback.
		holder.applyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView textView=((TextView)v);
				if("申请加入".equals(textView.getText())){
					listener.onApply(position,textView);
				}else if("进行会诊".equals(textView.getText())){
					listener.onConsult(position);
				}
			}
		});

		//0未加入 1已加入 其他已申请
		if ("0".equals(allTeam.getIsInTeam())){
			// Both the text and the colour are set in every branch, so recycled rows never mix
			// states.
			holder.applyView.setTextColor(MyApplication.getAppContext().getResources().getColor(R.color.red));
			holder.applyView.setText("申请加入");
			holder.applyView.setBackgroundResource(R.drawable.ico_kuang1);
		}else if("1".equals(allTeam.getIsInTeam())){
			holder.applyView.setText("进行会诊");
			holder.applyView.setBackgroundResource(R.drawable.ico_kuang1);
			holder.applyView.setTextColor(MyApplication.getAppContext().getResources().getColor(R.color.red));
		}else{
			// Any value other than "0" or "1", including null, ends up here and shows the grey 已申请
			// state.
			holder.applyView.setText("已申请");
			holder.applyView.setBackgroundResource(R.drawable.ico_kuang2);
			holder.applyView.setTextColor(MyApplication.getAppContext().getResources().getColor(R.color.bg_button_color_gray));
		}
		return convertView;
	}
}
