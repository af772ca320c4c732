/*
 * Shows one patient's daily health averages and opens the detail screen for each measure. The
 * patient's id, name and age come from the fragment arguments. onViewCreated binds the views,
 * writes the title and requests today's averages with a progress dialog. Tapping the date opens
 * DateTitleDialog, and picking a date requests that day without a dialog. Both replies reach
 * onResponse, which calls the base parser first and then fills the text fields from an AverageLog.
 * Each tile starts its activity with the patient id and name, and the note screen also gets the
 * date currently shown.
 */
package com.rendaro.netdoctor.fragment;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.activity.healthlog.LogAnimalHeatActivity;
import com.rendaro.netdoctor.activity.healthlog.LogBloodGlucoseActivity;
import com.rendaro.netdoctor.activity.healthlog.LogBloodPressureActivity;
import com.rendaro.netdoctor.activity.healthlog.LogHeartRateActivity;
import com.rendaro.netdoctor.activity.healthlog.LogNoteActivity;
import com.rendaro.netdoctor.activity.healthlog.LogSleepActivity;
import com.rendaro.netdoctor.activity.healthlog.LogWeightActivity;
import com.rendaro.netdoctor.data.AverageLog;
import com.rendaro.netdoctor.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 日志Fragment
 */
public class MainTabLogFragment extends BaseFragment implements View.OnClickListener {

    private LinearLayout bloodPressureLayout;// 血压
    private LinearLayout heartRateLayout;// 心律
    private LinearLayout bloodGlucoseLayout;// 血糖
    private LinearLayout animalHeatLayout;// 体温
    private LinearLayout weightLayout;// 体重
    private LinearLayout sleepLayout;// 睡眠
    private RelativeLayout personageLayout;// 个人信息
    private TextView titleText;// 患者姓名
    private TextView dateText;// 当前日期
    private TextView noteLabel;// 药历
    private TextView noteContent;// 药历内容
    private TextView weightText;// 体重
    private TextView sleepText;// 睡眠
    private TextView bloodPressureText;// 血压
    private TextView heartRateText;// 心律
    private TextView bloodGlucoseText;// 血糖
    private TextView animalHeatText;// 体温
    private Button rightButton;// 右按钮
    private String patientId;// 患者ID
    private String currentDate;// 当前日期
    private String patientName;// 患者名字
    private String patientAge;// 年龄
    /**
     * A new dialog is built each time the picker opens; the date-set listener reads this field to
     * update that dialog's title.
     */
    private DatePickerDialog datePickerDialog;
    // 年
    private int year;
    // 月
    private int month;
    // 日
    private int day;

    /**
     * A date picker whose title shows the selected date in dateFormat. The title is set when the
     * dialog is built and again every time the wheels change.
     */
    public static class DateTitleDialog extends DatePickerDialog {
        /**
         * 文本显示格式
         */
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");

        /**
         * The title is set here so the dialog opens with it. dateFormat is assigned only after
         * super returns, so an onDateChanged call made during the super constructor would find it
         * null; the null check in updateTitle handles that case.
         */
        public DateTitleDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
            super(context, callBack, year, monthOfYear, dayOfMonth);
            updateTitle(year, monthOfYear, dayOfMonth);
        }

        @Override
        public void onDateChanged(DatePicker view, int year, int month, int day) {
            // The default handling runs first, then the title follows the new date.
            super.onDateChanged(view, year, month, day);
            updateTitle(year, month, day);
        }

