/*
 * Loads the doctor's weekly video consultation hours, lets them be edited per weekday and sends
 * them back as JSON. times is the object exchanged with the server, days holds its seven day lists
 * with Monday first to match WEEK, and items holds the rendered rows the adapter shows. Edits go
 * to days, showDays rebuilds items from them, and saving copies days back into times before
 * sending. readDays runs once on an empty Times so seven rows show straight away, and again when
 * the server's copy arrives.
 */
package com.rendaro.netdoctor.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TimePicker;

import com.google.gson.Gson;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.adapter.SettingTeamDateAdapter;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.cache.PathCallback;
import com.rendaro.netdoctor.data.SettingTeamDateItem;
import com.rendaro.netdoctor.data.Times;
import com.rendaro.netdoctor.util.ToastUtil;
import com.rendaro.netdoctor.view.DateTimeDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 视频问诊时间: the doctor's weekly video consultation hours (Times). Tapping a weekday adds a time
 * range picked as start then end, a long press clears the day, 保存 sends the whole week.
 */
public class SettingDateActivity extends BaseActivity {
	/**
	 * Row labels Monday to Sunday: index i names days.get(i), and saving writes index 0 to setMon
	 * through index 6 to setSun.
	 */
	private static final String[] WEEK = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
	/**
	 * Replaced whole by the loaded copy; the day lists are written back into it on save.
	 */
	private Times times = new Times();
	/**
	 * Non-null day lists from times are added as the same objects, so editing a day can change
	 * times even before save.
	 */
	private final List<List<Times.Time>> days = new ArrayList<>();
	private final List<SettingTeamDateItem> items = new ArrayList<>();
	private SettingTeamDateAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_setting_date);
		super.onCreate(savedInstanceState);
		// Builds the seven rows from the empty Times until the server answers; it refreshes the
		// adapter, so it follows super.onCreate.
		readDays();
		requestApi("/api/clinic_setting/getVideoSeeTime", null, this);
	}

	@Override
	protected void initViews() {
		setBackButtonVisible(true);
		showTitle("视频问诊时间");
		Button save = (Button) findViewById(R.id.btn_title_bar_right);
		save.setText("保存");
		save.setVisibility(View.VISIBLE);
		save.setOnClickListener(this);
		ListView listView = (ListView) findViewById(R.id.lv_setting_date);
		adapter = new SettingTeamDateAdapter(this, items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				pickRange(position);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Clears the day in place; returning true consumes the long press so the tap
				// handler does not also open the pickers.
				days.get(position).clear();
				showDays();
				return true;
			}
		});
	}

	@Override
	public void onResponse(String result) {
		super.onResponse(result);
		if (requestSucceeded && responseData != null) {
			// A failed request or an unparsable body keeps the current times and any edits.
			Times loaded = new BaseRequest().fromJsonElement(responseData, Times.class);
			if (loaded != null) {
				times = loaded;
				readDays();
			}
		}
	}

	private void readDays() {
		days.clear();
		for (List<Times.Time> day : Arrays.asList(times.getMon(), times.getTue(), times.getWed(),
				times.getThu(), times.getFri(), times.getSat(), times.getSun())) {
			// Null days become empty lists, so showDays and the save step never meet a null.
			days.add(day == null ? new ArrayList<Times.Time>() : day);
		}
		showDays();
	}

	private void showDays() {
		items.clear();
		for (int i = 0; i < WEEK.length; i++) {
			StringBuilder text = new StringBuilder(WEEK[i]);
			for (Times.Time time : days.get(i)) {
				// For example, Monday with 08:00-11:30 and 14:00-17:00 becomes "周一  08:00-11:30
				// 14:00-17:00".
				text.append("  ").append(time.getStart()).append("-").append(time.getEnd());
			}
			SettingTeamDateItem item = new SettingTeamDateItem();
			// A day with no ranges gets the 未开放 suffix and is not selected; any range marks it
			// selected.
			item.setText(days.get(i).isEmpty() ? text.append("  未开放").toString() : text.toString());
			item.setIsSelected(!days.get(i).isEmpty());
			items.add(item);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Two time pickers in turn, start then end; the range is added when the second one closes.
	 */
	private void pickRange(final int day) {
		final DateTimeDialog startDialog = createTimeDialog();
		startDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				final String start = timeText(startDialog.getTimePicker());
				final DateTimeDialog endDialog = createTimeDialog();
				endDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// Time is an inner class of Times, so it has to be created through the
						// times instance.
						Times.Time time = times.new Time();
						time.setStart(start);
						time.setEnd(timeText(endDialog.getTimePicker()));
						// New ranges are appended after the existing ones, so rows show ranges in
						// the order they were added.
						days.get(day).add(time);
						showDays();
					}
				});
				endDialog.show();
			}
		});
		startDialog.show();
	}

	private DateTimeDialog createTimeDialog() {
		DateTimeDialog dialog = new DateTimeDialog(this);
		// Only the time picker is shown; the date part is hidden.
		dialog.getDatePicker().setVisibility(View.GONE);
		// Back and outside touches cannot close the dialog, so each pick reaches its dismiss
		// listener only through the dialog's own buttons.
		dialog.setCancelable(false);
		return dialog;
	}

	private String timeText(TimePicker picker) {
		// Zero-padded hour and minute: for example, hour 9 and minute 5 give "09:05".
		return String.format(Locale.CHINA, "%02d:%02d", picker.getCurrentHour(), picker.getCurrentMinute());
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btn_title_bar_right) {
			// All seven lists, cleared ones included, are written back so the server receives the
			// full week.
			times.setMon(days.get(0));
			times.setTue(days.get(1));
			times.setWed(days.get(2));
			times.setThu(days.get(3));
			times.setFri(days.get(4));
			times.setSat(days.get(5));
			times.setSun(days.get(6));
			Map<String, String> params = new HashMap<String, String>();
			// The whole Times object goes as one JSON string in the "times" parameter.
			params.put("times", new Gson().toJson(times));
			requestApi("/api/clinic_setting/videoSeeTimeSetting", params, new PathCallback() {
				@Override
				public void onResponse(String result) {
					// After a failed save the screen stays open with the edits intact.
					dismissDialog();
					if (new BaseRequest().parseResponse(result).result) {
						ToastUtil.show2("保存成功");
						finish();
					}
				}
			});
		}
	}
}
