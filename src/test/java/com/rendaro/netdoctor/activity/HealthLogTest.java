/*
 * Checks a patient's health log as a logged-in doctor: the day's averages, the six measurement
 * screens opened from them, and the notes screen for a picked day. openLog opens the log and waits
 * for the first averages request. pick changes the day through the title-bar date picker and waits
 * for the next request, so later assertions read averages that have arrived. draw, drawn and xOf
 * render a chart onto a bitmap canvas and read back the recorded texts and line calls. That lets
 * tests check which values a chart shows and where it draws them.
 */
package com.rendaro.netdoctor.activity;

import static com.rendaro.netdoctor.activity.RetinueTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.rendaro.netdoctor.AppTestBase;
import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.activity.healthlog.LogAnimalHeatActivity;
import com.rendaro.netdoctor.activity.healthlog.LogBloodGlucoseActivity;
import com.rendaro.netdoctor.activity.healthlog.LogBloodPressureActivity;
import com.rendaro.netdoctor.activity.healthlog.LogHeartRateActivity;
import com.rendaro.netdoctor.activity.healthlog.LogNoteActivity;
import com.rendaro.netdoctor.activity.healthlog.LogSleepActivity;
import com.rendaro.netdoctor.activity.healthlog.LogWeightActivity;
import com.rendaro.netdoctor.util.DateUtil;
import com.rendaro.netdoctor.view.LineChartView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Job J3: a patient's health log, its six log screens with list and chart, and the notes of a day. */
public class HealthLogTest extends AppTestBase {

    @Before
    public void login() {
        // Signing in comes first, since each test opens the log straight away.
        loginAs(DOCTOR_MOBILE);
    }

    /** Opened as the follower screen opens it. */
    private static HealthLogActivity openLog(String patientId, String name, String age) {
        Intent intent = new Intent(MyApplication.getAppContext(), HealthLogActivity.class)
                .putExtra("patientId", patientId).putExtra("patientName", name).putExtra("patientAge", age);
        HealthLogActivity log = open(HealthLogActivity.class, intent);
        // Passing 0 as the earlier count waits for the first averages request, as pick does with
        // the count it took before tapping.
        posted("/api/health_note/getDayAvgHealthParams", 0);
        return log;
    }

    /** Picks the day (month from 1) in the title's date picker, once its averages have come. */
    private static void pick(HealthLogActivity log, int year, int month, int day) {
        // This is the count of averages requests before the tap. Waiting for it to grow below
        // ensures the new day's reply is the one on screen.
        int asked = posts("/api/health_note/getDayAvgHealthParams");
        log.findViewById(R.id.tv_title_bar_right).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from 0, so a month of 5 goes in as 4.
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        posted("/api/health_note/getDayAvgHealthParams", asked);
    }

