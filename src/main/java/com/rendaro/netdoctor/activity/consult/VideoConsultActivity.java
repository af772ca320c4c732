/*
 * Shows one video consultation, identified by the "regnoId" intent extra, and lets the doctor act
 * on it. Each time the activity resumes, loadConsultDetail fetches the consultation. It parses the
 * reply into consultDetail and its VideoDetail, then fills three areas: a header view with patient
 * and request data, the ListView rows of medical records, and footer rows for past video calls.
 * Server flags, mostly "1" to show and "0" to disable, decide which action buttons appear and
 * whether a tap acts or only shows a message. Actions either open other screens or post requests:
 * ending the consult, confirming the booked time, or assigning another doctor. A successful
 * confirm or assign reloads the detail.
 */
package com.rendaro.netdoctor.activity.consult;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rendaro.common.activity.GalleryActivity;
import com.rendaro.common.helper.StringParser;
import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.activity.BaseActivity;
import com.rendaro.netdoctor.activity.SettingVisitDoctorActivity;
import com.rendaro.netdoctor.activity.SickNoteActivity;
import com.rendaro.netdoctor.activity.WebViewActivity;
import com.rendaro.netdoctor.adapter.LocalPhotoAdapter;
import com.rendaro.netdoctor.adapter.VideoConsultAdapter;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.cache.PathCallback;
import com.rendaro.netdoctor.data.AssignDoctor;
import com.rendaro.netdoctor.data.HttpRequestResponse;
import com.rendaro.netdoctor.data.UserReviewDetail;
import com.rendaro.netdoctor.data.VideoConsultDetail;
import com.rendaro.netdoctor.data.VideoDetail;
import com.rendaro.netdoctor.data.VideoInterrogation;
import com.rendaro.netdoctor.helper.AvSdkHelper;
import com.rendaro.netdoctor.helper.DialogManager;
import com.rendaro.netdoctor.item.LocalPhotoItem;
import com.rendaro.netdoctor.util.CommonUtil;
import com.rendaro.netdoctor.util.Logger;
import com.rendaro.netdoctor.util.ToastUtil;
import com.rendaro.netdoctor.view.ConsultDetailPatientInfoView;
import com.rendaro.netdoctor.view.ExpandedGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One screen that also listens to its own clicks, to tab pager page changes and to taps in the
 * read-only photo grid. Most handlers read the detail field, so they depend on at least one
 * successful detail load.
 */
