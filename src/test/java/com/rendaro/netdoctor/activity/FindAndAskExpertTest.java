/*
 * Tests for finding and asking consultation experts. The find test drives
 * FindConsultDoctorActivity through three pickers opened for a result: pick builds each picker
 * from the recorded intent, lets a lambda choose, and delivers the picker's result back, after
 * which the grid is searched again with all the choices combined in the searchDoctorList params.
 * viewWithText finds option labels that have no id. The asking tests go from a profile to
 * ApplyConsultationActivity, use pickPhoto to return a real JPEG through PhotoSelectModel, and
 * follow the new consultation into its chat, the 我发起的 list, or the pay screen.
 */
package com.rendaro.netdoctor.activity;

import static com.rendaro.netdoctor.activity.ConsultationListsTest.awaitStarted;
import static com.rendaro.netdoctor.activity.ConsultationListsTest.openHub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.rendaro.netdoctor.AppTestBase;
import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.data.PhotoSelectModel;
import com.rendaro.netdoctor.item.LocalPhotoItem;
import com.rendaro.server.ClinicServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Part E, jobs 3 and 4: find an expert through the pickers or a keyword, and ask one. */
public class FindAndAskExpertTest extends AppTestBase {

    @Before
    public void freshHome() throws Exception {
        // Runs before every test in this class.
        quiet();
    }

