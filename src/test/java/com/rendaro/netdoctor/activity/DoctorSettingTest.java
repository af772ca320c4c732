/*
 * Robolectric tests drive the doctor's service-settings screen against the test server, checking
 * what each switch and price dialog posts and what the screen shows again after reopening.
 * openSettings builds the activity and waits until the text-service switch is enabled before any
 * toggle or price is read. enterPrice fills and confirms the latest alert dialog, and awaitPost
 * scans the server's request log from a given index for the first request to a path. Each test
 * snapshots the request count before acting, so earlier posts to the same path are skipped. The
 * hours test continues into SettingDateActivity, picking start and end times per day and saving a
 * weekly JSON schedule.
 */
package com.rendaro.netdoctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rendaro.netdoctor.AppTestBase;
import com.rendaro.netdoctor.R;
import com.rendaro.server.ClinicServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** Jobs D1 (services and prices) and D3 (weekly video hours), and the price dialog's rules. */
public class DoctorSettingTest extends AppTestBase {

    /** A doctor whose settings the other settings tests use; D1 changes those of 13800000001. */
    static final String SETTINGS_DOCTOR = "13800000091";

    /**
     * Builds and fully sets up a fresh DoctorSettingActivity, then idles until the text switch is
     * enabled. Callers, including the reopen checks, read toggles and prices only after that
     * point.
     */
    static DoctorSettingActivity openSettings() {
        DoctorSettingActivity settings = Robolectric.buildActivity(DoctorSettingActivity.class).setup().get();
        idleUntil(() -> settings.findViewById(R.id.switch_setting_text).isEnabled());
        return settings;
    }

    /**
     * Casts the view to ToggleButton, so an id that names another widget type throws
     * ClassCastException.
     */
    private static boolean checked(DoctorSettingActivity settings, int id) {
        return ((ToggleButton) settings.findViewById(id)).isChecked();
    }

    /** Types the price into the open price dialog and confirms it. */
    private static void enterPrice(String price) {
        // Always takes the most recently shown alert dialog, so a second call after a refused
        // price types into the same dialog, which is still open.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_dialog)).setText(price);
        dialog.findViewById(R.id.btn_dialog_positive).performClick();
    }

    /** The params of the first request to path that the server received after the first `before`. */
    static Map<String, String> awaitPost(String path, int before) {
        // A one-element array lets the lambda store the match, since a lambda can capture only
        // effectively final locals.
        ClinicServer.Request[] found = {null};
        idleUntil(() -> {
            List<ClinicServer.Request> all = server.requests();
            // Starting at before skips requests already logged. The loop stops at the first match:
            // with before = 5 and matches at indexes 6 and 8, index 6 is returned. idleUntil
            // rescans until some match exists.
            for (int i = before; i < all.size() && found[0] == null; i++) {
                found[0] = all.get(i).path.equals(path) ? all.get(i) : null;
            }
            return found[0] != null;
        });
        return found[0].params;
    }

    @Test
    public void servicesArePricedSwitchedAndKeptFromTheHomeScreen() throws Exception {
        quiet();
        DoctorHomeActivity home = home(DOCTOR_MOBILE);
        home.findViewById(R.id.btn_doctor_home_left).performClick();
        // The click only records the start intent; the settings screen itself is then built
        // separately by openSettings.
        assertEquals(DoctorSettingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        DoctorSettingActivity settings = openSettings();
        assertEquals("服务设置", text(settings, R.id.tv_title_bar_title));
        assertTrue(checked(settings, R.id.switch_setting_text));
        assertEquals("30", text(settings, R.id.tv_setting_text_price));
        assertEquals("患者可向您发起图文咨询", text(settings, R.id.tv_setting_text_tips));
        assertFalse(checked(settings, R.id.switch_setting_video));
        assertEquals(View.GONE, settings.findViewById(R.id.ll_setting_video_time).getVisibility());
        // Both the video and the consultation posts below are searched from this one snapshot.
        int before = server.requests().size();

        // video on with a price: the hours row shows
        settings.findViewById(R.id.switch_setting_video).performClick();
        // Turning video on opens the price dialog; confirming 80 posts videoSeeFee and reveals the
        // hours row.
        enterPrice("80");
        assertEquals("80", awaitPost("/api/clinic_setting/videoSeeSetting", before).get("videoSeeFee"));
        assertEquals("80", text(settings, R.id.tv_setting_video_price));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ll_setting_video_time).getVisibility());

        // consultation on: an empty fee is refused and the dialog stays
        settings.findViewById(R.id.switch_setting_consultation).performClick();
        // An empty fee shows a refusal toast and leaves the dialog showing, so the next enterPrice
        // reuses it.
        enterPrice("");
        assertEquals("图文会诊收费必须大于0", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        enterPrice("200");
        assertEquals("1", awaitPost("/api/clinic_setting/pictureConsultationSetting", before).get("pictureConsultationStatus"));

        // a new text price, then text off
        before = server.requests().size();
        settings.findViewById(R.id.ll_setting_text_price).performClick();
        enterPrice("40");
        assertEquals("40", awaitPost("/api/clinic_setting/graphicConsultationSetting", before).get("graphicConsultationFee"));
        before = server.requests().size();
        settings.findViewById(R.id.switch_setting_text).performClick();
        assertEquals("0", awaitPost("/api/clinic_setting/graphicConsultationSetting", before).get("graphicConsultationStatus"));
        // Switching text off hides its price row.
        assertEquals(View.GONE, settings.findViewById(R.id.ll_setting_text_price).getVisibility());

        // A second activity loads from the server again, so these checks show the changes were
        // stored and not only displayed.
        DoctorSettingActivity reopened = openSettings();
        assertFalse(checked(reopened, R.id.switch_setting_text));
        assertTrue(checked(reopened, R.id.switch_setting_video));
        assertEquals("80", text(reopened, R.id.tv_setting_video_price));
        assertTrue(checked(reopened, R.id.switch_setting_consultation));
        assertEquals("200", text(reopened, R.id.tv_setting_consultation_price));
    }

