/*
 * Moves an existing visit pre-registration, named by the regnoId extra, to a new time slot. The
 * doctor's schedule is fetched as a list of days, each with its own slots. The first day is shown
 * in a grid, and the arrow buttons step through the days by swapping each day's slot list into the
 * adapter. Tapping a slot marks it, builds the new time from the shown date and the slot's time,
 * and asks for confirmation. Confirming posts the new time with regnoId and closes the screen on
 * success.
 */
package com.rendaro.netdoctor.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.adapter.TimePartAdapter;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.cache.PathCallback;
import com.rendaro.netdoctor.data.TimeDetail;
import com.rendaro.netdoctor.data.TimePart;
import com.rendaro.netdoctor.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingVisitDoctorActivity extends BaseActivity implements View.OnClickListener {
	private GridView gridView;
	private List<TimePart> timeParts;
	private TimePartAdapter adapter;
	private ImageView rightArrow;
	private ImageView leftArrow;
	private TextView dateText;
	private TextView emptyView;
	/**
	 * Index into timeDetails of the day on screen; the arrow handlers keep it between 0 and the
	 * last day.
	 */
	private int dayIndex = 0;
	private String doctorId;
	private String regnoId;
	private int from;
	private String dateLabel;
	/**
	 * Last tapped slot; the cancel button clears its mark.
	 */
	private TimePart selectedPart;
	private String currentDateText;
	private AlertDialog confirmDialog;
	private List<TimeDetail> timeDetails;
	/**
	 * Time sent on confirm: the date part of the label, a space and the slot's time.
	 */
	private String applyTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_setting_visit_doctor);
		super.onCreate(savedInstanceState);
		from = getIntent().getIntExtra("from", 0);
		doctorId = getIntent().getStringExtra("doctorId");
		regnoId = getIntent().getStringExtra("regnoId");
		// setupTimeGrid uses gridView, which initViews assigns.
		setupTimeGrid();
	}

	private void setupTimeGrid() {
		timeDetails = new ArrayList<TimeDetail>();
		timeParts = new ArrayList<TimePart>();
		// The adapter starts on this list. onResponse fills it in place, while the arrows later
		// swap in a day's own list via setParts.
		adapter = new TimePartAdapter(this, timeParts);
		gridView.setAdapter(adapter);

		loadSchedule();
	}

	@Override
	protected void initViews() {
		setBackButtonVisible(true);
		showTitle("设置预约就诊时间");
		rightArrow = (ImageView) findViewById(R.id.iv_top_right);
		leftArrow = (ImageView) findViewById(R.id.iv_top_left);
		emptyView = (TextView) findViewById(R.id.tv_listview_no_data);
		dateText = (TextView) findViewById(R.id.tv_top_time);
		gridView = (GridView) findViewById(R.id.lv_time_list_list);
		rightArrow.setOnClickListener(this);
		leftArrow.setOnClickListener(this);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectedPart = timeParts.get(position);
				for (TimePart single : timeParts) {
					// Parts whose status is "0" keep their current mark; all others are cleared
					// before the tapped part is marked.
					if (!"0".equals(single.getStatus())) {
						single.setIsSelecter(false);
					}
				}
				selectedPart.setIsSelecter(true);
				adapter.notifyDataSetChanged();
				currentDateText = dateText.getText().toString();
				// The label has the form date/week, so the text before the first "/" is the date:
				// label "D/W" with slot time T gives "D T". Without a "/", applyTime keeps its
				// previous value.
				if (currentDateText.indexOf("/") != -1) {
					applyTime = currentDateText.substring(0,
							currentDateText.indexOf("/"))
							+ " "
							+ selectedPart.getTime().toString();
				}
				confirmTimeChange();
			}
		});
	}

	private void loadSchedule() {
		Map<String, String> param = new HashMap<String, String>();
		// Sends no parameters, and the reply comes back to this activity's onResponse.
		requestApi("/api/video_interrogation/getDocSchedual", null, this);
	}

	@Override
	public void onResponse(String jsonData) {
		super.onResponse(jsonData);
		// requestSucceeded and responseData are read only after super.onResponse has handled the
		// response.
		if (requestSucceeded && (responseData != null)) {
			JsonObject result = responseData.getAsJsonObject();
			if ((result != null) && result.has("list")) {
				timeDetails = new Gson().fromJson(result.get("list"),
						new TypeToken<List<TimeDetail>>() {
						}.getType());
				if (null != timeDetails && !timeDetails.isEmpty()) {
					// The first day's parts are copied into the list the adapter already holds, so
					// notifyDataSetChanged is enough here. The arrow handlers call setParts
					// instead.
					timeParts.addAll(timeDetails.get(dayIndex).getTimeparts());
					adapter.notifyDataSetChanged();
					dateLabel = timeDetails.get(dayIndex).getDate() + "/"
							+ timeDetails.get(dayIndex).getWeek();
					dateText.setText(dateLabel);
				}
				// The grid is hidden and the no-data text shown when the first day has no slots. A
				// response without "list" leaves both as they were.
				if (timeParts.isEmpty()) {
					gridView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				} else {
					gridView.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.iv_top_left:
			// no schedule loaded, nothing to show
			if (timeDetails == null || timeDetails.isEmpty()) {
				break;
			}
			// On the first day the left arrow leaves dayIndex at 0 and shows that day again.
			if (dayIndex > 0) {
				dayIndex--;
			}
			dateLabel = timeDetails.get(dayIndex).getDate() + "/"
					+ timeDetails.get(dayIndex).getWeek();
			dateText.setText(dateLabel);
			// timeParts is pointed at the day's own list, so item clicks read the same list the
			// adapter shows.
			timeParts = timeDetails.get(dayIndex).getTimeparts();
			adapter.setParts(timeParts);
			break;
		case R.id.iv_top_right:
			// Does nothing on the last day, or when no days are loaded, since size - 1 is then not
			// above dayIndex. With 3 days, dayIndex stops at 2.
			if (dayIndex < (timeDetails.size() - 1)) {
				dayIndex++;
				dateLabel = timeDetails.get(dayIndex).getDate() + "/"
						+ timeDetails.get(dayIndex).getWeek();
				dateText.setText(dateLabel);
				timeParts = timeDetails.get(dayIndex).getTimeparts();
				adapter.setParts(timeParts);
			}
			break;
		default:
			break;
		}
	}

	private void confirmTimeChange() {
		// Built once and reused, so both buttons act on whatever selectedPart and applyTime hold
		// when pressed.
		if (confirmDialog == null) {
			confirmDialog = new AlertDialog.Builder(this)
					.setTitle("确认变更预约看诊时间?")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// No explicit dismiss is needed here, since AlertDialog closes
									// itself after a button click.
									changeVisitTime();
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									selectedPart.setIsSelecter(false);
									adapter.notifyDataSetChanged();
									confirmDialog.dismiss();
								}
							}).create();
		}
		confirmDialog.show();
	}

	private void changeVisitTime() {
		Map<String, String> param = new HashMap<String, String>();
		param.put("id", regnoId);
		param.put("applysSeeDoctorTime", applyTime);
		requestApi("/api/video_interrogation/changPreRegisterTime", param,
				new PathCallback() {
					@Override
					public void onResponse(String jsonData) {
						dismissDialog();
						BaseRequest baseReq = new BaseRequest();
						// Only a successful result closes the screen. On failure dismissDialog has
						// run and the user can pick again.
						if (baseReq.parseResponse(jsonData).result) {
							ToastUtil.show2("申请修改视频问诊预约时间成功");
							SettingVisitDoctorActivity.this.finish();
						}
					}

				});

	}
}
