/*
 * Runs the doctor's home screen. It binds the layout's views and shows the cached carousel before
 * refreshing it online, and on each resume it reloads the server-configured labels, the doctor
 * profile, the service-agreement flag and the workload badges. The profile request chains into a
 * local team-cache lookup whose JSON feeds the workload request, so badges refresh only after a
 * profile has parsed. The static currentDoctor, set in showDoctorInfo, gates most click handlers:
 * they do nothing while it is null, and features for approved doctors also require status "1".
 * Labels fetched by loadAppNotes are kept in fields and passed as titles to the screens opened on
 * click. Two static flags limit the incomplete-profile and service-setup prompts to one showing
 * while the class stays loaded.
 */
package com.rendaro.netdoctor.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.guide.GuideConfig;
import com.guide.GuideOverlay;
import com.guide.GuideTipBuilder;
import com.view.badge.BadgeMarker;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonIOException;
import com.google.gson.reflect.TypeToken;
import com.rendaro.common.helper.StringParser;
import com.rendaro.netdoctor.AppChannelInfo;
import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.activity.his.HisVisitListActivity;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.cache.PathCallback;
import com.rendaro.netdoctor.callback.ActivityResultListener;
import com.rendaro.netdoctor.data.AgreeService;
import com.rendaro.netdoctor.data.AppNoteService;
import com.rendaro.netdoctor.data.CarouselPhoto;
import com.rendaro.netdoctor.data.CheckRapidConsult;
import com.rendaro.netdoctor.data.HttpRequestResponse;
import com.rendaro.netdoctor.data.NextIntent;
import com.rendaro.netdoctor.data.TeamInfo;
import com.rendaro.netdoctor.data.User;
import com.rendaro.netdoctor.data.Workloads;
import com.rendaro.netdoctor.database.TableGroupchatInfo;
import com.rendaro.netdoctor.helper.AppInitializer;
import com.rendaro.netdoctor.helper.AppNoteLoader;
import com.rendaro.netdoctor.helper.AppPrefs;
import com.rendaro.netdoctor.helper.DialogManager;
import com.rendaro.netdoctor.helper.GroupchatRepository;
import com.rendaro.netdoctor.helper.IntentRouter;
import com.rendaro.netdoctor.helper.VersionChecker;
import com.rendaro.netdoctor.util.CommonUtil;
import com.rendaro.netdoctor.util.DateUtil;
import com.rendaro.netdoctor.util.Logger;
import com.rendaro.netdoctor.util.ToastUtil;
import com.rendaro.netdoctor.view.SlideShowView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 医生主界面
 *
 */
public class DoctorHomeActivity extends BaseActivity {
    /**
     * Log tag used by the debug line in showDoctorInfo.
     */
    private static final String TAG = DoctorHomeActivity.class.getName();
    /**
     * Last profile parsed in showDoctorInfo. Because it is static, a new instance of this screen
     * still sees the previous doctor until its own profile reply arrives. Click handlers treat
     * null as "profile not loaded yet" and ignore the tap.
     */
    private static User currentDoctor;
    /**
     * Static, so the incomplete-profile prompt appears at most once while the class stays loaded,
     * even across new instances of this screen.
     */
    private static boolean completeInfoDialogShown = false;
    /**
     * Static for the same reason: the open-service prompt shows at most once while the class stays
     * loaded.
     */
    private static boolean serviceSetupDialogShown = false;
    private TextView statusView, refuseReasonView;
    private Context context = this;
    private View leftButton;
    private ImageButton rightButton;
    private ImageView doctorImageView, qrCodeView;
    private TextView editButton;
    private LinearLayout consultSwitchLayout, myTeamLayout;
    private ToggleButton onlineSwitch;
    /**
     * Guards checkVersionOnce so the version check runs only once per instance.
     */
    private boolean initialized = false;
    private View doctorInfoLayout;
    private SlideShowView slideShowView;
    /**
     * Built lazily by showAgreementDialog and reused when a later resume finds the agreement still
     * unaccepted.
     */
    private Dialog agreementDialog;
    /**
     * Created on the first back press and reused for later ones.
     */
    private DialogManager commonDialog;
    private LinearLayout videoInterrogationLayout, interrogationLayout;// 视频问诊、图文问诊
    private TextView videoIndexView, interrogationIndexView, teamView;
    private BadgeMarker videoBadge, interrogationBadge;// 视频问诊、图文问诊
    private LinearLayout offlineLayout;// 到院
    private BadgeMarker consultationBadge;// 会诊服务徽标
    private TextView offlineIndexView;
    private ViewGroup consultationLayout;
    private TextView consultationStatusView;// 会诊直播
    private ImageView consultationIcon;// 会诊直播
    private LinearLayout incomeLayout;//收入
    private String consultationTitle;// 会诊直播
    private String memberProductTitle;// 患者会员产品标题
    private TextView vipSpreadView;
    private LinearLayout spreadLayout;
    private LinearLayout achievementLayout;
    private LinearLayout inviteLayout;
    private TextView jiezhenView;
    private TextView vipSpreadContentView;
    private TextView achievementTitleView;//团队业绩
    private TextView achievementContentView;//团队业绩
    private String achievementTitle;
    private String achievementUrl;
    private ImageView quickConsultIcon;// 快速接诊
    private BadgeMarker quickBadge;
    private TextView quickIndexView;
    /**
     * Minimum gap in days between rating prompts, taken from the notes' scoreTime. It falls back
     * to 3 when that value is not an integer, and stays 0 until the notes arrive.
     */
    private int appraisalIntervalDays;
    /**
     * The next four labels come from loadAppNotes. They are shown in the index text views and
     * passed as the "title" extra when the matching screen opens, so a tap before the notes arrive
     * sends a null title.
     */
    private String videoIndexButton;
    private String interrogationIndexButton;
    private String offlineIndexButton;
    private String doctorGroupIndexButton;
    /**
     * Rating prompt content from the notes; showAppraisalDialog does nothing while this is null.
     */
    private AppNoteService.Appraisal appraisal;
    private TextView revenueTotalView;//收入总额
    private LinearLayout quickConsultLayout;//快速接诊布局
    /**
     * Promotion URL from the notes, forwarded to VipSpreadTypeActivity.
     */
    private String tuiGuangUrl;
    /**
     * Used both as the quick-consult index label and as the title extra for
     * QuickConsultationActivity.
     */
    private String rapidConsultNotice;
    /**
     * Value of the "from" launch extra. Only 100 makes onCreate look for a NextIntent parcel.
     */
    private int fromSource = 0;
    private VersionChecker startupChecker;
    private String memberProductDetailUrl;
    /**
     * Pending jump from the launch intent. It is consumed and cleared by the first openNextIntent
     * call.
     */
    private NextIntent nextIntent;

