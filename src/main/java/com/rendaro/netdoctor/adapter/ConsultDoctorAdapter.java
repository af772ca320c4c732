/*
 * Feeds a list view with doctor cards built from a list of FindDoctor entries. getView inflates a
 * card row once and caches its child views in a ViewHolder stored as the row's tag. On every bind
 * it fills the name/level, hospital, section and avatar from the entry at that position. It also
 * attaches a fresh DoctorCardTouchListener bound to that entry, which tints the card while pressed
 * and on release opens DoctorInfoActivity with the doctor's id through the adapter's context.
 */
package com.rendaro.netdoctor.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.activity.DoctorInfoActivity;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.data.FindDoctor;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * 医生卡片列表adapter
 */
public class ConsultDoctorAdapter extends BaseAdapter {
	private Context context;
	private List<FindDoctor> doctors;

	public ConsultDoctorAdapter(Context context, List<FindDoctor> doctors) {
		this.context = context;
		this.doctors = doctors;
	}

	@Override
	public int getCount() {
		return doctors.size();
	}

	@Override
	public Object getItem(int position) {
		return doctors.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;
		if (null == convertView) {
			holder = new ViewHolder();
			// Inflating against parent with attachToRoot false lets the row take the list's layout
			// params without being added to it; the list view attaches the returned row itself.
			view = LayoutInflater.from(context).inflate(
					R.layout.listview_item_find_consult_doctor, parent, false);
			holder.cardView = (CardView) view.findViewById(R.id.card_view);
			holder.avatarView = (CircleImageView) view
					.findViewById(R.id.iv_listview_item_finddoctor_doctorimage);
			holder.nameView = (TextView) view
					.findViewById(R.id.iv_listview_item_finddoctor_doctorinfo1);
			holder.hospitalView = (TextView) view
					.findViewById(R.id.iv_listview_item_finddoctor_doctorinfo2);
			holder.sectionView = (TextView) view
					.findViewById(R.id.iv_listview_item_finddoctor_doctorinfo3);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		final FindDoctor doctor = doctors.get(position);
		// Elevation and the touch listener are set on every bind, not only at inflate time,
		// because a recycled row may have shown another doctor; the new listener keeps the tap
		// pointing at the current entry.
		holder.cardView.setCardElevation(100.0F);
		holder.cardView
				.setOnTouchListener(new DoctorCardTouchListener(doctor));
		new BaseRequest().loadImage(context, doctor.getImage(),
				holder.avatarView, R.drawable.ico_yky, R.drawable.ico_yky);
		// Name and level are joined with a slash, so name A and level B read "A/B".
		holder.nameView.setText(String.format("%s/%s", doctor.getDoctorName(),
				doctor.getLevelCn()));
		holder.hospitalView.setText(doctor.getHospitalName());
		holder.sectionView.setText(doctor.getSectionName());
		return view;
	}

	static class ViewHolder {
		CardView cardView;
		CircleImageView avatarView;
		TextView nameView;
		TextView hospitalView;
		TextView sectionView;
	}

	/**
	 * Shows the pressed color on DOWN and restores it on UP or CANCEL. On UP it opens
	 * DoctorInfoActivity for this card's doctor, unless the release is off the card or an
	 * OUTSIDE event arrived during the gesture.
	 */
	private class DoctorCardTouchListener implements View.OnTouchListener {
		private int normalColor, pressedColor;
		/**
		 * Set by an OUTSIDE event and cleared on each DOWN, so it only blocks the launch for the
		 * gesture in progress.
		 */
		boolean cancelled;
		private FindDoctor doctor;

		DoctorCardTouchListener(FindDoctor doctor) {
			this(doctor, MyApplication.getInstance().getResources()
					.getColor(R.color.white),
					MyApplication.getInstance().getResources()
							.getColor(R.color.white_pressed));
		}

		DoctorCardTouchListener(FindDoctor doctor, int normalColor,
				int pressedColor) {
			this.doctor = doctor;
			this.normalColor = normalColor;
			this.pressedColor = pressedColor;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean handled = true;
			if (v instanceof CardView) {
				CardView card = (CardView) v;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Reset here so an OUTSIDE seen during an earlier gesture does not block this
					// one.
					cancelled = false;
					card.setCardBackgroundColor(pressedColor);
					break;
				case MotionEvent.ACTION_UP:
					card.setCardBackgroundColor(normalColor);
					// The activity starts only if the gesture was not marked outside, the release
					// is within the card and a doctor is attached.
					boolean inside = event.getX() >= 0 && event.getX() < v.getWidth()
							&& event.getY() >= 0 && event.getY() < v.getHeight();
					// Coordinates are relative to the card, so with a card 300 px wide a release
					// at x = 310 fails the width test and no activity starts.
					if (!cancelled && inside && doctor != null) {
						Intent intent = new Intent(context,
								DoctorInfoActivity.class);
						intent.putExtra("doctorId", doctor.getDoctorId());
						context.startActivity(intent);
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					card.setCardBackgroundColor(normalColor);
					break;
				case MotionEvent.ACTION_OUTSIDE:
					cancelled = true;
					break;
				default:
					break;
				}
			} else {
				// Views other than CardView get false, leaving their events to normal handling; a
				// card gets true for every action, including those the switch ignores, so its own
				// touch handling does not run.
				handled = false;
			}
			return handled;
		}
	}
}