        /**
         * 更新日期显示
         */
        public void updateTitle(int year, int month, int day) {
            // Only the year, month and day are replaced; the time of day is the current one and is
            // not shown. month is zero-based, so 11 sets December.
            Calendar c = Calendar.getInstance();
            if (c != null) {
                c.set(Calendar.YEAR, year);
                c.set(Calendar.MONTH, month);
                c.set(Calendar.DAY_OF_MONTH, day);
                if (dateFormat != null) {
                    this.setTitle(dateFormat.format(c.getTime()));
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_maintab_log, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        loadPatientInfo();
    }

    private void loadPatientInfo() {
        // getArguments must not be null; a fragment added without arguments throws here.
        patientId = getArguments().getString("patientId");
        patientName = getArguments().getString("patientName");
        patientAge = getArguments().getString("patientAge");

        // With an age, the title is the name, then the age, then "岁". Without an age, only the
        // name is shown.
        if (!TextUtils.isEmpty(patientAge)) {
            titleText.setText(patientName + patientAge + "岁");
        } else {
            titleText.setText(patientName);
        }

        // An empty date makes requestAverages ask for today.
        requestAverages(patientId, "", true);
    }

    /**
     * Nothing is sent without a patient id. The reply is handled by this fragment's onResponse.
     */
    private void requestAverages(String patientId, String date, Boolean showProgress) {
        if (!TextUtils.isEmpty(patientId)) {
            Map<String, String> params = new HashMap<>();
            // The field is sent rather than the parameter; both callers pass the field, so the two
            // are equal.
            params.put("patientId", this.patientId);
            if (TextUtils.isEmpty(date)) {
                params.put("date", DateUtil.getToday());
            } else {
                params.put("date", date);
            }
            // The two-argument call turns on the progress dialog, and the four-argument call with
            // false sends the request without one.
            if (showProgress) {
                sendRequest("/api/health_note/getDayAvgHealthParams", params, this);
            } else {
                sendRequest("/api/health_note/getDayAvgHealthParams", params, this, false);
            }
        }
    }

    /**
     * Views are looked up inside the title_bar layout, not the whole fragment view.
     */
    private void bindTitleBar(View view) {
        // 标题绑定
        View titleLayout = view.findViewById(R.id.title_bar);
        // 返回按钮
        ImageView leftButton = (ImageView) titleLayout.findViewById(R.id.iv_title_bar_left);
        dateText = (TextView) titleLayout.findViewById(R.id.tv_title_bar_right);
        dateText.setVisibility(View.VISIBLE);
        dateText.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        // The date label starts as today in DateUtil's format; after a pick it holds the
        // year-month-day text built in onDateSet.
        currentDate = DateUtil.getToday();
        dateText.setText(currentDate);
        // 标题
        titleText = (TextView) titleLayout.findViewById(R.id.tv_title_bar_title);
        rightButton = (Button) titleLayout.findViewById(R.id.btn_title_bar_right);
    }

    private void bindViews(View view) {
        // The title bar is bound first because loadPatientInfo later writes into titleText.
        bindTitleBar(view);
        // 血压绑定
        bloodPressureText = (TextView) view.findViewById(R.id.tv_log_bloodpressure);
        // 心律绑定
        heartRateText = (TextView) view.findViewById(R.id.tv_log_heart_rate);
        // 血糖绑定
        bloodGlucoseText = (TextView) view.findViewById(R.id.tv_log_blood_glucose);
        // 体温绑定
        animalHeatText = (TextView) view.findViewById(R.id.tv_log_animal_heat);
        // 体重绑定
        weightText = (TextView) view.findViewById(R.id.tv_log_weight);
        // 睡眠绑定
        sleepText = (TextView) view.findViewById(R.id.tv_log_sleep);
        // 血压布局绑定
        bloodPressureLayout = (LinearLayout) view.findViewById(R.id.ll_log_bloodpressure);
        // 心律布局绑定
        heartRateLayout = (LinearLayout) view.findViewById(R.id.ll_log_heart_rate);
        // 血压布局绑定
        bloodPressureLayout = (LinearLayout) view.findViewById(R.id.ll_log_bloodpressure);
        // 血糖布局绑定
        bloodGlucoseLayout = (LinearLayout) view.findViewById(R.id.ll_log_blood_glucose);
        // 体温布局绑定
        animalHeatLayout = (LinearLayout) view.findViewById(R.id.ll_log_animal_heat);
        // 体重布局绑定
        weightLayout = (LinearLayout) view.findViewById(R.id.ll_log_weight);
        // 睡眠布局绑定
        sleepLayout = (LinearLayout) view.findViewById(R.id.ll_log_sleep);
        // 个人信息布局绑定
        personageLayout = (RelativeLayout) view.findViewById(R.id.rl_log_personage);
        // title的右边按钮
        rightButton = (Button) view.findViewById(R.id.btn_title_bar_right);
        // 药历标签
        noteLabel = (TextView) view.findViewById(R.id.tv_log_note);
        // 药历内容
        noteContent = (TextView) view.findViewById(R.id.tv_log_notecontent);
        // Listeners are attached last, once every view they use has been found; an earlier call
        // would find null fields.
        bindClickListeners();
    }

    private void bindClickListeners() {
        // All targets share this fragment's onClick, which tells them apart by view id.
        personageLayout.setOnClickListener(this);
        bloodPressureLayout.setOnClickListener(this);
        heartRateLayout.setOnClickListener(this);
        bloodGlucoseLayout.setOnClickListener(this);
        animalHeatLayout.setOnClickListener(this);
        weightLayout.setOnClickListener(this);
        sleepLayout.setOnClickListener(this);
        noteLabel.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    private void showDatePicker() {
        // year is 0 only before the first pick, so later openings start on the last chosen date.
        if (year == 0) {
            Calendar calendar = Calendar.getInstance();
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
        }
        // The picked values are copied into the fields so the next opening starts on this date.
        datePickerDialog = new DateTitleDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                MainTabLogFragment.this.year = year;
                MainTabLogFragment.this.month = monthOfYear;
                MainTabLogFragment.this.day = dayOfMonth;

                StringBuffer buffer = new StringBuffer();
                // month + 1 turns the zero-based month into a calendar month, with no zero
                // padding: year 2024, monthOfYear 2, day 7 gives "2024-3-7".
                buffer.append(MainTabLogFragment.this.year).append("-").append(MainTabLogFragment.this.month + 1).append("-")
                        .append(MainTabLogFragment.this.day);
                String currDay = buffer.toString();
                dateText.setText(currDay);

                if (!TextUtils.isEmpty(patientId)) {
                    // Sent with progress off, so no dialog is shown for a date change.
                    requestAverages(patientId, currDay, false);
                }

                // Updates the dialog title to the confirmed date.
                datePickerDialog.onDateChanged(view, year, monthOfYear, dayOfMonth);
            }
        }, year, month, day);

        datePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

        datePickerDialog.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_title_bar_left:
                // The back button closes the whole host activity.
                getActivity().finish();
                break;
            case R.id.tv_title_bar_right:
                showDatePicker();
                break;
            case R.id.ll_log_bloodpressure:// 血压
                Intent bpIntent = new Intent(getActivity(), LogBloodPressureActivity.class);
                bpIntent.putExtra("patientId", patientId);
                bpIntent.putExtra("patientName", patientName);
                startActivity(bpIntent);
                break;
            case R.id.ll_log_heart_rate:// 心律
                Intent heartRateIntent = new Intent(getActivity(), LogHeartRateActivity.class);
                heartRateIntent.putExtra("patientId", patientId);
                heartRateIntent.putExtra("patientName", patientName);
                startActivity(heartRateIntent);
                break;
            case R.id.ll_log_blood_glucose:// 血糖
                Intent bgIntent = new Intent(getActivity(), LogBloodGlucoseActivity.class);
                bgIntent.putExtra("patientId", patientId);
                bgIntent.putExtra("patientName", patientName);
                startActivity(bgIntent);
                break;
            case R.id.ll_log_animal_heat:// 体温
                Intent btIntent = new Intent(getActivity(), LogAnimalHeatActivity.class);
                btIntent.putExtra("patientId", patientId);
                btIntent.putExtra("patientName", patientName);
                startActivity(btIntent);
                break;
            case R.id.ll_log_weight:// 体重
                Intent bwIntent = new Intent(getActivity(), LogWeightActivity.class);
                bwIntent.putExtra("patientId", patientId);
                bwIntent.putExtra("patientName", patientName);
                startActivity(bwIntent);
                break;
            case R.id.ll_log_sleep:// 睡眠
                Intent sleepIntent = new Intent(getActivity(), LogSleepActivity.class);
                sleepIntent.putExtra("patientId", patientId);
                sleepIntent.putExtra("patientName", patientName);
                startActivity(sleepIntent);
                break;
            case R.id.tv_log_note:// 药历
                Intent noteIntent = new Intent(getActivity(), LogNoteActivity.class);
                noteIntent.putExtra("patientId", patientId);
                noteIntent.putExtra("patientName", patientName);
                // The note screen gets the date the label shows: today at first, or the last
                // picked date.
                noteIntent.putExtra("time", dateText.getText().toString());
                startActivity(noteIntent);
                break;

        }
    }

    @Override
    public void onResponse(String result) {
        // Called first so the dialog closes and responseResult and responseData describe this
        // reply before they are read.
        super.onResponse(result);
        // On failure or empty data, every field keeps its old text. A reply shows only its own
        // day: a field whose item is missing from it is emptied.
        if (responseResult) {
            if (responseData != null) {
                // getAsJsonObject throws if data is a JSON array or primitive, so a successful
                // reply needs an object here.
                JsonObject jsonObject = responseData.getAsJsonObject();
                if (jsonObject != null) {
                    for (TextView shown : new TextView[] {bloodPressureText, heartRateText, bloodGlucoseText,
                            animalHeatText, weightText, sleepText, noteContent}) {
                        shown.setText("");
                    }
                    // The object is written back to a JSON string and read again by Gson to map it
                    // onto AverageLog.
                    AverageLog averageLog = new Gson().fromJson(jsonObject.toString(), AverageLog.class);
                    // 血压
                    if (averageLog.getBp() != null) {
                        // Both averages must be present; if either is empty, the field stays
                        // cleared. For example, "120" and "80" show as "120/80mmHG".
                        if (!TextUtils.isEmpty(averageLog.getBp().getSystolicBloodPressureAvg())
                                && !TextUtils.isEmpty(averageLog.getBp().getDiastolicBloodPressureAvg())) {
                            bloodPressureText.setText(averageLog.getBp().getSystolicBloodPressureAvg() + "/"
                                    + averageLog.getBp().getDiastolicBloodPressureAvg() + "mmHG");
                        }
                    }
                    // 心律
                    if (averageLog.getHr() != null) {
                        if (!TextUtils.isEmpty(averageLog.getHr().getHeartRateAvg())) {
                            // A value of "72" shows as "72次/分".
                            heartRateText.setText(averageLog.getHr().getHeartRateAvg() + "次/分");
                        }
                    }
                    // 血糖
                    if (averageLog.getBg() != null) {
                        // Both values are required, and the before-dinner value comes first: "5.6"
                        // and "7.8" show as "5.6/7.8mmOl/L".
                        if (!TextUtils.isEmpty(averageLog.getBg().getAfterDinnerBGAvg())
                                && !TextUtils.isEmpty(averageLog.getBg().getBeforeDinnerBGAvg())) {
                            bloodGlucoseText.setText(averageLog.getBg().getBeforeDinnerBGAvg() + "/"
                                    + averageLog.getBg().getAfterDinnerBGAvg() + "mmOl/L");
                        }
                    }
                    // 体温
                    if (averageLog.getBt() != null) {
                        if (!TextUtils.isEmpty(averageLog.getBt().getBodyTemperatureAvg())) {
                            // A value of "36.5" shows as "36.5℃".
                            animalHeatText.setText(averageLog.getBt().getBodyTemperatureAvg() + "℃");
                        }
                    }
                    // 体重
                    if (averageLog.getBw() != null) {
                        if (!TextUtils.isEmpty(averageLog.getBw().getBodyWeightAvg())) {
                            // A value of "60" shows as "60KG".
                            weightText.setText(averageLog.getBw().getBodyWeightAvg() + "KG");
                        }
                    }
                    // 睡眠
                    if (averageLog.getSlp() != null) {
                        if (!TextUtils.isEmpty(averageLog.getSlp().getSleepDurationAvg())) {
                            // A value of "7" shows as "7小时".
                            sleepText.setText(averageLog.getSlp().getSleepDurationAvg() + "小时");
                        }
                    }
                    // 药历
                    if (averageLog.getNote() != null) {
                        if (!TextUtils.isEmpty(averageLog.getNote().getNote())) {
                            // The note text is shown as it is, with no suffix.
                            noteContent.setText(averageLog.getNote().getNote());
                        }
                    }
                }
            }
        }
    }
}