public class VideoConsultActivity extends BaseActivity implements

        ViewPager.OnPageChangeListener, View.OnClickListener, LocalPhotoAdapter.PhotoGridListener {
    /**
     * Section showing the patient's request text and photos; showConsultDetail makes it visible.
     */
    private LinearLayout introduceLayout;
    /**
     * Grid of request photos; showConsultDetail sizes its width and column count from the image
     * count.
     */
    private ExpandedGridView imageGrid;
    private List<LocalPhotoItem> photoItems;
    private EditText conditionEdit;

    /**
     * Holds the most recent confirm-time or expired-time AlertDialog, replaced each time one of
     * them is built.
     */
    private AlertDialog dialog;
    /**
     * Taken from the intent in initData. It identifies the consultation in every request, under
     * the key "regnoId", "id" or "bizId" depending on the endpoint.
     */
    private String regnoId;

    private TextView statusText;// 视频看诊的状态
    private String registerStatus;
    private TextView addEmrButton;
    private LinearLayout reviewLayout;
    /**
     * Null until the first successful getVideoInfo response, then replaced on every reload. Click
     * handlers, dialogs and the assign requests read it.
     */
    private VideoDetail detail;
    private String registerCn;
    private TextView configureButton;
    private LinearLayout editEmrLayout;

    /**
     * Whole parsed getVideoInfo payload. showDetail reads its review list and hope-drug info, so
     * it must be assigned before showDetail runs.
     */
    private VideoConsultDetail consultDetail;
    /**
     * Copied from the detail by updateButtons and passed on to the record editor as
     * "mIsEndNextUpButton".
     */
    private String endNextUpButton;

    /**
     * Both are inflated in onCreate before initViews runs, because initViews looks up many child
     * views inside them.
     */
    private View footerView, headView;
    private ListView caseListView;
    private LinearLayout footerContainer;
    private VideoConsultAdapter caseAdapter;
    /**
     * Placeholder inside the header, shown when the record list comes back empty.
     */
    private LinearLayout noDataLayout;
    private TextView assistantButton;
    private TextView nameText;
    private ImageButton allocationButton;
    /**
     * Doctors the case can be handed to, as fetched by loadAssignList. It stays cached between
     * dialogs so showAssignDialog only fetches when it is null or empty.
     */
    private List<AssignDoctor> assignDoctors;

    private TextView sickNoteButton;

    private LinearLayout medicationLayout;
    private TextView medicationText;

    private LinearLayout hopeDrugLayout;
    private ImageView hopeDrugImage;
    private TextView hopeDrugName;
    private TextView hopeDrugPrice;
    private TextView hopeDrugVipPrice;

    private RatingBar ratingBar;
    private ConsultDetailPatientInfoView patientInfoView;
    private TextView genderText;
    private TextView ageText;
    private TextView spanTimeText;
    private TextView sectionText;
    private LinearLayout spanTimeLayout;
    private TextView isCureText;
    private TextView changeTimeButton;
    private ImageView sendVideoButton;
    private LinearLayout caseLayout;
    private LinearLayout prescriptionLayout;
    private LinearLayout reportLayout;
    private ViewPager tabPager;
    private View caseDivider;
    private View prescriptionDivider;
    private View reportDivider;
    private int currentTab = 0;
    private TextView completeButton;
    private VideoInterrogation interrogation;
    private String position;
    private TextView timeLabel;
    private TextView appointmentTimeText;
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private Boolean pendingLoad = true;
    /**
     * Backing list for caseAdapter. Row clicks index into it, so it must stay in the same order as
     * the adapter's entries.
     */
    private List<VideoConsultDetail.EmrListEntity> emrList = new ArrayList<VideoConsultDetail.EmrListEntity>();
    /**
     * Video-call records appended by showVideoList.
     */
    private List<VideoConsultDetail.VideoListEntity> videoList = new ArrayList<VideoConsultDetail.VideoListEntity>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The content view and both list decorations are created before super.onCreate because
        // initViews looks up views inside headView and footerView, so they must already exist when
        // it runs.
        setContentView(R.layout.activity_videocousult);
        footerView = getLayoutInflater().inflate(
                R.layout.footer_video_consult, null);
        headView = getLayoutInflater().inflate(
                R.layout.videocousult_headview, null);
        super.onCreate(savedInstanceState);

        // initData runs after super.onCreate because it uses caseListView, which is only assigned
        // in initViews.
        initData();
    }

    @Override
    public String getPageName() {
        // Page name used by BaseActivity; nullToEmpty turns a missing regnoId into an empty
        // string.
        return CommonUtil.nullToEmpty(regnoId);
    }

    /**
     * Reads the launch extras and wires the record list. It runs once, from onCreate, after
     * initViews has assigned caseListView.
     */
    private void initData() {
        interrogation = (VideoInterrogation) getIntent().getSerializableExtra(
                "object");
        position = getIntent().getStringExtra("position");
        // The progress dialog opened here is followed by the dismissDialog call in the detail-load
        // callback.
        showProgressDialog();
        regnoId = getIntent().getStringExtra("regnoId");

        caseAdapter = new VideoConsultAdapter(
                MyApplication.getAppContext());
        AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Row 0 of the ListView is the header view, so adapter rows start at position 1.
                // Tapping the first record gives position 1, which maps to emrList.get(0).
                VideoConsultDetail.EmrListEntity item = emrList.get(position - 1);
                Intent intent = new Intent(
                        MyApplication.getAppContext(), WebViewActivity.class);
                // The record opens in the web view. "from" is 1001, "id" is the record id and
                // "url" is its detail page.
                intent.putExtra("from", 1001);
                intent.putExtra("id", item.getId());
                intent.putExtra("url", item.getDetailUrl());
                startActivity(intent);
            }
        };
        caseListView.setOnItemClickListener(onItemClick);
        registerForContextMenu(caseListView);
        // The footer and header are added before setAdapter, which older Android releases require.
        // Passing false makes both unselectable, so taps on them never reach the item listener.
        caseListView.addFooterView(footerView, null, false);
        caseListView.addHeaderView(headView, null, false);
        caseListView.setAdapter(caseAdapter);
    }

    /**
     * Fills the header with patient, timing, status, review, patient-profile and wished-drug data
     * from one VideoDetail. A null detail only produces a toast about a bad server reply.
     */
    private void showDetail(VideoDetail detail) {
        if (detail == null) {
            Toast.makeText(MyApplication.getAppContext(), "服务器响应异常",
                    Toast.LENGTH_SHORT).show();
        } else {
            nameText.setText(detail.getPatientName());
            genderText.setText(detail.getSexCn());
            ageText.setText(detail.getAge() + "岁");
            appointmentTimeText.setText(detail.getSeeDoctorTime());
            // Register status "2" labels the time as an appointment time; every other status
            // labels it as the visit time.
            if ("2".equals(detail.getRegisterStatus())) {
                timeLabel.setText("预约时间: ");
            } else {
                timeLabel.setText("就诊时间: ");
            }

            // "0" hides the start-video button; any other value, including null, shows it.
            if ("0".equals(detail.getStartVideoButton())) {
                sendVideoButton.setVisibility(View.GONE);
            } else {
                sendVideoButton.setVisibility(View.VISIBLE);
            }
            registerStatus = detail.getRegisterStatus(); // 视频看诊的状态
            registerCn = detail.getRegisterCn();
            // The title is the fixed caption followed by the status text in brackets.
            showTitle("视频问诊详情" + "(" + registerCn + ")");
            // Button visibility is recomputed on every load, so a status change on the server is
            // reflected after the next resume.
            updateButtons(detail);
            showReview(consultDetail.getReviewList());

            if (!TextUtils.isEmpty(detail.getIllnessConditionContent())) {
                spanTimeLayout.setVisibility(View.VISIBLE);
                spanTimeText.setText(detail.getIllnessConditionContent());
            } else {
                spanTimeLayout.setVisibility(View.GONE);
            }

            // Unlike the duration block above, the cure line stays visible in both branches and
            // shows the "no information" text when empty.
            if (!TextUtils.isEmpty(detail.getIsCuredContent())) {
                isCureText.setVisibility(View.VISIBLE);
                isCureText.setText(detail.getIsCuredContent());
            } else {
                isCureText.setVisibility(View.VISIBLE);
                isCureText.setText("无信息");
            }
            if (!TextUtils.isEmpty(detail.getSectionName())) {
                sectionText.setVisibility(View.VISIBLE);
                sectionText.setText(detail.getSectionName());
            } else {
                sectionText.setVisibility(View.VISIBLE);
                sectionText.setText("无信息");
            }
            // Sex "1" becomes the male label and any other non-empty code becomes the female
            // label. An empty code stays empty, so setTextOrDefault then shows the "not filled"
            // placeholder.
            String tempMale = "";
            String sex = detail.getPatientInfo().getSex();

            if (TextUtils.isEmpty(sex)) {
                tempMale = "";
            } else {
                tempMale = "1".equals(sex) ? "男" : "女";
            }
            setTextOrDefault(patientInfoView.patientNameView,
                    detail.getPatientInfo().getPatientName());
            setTextOrDefault(patientInfoView.sexView, tempMale);
            setTextOrDefault(patientInfoView.ageView, detail.getPatientInfo().getAge()
                    + "");
            setTextOrDefault(patientInfoView.heightView, detail.getPatientInfo()
                    .getHeight());
            setTextOrDefault(patientInfoView.weightView, detail.getPatientInfo()
                    .getWeight());
            setTextOrDefault(patientInfoView.bloodTypeView, detail.getPatientInfo()
                    .getBloodType());
            // Both blood-pressure values come from the nested medical information object, not from
            // the patient info.
            setTextOrDefault(patientInfoView.bloodPressureHighView, detail.getMedicalInformation()
                    .getBloodPressure().getHigh());
            setTextOrDefault(patientInfoView.bloodPressureLowView, detail.getMedicalInformation()
                    .getBloodPressure().getLow());
            setTextOrDefault(patientInfoView.areaView, detail.getPatientInfo()
                    .getAreaName());
            setTextOrDefault(patientInfoView.historyDiseaseView, detail.getPatientInfo()
                    .getHistoryDisease());
            setTextOrDefault(patientInfoView.familyHistoryView, detail.getPatientInfo()
                    .getFamilyHistory());
            setTextOrDefault(patientInfoView.respiratoryRateView, detail.getMedicalInformation()
                    .getRespiratoryRate());
            setTextOrDefault(patientInfoView.sphygmusView, detail.getMedicalInformation()
                    .getSphygmus());
            setTextOrDefault(patientInfoView.allergiesView, detail.getPatientInfo()
                    .getAllergies());

            // Treatment history hides its whole block when empty, rather than showing a
            // placeholder.
            if (!TextUtils.isEmpty(detail.getTreatmentExperience())) {
                medicationText.setText(detail.getTreatmentExperience());
                medicationLayout.setVisibility(View.VISIBLE);
            } else {
                medicationLayout.setVisibility(View.GONE);
            }
            // The wished-drug block appears only when the info object exists and reports itself
            // valid; otherwise the block is hidden.
            if (consultDetail.getHopeDrugInfo() != null && consultDetail.getHopeDrugInfo().isValid()) {
                hopeDrugLayout.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(consultDetail.getHopeDrugInfo().getMedicineImage())) {
                    // The image loads only for a non-empty URL, with the same drawable used as
                    // both placeholder and error image.
                    new BaseRequest().loadImageInto(MyApplication.getAppContext(), consultDetail.getHopeDrugInfo().getMedicineImage(), hopeDrugImage,
                                                    R.drawable.ico_ykz, R.drawable.ico_ykz);
                }
                hopeDrugName.setText(consultDetail.getHopeDrugInfo().getDrugName());
                hopeDrugPrice.setText("¥" + consultDetail.getHopeDrugInfo().getRetailPrice());
                // A member price of exactly 0 hides the VIP price. For example, a retail price of
                // 12.5 with member price 0 shows "¥12.5" alone.
                if (consultDetail.getHopeDrugInfo().getMemberPrice().floatValue() == 0) {
                    hopeDrugVipPrice.setVisibility(View.GONE);
                } else {
                    hopeDrugVipPrice.setVisibility(View.VISIBLE);
                    hopeDrugVipPrice.setText("¥" + consultDetail.getHopeDrugInfo().getMemberPrice());
                }
            } else {
                hopeDrugLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Any null or empty value is replaced with the "not filled" placeholder, so the patient-info
     * fields never show blank.
     */
    private void setTextOrDefault(TextView view, String value) {
        if (TextUtils.isEmpty(value)) {
            view.setText("未填写");
        } else {
            view.setText(value);
        }
    }

    /** 更新按钮的显示状态 */
    private void updateButtons(VideoDetail detail) {
        // Each server flag equal to "1" shows its control; any other value, including null, hides
        // it. The enable and disable-message fields are checked later, at click time in onClick.
        if ("1".equals(detail.getChgSeeDocTimeButton())) {
            changeTimeButton.setVisibility(View.VISIBLE);
        } else {
            changeTimeButton.setVisibility(View.GONE);
        }

        if ("1".equals(detail.getConfirmSeeDocTimeButton())) {
            configureButton.setVisibility(View.VISIBLE);
        } else {
            configureButton.setVisibility(View.GONE);
        }

        if ("1".equals(detail.getAddEMRButton())) {
            addEmrButton.setVisibility(View.VISIBLE);
        } else {
            addEmrButton.setVisibility(View.GONE);
        }

        if ("1".equals(detail.getEditEMRButton())) {
            editEmrLayout.setVisibility(View.VISIBLE);
        } else {
            editEmrLayout.setVisibility(View.GONE);
        }

        endNextUpButton = detail.getEndNextUpButton();
        if ("1".equals(endNextUpButton)) {
            completeButton.setVisibility(View.VISIBLE);
        } else {
            completeButton.setVisibility(View.GONE);
        }

        // Showing the assistant button also prefetches the assignable doctors without opening a
        // dialog. This fetch repeats on every detail load while the flag is "1".
        if ("1".equals(detail.getIsShowAssistantButton())) {
            assistantButton.setVisibility(View.VISIBLE);
            loadAssignList(false);
        } else {
            assistantButton.setVisibility(View.GONE);
        }

        if ("1".equals(detail.getIsShowTriageButton())) {
            allocationButton.setVisibility(View.VISIBLE);
        } else {
            allocationButton.setVisibility(View.GONE);
        }

        // Unlike the other controls, the sick-note button hides only for status "0". Its caption
        // comes from the server.
        String visible = detail.getSickLeaveStatus();
        sickNoteButton.setText(detail.getSickLeaveButtonText());
        if ("0".equals(visible)) {
            sickNoteButton.setVisibility(View.GONE);
        } else {
            sickNoteButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds every view. Controls in the activity layout are found with findViewById, while header
     * content is found through headView, which must already be inflated.
     */
    @Override
    protected void initViews() {
        editEmrLayout = (LinearLayout) findViewById(R.id.ll_netcousult_editemr);
        configureButton = (TextView) findViewById(R.id.tv_netcousult_configure);
        reviewLayout = (LinearLayout) findViewById(R.id.ll_interrogation_detail_review);
        ratingBar = (RatingBar) findViewById(R.id.rb_user_rating_small);
        statusText = (TextView) headView.findViewById(R.id.tv_status);
        nameText = (TextView) headView.findViewById(R.id.tv_videocousult_name);
        genderText = (TextView) headView.findViewById(R.id.tv_videocousult_gender);
        ageText = (TextView) headView.findViewById(R.id.tv_videocousult_old);
        spanTimeText = (TextView) headView
                .findViewById(R.id.tv_videocousult_spantime);
        spanTimeLayout = (LinearLayout) headView
                .findViewById(R.id.ll_videocousult_spantime);
        isCureText = (TextView) headView.findViewById(R.id.tv_videocousult_iscure);
        sectionText = (TextView) headView.findViewById(R.id.tv_videocousult_section);
        sendVideoButton = (ImageView) headView
                .findViewById(R.id.iv_videocousult_sendvideo);

        caseLayout = (LinearLayout) headView.findViewById(R.id.ll_videoconsult_case);
        prescriptionLayout = (LinearLayout) headView
                .findViewById(R.id.ll_videoconsult_prescription);
        reportLayout = (LinearLayout) headView.findViewById(R.id.ll_videoconsult_report);
        tabPager = (ViewPager) headView.findViewById(R.id.viewpager_videoconsult_tab);
        caseDivider = headView.findViewById(R.id.view_videoconsult_case_divider);
        prescriptionDivider = headView
                .findViewById(R.id.view_videoconsult_prescription_divider);
        reportDivider = headView.findViewById(R.id.view_videoconsult_report_divider);
        completeButton = (TextView) findViewById(R.id.tv_netcousult_complete);

        timeLabel = (TextView) headView.findViewById(R.id.tv_videocousult_time);
        appointmentTimeText = (TextView) headView
                .findViewById(R.id.tv_videocousult_appointment_time);
        changeTimeButton = (TextView) headView.findViewById(R.id.tv_videocousult_change_time);
        // Draws the change-time text underlined so it reads as a link.
        changeTimeButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        medicationLayout = (LinearLayout) headView
                .findViewById(R.id.ll_videoconsult_medication);
        medicationText = (TextView) headView
                .findViewById(R.id.tv_videoconsult_medication);
        hopeDrugLayout = (LinearLayout) headView.findViewById(R.id.ll_videoconsult_hope_drug);
        hopeDrugImage = (ImageView) headView.findViewById(R.id.iv_videoconsult_hope_drug);
        hopeDrugName = (TextView) headView.findViewById(R.id.tv_videoconsult_hope_drug_name);
        hopeDrugPrice = (TextView) headView.findViewById(R.id.tv_videoconsult_hope_drug_price);
        hopeDrugVipPrice = (TextView) headView.findViewById(R.id.tv_videoconsult_hope_drug_vipprice);

        introduceLayout = (LinearLayout) headView
                .findViewById(R.id.ll_videoconsult_introduce);
        conditionEdit = (EditText) headView.findViewById(R.id.et_videoconsult_condition);
        imageGrid = (ExpandedGridView) headView
                .findViewById(R.id.layout_doctor_detail_grid);
        addEmrButton = (TextView) findViewById(R.id.tv_netcousult_add);

        // Every clickable control routes to this activity's onClick, which dispatches on view id.
        completeButton.setOnClickListener(this);
        caseLayout.setOnClickListener(this);
        prescriptionLayout.setOnClickListener(this);
        reportLayout.setOnClickListener(this);
        changeTimeButton.setOnClickListener(this);
        sendVideoButton.setOnClickListener(this);
        addEmrButton.setOnClickListener(this);
        configureButton.setOnClickListener(this);
        editEmrLayout.setOnClickListener(this);
        noDataLayout = (LinearLayout) headView.findViewById(R.id.ll_videoconsult_nodata);

        // caseListView is assigned here, and initData later attaches the header, footer and
        // adapter to it.
        caseListView = (ListView) findViewById(R.id.lv_fragment_case_list);
        footerContainer = (LinearLayout) footerView
                .findViewById(R.id.ll_footer_videoconsult);

        assistantButton = (TextView) findViewById(R.id.tv_netcousult_assistant);
        assistantButton.setOnClickListener(this);
        allocationButton = (ImageButton) findViewById(R.id.tv_netcousult_allocation);
        allocationButton.setOnClickListener(this);

        sickNoteButton = (TextView) findViewById(R.id.tv_netcousult_sickNote);
        sickNoteButton.setOnClickListener(this);

        patientInfoView = (ConsultDetailPatientInfoView) headView
                .findViewById(R.id.cdpv_consult_patient_info);
        // The patient-info view's child fields must be bound here before showDetail writes into
        // them.
        patientInfoView.initViews();
    }

    /**
     * Hides all three tab underlines, then shows the one for the index. Index 0 is records, 1 is
     * prescriptions and 2 is reports; any other index leaves all three hidden.
     */
    private void switchTabDivider(int index) {
        caseDivider.setVisibility(View.GONE);
        prescriptionDivider.setVisibility(View.GONE);
        reportDivider.setVisibility(View.GONE);

        switch (index) {
        case 0:
            caseDivider.setVisibility(View.VISIBLE);
            break;

        case 1:
            prescriptionDivider.setVisibility(View.VISIBLE);
            break;

        case 2:
            reportDivider.setVisibility(View.VISIBLE);
            break;
        }
    }

    @Override
    public void onClick(View v) {

        // Dispatches on the tapped view's id. Most branches read detail, which exists only after a
        // detail response has arrived.
        switch (v.getId()) {
        case R.id.tv_netcousult_assistant:
            showAssistantDialog();
            break;

        case R.id.tv_netcousult_add: // 添加病历
            // An enable flag of "0" shows the server's explanation instead of opening the record
            // editor.
            String addEMRButtonEnable = detail.getAddEMRButtonEnable();
            String addEMRButtonDisableMsg = detail.getAddEMRButtonDisableMsg();
            if ("0".equals(addEMRButtonEnable)) {
                ToastUtil.show2(addEMRButtonDisableMsg);
            } else {
                Intent intent = new Intent(this, EMRDetailActivity.class);
                if (detail != null) {
                    intent.putExtra("regnoId", regnoId);
                    intent.putExtra("from", "fromvideo_consult");
                    intent.putExtra("age", detail.getAge());
                    intent.putExtra("mIsEndNextUpButton", endNextUpButton);
                    startActivity(intent);
                }
            }
            break;
        // Editing opens the same record activity, with the same extras, as adding a record.
        case R.id.ll_netcousult_editemr: // 编辑病历
            String editEMRButtonEnable = detail.getEditEMRButtonEnable();
            String editEMRButtonDisableMsg = detail
                    .getEditEMRButtonDisableMsg();
            if ("0".equals(editEMRButtonEnable)) {
                ToastUtil.show2(editEMRButtonDisableMsg);
            } else {
                Intent intent = new Intent(this, EMRDetailActivity.class);
                if (detail != null) {
                    intent.putExtra("regnoId", regnoId);
                    intent.putExtra("from", "fromvideo_consult");
                    intent.putExtra("age", detail.getAge());
                    intent.putExtra("mIsEndNextUpButton", endNextUpButton);
                    startActivity(intent);
                }
            }
            break;

        case R.id.tv_netcousult_configure: // 预约时间确认提示框
            // isExpired "0" asks the doctor to confirm the patient's requested time; any other
            // value offers to change the time instead.
            if ("0".equals(detail.getIsExpired())) { // ---如果未过期
                showApplyTimeDialog();
            } else { // ---过期了就提示已经过了预约时间
                showExpiredDialog();
            }
            break;

        case R.id.tv_netcousult_sickNote: // 病假条

            String sickLeaveButtonDisableMsg = detail
                    .getSickLeaveButtonDisableMsg();
            String sickLeaveStatus = detail.getSickLeaveStatus();
            // Status "4" only shows the server's message. Every other status opens the sick-note
            // screen with the business id, business type, sick-leave id and status.
            if ("4".equals(sickLeaveStatus)) {
                ToastUtil.show2(sickLeaveButtonDisableMsg);
            } else { // ---开启生成病假条
                // 给病假条详情传的参数
                Intent intent = new Intent(MyApplication.getAppContext(),
                        SickNoteActivity.class);
                if (detail != null) {
                    intent.putExtra("bizId", detail.getBizId());
                    intent.putExtra("bizType", detail.getBizType());
                    intent.putExtra("sickLeaveId", detail.getSickLeaveId());
                    intent.putExtra("sickLeaveStatus",
                            detail.getSickLeaveStatus());
                    startActivity(intent);
                }
            }
            break;

        case R.id.tv_netcousult_complete:
            // Ending the consultation follows the same enable-flag pattern. An enabled tap sends
            // the end request, and success closes this screen in onResponse.
            String endNectUpButtonEnable = detail.getEndNectUpButtonEnable();
            String endNectUpButtonDisableMsg = detail
                    .getEndNectUpButtonEnableMsg();
            if ("0".equals(endNectUpButtonEnable)) {
                ToastUtil.show2(endNectUpButtonDisableMsg);
            } else {
                if (detail != null) {
                    endConsult();
                }
            }

            break;
        case R.id.tv_netcousult_allocation:
            showAssignDialog();
            break;
        case R.id.tv_videocousult_change_time: // 变更预约看诊时间
            // Opens the reschedule screen with this consultation and its doctor; the reload in
            // onResume picks up the new time afterwards.
            Intent intent = new Intent(this,
                    SettingVisitDoctorActivity.class);
            intent.putExtra("regnoId", regnoId);
            intent.putExtra("doctorId", detail.getDoctorId());
            startActivity(intent);

            break;
        case R.id.iv_videocousult_sendvideo: // 开始视频
            if (detail != null) {
                Intent videoIntent = new Intent(this,
                        VideoSessionActivity.class);
                videoIntent.putExtra("regnoId", regnoId);
                videoIntent.putExtra("doctorId", detail.getDoctorId());
                videoIntent.putExtra("patientUserId", detail.getUserId());
                videoIntent.putExtra("patientName", detail.getPatientName());
                videoIntent.putExtra("age", detail.getAge());
                // The room description is built by AvSdkHelper from the patient's user id and the
                // flag true.
                videoIntent.putExtra("roomInfo", AvSdkHelper.createRoomInfo(true, detail.getUserId()));
                startActivity(videoIntent);
            }
            break;

        case R.id.ll_videoconsult_case: {
            // The three tab headers select pager pages 0, 1 and 2, the same indices that
            // switchTabDivider uses.
            tabPager.setCurrentItem(0);
            break;
        }

        case R.id.ll_videoconsult_prescription: {
            tabPager.setCurrentItem(1);
            break;
        }

        case R.id.ll_videoconsult_report: {
            tabPager.setCurrentItem(2);
            break;
        }
        }
    }

    // 提交处治完毕
    private void endConsult() {
        // Tells the server this consultation is finished. The response arrives in this activity's
        // own onResponse.
        Map<String, String> params = new HashMap<String, String>();
        // The request sends opt "ok" with the consultation id.
        String act = "ok";
        params.put("opt", act);
        params.put("regnoId", regnoId);
        requestApi("/api/video_interrogation/endUpNext",
                params, this);
    }

    @Override
    public void onResponse(String jsonObject) {
        // 完毕请求网络的回掉方法
        super.onResponse(jsonObject);

        // requestSucceeded is set by the base onResponse call above, so that call must stay first.
        // The activity closes only on success.
        if (requestSucceeded) { // ---服务器请求到数据
            finish();
            ToastUtil.show2("处治完毕");
        }

    }

    // 显示该患者的评价
    private void showReview(UserReviewDetail review) {
        // A missing review or an empty label hides the review row.
        if (review == null || TextUtils.isEmpty(review.getReviewLabel())) {
            reviewLayout.setVisibility(View.GONE);
        } else { // ---有评分了

            reviewLayout.setVisibility(View.VISIBLE);
            // A label that is not a number parses to 0. The bar is set only when the value is
            // above rating_default_num and at most rating_max_num; otherwise the bar keeps its
            // previous rating. For example, "4" is applied only when 4 falls in that range.
            int temp = StringParser.parseIntOrDefault(
                    review.getReviewLabel(), 0);
            if (temp > MyApplication.getAppContext().getResources()
                    .getInteger(R.integer.rating_default_num)
                    && temp <= MyApplication.getAppContext().getResources()
                            .getInteger(R.integer.rating_max_num)) {
                ratingBar.setRating(temp);
            }
        }
    }

    /**
     * Fetches the full consultation and redraws the screen. It runs from onResume and again after
     * a confirmed time or a successful assignment.
     */
    private void loadConsultDetail() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("regnoId", regnoId);
        requestApi("/api/video_interrogation/getVideoInfo",
                params, new PathCallback() {

                    @Override
                    public void onResponse(String jsonObject) {
                        // The dialog is dismissed before parsing, so it closes on failed responses
                        // as well.
                        dismissDialog();
                        HttpRequestResponse response = new BaseRequest()
                                .parseResponse(jsonObject);
                        // A failed result, or data that is not a JSON object, changes nothing, so
                        // the previous contents stay on screen.
                        if (response.result) {
                            if (response.data != null
                                    && response.data.isJsonObject()) {
                                // consultDetail is assigned before showConsultDetail runs, because
                                // showDetail reads its review and drug info.
                                consultDetail = new BaseRequest()
                                        .fromJsonElement(response.data,
                                                VideoConsultDetail.class);

                                if (consultDetail == null) {
                                    return;
                                } else {
                                    detail = consultDetail.getDetail();
                                    if (detail != null) {
                                        showConsultDetail(detail);
                                    }
                                    // 处理病历信息
                                    if (consultDetail.getEmrList().size() == 0) {
                                        // An empty record list only shows the placeholder;
                                        // showEmrList is not called in this case.
                                        noDataLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        showEmrList(consultDetail.getEmrList());
                                        noDataLayout.setVisibility(View.GONE);
                                    }

                                    // The footer rows are rebuilt only when the reply contains at
                                    // least one video record.
                                    if (consultDetail.getVideoList().size() != 0) {
                                        // 处理视频记录
                                        showVideoList(consultDetail
                                                .getVideoList());
                                    }
                                }
                            }
                        }
                    }
                }, false);
    }

    /**
     * Runs showDetail, then fills the request text and a read-only photo grid.
     */
    private void showConsultDetail(VideoDetail detail) {
        showDetail(detail);

        introduceLayout.setVisibility(View.VISIBLE);
        conditionEdit.setText(detail.getAskContent());
        List<String> imgfile = detail.getImgfile();
        if (imgfile != null && imgfile.size() != 0) {
            // There is one column per image, so all photos sit in a single row. The width is 40dp
            // plus 55dp per image, converted with the screen density. For example, 3 images at
            // density 2.0 give 2×40 + 3×55×2 = 410 px.
            final int COLUM = imgfile.size(); // 网格列数等于图片数量
            DisplayMetrics dm = new DisplayMetrics(); // 下面就是设置GrideView的宽度
            this.getWindowManager().getDefaultDisplay().getMetrics(dm);
            float density = dm.density; // 获取像素密度
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    (int) (density * 40 + COLUM * 55 * density), LinearLayout.LayoutParams.MATCH_PARENT);
            imageGrid.setLayoutParams(params);
            imageGrid.setNumColumns(COLUM);

            // The photo items are rebuilt on each load from the returned file paths.
            photoItems = new ArrayList<LocalPhotoItem>();
            for (String image : imgfile) {
                LocalPhotoItem tmp = new LocalPhotoItem();
                tmp.filePath = image;
                photoItems.add(tmp);
            }
            // With add and delete hidden, the only callback that matters is onPhotoClick on this
            // activity.
            LocalPhotoAdapter photoAdapter = new LocalPhotoAdapter(this,
                    photoItems, R.drawable.globle_btn_add_botton, this);
            photoAdapter.setShowAdd(false);
            photoAdapter.setShowDelete(false);
            imageGrid.setAdapter(photoAdapter);
        }

        Logger.logDebug("askContent=", detail.toString());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the underline under the tab whose page is now selected.
        switchTabDivider(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPhotoClick(int position) {
        // The index comes from the grid, which was built from this same image list, so it opens
        // the gallery at the tapped photo.
        if (detail != null) {
            GalleryActivity.start(this, detail.getImgfile(), position);
        }
    }

    /**
     * Left empty; showConsultDetail turns off the grid's add control.
     */
    @Override
    public void onAddClick() {

    }

    /**
     * Left empty; showConsultDetail turns off the grid's delete control.
     */
    @Override
    public void onDeleteClick(int position) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return to the foreground, so changes made in the record, sick-note,
        // reschedule or video screens show up here.
        loadConsultDetail();
    }

    private void showApplyTimeDialog() {
        // The message shows the patient's requested time. The positive button sends the
        // confirmation; the negative button only closes the dialog.
        dialog = new AlertDialog.Builder(this)
                .setMessage("患者预约就诊时间为" + detail.getApplysSeeDoctorTime())
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        confirmPreRegisterTime();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
    }

    private void showExpiredDialog() {
        // For an expired booking, the positive button opens the same reschedule screen as the
        // change-time link, with the same extras.
        dialog = new AlertDialog.Builder(this)
                .setMessage("预约时间已过期，请修改视频看诊预约时间")
                .setPositiveButton("变更时间", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(VideoConsultActivity.this, SettingVisitDoctorActivity.class);
                        intent.putExtra("regnoId", regnoId);
                        intent.putExtra("doctorId", detail.getDoctorId());
                        startActivity(intent);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
    }

    private void confirmPreRegisterTime() {
        Map<String, String> params = new HashMap<String, String>();
        // This endpoint takes the consultation id under "id" and echoes back the requested time
        // from the loaded detail.
        params.put("id", regnoId);
        params.put("applysSeeDoctorTime", detail.getApplysSeeDoctorTime());

        requestApi("/api/video_interrogation/confirmPreRegisterTime",
                params, new PathCallback() {

                    @Override
                    public void onResponse(String jsonObject) {
                        dismissDialog();
                        HttpRequestResponse response = new BaseRequest()
                                .parseResponse(jsonObject);
                        // On success it reloads the detail, so the confirm button hides if the
                        // server stops sending its flag.
                        if (response.result) {
                            ToastUtil.show2("预约时间已确认");
                            loadConsultDetail();
                        }
                    }
                });
    }

    // 创建一条视频记录
    public View createVideoItemView(final VideoConsultDetail.VideoListEntity videolist) {
        // Inflates one footer row per video record and fills in its creation time, call type and
        // duration text from the record.
        View view = LayoutInflater.from(MyApplication.getAppContext()).inflate(
                R.layout.item_footer_video_consult, null);
        LinearLayout layout = (LinearLayout) view
                .findViewById(R.id.ll_footer_videoconsult);
        TextView timeText = (TextView) view
                .findViewById(R.id.tv_footer_videoconsult_time);
        TextView typeText = (TextView) view
                .findViewById(R.id.tv_footer_videoconsult_type);
        TextView timesText = (TextView) view
                .findViewById(R.id.tv_footer_videoconsult_videotime);

        timeText.setText(videolist.getCreatetimeCn());
        typeText.setText(videolist.getDialTypeCn());
        timesText.setText(videolist.getKeepAliveTime());

        return view;
    }

    public void showEmrList(List<VideoConsultDetail.EmrListEntity> emrlist) {
        // Copies the records into emrList and hands that list to the adapter. It returns early if
        // the list, the adapter or the placeholder view does not exist yet.
        if (emrList == null || caseAdapter == null || noDataLayout == null)
            return;
        emrList.clear();
        // emrList was just cleared, so inserting at its size means inserting at 0, which is a
        // plain append.
        emrList.addAll(emrList.size(), emrlist);
        caseAdapter.setEntries(emrList);
    }

    public void showVideoList(List<VideoConsultDetail.VideoListEntity> videolist) {
        if (videoList == null || footerContainer == null)
            return;
        // Existing rows are removed first, so the footer shows only the records passed in this
        // call.
        footerContainer.removeAllViews();
        // The records are appended to videoList without clearing it first.
        videoList.addAll(videoList.size(), videolist);

        if (videolist != null) {
            for (VideoConsultDetail.VideoListEntity videoback : videolist) {
                View child = createVideoItemView(videoback);
                footerContainer.addView(child);
            }
        }

    }

    // 网诊咨询助手，显示列表对话框（Expert）
    private void showAssistantDialog() {
        // Builds a two-item menu: triage to another doctor, or cancel.
        DialogManager dm = new DialogManager();
        List<String> datalist = new ArrayList<String>();
        datalist.add("分诊其他医生");
        datalist.add("取消");

        String[] datas = datalist.toArray(new String[0]);
        dm.showListDialog(this, datas, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped index into datas, and the label text then picks the action.
                onAssistantOptionSelected(datas[which]);
                dialog.dismiss();
            }
        });
    }

    private void onAssistantOptionSelected(String option) {
        // Matches on the exact label strings built in showAssistantDialog; changing one label
        // without the other makes the option do nothing.
        switch (option) {
        case "分诊其他医生":
            showAssignDialog();
            break;
        case "取消":
            break;
        }
    }

    private void loadAssignList(final boolean openDialog) {
        // Asks for the doctors in the consultation's team who can take the case, with action
        // "regno". openDialog is false for the prefetch in updateButtons and true when
        // showAssignDialog finds the cache empty.
        String teamId = detail.getTeamId();
        Map<String, String> params = new HashMap<String, String>();
        params.put("teamId", teamId);
        params.put("action", "regno");

        requestApi("/api/expert_team/getAssignList",
                params, new PathCallback() {

                    @Override
                    public void onResponse(String jsonObject) {
                        BaseRequest request = new BaseRequest();
                        HttpRequestResponse response = request
                                .parseResponse(jsonObject);

                        if (response.result) {
                            JsonObject data = response.data.getAsJsonObject();
                            if (data != null && data.has("list")) {
                                Gson gson = new Gson();
                                // The TypeToken keeps the generic element type, so Gson builds
                                // AssignDoctor objects rather than maps.
                                assignDoctors = gson.fromJson(
                                        data.get("list"),
                                        new TypeToken<List<AssignDoctor>>() {
                                        }.getType());
                                if (assignDoctors != null
                                        && !assignDoctors.isEmpty()) {
                                    // The dialog opens only for a non-empty list, so an empty
                                    // reply ends the cycle instead of calling showAssignDialog and
                                    // fetching again.
                                    if (openDialog) {
                                        showAssignDialog();
                                    }
                                }
                            }
                        }
                    }
                }, false);
    }

    private void showAssignDialog() {
        // With a cached list it shows one "name level" option per doctor plus a final cancel
        // entry. Without one it fetches the list and opens the dialog when the list arrives.
        if (assignDoctors != null && !assignDoctors.isEmpty()) {
            List<String> list = new ArrayList<String>();
            for (AssignDoctor doctor : assignDoctors) {
                list.add(doctor.getMemberName() + " " + doctor.getLevelCn());
            }
            list.add("取    消");
            String[] options = list.toArray(new String[0]);
            DialogManager dm = new DialogManager();
            dm.showListDialog(this, options, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel sits at index equal to the doctor count, so only lower indices
                    // assign. With 2 doctors, indices 0 and 1 pick a doctor and 2 does nothing.
                    if (which < assignDoctors.size()) {
                        AssignDoctor doctor = assignDoctors.get(which);
                        assignDoctor(doctor);
                    }
                }
            });
        } else {
            loadAssignList(true);
        }
    }

    /**
     * Hands this consultation, as "bizId", to the chosen doctor within the same team. A successful
     * reply shows a toast and reloads the detail.
     */
    private void assignDoctor(AssignDoctor doctor) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("bizId", regnoId);
        params.put("action", "regno");
        params.put("doctorId", doctor.getMemberId());
        params.put("teamId", detail.getTeamId());

        requestApi("/api/expert_team/assignDoctor", params, new PathCallback() {

            @Override
            public void onResponse(String jsonObject) {
                dismissDialog();
                BaseRequest request = new BaseRequest();
                HttpRequestResponse response = request.parseResponse(jsonObject);
                if (response.result) {
                    ToastUtil.show2("分诊成功！");
                    loadConsultDetail();
                }
            }
        });
    }

}