    /**
     * Looks up the views, registers this activity as click listener on most of them, and wraps
     * four icons in BadgeMarker instances that loadWorkloads later fills and toggles.
     */
    @Override
    protected void initViews() {
        leftButton = findViewById(R.id.btn_doctor_home_left);
        rightButton = (ImageButton) findViewById(R.id.btn_doctor_home_right);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        slideShowView = (SlideShowView) findViewById(R.id.sv_photo);
        // The carousel keeps a 750:300 ratio at full screen width. For example, a 1080 px wide
        // screen gives 1080 / 750 * 300 = 432 px of height.
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = (int) (width / 750f * 300);
        slideShowView.setViewPagerSize(width, height);
        slideShowView.setOnClickListener(this);

        doctorImageView = (ImageView) findViewById(R.id.iv_doctor_home_image);
        consultSwitchLayout = (LinearLayout) findViewById(R.id.layout_doctor_home_jiezhen);
        myTeamLayout = (LinearLayout) findViewById(R.id.layout_doctor_home_myteam);
        onlineSwitch = (ToggleButton) findViewById(R.id.switch_doctor_home_jiezhen);
        myTeamLayout.setOnClickListener(this);
        // A click listener, not a checked-change listener, so the setChecked call in
        // updateOnlineSwitch sends no request. Only a user tap does, and it sends the state the
        // toggle has already switched to.
        onlineSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v instanceof CompoundButton) {
                    boolean b = ((CompoundButton) v).isChecked();
                    setOnlineStatus(b);
                }
            }
        });

        doctorInfoLayout = findViewById(R.id.layout_doctor_home_doctorinfo);
        statusView = (TextView) findViewById(R.id.tv_doctor_home_status);
        refuseReasonView = (TextView) findViewById(R.id.tv_doctor_home_refusereason);
        qrCodeView = (ImageView) findViewById(R.id.lv_doctor_home_qrcode);
        editButton = (TextView) findViewById(R.id.btn_doctor_home_edit);
        interrogationLayout = (LinearLayout) findViewById(R.id.layout_doctor_home_interrogation);
        offlineLayout = (LinearLayout) findViewById(R.id.layout_doctor_home_offline);
        findViewById(R.id.btn_doctor_home_offline).setOnClickListener(this);
        // Each of these badges is hidden or shown with a count by loadWorkloads after every
        // workload refresh.
        interrogationBadge = new BadgeMarker(context, findViewById(R.id.btn_doctor_home_ask));
        videoInterrogationLayout = (LinearLayout) findViewById(R.id.layout_doctor_home_videointerrogation);
        videoBadge = new BadgeMarker(context, findViewById(R.id.btn_doctor_home_video));
        findViewById(R.id.btn_doctor_home_video).setOnClickListener(this);
        findViewById(R.id.btn_doctor_home_ask).setOnClickListener(this);

        offlineIndexView = (TextView) findViewById(R.id.tv_doctor_home_offline);
        teamView = (TextView) findViewById(R.id.tv_doctor_home_myteam);
        findViewById(R.id.btn_doctor_home_jituan).setOnClickListener(this);

        consultationIcon = (ImageView) findViewById(R.id.btn_doctor_home_consultation);
        consultationIcon.setOnClickListener(this);
        consultationBadge = new BadgeMarker(context, consultationIcon);

        videoIndexView = (TextView) findViewById(R.id.tv_video_index);
        interrogationIndexView = (TextView) findViewById(R.id.tv_interrogation_index);
        quickIndexView = (TextView) findViewById(R.id.tv_quick_index);
        consultationStatusView = (TextView) findViewById(R.id.tv_doctor_home_consultation);

        // These rows have no field of their own; their taps are routed by id in onClick.
        findViewById(R.id.layout_doctor_home_aboutus).setOnClickListener(this);
        findViewById(R.id.layout_doctor_home_modifypwd).setOnClickListener(this);
        findViewById(R.id.layout_doctor_home_income).setOnClickListener(this);
        findViewById(R.id.layout_doctor_home_invite).setOnClickListener(this);
        findViewById(R.id.layout_doctor_home_askfor_help).setOnClickListener(this);
        findViewById(R.id.layout_doctor_home_card).setOnClickListener(this);
        findViewById(R.id.ll_doctor_home_integral).setOnClickListener(this);

        consultationLayout = (ViewGroup) findViewById(R.id.layout_doctor_home_consultation);
        incomeLayout = (LinearLayout) findViewById(R.id.layout_doctor_home_income);
        incomeLayout.setOnClickListener(this);
        spreadLayout = (LinearLayout) findViewById(R.id.layout_doctor_home_spread);
        spreadLayout.setOnClickListener(this);
        achievementLayout = (LinearLayout) findViewById(R.id.layout_doctor_home_achievement);
        achievementLayout.setOnClickListener(this);
        inviteLayout = (LinearLayout) findViewById(R.id.layout_doctor_home_invite);
        inviteLayout.setOnClickListener(this);
        vipSpreadView = (TextView) findViewById(R.id.tv_vip_spread);
        jiezhenView = (TextView) findViewById(R.id.tv_doctor_home_jiezhen);
        vipSpreadContentView = (TextView) findViewById(R.id.tv_vip_spread_content);
        achievementTitleView = (TextView) findViewById(R.id.tv_my_achievement);
        achievementContentView = (TextView) findViewById(R.id.tv_my_achievement_content);
        quickConsultIcon = (ImageView) findViewById(R.id.btn_doctor_home_quick);
        quickConsultIcon.setOnClickListener(this);
        quickBadge = new BadgeMarker(context, quickConsultIcon);
        revenueTotalView = (TextView) findViewById(R.id.tv_doctor_home_total);
        quickConsultLayout = (LinearLayout) findViewById(R.id.layout_doctor_home_quick);

        // Profile photo, QR code and edit button also route through onClick, which checks
        // currentDoctor first.
        doctorImageView.setOnClickListener(this);
        qrCodeView.setOnClickListener(this);
        editButton.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is inflated before the superclass onCreate runs. initViews is never called
        // from this class, yet showQuickConsultGuide below already reads quickConsultLayout, so the view
        // fields must be filled by then.
        setContentView(R.layout.activity_doctor_home);
        super.onCreate(savedInstanceState);
        // Only "from" 100 carries a NextIntent parcel. It is kept until onResume, after the login
        // check, hands it to openNextIntent.
        fromSource = getIntent().getIntExtra("from", 0);
        if (fromSource == 100) {
            Parcelable p = getIntent().getParcelableExtra("nextIntent");
            // A parcel of any other type under the same key is ignored.
            if (p != null && p instanceof NextIntent) {
                nextIntent = (NextIntent) p;
            }
        }
        // The version check and the carousel load run once per creation, unlike the requests made
        // on every resume.
        checkVersionOnce();
        loadCarouselPhotos();
        showQuickConsultGuide();
    }

    /**
     * Starts a one-tip guide on quickConsultLayout right away, so initViews must have filled that
     * field before onCreate reaches this call. GuideOverlay receives the current version code as a
     * string together with this context.
     */
    private void showQuickConsultGuide() {
        GuideConfig config = new GuideConfig();
        config.setDelay(0L);

        GuideOverlay guide = new GuideOverlay(this, String.valueOf(AppChannelInfo.getInstance().versionCode));
        guide.setConfig(config);

        GuideTipBuilder tip = new GuideTipBuilder.Builder(this)
                .setTarget(quickConsultLayout)
                .setDismissOnTouch(false)
                .setContentText("一键接诊图文咨询、随时发起流畅视频")
                .setDismissText("我知道了")
                .build();
        guide.addItem(tip);

        guide.start();
    }

    @Override
    protected void onResume() {
        // Notes load for any user. The profile, the agreement check and the pending jump run only
        // when checkLogin(true) passes. All of this repeats on each return to the screen, so
        // profile and badges refresh every time.
        super.onResume();
        loadAppNotes();
        if (MyApplication.checkLogin(true)) {
            loadDoctorInfo();
            checkServiceAgreement();
            // The jump opens immediately and does not wait for the profile or agreement replies
            // started just above.
            openNextIntent();
        }
    }

    /**
     * Opens the pending jump at most once. nextIntent is cleared even when the login check fails
     * or the router returns no intent, so a later resume will not retry it. IntentRouter maps the
     * type/value pair to an intent, and null means nothing is started.
     */
    private void openNextIntent() {
        if (nextIntent != null && MyApplication.checkLogin(false)) {
            Intent intent = IntentRouter.buildIntentByJumpType(this, nextIntent.getType(),
                    nextIntent.getValue());
            if (intent != null) {
                startActivity(intent);
            }
        }
        nextIntent = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Dispatches taps by view id. Apart from help and about, every entry does nothing while
     * currentDoctor is null. Entries gated on status "1" show a toast for other statuses instead
     * of opening the screen.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_doctor_home_left:
                if (currentDoctor != null) {
                    // Settings open only for approved doctors. setAssistantVisibility also hides
                    // this button for assistant-only accounts.
                    if (currentDoctor.getStatus().equals("1")) {
                        startActivity(new Intent(this, DoctorSettingActivity.class));
                    } else {
                        ToastUtil.showShort("本功能仅对通过资料审核的医生开放");
                    }
                }
                break;
            case R.id.btn_doctor_home_right:
                if (currentDoctor != null) {
                    startActivity(new Intent(MyApplication.getAppContext(), MyMessageActivity.class));
                }
                break;
            case R.id.iv_doctor_home_image: {
                if (currentDoctor != null) { // 医师个人信息
                    Intent intent = new Intent(MyApplication.getAppContext(), DoctorDetailsActivity.class);
                    // The whole profile object is passed as the "data" extra; the edit, team,
                    // invite and consultation entries pass it the same way.
                    intent.putExtra("data", currentDoctor);
                    startActivity(intent);
                }
            }
            break;
            case R.id.lv_doctor_home_qrcode: { // 二维码
                if (currentDoctor != null) {
                    if (currentDoctor.getStatus().equals("1")) {
                        Intent intent = new Intent(MyApplication.getAppContext(), CardShowActivity.class);
                        // Only the business card part of the profile is passed, here and in the
                        // card entry below.
                        intent.putExtra("data", currentDoctor.getBusinessCard());
                        startActivity(intent);
                    } else {
                        ToastUtil.showShort("名片功能仅限审核通过医生使用，请尽快完善资料");
                    }
                }
            }
            break;
            case R.id.btn_doctor_home_edit:// 修改资料
                if (currentDoctor != null) {
                    Intent intent = new Intent(MyApplication.getAppContext(), DoctorRegisterActivity.class);
                    intent.putExtra("data", currentDoctor);
                    startActivity(intent);
                }
                break;
            case R.id.ll_doctor_home_integral: {// 积分
                if (currentDoctor != null) {
                    startActivity(new Intent(this, SignInActivity.class));
                }
            }
            break;
            case R.id.btn_doctor_home_video:// 视频问诊
                if (currentDoctor != null) {
                    Intent intent = new Intent(this, VideoInterrogationListActivity.class);
                    // Both consultation lists receive from = 2006 plus the label loaded from the
                    // notes as their title.
                    intent.putExtra("from", 2006);
                    intent.putExtra("title", videoIndexButton);
                    startActivity(intent);
                }
                break;
            case R.id.btn_doctor_home_ask:// 图文问诊
                if (currentDoctor != null) {
                    Intent intent = new Intent(this, InterrogationListActivity.class);
                    intent.putExtra("from", 2006);
                    intent.putExtra("title", interrogationIndexButton);
                    startActivity(intent);
                }
                break;
            case R.id.btn_doctor_home_quick:// 快速接诊
                if (currentDoctor != null) {
                    // Opening quick consult depends on a server permission check; see
                    // checkRapidConsult.
                    checkRapidConsult();
                }
                break;
            case R.id.btn_doctor_home_offline:// 院内就诊
                if (currentDoctor != null) {
                    // Only an isFalse result blocks with a toast; any other value opens the list.
                    // showDoctorInfo already hides this row unless the flag passes isTrue.
                    if (StringParser.isFalse(currentDoctor.getOfflineIsOpen())) {
                        Toast.makeText(MyApplication.getAppContext(), "没有权限", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(this, HisVisitListActivity.class);
                        intent.putExtra("title", offlineIndexButton);

                        startActivity(intent);
                    }
                }
                break;
            case R.id.btn_doctor_home_consultation:// 会诊服务
                if (currentDoctor != null) {
                    // Here the constant is on the left of equals, so a null status falls into the
                    // toast branch.
                    if ("1".equals(currentDoctor.getStatus())) {
                        Intent intent = new Intent(MyApplication.getAppContext(), ConsultationServiceActivity.class);
                        intent.putExtra("title", consultationTitle);
                        intent.putExtra("data", currentDoctor);
                        startActivity(intent);
                    } else {
                        ToastUtil.showShort("本功能仅对通过资料审核的医生开放");
                    }
                }
                break;
            case R.id.btn_doctor_home_jituan: // 医生集团
                if (currentDoctor != null) {
                    if ("1".equals(currentDoctor.getStatus())) {
                        Intent intent = new Intent(MyApplication.getAppContext(), MyTeamActivity.class);
                        intent.putExtra("data", currentDoctor);
                        // The assistant flag travels as its own extra next to the full profile.
                        intent.putExtra("isAssistant", currentDoctor.getIsAssistant());
                        intent.putExtra("title", doctorGroupIndexButton);
                        startActivity(intent);
                    } else {
                        ToastUtil.showShort("本功能仅对通过资料审核的医生开放");
                    }
                }
                break;
            case R.id.layout_doctor_home_spread: // 患者会员
                if (currentDoctor != null) {
                    Intent intent = new Intent(MyApplication.getAppContext(), VipSpreadTypeActivity.class);
                    intent.putExtra("title", memberProductTitle);
                    // Title and promotion URL both come from the notes and are null if those have
                    // not loaded.
                    intent.putExtra("tuiGuangUrl", tuiGuangUrl);
                    startActivity(intent);
                }
                break;
            case R.id.layout_doctor_home_achievement: // 团队业绩
                if (currentDoctor != null) {
                    Intent intent = new Intent(MyApplication.getAppContext(), MyAchievementActivity.class);
                    intent.putExtra("title", achievementTitle);
                    // Title and URL for the achievement screen come from the notes.
                    intent.putExtra("url", achievementUrl);
                    startActivity(intent);
                }
                break;
            case R.id.layout_doctor_home_income:// 收入
                if (currentDoctor != null) {
                    startActivity(new Intent(MyApplication.getAppContext(), IncomeActivity.class));
                }
                break;
            case R.id.layout_doctor_home_invite:// 邀请
                if (currentDoctor != null) {
                    Intent intent = new Intent(MyApplication.getAppContext(), InviteActivity.class);
                    intent.putExtra("data", currentDoctor);
                    startActivity(intent);
                }
                break;
            case R.id.layout_doctor_home_modifypwd:// 修改密码
                if (currentDoctor != null) {
                    startActivity(new Intent(MyApplication.getAppContext(), UserModifyPwdActivity2.class));
                }
                break;
            case R.id.layout_doctor_home_askfor_help:// 求助中心
                // Help and about are the only entries that open without a loaded profile.
                startActivity(new Intent(this, ServiceOnlineActivity.class));
                break;
            case R.id.layout_doctor_home_aboutus:// 关于我们
                startActivity(new Intent(this, AboutUsActivity.class));
                break;
            case R.id.layout_doctor_home_card:// 我的名片
                if (currentDoctor != null) {
                    if (currentDoctor.getStatus().equals("1")) {
                        Intent intent = new Intent(MyApplication.getAppContext(), BusinessCardActivity.class);
                        intent.putExtra("data", currentDoctor.getBusinessCard());
                        startActivity(intent);
                    } else {
                        ToastUtil.showShort("名片功能仅限审核通过医生使用，请尽快完善资料");
                    }
                }
                break;
            default:
        }
    }

    /**
     * onCreate is the only caller shown, and the flag keeps any later call from repeating the
     * check. The checker is created once and kept in startupChecker.
     */
    private void checkVersionOnce() {
        if (!initialized) {
            initialized = true;
            if (startupChecker == null) {
                startupChecker = new VersionChecker(this, false, true);
            }
            startupChecker.checkVersion();
        }
    }

    /**
     * Fetches the profile. On success it fills the revenue total, hides assistant-only sections,
     * then hands off to showDoctorInfo and the badge chain. A failed reply, or one with no data,
     * leaves the screen and badges as they were.
     */
    private void loadDoctorInfo() {
        requestApi("/api/doctor_retinue/getDoctorInfo", null, new PathCallback() {
            @Override
            public void onResponse(String json) {
                BaseRequest baseRequest = new BaseRequest();
                HttpRequestResponse response = baseRequest.parseResponse(json);
                if (response.result) {
                    if (response.data != null) {
                        // 解析json
                        Gson gson = new Gson();
                        User doctor = gson.fromJson(response.data,
                                new TypeToken<User>() {
                                }.getType());
                        // 获取医生信息完成
                        String totalRevenue = doctor.getRevenueTotal();
                        // Revenue is set before showDoctorInfo runs, straight from the freshly
                        // parsed object.
                        revenueTotalView.setText(totalRevenue);
                        // 仅为助手时隐藏相关功能
                        if ("1".equals(doctor.getIsOnlyAssistant())) {
                            videoInterrogationLayout.setVisibility(View.GONE); // 视频问诊
                            interrogationLayout.setVisibility(View.GONE); // 图文问诊
                            consultationLayout.setVisibility(View.GONE); // 会诊直播
                            incomeLayout.setVisibility(View.GONE); // 收入统计
                            inviteLayout.setVisibility(View.GONE); // 邀请
                            spreadLayout.setVisibility(View.GONE); // 患者会员
                            achievementLayout.setVisibility(View.GONE); // 团队业绩
                        }
                        showDoctorInfo(doctor);
                        // The badge refresh starts only after a profile has parsed, so it never
                        // runs for a screen without doctor data.
                        loadTeamInfoAndWorkloads(); // 加载徽标
                    }
                }
            }
        }, false);
    }

    /**
     * 本地获取新的团队信息,并加载徽标
     */
    private void loadTeamInfoAndWorkloads() {
        // Reads the cached team rows and turns each into a team id paired with the row's flag as
        // last update time. The list is serialized to JSON and sent to loadWorkloads as
        // teamLastUpdateTimes. The success flag passed to onResult is not consulted.
        new GroupchatRepository().findMyTeamInfo(new ActivityResultListener() {// 本地我的团队缓存
            @Override
            public void onResult(boolean success, Intent intent) {
                @SuppressWarnings("unchecked")
                List<TableGroupchatInfo> teamInfoList = (List<TableGroupchatInfo>) intent
                        .getSerializableExtra("teamInfoList");
                List<TeamInfo> list = new ArrayList<TeamInfo>();
                // An empty cache yields an empty list, which Gson writes as "[]".
                for (TableGroupchatInfo teamInfo : teamInfoList) {
                    TeamInfo info = new TeamInfo();
                    info.setTeamId(teamInfo.getTeamId());
                    info.setLastUpdateTime(teamInfo.getFlag());
                    list.add(info);
                }
                Gson gson = new Gson();
                // If serialization throws JsonIOException, an empty string is sent instead.
                String s = "";
                try {
                    s = gson.toJson(list);
                } catch (JsonIOException ignored) {
                }
                // 加载徽标
                loadWorkloads(s);
            }
        });
    }

    /**
     * Turns the server's workload counts into badges and icon variants. Each badge is hidden first
     * and shown again only for a positive count, so a count that drops to zero clears the badge
     * left by the previous refresh. A reply that fails or parses to null changes nothing.
     */
    private void loadWorkloads(String teamInfo) {
        Map<String, String> pparam = new HashMap<String, String>();
        pparam.put("teamLastUpdateTimes", teamInfo);
        requestApi("/api/icon/getWorkloads", pparam, new PathCallback() {
            @Override
            public void onResponse(String json) {
                BaseRequest baseRequest = new BaseRequest();
                HttpRequestResponse response = baseRequest.parseResponse(json);
                if (response != null && response.result) {
                    Workloads workloads = baseRequest.fromJsonElement(
                            response.data, Workloads.class);
                    if (workloads != null) {
                        // 视频问诊数量
                        int videoNumber = CommonUtil.parseIntSafe(workloads.getVideoInterrogations());
                        videoBadge.hide();
                        if (videoNumber > 0) {
                            videoBadge.setText(String.valueOf(videoNumber));
                            videoBadge.show();
                        }

                        // 图文问诊数量：网络问诊数量
                        int netNumber = CommonUtil.parseIntSafe(workloads.getNetInterrogations());
                        interrogationBadge.hide();
                        if (netNumber > 0) {
                            interrogationBadge.setText(String.valueOf(netNumber));
                            interrogationBadge.show();
                        }

                        // 医生集团
                        int totalTeamWorkloads = CommonUtil.parseIntSafe(workloads.getTotalTeamWorkloads());
                        // The team icon has no badge; a positive team total swaps in the drawable
                        // with a dot, and zero restores the plain one.
                        ImageView jituanImageView = (ImageView) findViewById(R.id.btn_doctor_home_jituan);
                        if (totalTeamWorkloads > 0) {
                            jituanImageView.setImageResource(R.drawable.ico_yishengjituan_point);
                        } else {
                            jituanImageView.setImageResource(R.drawable.ico_yishengjituan);
                        }

                        // 会诊服务
                        int askedNumber = CommonUtil.parseIntSafe(workloads.getAskedCounslts());
                        int askNumber = CommonUtil.parseIntSafe(workloads.getAskCounslts());
                        // The plain icon is reset first. Consults asked of this doctor take
                        // priority over those the doctor asked. For asked=2 and ask=5 the badge
                        // shows 2. For asked=0 and ask=5 no badge shows, but the icon switches to
                        // its "new" variant. If both are 0, the plain icon and hidden badge
                        // remain.
                        consultationBadge.hide();
                        consultationIcon
                                .setImageDrawable(getResources().getDrawable(R.drawable.ico_huizhenfuwu));
                        if (askedNumber > 0) {
                            consultationBadge.setText(String.valueOf(askedNumber));
                            consultationBadge.show();
                        } else if (askedNumber <= 0 && askNumber > 0) {
                            consultationIcon.setImageDrawable(getResources().getDrawable(
                                    R.drawable.ico_huizhenfuwu_new));
                        }

                        // 未读个数
                        int unReadNumber = CommonUtil.parseIntSafe(workloads.getUnReadMessages());
                        // Unread messages change only the message button's drawable; no count is
                        // shown.
                        if (unReadNumber > 0) {
                            rightButton.setImageDrawable(getResources().getDrawable(
                                    R.drawable.ico_xiaoxi_));
                        } else {
                            rightButton.setImageDrawable(getResources().getDrawable(R.drawable.ico_xiaoxi));
                        }

                        // 快速接诊
                        int rapidConsultNum = CommonUtil.parseIntSafe(workloads.getRapidConsultNum());
                        int rapidCounsltIsRed = CommonUtil.parseIntSafe(workloads.getRapidCounsltIsRed());
                        // Same pattern as the consult badge. For num=3 the badge shows 3. For
                        // num=0 and isRed=1 the icon switches to its dotted variant. If both are
                        // 0, the plain icon and hidden badge remain.
                        quickBadge.hide();
                        quickConsultIcon.setImageDrawable(getResources().getDrawable(R.drawable.ico_kuaisu));
                        if (rapidConsultNum > 0) {
                            quickBadge.setText(String.valueOf(rapidConsultNum));
                            quickBadge.show();
                        } else if (rapidConsultNum <= 0 && rapidCounsltIsRed > 0) {
                            quickConsultIcon.setImageDrawable(getResources().getDrawable(
                                    R.drawable.ico_kuaisu_point));
                        }

                        // The overall total is handed to AppInitializer.updateBadgeCount with the
                        // application context, separately from the on-screen badges.
                        AppInitializer.updateBadgeCount(MyApplication.getAppContext(), CommonUtil.parseIntSafe(workloads.getTotalWorkloads()));
                    }
                }
            }
        }, false);
    }

    /**
     * 医师个人的基本信息
     */
    private void showDoctorInfo(User doctor) {
        if (doctor != null) {
            currentDoctor = doctor;
            showAccountStatusDialog(doctor);
            updateOnlineSwitch(doctor);
            setAssistantVisibility(doctor);

            // 绑定内容
            Logger.logDebug(TAG, "initDoctorInfo");
            String url = currentDoctor.getImage();
            if (!TextUtils.isEmpty(url)) {
                // The loaded URL is remembered in the view's tag, so repeated resumes with the
                // same URL skip the image request. Concatenating with "" turns a null tag into
                // "null", which lets the comparison run without a null check.
                if (!("" + doctorImageView.getTag()).equals(url)) {
                    doctorImageView.setTag(url);
                    new BaseRequest().loadImageInto(MyApplication.getAppContext(), url, doctorImageView,
                            R.drawable.ico_ykz, R.drawable.ico_ykz);
                }
            } else {
                // An empty URL shows the default drawable without touching the tag.
                doctorImageView.setImageResource(R.drawable.ico_yky);
            }

            ((TextView) findViewById(R.id.tv_doctor_home_name)).setText(currentDoctor
                    .getDoctorName());
            ((TextView) findViewById(R.id.tv_doctor_home_level)).setText(currentDoctor
                    .getLevelName());

            // 设置根据状态以及被拒绝原因设置显示
            doctorInfoLayout.setVisibility(View.GONE);
            statusView.setVisibility(View.GONE);
            refuseReasonView.setVisibility(View.GONE);
            qrCodeView.setVisibility(View.GONE);
            editButton.setVisibility(View.GONE);
            statusView.setText("");
            // A status value matching no case leaves all five views hidden.
            switch (currentDoctor.getStatus()) {
                case "1": {// 正常状态
                    // The visit count is placed into the doctor_visitnum string resource through
                    // String.format.
                    String s = String.format(getString(R.string.doctor_visitnum),
                            currentDoctor.getVisitsNum());

                    // 设置显示根据状态以及被拒绝原因设置显示
                    ((TextView) findViewById(R.id.tv_doctor_home_hospitalname))
                            .setText(currentDoctor.getHospitalName());
                    ((TextView) findViewById(R.id.tv_doctor_home_sectionname))
                            .setText(currentDoctor.getSectionName());
                    ((TextView) findViewById(R.id.tv_doctor_home_visitnum))
                            .setText(s);
                    doctorInfoLayout.setVisibility(View.VISIBLE);
                    qrCodeView.setVisibility(View.VISIBLE);
                    break;
                }
                case "2": {// 待审核状态
                    statusView.setVisibility(View.VISIBLE);
                    // In the pending state the status line is informative only and takes no taps.
                    statusView.setClickable(false); // 更改按钮不可点击
                    statusView.setText("信息已完善，资料审核中");
                    editButton.setText("修改资料");
                    editButton.setVisibility(View.VISIBLE);
                    break;
                }
                case "3":// 审核不通过
                    refuseReasonView.setVisibility(View.VISIBLE);
                    refuseReasonView.setText("审核未通过，原因：" + currentDoctor.getRefuseReason());
                    editButton.setText("修改资料");
                    editButton.setVisibility(View.VISIBLE);
                    break;
                case "4":// 未完善资料
                    refuseReasonView.setVisibility(View.VISIBLE);
                    refuseReasonView.setText("请先完善信息，审核通过后即可提供服务");
                    // Only the incomplete-profile message changes the refuse-reason text color.
                    refuseReasonView.setTextColor(getResources().getColor(R.color.red));
                    editButton.setText("完善信息");
                    editButton.setVisibility(View.VISIBLE);
                    break;
            }
            // Offline visits show only when isTrue holds for the flag; onClick blocks only when
            // isFalse holds.
            if (StringParser.isTrue(currentDoctor.getOfflineIsOpen())) {// 是否开放院内就诊
                offlineLayout.setVisibility(View.VISIBLE);
            } else {
                offlineLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBackPressed() {// 按返回键, 提示用户是否退出运行
        // Back does not finish the screen directly: it asks for confirmation, confirming calls
        // MyApplication.exitApp, and cancelling dismisses the dialog. The manager is created once
        // and reused.
        if (commonDialog == null) {
            commonDialog = new DialogManager();
        }
        commonDialog.showConfirmDialog(this, null, "退出应用？", "确定", "取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface alertDialog, int which) {
                        MyApplication.exitApp();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface alertDialog, int which) {
                        alertDialog.dismiss();
                    }
                });

    }

    /**
     * 显示账户状态相关的弹窗：未完善资料、未开通服务
     */
    private void showAccountStatusDialog(final User d) {
        // Only statuses "4" and "1" can prompt. Each flag is set before the isFinishing check, so
        // a prompt skipped because the screen was finishing will not appear on a later profile
        // load.
        final String status = d.getStatus();
        // 1为审核通过
        if ("4".equals(status)) {
            if (!completeInfoDialogShown) {
                completeInfoDialogShown = true;
                if (!isFinishing()) {
                    new DialogManager().showConfirmDialog(this, "请您完善信息",
                            "您尚未完善信息，完善并通过审核后将获得注册返现", "立即完善", "以后再说",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(DoctorHomeActivity.this,
                                            DoctorRegisterActivity.class);
                                    intent.putExtra("data", d);
                                    startActivity(intent);
                                }
                            }, null);
                }
            }
        } else if ("1".equals(status)) {// 审核通过
            // An approved doctor is prompted only while openService is exactly "0". The negative
            // button passes null, so "later" just closes the dialog.
            if ("0".equals(d.getOpenService()) && !serviceSetupDialogShown) {
                serviceSetupDialogShown = true;
                if (!isFinishing()) {
                    new DialogManager().showConfirmDialog(this, "服务设置",
                            "您尚未开通看诊服务，请尽快开通并设置诊疗价格，以便患者找到您", "立即设置", "以后再说",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivity(new Intent(MyApplication.getAppContext(), DoctorSettingActivity.class));
                                }
                            }, null);
                }
            }
        }
    }

    /**
     * 更新在线的开关状态
     */
    private void updateOnlineSwitch(User d) {
        // The switch row appears only for doctorType "1". setChecked here does not fire the click
        // listener, so mirroring the server state sends nothing back.
        if ("1".equals(d.getDoctorType())) {
            consultSwitchLayout.setVisibility(View.VISIBLE);
            onlineSwitch.setChecked("1".equals(d.getIsOnline()));
        } else {
            consultSwitchLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 设置接诊的开关
     *
     * @param on 是否接诊
     */
    private void setOnlineStatus(boolean on) {

        // Sends onlineFlag "1" or "0" with no callback, so the switch keeps the tapped state
        // locally until the next profile load sets it from isOnline.
        Map<String, String> pparam = new HashMap<String, String>();
        pparam.put("onlineFlag", on ? "1" : "0");

        requestApi("/api/doctor_retinue/setIsOnline", pparam, null, false);
    }

    /**
     * 首页轮播图
     */
    private void loadCarouselPhotos() {
        // 加载本地
        String json = AppPrefs.getPrefs().getString("KEY_LUNBO_PHOTOS_JSON", "");
        // Show the cached carousel at once. The online request replies through this activity's own
        // onResponse, which refreshes it only on change.
        if (!TextUtils.isEmpty(json)) {
            showCarouselPhotos(json);
        }
        // 加载在线
        Map<String, String> pparam = new HashMap<String, String>();
        pparam.put("type", "1");
        // Passing this as the callback routes the reply to onResponse below.
        requestApi("/api/index_app/lunbo", pparam, this, false);
    }

    @Override
    public void onResponse(String json) {
        super.onResponse(json);

        BaseRequest baseRequest = new BaseRequest();
        HttpRequestResponse response = baseRequest.parseResponse(json);
        if (response.result && response.data != null && response.data.isJsonArray()) {
            // 解析json
            JsonArray array = response.data.getAsJsonArray();
            if (array != null) {
                String oldJson = AppPrefs.getPrefs().getString("KEY_LUNBO_PHOTOS_JSON", "");
                Logger.logInfo(array.toString());
                String newJson = array.toString();
                // The cached string is compared with the new array's string: equal means no
                // redraw, different means store and redraw. On first launch the cache is "" and
                // the new "[...]" differs, so it is saved and shown.
                if (!oldJson.equals(newJson)) {// 有更新
                    AppPrefs.putString("KEY_LUNBO_PHOTOS_JSON", newJson);
                    showCarouselPhotos(array.toString());
                }
            }
        }
    }

    /**
     * 更新轮播界面
     */
    private void showCarouselPhotos(String json) {
        // Parses the JSON into CarouselPhoto items and hands them to the slide view, for both the
        // cached and the online data.
        BaseRequest baseRequest = new BaseRequest();
        List<CarouselPhoto> carouselPhotos = baseRequest.fromJson(json,
                new TypeToken<List<CarouselPhoto>>() {
                }.getType());
        // 显示轮播图
        slideShowView.setData(carouselPhotos);
    }

    /**
     * Back and outside taps cannot close this dialog; only confirming, which opens WebViewActivity
     * with from = 1003, leaves it. Because it is built once, each resume whose check still reports
     * "0" shows the same instance again.
     */
    private void showAgreementDialog() {
        if (agreementDialog == null) {
            agreementDialog = new AlertDialog.Builder(this).setTitle("青禾服务协议有更改")
                    .setMessage("您必须阅读并同意新的服务协议，才能继续使用")
                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(MyApplication.getAppContext(), WebViewActivity.class);
                            intent.putExtra("from", 1003);
                            startActivity(intent);
                        }
                    }).create();
        }
        agreementDialog.setCanceledOnTouchOutside(false);
        agreementDialog.setCancelable(false);
        agreementDialog.show();
    }

    /**
     * Shows the agreement dialog when the reply's data parses to null or serviceAgreement is "0".
     * Any other value, or a failed reply, shows nothing. The base class dismissDialog runs first
     * on every reply.
     */
    private void checkServiceAgreement() {
        requestApi("/api/common/serviceAgreement", null, new PathCallback() {
            @Override
            public void onResponse(String json) {
                dismissDialog();
                BaseRequest baseRequest = new BaseRequest();
                HttpRequestResponse response = baseRequest.parseResponse(json);
                if (response.result && response.data != null) {
                    AgreeService agree = baseRequest.fromJsonElement(response.data, AgreeService.class);
                    if (agree == null || ("0".equals(agree.getServiceAgreement()))) {
                        showAgreementDialog();
                    }
                }
            }
        }, false);
    }


    /**
     * 检查快速接诊是否有权限
     */
    private void checkRapidConsult() {
        // Asks the server whether this doctor may use quick consult; onClick calls it only after
        // currentDoctor is set. A hasRapidConsult of "1" opens the list with the doctor's message
        // setting and the notice title. Any other value shows the server's prompt text, and a
        // failed reply does nothing.
        requestApi("/api/doctor/checkRapidConsult", null, new PathCallback() {
            @Override
            public void onResponse(String json) {
                dismissDialog();
                BaseRequest baseRequest = new BaseRequest();
                HttpRequestResponse response = baseRequest.parseResponse(json);
                if (response.result && response.data != null) {
                    CheckRapidConsult checkRapidConsult = baseRequest.fromJsonElement(response.data, CheckRapidConsult.class);
                    if (checkRapidConsult != null) {
                        if ("1".equals(checkRapidConsult.getHasRapidConsult())) { // 1: 有权限 进入 快速接诊 列表
                            Intent intent = new Intent(MyApplication.getAppContext(), QuickConsultationActivity.class);
                            intent.putExtra("isOpenMessage", currentDoctor.getReceiveGetuiMessage());
                            intent.putExtra("title", rapidConsultNotice);
                            startActivity(intent);
                        } else { // 显示 提示信息
                            showRapidConsultDialog(checkRapidConsult.getPrompt());
                        }
                    }
                }
            }
        });
    }

    /**
     * 设置项
     */
    private void setAssistantVisibility(User d) {
        // 仅为助手
        if ("1".equals(d.getIsOnlyAssistant())) { // 无权限
            // Assistant-only accounts lose settings and every earning or consulting section. All
            // other accounts get them back, which matters because currentDoctor and the views
            // persist across profile reloads.
            leftButton.setVisibility(View.GONE);
            videoInterrogationLayout.setVisibility(View.GONE); // 视频问诊
            interrogationLayout.setVisibility(View.GONE); // 图文问诊
            consultationLayout.setVisibility(View.GONE); // 会诊直播
            incomeLayout.setVisibility(View.GONE); // 收入统计
            spreadLayout.setVisibility(View.GONE); // 患者会员
            inviteLayout.setVisibility(View.GONE); // 邀请
            achievementLayout.setVisibility(View.GONE); // 团队业绩
        } else { // 正常权限
            leftButton.setVisibility(View.VISIBLE);
            videoInterrogationLayout.setVisibility(View.VISIBLE); // 视频问诊
            interrogationLayout.setVisibility(View.VISIBLE); // 图文问诊
            consultationLayout.setVisibility(View.VISIBLE); // 会诊直播
            incomeLayout.setVisibility(View.VISIBLE); // 收入统计
            spreadLayout.setVisibility(View.VISIBLE); // 患者会员
            inviteLayout.setVisibility(View.VISIBLE); // 邀请
            achievementLayout.setVisibility(View.VISIBLE); // 团队业绩
        }
    }

    /**
     * 显示弹框
     */
    private void showAppraisalDialog() {
        if (appraisal != null) {
            final List<String> listValue = appraisal.getButtonTextInfo();
            final String[] items = listValue.toArray(new String[listValue.size()]);
            String title = appraisal.getTitle() + "\n"
                    + appraisal.getNoticeInfo();

            TextView titleView = new TextView(this);
            titleView.setText(title);
            titleView.setPadding(20, 20, 0, 0);
            new AlertDialog.Builder(this).setCustomTitle(titleView)
                    .setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    try {
                                        Uri uri = Uri.parse("market://details?id="
                                                + getPackageName());
                                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(it);
                                    } catch (ActivityNotFoundException e) {
                                        Logger.logError(e.toString());
                                    }
                                    break;
                                case 1:
                                    try {
                                        Uri uri = Uri.parse("market://details?id="
                                                + getPackageName());
                                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(it);
                                    } catch (ActivityNotFoundException e) {
                                        Logger.logError(e.toString());
                                    }
                                    break;
                                case 2:
                                    dialog.dismiss();
                                    break;
                            }
                        }
                    }).create().show();
        }
    }

    /**
     * 距离上次打分日期是否大于n天，才加载打分
     */
    private boolean isAppraisalDue() {
        // Compares the days since KEY_LAST_TIME with the configured interval, using a strict
        // greater-than. With interval 3, three days since the last prompt is not due and four days
        // is. With nothing saved, lastTime is 0, so the count runs from the epoch.
        long lastTime = AppPrefs.getPrefs().getLong("KEY_LAST_TIME",
                0);
        long currentTime = System.currentTimeMillis();
        int d = DateUtil.daysBetween(lastTime, currentTime);
        return d > appraisalIntervalDays;
    }

    /**
     * 加载评分
     */
    private void loadAppNotes() {
        // Fetches server-configured texts and the rating settings on every resume and caches them
        // in fields for onClick. Labels are replaced only by non-empty values. A null result
        // leaves every field and label as it was.
        AppNoteLoader.fetchAppNotes(new AppNoteLoader.AppNoteCallback() {
            @Override
            public void onResult(AppNoteService data) {
                if (data != null) {
                    // 评分
                    appraisal = data.getAppraisal();
                    try {
                        // scoreTime "7" gives 7; a non-numeric or null value throws
                        // NumberFormatException and falls back to 3.
                        appraisalIntervalDays = Integer.parseInt(data.getScoreTime());
                    } catch (NumberFormatException e) {
                        appraisalIntervalDays = 3;
                    }
                    videoIndexButton = data.getVideoIndexButton();
                    interrogationIndexButton = data.getInterrogationIndexButton();
                    offlineIndexButton = data.getOfflineHospitalIndexButton();
                    doctorGroupIndexButton = data.getDoctorGroupIndexButton();
                    consultationTitle = data.getConsultIndexButton();// 会诊直播
                    memberProductTitle = data.getMemberProductIndexButton();// 患者会员标题
                    String jiezhenTitleString = data.getConvenienceStartInterrogation();
                    String memberProductSubTitle = data.getMembershipProductSubTitle();
                    tuiGuangUrl = data.getTuiGuangUrl();
                    achievementTitle = data.getAchievementIndexButton();// 团队业绩
                    achievementUrl = data.getAchievementUrl(); //团队业绩
                    rapidConsultNotice = data.getRapidConsultIconNoticeText(); // 快速接诊 提醒
                    memberProductDetailUrl = data.getMemberProductDetailUrl(); //会员产品详情h5地址
                    setTextIfNotEmpty(videoIndexView, videoIndexButton);
                    setTextIfNotEmpty(interrogationIndexView, interrogationIndexButton);
                    setTextIfNotEmpty(quickIndexView, rapidConsultNotice);
                    setTextIfNotEmpty(offlineIndexView, offlineIndexButton);
                    setTextIfNotEmpty(teamView, doctorGroupIndexButton);
                    setTextIfNotEmpty(consultationStatusView, consultationTitle);// 会诊直播
                    setTextIfNotEmpty(vipSpreadView, memberProductTitle);
                    setTextIfNotEmpty(jiezhenView, jiezhenTitleString);
                    setTextIfNotEmpty(vipSpreadContentView, memberProductSubTitle);
                    setTextIfNotEmpty(achievementTitleView, achievementTitle);//团队业绩
                    setTextIfNotEmpty(achievementContentView, data.getAchievementIndexButtonMsg());//团队业绩
                    // The timestamp is saved as soon as the prompt is shown, whatever the user
                    // picks, so the prompt waits a full interval before appearing again.
                    if (isAppraisalDue()) {
                        showAppraisalDialog();
                        AppPrefs.putLong("KEY_LAST_TIME",
                                System.currentTimeMillis());
                    }
                }
            }
        });

    }

    /**
     * 赋值
     */
    private void setTextIfNotEmpty(TextView textView, String text) {
        // Null or empty text keeps the layout's current label, so a partial notes reply leaves the
        // other labels intact; a null view is skipped.
        if (!TextUtils.isEmpty(text) && textView != null) {
            textView.setText(text);
        }
    }

    /**
     * 显示 快速接诊提示信息
     */
    private void showRapidConsultDialog(String msg) {
        // Confirm opens the help screen; cancel calls dismissAll on the manager created for this
        // one dialog.
        final DialogManager dialogManager = new DialogManager();
        dialogManager.showConfirmDialog(this, null, msg,
                "确定", "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface alertDialog, int which) {
                        // 跳转求助界面
                        Intent intent = new Intent(MyApplication.getAppContext(), ServiceOnlineActivity.class);
                        startActivity(intent);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface alertDialog, int which) {
                        dialogManager.dismissAll();
                    }
                });
    }

}
