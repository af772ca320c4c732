/*
 * Builds each activity in screens with the extras its row gives and runs it through setup,
 * gathering every throwable so that one run reports all the broken screens at once. The server
 * override points at a loopback port whose probe socket has already closed. Each row is read as a
 * class name followed by key/value pairs, and each value's runtime class picks the putExtra
 * overload. After setup the main looper gets about 150 ms, so work posted during creation runs
 * inside the same try and is charged to that screen.
 */
package com.rendaro.netdoctor;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.rendaro.avsdk.data.RoomInfo;
import com.rendaro.netdoctor.activity.InputActivity;
import com.rendaro.netdoctor.cache.ServerConfig;
import com.rendaro.netdoctor.data.Area;
import com.rendaro.netdoctor.data.Bank;
import com.rendaro.netdoctor.data.BusinessCard;
import com.rendaro.netdoctor.data.DoctorInfoNew;
import com.rendaro.netdoctor.data.EMR;
import com.rendaro.netdoctor.data.HisVisitInfo;
import com.rendaro.netdoctor.data.MyRetinue;
import com.rendaro.netdoctor.data.User;
import com.rendaro.netdoctor.data.VideoInterrogation;
import com.rendaro.netdoctor.helper.AvSdkHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.Serializable;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Creates every screen of the manifest with the extras its callers put. A missing layout or view,
 * or a view of another type than the code casts to, fails it. The server is out of reach here, so
 * the screens take their network-failure paths whatever seed data there is.
 */
public class ScreensTest extends AppTestBase {

    /**
     * One Gson instance serves the static fixtures and bean(). It is declared first because static
     * initializers run top to bottom, so it is not null when DOCTOR and CARD are parsed.
     */
    private static final Gson GSON = new Gson();
    /**
     * DOCTOR is a User parsed from JSON with ids, names, a status of "1" and a nested businessCard
     * whose imageUrl is empty. Gson sets no field that is absent from the JSON, and the one
     * instance is reused by every row that puts it under "data".
     */
    private static final User DOCTOR = GSON.fromJson("{\"userId\":\"u1\",\"doctorId\":\"d1\",\"doctorName\":\"张医生\","
            + "\"status\":\"1\",\"hospitalId\":\"h1\",\"hospitalName\":\"第一人民医院\",\"sectionName\":\"心内科\","
            + "\"businessCard\":{\"imageUrl\":\"\"}}", User.class);

    private static final BusinessCard CARD = GSON.fromJson("{\"imageUrl\":\"https://www.example.com/card.png\"}", BusinessCard.class);

    /**
     * Parsing "{}" gives an instance of type on which Gson sets no field at all. It serves screens
     * that only need an object of the right class under their extra key.
     */
    private static <T> T bean(Class<T> type) {
        return GSON.fromJson("{}", type);
    }