    /** The first view in the screen showing exactly this text. */
    static View viewWithText(View root, String wanted) {
        // Depth-first, root before children, children in index order; returns the first exact text
        // match, or null if none.
        if (root instanceof TextView && wanted.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) root).getChildAt(i), wanted);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the picker the screen started for a result, lets pick() choose, and hands the result back. */
    static <T extends Activity> void pick(Activity caller, Class<T> picker, java.util.function.Consumer<T> choose) {
        // Takes the next activity started for a result and fails unless it is the expected picker.
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(picker.getName(), started.intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(picker, started.intent).setup().get();
        choose.accept(screen);
        // The choice must finish the picker, or its result code and intent would not yet be final.
        assertEquals(true, screen.isFinishing());
        // Delivers the picker's result code and intent to the caller as its activity result.
        shadowOf(caller).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void thePickersNarrowTheExpertsAndACardOpensTheProfile() {
        ConsultationServiceActivity hub = openHub();
        hub.findViewById(R.id.ll_consultation_all).performClick();
        FindConsultDoctorActivity find = Robolectric.buildActivity(FindConsultDoctorActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup().get();
        // The list is a pull-to-refresh wrapper, so the adapter is read from its inner view;
        // unfiltered, three experts show.
        AbsListView grid = ((PullToRefreshBase<?>) find.findViewById(R.id.lv_finddoctor_list)).getRefreshableView();
        idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);

        find.findViewById(R.id.layout_finddoctor_hospital).performClick();
        // Counting posts first makes the wait below need a new search, not the initial one.
        int before = posts("/api/doctor/searchDoctorList");
        pick(find, AreaListActivity.class, area -> {
            AbsListView cities = area.findViewById(R.id.lv_hdl_right);
            idleUntil(() -> cities.getAdapter().getCount() == 2);
            // The first city narrows the grid to two experts and is posted as area c1.
            cities.performItemClick(null, 0, 0);
        });
        idleUntil(() -> posts("/api/doctor/searchDoctorList") > before && grid.getAdapter().getCount() == 2);
        assertEquals("东城区", text(find, R.id.tv_finddoctor_area));

        find.findViewById(R.id.layout_finddoctor_filter).performClick();
        pick(find, FindDoctorFilterActivity.class, filter -> {
            // The filter options load asynchronously, so the label is waited for before it is
            // clicked; the choice is posted as level 3.
            idleUntil(() -> viewWithText(filter.getWindow().getDecorView(), "副主任医师") != null);
            viewWithText(filter.getWindow().getDecorView(), "副主任医师").performClick();
            filter.findViewById(R.id.tv_finddoctor_filter_commit).performClick();
        });
        idleUntil(() -> grid.getAdapter().getCount() == 1);
        ClinicServer.Request search = server.last("/api/doctor/searchDoctorList");
        assertEquals("c1", search.params.get("area"));
        assertEquals("3", search.params.get("level"));

        find.findViewById(R.id.layout_finddoctor_section).performClick();
        pick(find, FindSectionActivity.class, section -> {
            AbsListView rows = section.findViewById(R.id.lv_find_section);
            idleUntil(() -> rows.getAdapter().getCount() == 3);
            // The third section row is posted as sectionId s3.
            rows.performItemClick(null, 2, 2);
        });
        idleUntil(() -> "s3".equals(lastParam("/api/doctor/searchDoctorList", "sectionId")));
        assertEquals("心外科", text(find, R.id.tv_finddoctor_section));
        // Waits on laid-out children rather than the adapter count, since getChildAt below needs a
        // real row view.
        idleUntil(() -> grid.getChildCount() == 1);

        View card = grid.getChildAt(0).findViewById(R.id.card_view);
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, are dispatched to the card to tap it.
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        Intent profile = shadowOf(find).getNextStartedActivity();
        assertEquals(DoctorInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("d13", profile.getStringExtra("doctorId"));
    }
    @Test
    public void aKeywordFindsTheExpert() {
        loginAs(DOCTOR_MOBILE);
        FindConsultDoctorActivity find = Robolectric.buildActivity(FindConsultDoctorActivity.class).setup().get();
        // The title-bar icon opens the keyword search screen.
        find.findViewById(R.id.iv_title_bar_right).performClick();
        SearchConsultDoctorActivity search = Robolectric.buildActivity(SearchConsultDoctorActivity.class,
                shadowOf(find).getNextStartedActivity()).setup().get();
        ((EditText) search.findViewById(R.id.et_activity_finddoctor_search)).setText("王");
        // The right title-bar text runs the search with the typed keyword, posted as key.
        search.findViewById(R.id.tv_title_bar_right).performClick();
        AbsListView grid = ((PullToRefreshBase<?>) search.findViewById(R.id.lv_activity_finddoctor_search_result)).getRefreshableView();
        idleUntil(() -> grid.getAdapter().getCount() == 1);
        assertEquals("王", server.last("/api/doctor/searchDoctorList").params.get("key"));
        grid.performItemClick(null, 0, 0);
        assertEquals("d11", shadowOf(search).getNextStartedActivity().getStringExtra("doctorId"));
    }

    /** Answers the photo picker (part B) the screen opened, as it does: the choice goes through PhotoSelectModel. */
    static void pickPhoto(Activity screen, String name) throws IOException {
        // Fails unless the screen opened PhotoSelectActivity for a result.
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(PhotoSelectActivity.class.getName(), picker.intent.getComponent().getClassName());
        File photo = new File(MyApplication.getAppContext().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // Writes a blank 960x720 bitmap as a JPEG at quality 90, so the path names a real
            // image file.
            Bitmap.createBitmap(960, 720, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        LocalPhotoItem item = new LocalPhotoItem();
        item.filePath = photo.getPath();
        // The selection is a shared singleton list; clearing it first keeps earlier picks out, so
        // only this photo is chosen.
        PhotoSelectModel.getInstance().getSelectPhotoList().clear();
        PhotoSelectModel.getInstance().getSelectPhotoList().add(item);
        // RESULT_OK is sent with no data; the screen reads the choice from PhotoSelectModel
        // instead.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, null);
    }

    private static ApplyConsultationActivity openApply(String doctorId) {
        loginAs(DOCTOR_MOBILE);
        Intent profile = new Intent(MyApplication.getAppContext(), DoctorInfoActivity.class).putExtra("doctorId", doctorId);
        DoctorInfoActivity info = Robolectric.buildActivity(DoctorInfoActivity.class, profile).setup().get();
        // Waits for the one-to-one fee text, which shows the profile has loaded, before tapping
        // that row.
        idleUntil(() -> text(info, R.id.tv_feeOne).length() > 0);
        info.findViewById(R.id.ll_one_to_one).performClick();
        Intent apply = shadowOf(info).getNextStartedActivity();
        assertEquals(doctorId, apply.getStringExtra("doctorId"));
        return Robolectric.buildActivity(ApplyConsultationActivity.class, apply).setup().get();
    }

    @Test
    public void askingAnExpertWithAPhotoOpensTheNewConsultationsChat() throws IOException {
        ApplyConsultationActivity apply = openApply("d11");
        int posts = server.requests().size();
        apply.findViewById(R.id.btn_title_bar_right).performClick();
        // Submitting with no question only shows this toast.
        assertEquals("请描述您要咨询的问题", ShadowToast.getTextOfLatestToast());

        typeInto(apply, R.id.vet_apply_consultation_askcontent, "冠脉狭窄70%，是否需要支架？");
        ((EditText) apply.findViewById(R.id.tv_apply_consultation_patient_name)).setText("赵先生");
        apply.findViewById(R.id.tv_apply_consultation_patient_sex).performClick();
        // Item 1 of the sex dialog is posted as sex 2 and shown in the chat.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        apply.findViewById(R.id.layout_apply_consultation_addimage_big).performClick();
        // Item 1 of the add-image dialog leads to the photo picker that pickPhoto answers.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        pickPhoto(apply, "ecg.jpg");
        assertEquals(View.VISIBLE, apply.findViewById(R.id.layout_apply_consultation_grid).getVisibility());

        apply.findViewById(R.id.btn_title_bar_right).performClick();
        idleUntil(apply::isFinishing);
        ClinicServer.Request asked = server.last("/api/picture_consult/addConsult");
        assertEquals("冠脉狭窄70%，是否需要支架？", asked.params.get("askContent"));
        assertEquals("2", asked.params.get("sex"));
        assertEquals("d11", asked.params.get("askedDoctorId"));
        // The photo is sent as the multipart file userfile0.
        assertNotNull(asked.files.get("userfile0"));

        Intent chat = shadowOf(apply).getNextStartedActivity();
        assertEquals(ConsultationDetailActivity.class.getName(), chat.getComponent().getClassName());
        ConsultationDetailActivity detail = Robolectric.buildActivity(ConsultationDetailActivity.class, chat).setup().get();
        idleUntil(() -> text(detail, R.id.tv_consultation_detail_ask_content).contains("支架"));
        // the new consultation shows what was posted and the asked expert's own data
        assertEquals("王教授", text(detail, R.id.tv_consultation_detail_doctor_name));
        assertEquals("心内科", text(detail, R.id.tv_consultation_detail_doctor_sectionname));
        assertEquals("赵先生", text(detail, R.id.tv_consultation_detail_patient_name));
        assertEquals("女", text(detail, R.id.tv_consultation_detail_patient_sex));
        assertEquals(1, ((GridView) detail.findViewById(R.id.gv_consultation_detail_ask_images)).getAdapter().getCount());

        // and its row in 我发起的 names the expert
        ConsultListMeToActivity meTo = Robolectric.buildActivity(ConsultListMeToActivity.class).setup().get();
        AbsListView mine = ((PullToRefreshBase<?>) meTo.findViewById(R.id.lv_consultation_list)).getRefreshableView();
        // Four consultations, the new one at position 3.
        idleUntil(() -> mine.getAdapter().getCount() == 4);
        View row = row(mine, 3);
        assertEquals("王教授/主任医师/心内科/待回复", text(row, R.id.tv_listview_item_consult_name) + "/"
                + text(row, R.id.tv_listview_item_consult_level) + "/" + text(row, R.id.tv_listview_item_consult_section)
                + "/" + text(row, R.id.tv_listview_item_consult_status));
    }
    @Test
    public void aPaidExpertIsAskedThroughThePayScreenAndAClosedOneCannotBeAsked() {
        ApplyConsultationActivity apply = openApply("d12");
        typeInto(apply, R.id.vet_apply_consultation_askcontent, "阵发性房颤，消融时机请教。");
        apply.findViewById(R.id.btn_title_bar_right).performClick();
        // For this expert, submitting starts ToPayActivity for a result with request code 100 and
        // an orderId.
        ShadowActivity.IntentForResult pay = awaitStarted(apply, ToPayActivity.class);
        assertEquals(100, pay.requestCode);
        String orderId = pay.intent.getStringExtra("orderId");
        assertNotNull(orderId);
        // the order is for the expert's own fee, and the billing stand-in answers unpaid
        ToPayActivity form = open(ToPayActivity.class, pay.intent);
        idleUntil(() -> text(form, R.id.tv_topay_total_money).length() > 0);
        // The pay screen shows the expert's fee of 50, which is posted as orderAmount.
        assertEquals("50元", text(form, R.id.tv_topay_title_right));
        form.findViewById(R.id.btn_topay_ok).performClick();
        assertEquals("50", posted("/api/order/toPay", 0).params.get("orderAmount"));
        // the new consultation's chat still opens, waiting for payment
        shadowOf(apply).receiveResult(pay.intent, Activity.RESULT_CANCELED, null);
        Intent chat = shadowOf(apply).getNextStartedActivity();
        assertEquals(orderId, chat.getStringExtra("consultationId"));
        assertEquals(true, apply.isFinishing());
        ConsultationDetailActivity detail = Robolectric.buildActivity(ConsultationDetailActivity.class, chat).setup().get();
        // The chat's pay bar becomes visible, showing the unpaid total.
        idleUntil(() -> detail.findViewById(R.id.layout_consultation_detail_topay).getVisibility() == View.VISIBLE);
        assertEquals("50", text(detail, R.id.tv_topay_bar_total_money));

        Intent profile = new Intent(MyApplication.getAppContext(), DoctorInfoActivity.class).putExtra("doctorId", "d13");
        DoctorInfoActivity closed = Robolectric.buildActivity(DoctorInfoActivity.class, profile).setup().get();
        idleUntil(() -> text(closed, R.id.tv_doctordetail_doctorinfo1).length() > 0);
        // For this expert the one-to-one row is disabled and the fee is hidden.
        assertFalse(closed.findViewById(R.id.ll_one_to_one).isEnabled());
        assertEquals(View.GONE, closed.findViewById(R.id.tv_feeOne).getVisibility());
    }
}