    private static ShadowCanvas draw(LineChartView chart) {
        // The bitmap takes the chart's laid-out size, and the ShadowCanvas records every text and
        // line the chart draws on it.
        Canvas canvas = new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888));
        chart.draw(canvas);
        return shadowOf(canvas);
    }

    /** Draws the chart and returns what it drew: its texts, then the count of lines. */
    private static List<String> drawn(LineChartView chart) {
        ShadowCanvas drawn = draw(chart);
        List<String> found = new ArrayList<>();
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
            found.add(drawn.getDrawnTextEvent(i).text);
        }
        // The line count goes last, so callers read it from the end of the list, as the touch test
        // does.
        found.add(String.valueOf(drawn.getLinePaintHistoryCount()));
        return found;
    }

    /** The x at which the chart draws the text, NaN where it draws none. */
    private static float xOf(LineChartView chart, String text) {
        ShadowCanvas drawn = draw(chart);
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
            // Only the first drawing of a text counts, so a text drawn twice yields the x of its
            // first drawing.
            if (drawn.getDrawnTextEvent(i).text.equals(text)) {
                return drawn.getDrawnTextEvent(i).x;
            }
        }
        return Float.NaN;
    }

    @Test
    public void theDaysAveragesLeadToEachLogScreenWithItsListAndChart() {
        HealthLogActivity log = openLog("p1", "王芳", "58");
        assertEquals("王芳58岁", text(log, R.id.tv_title_bar_title));
        // With no day picked yet, the first request asks for today.
        assertEquals(DateUtil.getToday(), server.last("/api/health_note/getDayAvgHealthParams").params.get("date"));
        pick(log, 2024, 5, 8);
        assertEquals("135/85mmHG", text(log, R.id.tv_log_bloodpressure));
        assertEquals("72次/分", text(log, R.id.tv_log_heart_rate));
        assertEquals("5.6/7.8mmOl/L", text(log, R.id.tv_log_blood_glucose));
        assertEquals("36.6℃", text(log, R.id.tv_log_animal_heat));
        assertEquals("62KG", text(log, R.id.tv_log_weight));
        assertEquals("7小时", text(log, R.id.tv_log_sleep));
        // Each average gets its unit appended, and blood glucose shows two values split by a
        // slash.
        assertEquals("早餐后散步半小时", text(log, R.id.tv_log_notecontent));

        // row, screen, a list row's text, a value the chart draws with its decimal and the day it stands under
        Object[][] screens = {
                {R.id.ll_log_bloodpressure, LogBloodPressureActivity.class, "2024-05-08 08:00", "142", "05-06"},
                {R.id.ll_log_heart_rate, LogHeartRateActivity.class, "2024-05-07 20:05", "74", "05-08"},
                {R.id.ll_log_blood_glucose, LogBloodGlucoseActivity.class, "睡前", "5.6", "05-08"},
                {R.id.ll_log_animal_heat, LogAnimalHeatActivity.class, "2024-05-07 20:10", "36.8", "05-07"},
                {R.id.ll_log_weight, LogWeightActivity.class, "2024-05-01 07:30", "62", "05-08"},
                {R.id.ll_log_sleep, LogSleepActivity.class, "6.5", "6.5", "05-07"},
        };
        // Each entry gives the row to tap, the screen class, a list row's text, a chart value and
        // the day label it must stand under. For sleep, the list text and the chart value are both
        // 6.5.
        for (Object[] screen : screens) {
            log.findViewById((Integer) screen[0]).performClick();
            // The screen is opened from the very intent the log started, so it gets exactly the
            // extras the log sends.
            Intent intent = started((Class<?>) screen[1]);
            assertEquals("p1", intent.getStringExtra("patientId"));
            @SuppressWarnings("unchecked")
            Activity shown = open((Class<Activity>) screen[1], intent);
            // These screens show the patient's name at the right of the title bar.
            assertEquals("王芳", text(shown, R.id.btn_title_bar_right));
            row(shown, R.id.lv_log_list, (String) screen[2]);
            LineChartView chart = shown.findViewById(R.id.linechatview_heartrate);
            // The chart draws after its data arrives, so the test waits until the value is among
            // the drawn texts.
            idleUntil(() -> drawn(chart).contains(screen[3]));
            // Matching x within 0.01 means the value is plotted in the column of its day's label.
            assertEquals(xOf(chart, (String) screen[4]), xOf(chart, (String) screen[3]), 0.01f);
        }
    }

    @Test
    public void aTouchOnTheChartMarksThePoint() {
        HealthLogActivity log = openLog("p1", "王芳", "58");
        log.findViewById(R.id.ll_log_heart_rate).performClick();
        Activity rate = open(LogHeartRateActivity.class, started(LogHeartRateActivity.class));
        LineChartView chart = rate.findViewById(R.id.linechatview_heartrate);
        idleUntil(() -> drawn(chart).contains("74"));
        List<String> before = drawn(chart);
        // The last element of drawn is the line count, taken here as the baseline before the
        // touch.
        int lines = Integer.parseInt(before.get(before.size() - 1));

        // A lone ACTION_UP at the chart's centre, with no down event before it, is enough to mark
        // a point.
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, chart.getWidth() / 2f, chart.getHeight() / 2f, 0));
        List<String> after = drawn(chart);
        // Marking a point draws exactly two lines more than before.
        assertEquals(lines + 2, Integer.parseInt(after.get(after.size() - 1)));
    }

    @Test
    public void thePickedDayShowsOnlyItsOwnAveragesAndOpensItsNotes() {
        HealthLogActivity log = openLog("p1", "王芳", "58");
        pick(log, 2024, 5, 8);
        // Picking the 8th first puts a weight on screen, so the next pick can show that it gets
        // cleared.
        assertEquals("62KG", text(log, R.id.tv_log_weight));
        pick(log, 2024, 5, 7);
        // The picked day is sent and shown without zero padding on month or day.
        assertEquals("2024-5-7", server.last("/api/health_note/getDayAvgHealthParams").params.get("date"));
        assertEquals("2024-5-7", text(log, R.id.tv_title_bar_right));
        assertEquals("70次/分", text(log, R.id.tv_log_heart_rate));
        // the 7th has no weight: the 8th's is not left on screen
        assertEquals("", text(log, R.id.tv_log_weight));
        assertEquals("晚饭后测血压", text(log, R.id.tv_log_notecontent));

        log.findViewById(R.id.tv_log_note).performClick();
        Intent intent = started(LogNoteActivity.class);
        // The notes screen receives the day in its time extra, in the same unpadded form.
        assertEquals("2024-5-7", intent.getStringExtra("time"));
        LogNoteActivity notes = open(LogNoteActivity.class, intent);
        row(notes, R.id.lv_note_list, "晚饭后测血压");
        // A note from another day must not appear in this day's list.
        assertNull(shadowOf(list(notes, R.id.lv_note_list)).findItemContainingText("午饭少盐"));
        assertEquals("2024-5-7", server.last("/api/only_note/getNoteList").params.get("date"));
        assertEquals("p1", server.last("/api/only_note/getNoteList").params.get("patientId"));
    }

    @Test
    public void onlyTheAveragesTheDayHasAreShownAndAMissingAgeLeavesTheNameAlone() {
        HealthLogActivity log = openLog("p2", "李强", null);
        // With a null age the title is only the name, with no age or 岁 suffix.
        assertEquals("李强", text(log, R.id.tv_title_bar_title));
        pick(log, 2024, 5, 8);
        assertEquals("80次/分", text(log, R.id.tv_log_heart_rate));
        // a blood pressure without its diastolic average is not shown
        assertEquals("", text(log, R.id.tv_log_bloodpressure));
        // A day with no weight leaves the weight field empty.
        assertEquals("", text(log, R.id.tv_log_weight));
    }
}