    @Test
    public void anOutOfRangePriceIsRefusedAndCancellingASwitchJustTurnedOnTurnsItOff() {
        // Per the assertions, this doctor starts with text off and video on at a price of 60.
        loginAs(SETTINGS_DOCTOR);
        DoctorSettingActivity settings = openSettings();
        assertFalse(checked(settings, R.id.switch_setting_text));
        int before = server.requests().size();

        settings.findViewById(R.id.switch_setting_text).performClick();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ll_setting_text_price).getVisibility());
        // 20000 is above the 10000 limit in the toast; the unchanged request count shows nothing
        // was posted.
        enterPrice("20000");
        assertEquals("请输入大于等于0小于等于10000的数", ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.requests().size());

        // Cancelling the dialog of a switch that was just turned on turns it back off and posts
        // status 0.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_dialog_negative).performClick();
        assertFalse(checked(settings, R.id.switch_setting_text));
        assertEquals("0", awaitPost("/api/clinic_setting/graphicConsultationSetting", before).get("graphicConsultationStatus"));
        // cancelling a price change from its row leaves the service as it was
        settings.findViewById(R.id.ll_setting_video_price).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_dialog_negative).performClick();
        assertTrue(checked(settings, R.id.switch_setting_video));
        assertEquals("60", text(settings, R.id.tv_setting_video_price));
    }

    /**
     * Sets the latest dialog's TimePicker, submits, and waits for that dialog to close, so the
     * next call finds the following dialog. Two calls give a range: 9:00 then 11:30 becomes
     * 09:00-11:30.
     */
    private static void pickTime(int hour, int minute) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TimePicker picker = dialog.findViewById(R.id.timePicker);
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
        dialog.findViewById(R.id.btn_datetimepicker_submit).performClick();
        idleUntil(() -> !dialog.isShowing());
    }

    /**
     * The click only records an intent; the activity is built from it, and the helper waits until
     * its progress dialog closes, by which time the week is shown.
     */
    private static SettingDateActivity openHours(DoctorSettingActivity settings) {
        settings.findViewById(R.id.ll_setting_video_time).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(SettingDateActivity.class.getName(), next.getComponent().getClassName());
        SettingDateActivity hours = Robolectric.buildActivity(SettingDateActivity.class, next).setup().get();
        idleUntil(() -> !hours.progressDialog.isShowing());
        return hours;
    }

    /**
     * Reads the date label of the day row at position in the hours list.
     */
    private static String row(SettingDateActivity hours, int position) {
        return text(row(hours.findViewById(R.id.lv_setting_date), position), R.id.tv_item_setting_team_date);
    }

    @Test
    public void weeklyVideoHoursAreAddedClearedSavedAndShownAgain() {
        loginAs(SETTINGS_DOCTOR);
        DoctorSettingActivity settings = openSettings();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ll_setting_video_time).getVisibility());
        SettingDateActivity hours = openHours(settings);
        assertEquals("周一  08:00-12:00", row(hours, 0));
        assertEquals("周二  未开放", row(hours, 1));
        assertEquals("周三  14:00-17:00  19:00-21:00", row(hours, 2));

        ListView days = hours.findViewById(R.id.lv_setting_date);
        // Clicking Tuesday, position 1, opens the time dialog for the range's start; the second
        // pick sets its end.
        days.performItemClick(null, 1, 1);
        pickTime(9, 0);
        pickTime(11, 30);
        assertEquals("周二  09:00-11:30", row(hours, 1));
        // A long click on Wednesday clears its two ranges, so its row shows the closed label.
        days.getOnItemLongClickListener().onItemLongClick(days, null, 2, 2);
        assertEquals("周三  未开放", row(hours, 2));

        // The title-bar button saves the week and finishes the screen; the wait is on isFinishing.
        hours.findViewById(R.id.btn_title_bar_right).performClick();
        idleUntil(hours::isFinishing);
        // times is a JSON object keyed by day, each an array of start/end objects; a cleared day
        // is posted as an empty array.
        JsonObject times = JsonParser.parseString(server.last("/api/clinic_setting/videoSeeTimeSetting").params.get("times")).getAsJsonObject();
        assertEquals("09:00", times.getAsJsonArray("tue").get(0).getAsJsonObject().get("start").getAsString());
        assertEquals(0, times.getAsJsonArray("wed").size());

        // Reopening loads the saved week, so Monday is unchanged and the edits persist.
        SettingDateActivity again = openHours(settings);
        assertEquals("周一  08:00-12:00", row(again, 0));
        assertEquals("周二  09:00-11:30", row(again, 1));
        assertEquals("周三  未开放", row(again, 2));
    }
}
