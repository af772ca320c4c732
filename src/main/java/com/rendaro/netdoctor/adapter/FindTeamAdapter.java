/*
 * Lists FindTeam entries as rows showing a shortened team name, specialties, introduction, up to
 * three member photos and an apply button. getView reuses rows through a ViewHolder tag, hides all
 * photo views, then reveals as many as the voucher array fills. Button clicks go to the
 * TeamApplyListener given at construction, with the row position and the button, but only while
 * the button reads "申请加入", which is set when applyStatus is "0".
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
import com.rendaro.netdoctor.data.FindTeam;

import java.util.List;

/**
 * 找团队列表，adapter
 */
public class FindTeamAdapter extends BaseAdapter {

	private Context context;
	private List<FindTeam> teams;
	private TeamApplyListener listener;

	public interface TeamApplyListener {
		/**
		 * Receives the row position and the pressed TextView, so the caller can change the label
		 * after applying.
		 */
		void onApplyClick(int position, TextView textView);
	}

	public FindTeamAdapter(Context context, List<FindTeam> teams,
			TeamApplyListener listener) {
		this.context = context;
		this.teams = teams;
		this.listener = listener;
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_findteam, null);
			holder.photoView1 = (ImageView) convertView
					.findViewById(R.id.iv_findteam_headphoto1);
			holder.photoView2 = (ImageView) convertView
					.findViewById(R.id.iv_findteam_headphoto2);
			holder.photoView3 = (ImageView) convertView
					.findViewById(R.id.iv_findteam_headphoto3);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.tv_findteam_teamname);
			holder.goodView = (TextView) convertView
					.findViewById(R.id.tv_findteam_good);
			holder.introView = (TextView) convertView
					.findViewById(R.id.tv_findteam_introduce);
			holder.applyView = (TextView) convertView
					.findViewById(R.id.tv_findteam_apply);
			holder.moreView = (ImageView) convertView
					.findViewById(R.id.iv_findteam_more);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final FindTeam team = teams.get(position);
		// Names longer than 8 characters are cut to their first 8 followed by "...", so a
		// 10-character name shows 8 characters then "..."; null, empty and shorter names show as
		// they are.
		if (!TextUtils.isEmpty(team.getTeamCard())
				&& team.getTeamCard().length() > 8) {
			String name = team.getTeamCard().substring(0, 8);
			holder.nameView.setText(name + "...");
		} else {
			holder.nameView.setText(team.getTeamCard());
		}
		holder.goodView.setText("擅长：" + team.getGoodAspectsNew());
		holder.introView.setText(team.getIntroductionNew());

		String[] pics = team.getVoucher();
		// Every photo view and the more icon start hidden, so a recycled row does not keep the
		// visibility left by a previous team.
		holder.photoView1.setVisibility(View.GONE);
		holder.photoView2.setVisibility(View.GONE);
		holder.photoView3.setVisibility(View.GONE);
		holder.moreView.setVisibility(View.GONE);

		if (pics != null && pics.length > 0) {
			// 超过三张时显示"更多"，依次向下显示头像
			switch (pics.length) {
			// Cases fall through: 1 picture shows only photo 1; 2 adds photo 2; 3 adds photos 3
			// and 2. More than 3 (default) also shows the more icon before running the case 3 and
			// case 2 steps, so with 5 pictures only pics[0..2] load. Photo 1 is shown after the
			// switch.
			case 1:
				break;
			default:
				holder.moreView.setVisibility(View.VISIBLE);
			case 3:
				holder.photoView3.setVisibility(View.VISIBLE);
				new BaseRequest().loadImage(context, pics[2],
						holder.photoView3, R.drawable.ico_ykz,
						R.drawable.ico_ykz);
			case 2:
				holder.photoView2.setVisibility(View.VISIBLE);
				new BaseRequest().loadImage(context, pics[1],
						holder.photoView2, R.drawable.ico_ykz,
						R.drawable.ico_ykz);
				break;
			}
			holder.photoView1.setVisibility(View.VISIBLE);
			new BaseRequest().loadImage(context, pics[0],
					holder.photoView1, R.drawable.ico_ykz,
					R.drawable.ico_ykz);
		}

		holder.applyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView view = (TextView) v;
				// The label itself is the state check, so if its text is anything other than
				// "申请加入", clicks do nothing until a rebind sets it back.
				if ("申请加入".equals(view.getText())) {
					listener.onApplyClick(position, view);
				}
			}
		});
		// Any applyStatus other than "0", null included, shows "已申请" in grey.
		if ("0".equals(team.getApplyStatus())) {
			holder.applyView.setTextColor(MyApplication.getInstance().getResources()
					.getColor(R.color.red));
			holder.applyView.setText("申请加入");
			holder.applyView
					.setBackgroundResource(R.drawable.ico_kuang1);
		} else {
			holder.applyView.setText("已申请");
			holder.applyView
					.setBackgroundResource(R.drawable.ico_kuang2);
			holder.applyView.setTextColor(MyApplication.getInstance().getResources()
					.getColor(R.color.bg_button_color_gray));
		}

		return convertView;
	}

	class ViewHolder {
		ImageView photoView1;
		ImageView photoView2;
		ImageView photoView3;

		TextView nameView;
		TextView goodView;
		TextView introView;
		TextView applyView;
		ImageView moreView;
	}
}