    /** Screen class name (under com.rendaro.netdoctor unless dotted otherwise) and extras as key, value pairs. */
    private final Object[][] screens = {
            {"com.rendaro.common.activity.GalleryActivity", "imagePathList", new ArrayList<>(Arrays.asList("/none.jpg")), "position", 0},
            {"activity.AboutUsActivity"},
            {"activity.ApplyConsultationActivity", "doctorId", "d2"},
            {"activity.AreaListActivity", "from", 3003, "hospitalIds", "h1"},
            {"activity.AskForHelpActivity"},
            {"activity.AuthstrListActivity", "teamId", "t1"},
            {"activity.BankAreaListActivity", "data", bean(Bank.class)},
            {"activity.BankListActivity", "data", bean(Bank.class)},
            {"activity.BusinessCardActivity", "data", CARD},
            {"activity.CardShowActivity", "data", CARD},
            {"activity.CheckTeamDetailActivity", "teamId", "t1"},
            {"activity.CommonQuestionActivity"},
            {"activity.ConsultHistoryListActivity"},
            {"activity.ConsultListMeToActivity"},
            {"activity.ConsultListToMeActivity"},
            {"activity.ConsultationDetailActivity", "consultationId", "c1"},
            {"activity.ConsultationHospatilActivity", "hospitalList", new ArrayList<>()},
            {"activity.ConsultationServiceActivity", "title", "会诊服务", "data", DOCTOR},
            {"activity.ConsultationSummaryActivity", "pictureConsultId", "c1", "et_content", "", "hasSendToPatient", false},
            {"activity.CopyRightActivity"},
            {"activity.CreateTeamActivity", "data", DOCTOR},
            {"activity.CustomActivity"},
            {"activity.DoctorAllTeamListActivity", "doctorId", "d2", "doctorName", "李医生"},
            {"activity.DoctorDetailsActivity", "data", DOCTOR},
            {"activity.DoctorExpertListActivity"},
            {"activity.DoctorHomeActivity"},
            {"activity.DoctorInfoActivity", "doctorId", "d2"},
            {"activity.DoctorRegisterActivity", "data", DOCTOR, "doctorInfoNew", bean(DoctorInfoNew.class)},
            {"activity.DoctorSettingActivity"},
            {"activity.EditorIntroduceActivity", "describe", "", "hint", "介绍", "from", 2003},
            {"activity.EmrListActivity", "bizId", "b1", "bizType", "19"},
            {"activity.FindConsultDoctorActivity"},
            {"activity.FindDoctorActivity", "from", "CreateTeamActivity", "teamId", "t1"},
            {"activity.FindDoctorFilterActivity", "from", 2008},
            {"activity.FindSectionActivity"},
            {"activity.FindTeamActivity", "data", DOCTOR},
            {"activity.GroupchatDetailActivity", "teamId", "t1"},
            {"activity.GuideViewActivity"},
            {"activity.HealthLogActivity", "patientId", "p1", "patientName", "王先生", "patientAge", "56"},
            {"activity.HospitalListActivity", "from", 0, "data", bean(Area.class)},
            {"activity.IncomeActivity", "data", DOCTOR},
            {"activity.IncomeHelpActivity", "from", 1000},
            {"activity.InputActivity", "from", InputActivity.InputType.INTRODUCTION, "text", ""},
            {"activity.InterrogationDetailActivity", "interrogationId", "i1", "isOffline", "0", "ignoreLocalCache", true},
            {"activity.InterrogationListActivity", "from", 2006, "title", "图文问诊"},
            {"activity.IntroduceDetailActivity", "describe", "介绍", "from", 2003},
            {"activity.InviteActivity", "data", DOCTOR},
            {"activity.InviteQrCodeActivity", "content", "邀请", "url", "https://www.example.com/invite", "data", DOCTOR},
            {"activity.ModifiedEditorActivity", "describe", "", "hint", "擅长", "from", 2004, "teamId", "t1"},
            {"activity.MultiPicSelectorActivity", "bucket_id", "1", "single", true},
            {"activity.MyAchievementActivity", "title", "团队业绩", "url", "https://www.example.com/achievement"},
            {"activity.MyMessageActivity", "data", DOCTOR},
            {"activity.MyRetinueActivity", "data", bean(MyRetinue.class)},
            {"activity.MyRetinueListActivity"},
            {"activity.MyTeamActivity", "data", DOCTOR, "isAssistant", "0", "title", "医生集团"},
            {"activity.NavigateActivity"},
            {"activity.NetDealListActivity"},
            {"activity.PatientDataActivity", "regnoId", "r1", "bizId", "b1"},
            {"activity.PendingRetinueListActivity"},
            {"activity.PhotoSelectActivity", "single", true},
            {"activity.QRCodeShowActivity", "data", DOCTOR},
            {"activity.QuickConsultationActivity", "isOpenMessage", "1", "title", "快速接诊"},
            {"activity.RapidConsultDetailActivity", "bizId", "b1", "type", "2", "isOffline", "0"},
            {"activity.RapidConsultSimpleDetailActivity", "bizId", "b1"},
            {"activity.RefundActivity", "bizId", "b1", "bizType", "20", "message", "", "explain", "", "balance", "0", "channel", "", "realAmount", "0"},
            {"activity.RetinueEMRActivity", "patientId", "p1"},
            {"activity.SearchConsultDoctorActivity"},
            {"activity.SearchDoctorActivity", "from", "CreateTeamActivity", "teamId", "t1"},
            {"activity.SearchHospitalListActivity", "from", 0, "hospitalIds", ""},
            {"activity.SectionListActivity", "hospitalId", "h1"},
            {"activity.ServiceOnlineActivity"},
            {"activity.SettingDateActivity"},
            {"activity.SettingTeamDateActivityNew", "teamId", "t1"},
            {"activity.SettingVisitDoctorActivity", "regnoId", "r1", "doctorId", "d1"},
            {"activity.SickNoteActivity", "bizId", "b1", "bizType", "19", "sickLeaveId", "", "sickLeaveStatus", "0"},
            {"activity.SignInActivity"},
            {"activity.SlideShowWebViewActivity", "from", 2005, "title", "文章", "url", "https://www.example.com/a", "content", ""},
            {"activity.TeamConsultationActivity", "data", DOCTOR},
            {"activity.TeamMemberListActivity", "type", 101, "teamId", "t1"},
            {"activity.TeamdetailActivity", "isAssistant", "0", "teamId", "t1"},
            {"activity.TeamdetailheadActivity", "teamId", "t1", "data", DOCTOR},
            {"activity.ToPayActivity", "bizType", "20", "orderId", "o1"},
            {"activity.UserLogonActivity"},
            {"activity.UserModifyPwdActivity2"},
            {"activity.UserModifyPwdActivity3"},
            {"activity.UserRegisterActivity1"},
            {"activity.UserRegisterActivity2", "mobile", "13800000009"},
            {"activity.UserResetPwdActivity2"},
            {"activity.UserResetPwdActivity3"},
            {"activity.VideoConsultReceiveActivity", "patientName", "王先生", "regnoId", "r1", "roomInfo", room()},
            {"activity.VideoInterrogationListActivity", "from", 2006, "title", "视频问诊"},
            {"activity.VipSpreadActivity", "title", "会员推广", "tuiGuangUrl", "https://www.example.com/promotion"},
            {"activity.VipSpreadDetailActivity", "url", "https://www.example.com/p", "tuiGuangUrl", "https://www.example.com/promotion"},
            {"activity.VipSpreadDrugDetailActivity", "url", "https://www.example.com/d"},
            {"activity.VipSpreadTypeActivity", "title", "会员推广", "tuiGuangUrl", "https://www.example.com/promotion"},
            {"activity.WebViewActivity", "from", 1000, "title", "关于我们", "url", "https://www.example.com/about"},
            {"activity.WithDrawActivity", "money", "100.00"},
            {"activity.WithDrawListActivity"},
            {"activity.consult.EMRDetailActivity", "bizId", "b1", "bizType", "19", "from", "fromvideo", "regnoId", "r1"},
            {"activity.consult.EMREditActivity", "title", "主诉", "from", "fromvideo", "content", ""},
            {"activity.consult.GetDrugsActivity", "position", 0},
            {"activity.consult.GetrecipeActivity", "electronicMedicalId", "e1", "regnoId", "r1", "mIsEndNextUpButton", "0",
                    "prescriptiondisposalId", "", "hopeDrugInfo", bean(EMR.HopeDrugInfo.class)},
            {"activity.consult.VideoConsultActivity", "regnoId", "r1", "position", "0", "object", bean(VideoInterrogation.class)},
            {"activity.consult.VideoSessionActivity", "from", 102, "bizType", "19", "bizId", "b1", "patientName", "王先生", "age", "56",
                    "roomInfo", AvSdkHelper.createRoomInfo(true, "u9")},
            {"activity.healthlog.LogAnimalHeatActivity", "patientId", "p1", "patientName", "王先生"},
            {"activity.healthlog.LogBloodGlucoseActivity", "patientId", "p1", "patientName", "王先生"},
            {"activity.healthlog.LogBloodPressureActivity", "patientId", "p1", "patientName", "王先生"},
            {"activity.healthlog.LogHeartRateActivity", "patientId", "p1", "patientName", "王先生"},
            {"activity.healthlog.LogNoteActivity", "patientId", "p1", "patientName", "王先生", "time", "2026-12-16"},
            {"activity.healthlog.LogSleepActivity", "patientId", "p1", "patientName", "王先生"},
            {"activity.healthlog.LogWeightActivity", "patientId", "p1", "patientName", "王先生"},
            {"activity.his.HisCaseHistoryActivity", "visitId", "v1", "visitDate", "2026-12-16"},
            {"activity.his.HisEmrAndPrescriptionListActivity", "type", 1000, "visitId", "v1", "visitDate", "2026-12-16"},
            {"activity.his.HisPatientInfoActivity", "hisVisitInfo", bean(HisVisitInfo.class)},
            {"activity.his.HisPatientReportListActivity", "type", 1000, "visitId", "v1", "visitDate", "2026-12-16"},
            {"activity.his.HisPrecipeActivity", "visitId", "v1", "visitDate", "2026-12-16"},
            {"activity.his.HisRapidConsultListActivity", "type", 1001, "visitId", "v1", "visitDate", "2026-12-16"},
            {"activity.his.HisVisitListActivity", "title", "到院复诊"},
            {"activity.his.IllnessListActivity"},
            {"wxapi.WXEntryActivity"},
            {"com.soundcloud.android.crop.CropImageActivity"},
            {"wxapi.WXPayEntryActivity"},
    };

