/*
 * Dialog holding a date picker and a time picker, started at the current date and time. The
 * constructor inflates the layout, installs it, sets the spacing of the number wheels inside both
 * pickers and initializes them. Callers can re-run initDatePicker and initTimePicker with their
 * own values and listeners, and read the chosen values through the picker getters. The submit
 * button only dismisses.
 */
package com.rendaro.netdoctor.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.rendaro.netdoctor.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 日期 时间选择Dialog,拥有一个DatePicker、一个TimePicker 及确定按钮
 */

public class DateTimeDialog extends Dialog {
    private DatePicker datePicker;
    private TimePicker timePicker;
    private View contentView;
    private int year;
    private int month;
    private int dayOfMonth;
    private int hourOfDay;
    private int minute;
    private DatePicker.OnDateChangedListener dateChangedListener;
    private TimePicker.OnTimeChangedListener timeChangedListener;


    public DateTimeDialog(Context context) {
        this(context, R.style.NoTitleDialog);
    }

    public DateTimeDialog(Context context, int theme) {
        super(context, theme);
        initContentView(context);
    }


    private void initContentView(Context context) {

        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_datetime, null);
        datePicker = (DatePicker) contentView.findViewById(R.id.datePicker);
        timePicker = (TimePicker) contentView.findViewById(R.id.timePicker);
        contentView.findViewById(R.id.btn_datetimepicker_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dismiss();
            }
        });

        setContentView(contentView);

        spaceNumberPickers(datePicker);
        spaceNumberPickers(timePicker);

        Calendar now = Calendar.getInstance();
        year = now.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, matching DatePicker.init, so January is passed as 0.
        month = now.get(Calendar.MONTH);
        dayOfMonth = now.get(Calendar.DAY_OF_MONTH);

        hourOfDay = now.get(Calendar.HOUR_OF_DAY);
        minute = now.get(Calendar.MINUTE);
        initDatePicker(year, month, dayOfMonth, dateChangedListener);
        initTimePicker(true, hourOfDay, minute, timeChangedListener);

    }

    /**
     * 初始化DatePicker
     */
    public void initDatePicker(int year, int monthOfYear, int dayOfMonth, DatePicker.OnDateChangedListener dateChangeListener) {
        datePicker.init(year, monthOfYear, dayOfMonth, dateChangeListener);
        // Blocking descendant focus keeps the wheels' inner text fields from taking focus.
        datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
    }

    /**
     * 初始化TimePicker
     */
    public void initTimePicker(boolean is24, int hour, int minute, TimePicker.OnTimeChangedListener timeChangeListener) {
        timePicker.setIs24HourView(is24);

        // Values are set before the new listener is attached, so that listener is not called for
        // these initial values.
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);

        timePicker.setOnTimeChangedListener(timeChangeListener);
        timePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);

    }


    /**
     * 给 DatePicker / TimePicker 里的 NumberPicker 设置间距
     */
    private void spaceNumberPickers(FrameLayout frameLayout) {
        // The cast is valid because FrameLayout is a ViewGroup; every picker found gets the same
        // left margin.
        List<NumberPicker> pickers = findNumberPickers((ViewGroup) frameLayout);
        for (NumberPicker picker : pickers) {
            setPickerMargin(picker);
        }
    }

    /**
     * 查找NumberPicker，子 LinearLayout 中找到的优先返回
     *
     */
    private List<NumberPicker> findNumberPickers(ViewGroup viewGroup) {
        List<NumberPicker> npList = new ArrayList<>();

        if (null != viewGroup) {

            // Scans direct children in order: NumberPicker children are collected, LinearLayout
            // children are searched recursively, and other views are skipped. The first
            // LinearLayout whose subtree holds any picker ends the scan and its list is returned,
            // dropping pickers collected earlier at this level; a null group yields an empty list.
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);

                if (child instanceof NumberPicker) {
                    npList.add((NumberPicker) child);

                } else if (child instanceof LinearLayout) {
                    List<NumberPicker> childList = findNumberPickers((ViewGroup) child);

                    if (childList.size() > 0) {
                        return childList;
                    }
                }
            }
        }
        return npList;
    }

    /**
     * 设置间距
     */
    private void setPickerMargin(NumberPicker NumberPicker) {
        // New params replace whatever the picker had, so its width and height become WRAP_CONTENT,
        // any weight is gone, and it gets a 5-pixel left margin, since setMargins takes pixels.
        LinearLayout.LayoutParams numpLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //按顺序分别是左上右下
        numpLayoutParams.setMargins(5, 0, 0, 0);
        NumberPicker.setLayoutParams(numpLayoutParams);

    }


    public DatePicker getDatePicker() {
        return datePicker;
    }

    public TimePicker getTimePicker() {
        return timePicker;
    }


}
