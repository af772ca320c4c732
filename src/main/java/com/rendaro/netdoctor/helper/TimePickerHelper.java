/*
 * Shows a DateTimeDialog with only its time picker visible, starting at the current time, and
 * reports the chosen hour and minute to the listener when the dialog is dismissed.
 */
package com.rendaro.netdoctor.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TimePicker;

import com.rendaro.netdoctor.view.DateTimeDialog;

import java.util.Calendar;

public class TimePickerHelper {
    private Context context;
    private DateTimeDialog dialog;
    public TimePickerHelper(Context context){
        this.context = context;
    }

    public void showTimePicker(final TimePicker.OnTimeChangedListener listener){
        dialog = new DateTimeDialog(context);
        Calendar calendar = Calendar.getInstance();
        int startYear = calendar.get(Calendar.YEAR);
        int startMonth = calendar.get(Calendar.MONTH) ;
        int startDay = calendar.get(Calendar.DAY_OF_MONTH);
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        int currentMinute = calendar.get(Calendar.MINUTE);
        // initTimePicker receives currentHour - 1, but after show the picker's hour is set to
        // currentHour directly, so the picker opens at the current hour.
        dialog.initTimePicker(true, currentHour-1,currentMinute, listener);
        dialog.show();
        dialog.getTimePicker().setCurrentHour(currentHour);
        // Any dismissal reports the picker's current hour and minute, even when the user changed
        // nothing.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(listener!=null){
                    listener.onTimeChanged(TimePickerHelper.this.dialog.getTimePicker(),
                            TimePickerHelper.this.dialog.getTimePicker().getCurrentHour(),
                            TimePickerHelper.this.dialog.getTimePicker().getCurrentMinute());
                }
            }
        });
        hideTimePicker();
    }

    /**
     * Hides the dialog's date picker; it depends on showTimePicker having created the dialog,
     * because the field is null before that.
     */
    public void hideTimePicker() {
        dialog.getDatePicker().setVisibility(View.GONE);
    }


}