    /**
     * Only the avideo id is set, to "1001"; every other field stays as the RoomInfo constructor
     * leaves it. It is called while the screens array is being initialized.
     */
    private static RoomInfo room() {
        RoomInfo info = new RoomInfo();
        info.setAvideoId("1001");
        return info;
    }

    @Test
    public void everyScreenCanBeCreated() throws Exception {
        // A non-empty session id is set before any screen is built, so screens that read it during
        // creation find one.
        MyApplication.setSessionId("session");
        int closedPort;
        // Binding port 0 lets the OS choose a free port, and try-with-resources closes the socket
        // at once, so the recorded port is one this test no longer listens on.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // The override is written first and then reloaded explicitly. The application was created
        // before this test ran and read the override file then, so without the reload it would
        // keep that earlier address.
        writeServerOverride("http://127.0.0.1:" + closedPort);
        ServerConfig.loadServerOverride();

        // Failures are collected instead of thrown, so one run names every failing screen rather
        // than stopping at the first.
        List<String> failures = new ArrayList<>();
        for (Object[] screen : screens) {
            String name = (String) screen[0];
            // Names that begin with "com." are used as full class names, and any other is
            // prefixed: "activity.AboutUsActivity" loads
            // com.rendaro.netdoctor.activity.AboutUsActivity. This lookup and asSubclass sit
            // outside the try below, so an unknown name or a class that is not an Activity ends
            // the whole test instead of joining failures.
            Class<? extends Activity> cls = Class.forName(name.startsWith("com.") ? name : "com.rendaro.netdoctor." + name)
                    .asSubclass(Activity.class);
            Intent intent = new Intent(MyApplication.getAppContext(), cls);
            // Index 0 holds the name, each odd index a key and the next index its value: a row of
            // length 5 gives the pairs (1,2) and (3,4). A row with a key but no value would run
            // past the end of the array.
            for (int i = 1; i < screen.length; i += 2) {
                Object value = screen[i + 1];
                String key = (String) screen[i];
                // Each branch casts the value to the type whose putExtra overload should take it.
                // String is tested before the Serializable fallback because a String is also
                // Serializable, and Parcelable is tested before it so that objects which are both
                // go in as Parcelable. ArrayList values reach the last branch, and a value of none
                // of these types makes its cast throw outside the try.
                if (value instanceof String) {
                    intent.putExtra(key, (String) value);
                } else if (value instanceof Integer) {
                    intent.putExtra(key, (Integer) value);
                } else if (value instanceof Boolean) {
                    intent.putExtra(key, (Boolean) value);
                } else if (value instanceof Parcelable) {
                    intent.putExtra(key, (Parcelable) value);
                } else {
                    intent.putExtra(key, (Serializable) value);
                }
            }
            try {
                // setup() takes the activity through create, start, post-create, resume and
                // visible, so layout inflation, view lookups and casts done in those callbacks all
                // run here.
                Robolectric.buildActivity(cls, intent).setup();
                // The condition only becomes true 150 ms from now, so queued main-thread work,
                // such as failed-request callbacks posted during setup, gets that long to throw
                // inside this try.
                long end = System.currentTimeMillis() + 150;
                idleUntil(() -> System.currentTimeMillis() > end);
            } catch (Throwable e) {
                // Catching Throwable collects errors as well as exceptions, each one recorded as
                // the screen's simple class name plus the throwable's text.
                failures.add(cls.getSimpleName() + ": " + e);
            }
        }
        // The failures, joined one per line, form the assertion message, so a failing run lists
        // every broken screen; an empty list passes.
        assertEquals(String.join("\n", failures), 0, failures.size());
    }
}
