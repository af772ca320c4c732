/*
 * Follows a video appointment from the consultation screen into the doctor's schedule, moves it to
 * the first slot of the following day, and checks that the consultation shows the new time. The
 * consultation's controller is kept, so the screen can be paused and resumed after the schedule
 * closes; the new time is expected only after that resume.
 */
package com.rendaro.netdoctor.activity;

import static com.rendaro.netdoctor.activity.DoctorSettingTest.awaitPost;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;

import com.google.gson.Gson;
import com.rendaro.netdoctor.AppTestBase;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.activity.consult.VideoConsultActivity;
import com.rendaro.netdoctor.data.VideoInterrogation;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

/** Job D4: a video appointment moved to a free slot of the doctor's schedule. */
public class SettingVisitDoctorTest extends AppTestBase {

    @Test
    public void aVideoAppointmentMovesToAFreeSlotAndTheConsultationShowsIt() {
        loginAs(DOCTOR_MOBILE);
        // The appointment object is built from JSON with only its id set; the wait on the
        // appointment time below shows the screen loads the rest itself.
        Intent open = new Intent(Intent.ACTION_VIEW).putExtra("regnoId", "rs1").putExtra("position", "1")
                .putExtra("object", new Gson().fromJson("{\"id\":\"rs1\"}", VideoInterrogation.class));
        // The controller is kept, not just the activity, for the pause and resume at the end.
        ActivityController<VideoConsultActivity> controller = Robolectric.buildActivity(VideoConsultActivity.class, open).setup();
        VideoConsultActivity consultation = controller.get();
        idleUntil(() -> text(consultation, R.id.tv_videocousult_appointment_time).length() > 0);
        assertEquals("2026-12-20 10:00", text(consultation, R.id.tv_videocousult_appointment_time));

        consultation.findViewById(R.id.tv_videocousult_change_time).performClick();
        Intent next = shadowOf(consultation).getNextStartedActivity();
        assertEquals("d1", next.getStringExtra("doctorId"));
        SettingVisitDoctorActivity schedule = Robolectric.buildActivity(SettingVisitDoctorActivity.class, next).setup().get();
        idleUntil(() -> text(schedule, R.id.tv_top_time).length() > 0);
        assertEquals("2026-12-21/周一", text(schedule, R.id.tv_top_time));
        GridView slots = schedule.findViewById(R.id.lv_time_list_list);
        assertEquals(3, slots.getAdapter().getCount());
        // The shown day's first slot is taken, so its adapter item is disabled.
        assertFalse("a taken slot can't be picked", slots.getAdapter().isEnabled(0));

        // the next day, its first slot
        schedule.findViewById(R.id.iv_top_right).performClick();
        assertEquals("2026-12-22/周二", text(schedule, R.id.tv_top_time));
        assertEquals(2, slots.getAdapter().getCount());
        // A null view is enough to pick a slot by position; the pick brings up a confirmation
        // dialog.
        slots.performItemClick(null, 0, 0);
        // Counted before confirming, so awaitPost only accepts the change request that this dialog
        // sends.
        int before = server.requests().size();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Map<String, String> posted = awaitPost("/api/video_interrogation/changPreRegisterTime", before);
        assertEquals("rs1", posted.get("id"));
        assertEquals("2026-12-22 14:00", posted.get("applysSeeDoctorTime"));
        // The schedule closes once the change has been accepted.
        idleUntil(schedule::isFinishing);

        // Pausing and resuming the consultation makes it read the appointment again.
        controller.pause().resume();
        idleUntil(() -> text(consultation, R.id.tv_videocousult_appointment_time).equals("2026-12-22 14:00"));
    }
}
