/*
 * Displays one visit's electronic medical record and its prescriptions, and lets the user edit and
 * save them. onCreate reads the visit ids from the intent and loads the record. The response fills
 * eight text fields and the prescription list, and showPrescriptionViews then picks one of three
 * layouts from the list size. Tapping a field opens EMREditActivity, and the returned text goes
 * into the field held in focusedView. Saving checks the required fields, posts all fields and
 * stores the record id the server returns. Prescriptions can be opened or added only once that id
 * exists, and the list keeps a trailing placeholder entry that real prescriptions are inserted
 * before.
 */
package com.rendaro.netdoctor.activity.consult;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.activity.BaseActivity;
import com.rendaro.netdoctor.adapter.PrescriptionAdapter;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.cache.PathCallback;
import com.rendaro.netdoctor.data.EMR;
import com.rendaro.netdoctor.data.HttpRequestResponse;
import com.rendaro.netdoctor.data.Prescriptiondisposal;
import com.rendaro.netdoctor.helper.DialogManager;
import com.rendaro.netdoctor.util.Logger;
import com.rendaro.netdoctor.util.ToastUtil;
import com.rendaro.netdoctor.view.ExpandedGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Also acts as the PrescriptionAdapter's listener: grid taps arrive as positions into mList and
 * are routed to the same open and delete paths as the single-prescription buttons.
 */
public class EMRDetailActivity extends BaseActivity implements PrescriptionAdapter.PrescriptionListener {
    private String age;
    private String regnoId;
    private String bizId;
    private String bizType;
    /**
     * Copied from the "mIsEndNextUpButton" extra; when it is "1", a successful normal-mode save
     * asks whether to write a prescription or end the visit. It is also passed on to the
     * prescription page.
     */
    private String endNextUpFlag;

    private TextView chiefComplaintView;
    private TextView familyHistoryView;
    private TextView allergyHistoryView;
    private TextView presentIllnessView;
    private TextView pastHistoryView;
    private TextView auxiliaryExamView;
    private TextView diagnosisView;
    private TextView treatmentAdviceView;
    /**
     * Set by onClick just before openEditor. openEditor reads its current text, and
     * onActivityResult writes the edited text back into it, so it must point at the field being
     * edited.
     */
    private TextView focusedView;
    private LinearLayout mPrescriptionAddLayout;
    private LinearLayout mPrescriptionEditLayout;
    private PrescriptionAdapter adapter;
    private ExpandedGridView mGridView;
    private RelativeLayout mPrescriptionDelLayout;
    /**
     * Empty until a loaded record or a successful save supplies it; openPrescriptionPage refuses
     * to open while it is empty.
     */
    private String electronicMedicalId;
    private LinearLayout mPrescriptionEditButton;
    /**
     * Holds only the delete-confirmation dialog so that onPause can dismiss it; the other dialogs
     * use local DialogManager instances.
     */
    private DialogManager dialog;
    /**
     * Taken from the loaded record and handed unchanged to every prescription page opened from
     * here.
     */
    private EMR.HopeDrugInfo hopeDrugInfo;
    /**
     * Shared with the adapter. The last element is a placeholder rather than a real prescription,
     * so the real count is size() - 1 and real items sit at indexes 0 to size() - 2.
     */
    private final List<Prescriptiondisposal> mList = new ArrayList<>();

    @Override
    protected void initViews() {
        setBackButtonVisible(true);
        ((TextView) findViewById(R.id.tv_title_bar_title)).setText("病历及处方");
        findViewById(R.id.layout_activity_emr_detail_zhusu).setOnClickListener(this);
        findViewById(R.id.layout_activity_emr_detail_jiazushi).setOnClickListener(this);
        findViewById(R.id.layout_activity_emr_detail_guominshi).setOnClickListener(this);
        findViewById(R.id.layout_activity_emr_detail_xianbingshi).setOnClickListener(this);
        findViewById(R.id.layout_activity_emr_detail_jiwangshi).setOnClickListener(this);
        findViewById(R.id.layout_activity_emr_detail_fuzhujiancha).setOnClickListener(this);
        findViewById(R.id.layout_activity_emr_detail_chubuzhenduan).setOnClickListener(this);
        findViewById(R.id.layout_activity_emr_detail_zhiliaoyijian).setOnClickListener(this);
        findViewById(R.id.btn_activity_emr_datail_save).setOnClickListener(this);

        chiefComplaintView = (TextView) findViewById(R.id.tv_activity_emr_detail_zhusu);
        familyHistoryView = (TextView) findViewById(R.id.tv_activity_emr_detail_jiazushi);
        allergyHistoryView = (TextView) findViewById(R.id.tv_activity_emr_detail_guominshi);
        presentIllnessView = (TextView) findViewById(R.id.tv_activity_emr_detail_xianbingshi);
        pastHistoryView = (TextView) findViewById(R.id.tv_activity_emr_detail_jiwangshi);
        auxiliaryExamView = (TextView) findViewById(R.id.tv_activity_emr_detail_fuzhujiancha);
        diagnosisView = (TextView) findViewById(R.id.tv_activity_emr_detail_chubuzhenduan);
        treatmentAdviceView = (TextView) findViewById(R.id.tv_activity_emr_detail_zhiliaoyijian);
        mPrescriptionAddLayout = (LinearLayout) findViewById(R.id.btn_activity_emr_datail_add_big);
        mPrescriptionEditLayout = (LinearLayout) findViewById(R.id.layout_activity_emr_datail_prescription_edit);
        mPrescriptionDelLayout = (RelativeLayout) findViewById(R.id.layout_activity_emr_datail_prescription_del);
        mPrescriptionEditButton = (LinearLayout) findViewById(R.id.btn_activity_emr_datail_prescription_edit);
        mPrescriptionAddLayout.setOnClickListener(this);
        mPrescriptionDelLayout.setOnClickListener(this);
        mPrescriptionEditButton.setOnClickListener(this);
        // Seeds the trailing placeholder before any record is loaded; every later insert goes in
        // front of it.
        mList.add(new Prescriptiondisposal());
        mGridView = (ExpandedGridView) findViewById(R.id.layout_activity_emr_grid);
        // The adapter works on mList itself, so each change to the list is followed by
        // notifyDataSetChanged.
        adapter = new PrescriptionAdapter(EMRDetailActivity.this, mList, this);
        mGridView.setAdapter(adapter);

    }

    private void fillRecord(EMR record) {
        if (record != null) {
            electronicMedicalId = record.getId();
            hopeDrugInfo = record.getHopeDrugInfo();
            // A record without an id has no prescriptions yet. showPrescriptionViews below sets the final
            // visibility anyway.
            if (TextUtils.isEmpty(record.getId())) {
                mPrescriptionAddLayout.setVisibility(View.VISIBLE);
                mGridView.setVisibility(View.GONE);
            }
            // A field that already holds text keeps it; a server value is written only into an
            // empty field.
            if (TextUtils.isEmpty(chiefComplaintView.getText()))
                chiefComplaintView.setText(record.getMainDescript());
            if (TextUtils.isEmpty(familyHistoryView.getText()))
                familyHistoryView.setText(record.getFamilyHistory());
            if (TextUtils.isEmpty(allergyHistoryView.getText()))
                allergyHistoryView.setText(record.getPersonHistory());
            if (TextUtils.isEmpty(presentIllnessView.getText()))
                presentIllnessView.setText(record.getBriefHistory());
            if (TextUtils.isEmpty(pastHistoryView.getText()))
                pastHistoryView.setText(record.getPastHistory());
            if (TextUtils.isEmpty(auxiliaryExamView.getText()))
                auxiliaryExamView.setText(record.getAccessoryCheck());
            if (TextUtils.isEmpty(diagnosisView.getText()))
                diagnosisView.setText(record.getDiagnosis());
            if (TextUtils.isEmpty(treatmentAdviceView.getText()))
                treatmentAdviceView.setText(record.getTreatmentAdvice());
            // Inserts the loaded prescriptions before the placeholder. For example, [placeholder]
            // plus two loaded items becomes [p1, p2, placeholder], size 3.
            mList.addAll(mList.size() - 1, record.getPrescriptiondisposalList());
            adapter.notifyDataSetChanged();
            showPrescriptionViews();
        }
    }

    /**
     * Hides all three prescription layouts, then shows exactly one, chosen by the number of real
     * prescriptions.
     */
    private void showPrescriptionViews() {
        mPrescriptionAddLayout.setVisibility(View.GONE);
        mPrescriptionEditLayout.setVisibility(View.GONE);
        mGridView.setVisibility(View.GONE);
        //多于2个以上展示列表
        if (mList.isEmpty()) {
            mList.add(new Prescriptiondisposal());
        }

        // Counts real prescriptions by excluding the placeholder: size 1 (none) shows the add
        // button, size 2 (one) shows the single edit/delete row, and size 3 or more shows the
        // grid.
        switch (mList.size() - 1) {
            case 0:
                mPrescriptionAddLayout.setVisibility(View.VISIBLE);
                break;
            case 1:
                mPrescriptionEditLayout.setVisibility(View.VISIBLE);
                break;
            default:
                mGridView.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_activity_emr_detail_zhusu:
                // Each field row records its TextView first, then opens the editor titled with
                // that field's name.
                focusedView = chiefComplaintView;
                openEditor("主诉");
                break;
            case R.id.layout_activity_emr_detail_jiazushi:
                focusedView = familyHistoryView;
                openEditor("家族史");
                break;
            case R.id.layout_activity_emr_detail_guominshi:
                focusedView = allergyHistoryView;
                openEditor("过敏史");
                break;
            case R.id.layout_activity_emr_detail_xianbingshi:
                focusedView = presentIllnessView;
                openEditor("现病史");
                break;
            case R.id.layout_activity_emr_detail_jiwangshi:
                focusedView = pastHistoryView;
                openEditor("既往史");
                break;
            case R.id.layout_activity_emr_detail_fuzhujiancha:
                focusedView = auxiliaryExamView;
                openEditor("辅助检查");
                break;
            case R.id.layout_activity_emr_detail_chubuzhenduan:
                focusedView = diagnosisView;
                openEditor("初步诊断");
                break;
            case R.id.layout_activity_emr_detail_zhiliaoyijian:
                focusedView = treatmentAdviceView;
                openEditor("治疗意见");
                break;
            case R.id.btn_activity_emr_datail_save:
                // Rapid mode and normal mode save to different endpoints; the fields sent are the
                // same.
                if (isRapidMode())
                    saveRecord("/api/drug/saveRapidEMR");
                else
                    saveRecord("/api/drug/saveEMR");
                break;
            case R.id.btn_activity_emr_datail_add_big:
                openPrescriptionPage(null);
                break;
            case R.id.layout_activity_emr_datail_prescription_del:
                // The single-prescription row always refers to index 0, the only real item when
                // that row is visible.
                confirmDeletePrescription(0);
                break;
            case R.id.btn_activity_emr_datail_prescription_edit:
                openPrescriptionPage(mList.get(0).getId());
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the delete-confirmation dialog, if one was ever created, so it does not outlive
        // the paused screen.
        if (dialog != null)
            dialog.dismissAll();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before the base class's onCreate runs, so the views already exist
        // during that call.
        setContentView(R.layout.activity_emr_detail);
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        bizType = intent.getStringExtra("bizType");
        bizId = intent.getStringExtra("bizId");
        regnoId = intent.getStringExtra("regnoId");
        endNextUpFlag = intent.getStringExtra("mIsEndNextUpButton");
        age = intent.getStringExtra("age");

        // A visit needs either regnoId or bizId; with both missing, the screen closes without a
        // request.
        if (TextUtils.isEmpty(regnoId) && TextUtils.isEmpty(bizId))
            finish();
        else
            loadRecord(regnoId, bizId);
    }

    /**
     * Rapid mode sends only bizId to the rapid endpoint; otherwise only regnoId goes to the normal
     * endpoint. The response comes back through this activity's onResponse.
     */
    private void loadRecord(String regnoId, String bizId) {
        Map<String, String> params = new HashMap<>();
        if (isRapidMode()) {
            params.put("bizId", bizId);
            requestApi("/api/drug/getRapidEMR", params, this);
        } else {
            params.put("regnoId", regnoId);
            requestApi("/api/drug/getEMR", params, this);
        }
    }

    @Override
    public void onResponse(String result) {
        super.onResponse(result);

        // Reads requestSucceeded and responseData as the base class's onResponse left them. A
        // failed request closes the screen.
        if (!requestSucceeded)
            finish();
        else if (responseData == null) {
            // A successful response without data means no record exists yet, so an empty EMR is
            // filled in and the add button is shown.
            mPrescriptionAddLayout.setVisibility(View.VISIBLE);
            mGridView.setVisibility(View.GONE);
            fillRecord(new EMR());
        } else {
            BaseRequest request = new BaseRequest();
            // The JSON is converted into an EMR. A null result is treated as a server error: a
            // toast is shown and the screen closes.
            EMR emr = (EMR) request.fromJsonElement(responseData, new TypeToken<EMR>() {
            }.getType());
            if (emr == null) {
                Toast.makeText(MyApplication.getAppContext(), "服务器出错了", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                fillRecord(emr);
            }
        }
    }

    /**
     * Builds the save request and posts it to the path passed in participantId.
     */
    private void saveRecord(String participantId) {
        String zhusu;
        String plinshi, guominshi, zhenduan, jiazushi, jiwangshi, fuzhudiaocha, zhiliaoyijian;

        zhusu = chiefComplaintView.getText().toString().trim();
        // Chief complaint, preliminary diagnosis and treatment advice are required and are checked
        // in that order. The first one that is empty after trimming (whitespace only counts as
        // empty) shows a warning and stops the save before any request is made.
        if (TextUtils.isEmpty(zhusu)) {
            showWarning("请输入主诉");
            return;
        }
        jiazushi = familyHistoryView.getText().toString().trim();
        guominshi = allergyHistoryView.getText().toString().trim();
        plinshi = presentIllnessView.getText().toString().trim();
        jiwangshi = pastHistoryView.getText().toString().trim();
        fuzhudiaocha = auxiliaryExamView.getText().toString().trim();
        zhenduan = diagnosisView.getText().toString().trim();
        if (TextUtils.isEmpty(zhenduan)) {
            showWarning("请输入初步诊断");
            return;
        }

        zhiliaoyijian = treatmentAdviceView.getText().toString().trim();
        if (TextUtils.isEmpty(zhiliaoyijian)) {
            showWarning("请输入治疗意见");
            return;
        }

        // Optional fields are sent even when empty. electronic_medical_id is empty on a first
        // save, and the response then supplies the id.
        Map<String, String> params = new HashMap<>();
        params.put("zhusu", zhusu);
        params.put("jiazushi", jiazushi);
        params.put("guominshi", guominshi);
        params.put("xianbinshi", plinshi);
        params.put("jiwangshi", jiwangshi);
        params.put("fuzhudiaocha", fuzhudiaocha);
        params.put("chubuzhenduan", zhenduan);
        params.put("zhiliaoyijian", zhiliaoyijian);
        params.put("regnoId", regnoId);
        params.put("bizId", bizId);
        params.put("age", age);
        params.put("electronic_medical_id", electronicMedicalId);

        requestApi(participantId, params, new PathCallback() {
            @Override
            public void onResponse(String result) {
                dismissDialog();

                BaseRequest request = new BaseRequest();
                HttpRequestResponse response = request.parseResponse(result);
                if (response.result) {
                    // Rapid mode only confirms with a toast. Normal mode with endNextUpFlag "1"
                    // asks what to do next; otherwise it also shows a toast.
                    if (isRapidMode())
                        ToastUtil.showWithDuration("病历已保存", Toast.LENGTH_SHORT);
                    else if ("1".equals(endNextUpFlag))
                        askToWritePrescription();
                    else
                        ToastUtil.showWithDuration("病历已保存", Toast.LENGTH_SHORT);
                    // Stores the id the server assigned. openPrescriptionPage refuses to open
                    // until this is non-empty. The dialog from askToWritePrescription is answered later
                    // on the UI thread, so the id is set by then.
                    electronicMedicalId = response.data.getAsJsonObject().get("electronicMedicalId").getAsString();
                }
            }
        });
    }

    private void deletePrescription(final int i) {
        // Accepts only real prescriptions: with [p1, p2, placeholder] (size 3), i may be 0 or 1,
        // and the placeholder at index 2 can never be deleted.
        if (i >= 0 && i <= mList.size() - 2) {
            Map<String, String> params = new HashMap<>();
            params.put("electronicprescriptiondisposalid", mList.get(i).getId());
            requestApi("/api/drug/delPrescriptiondisposal", params, new PathCallback() {
                @Override
                public void onResponse(String result) {
                    dismissDialog();
                    BaseRequest request = new BaseRequest();
                    HttpRequestResponse response = request.parseResponse(result);
                    if (response.result) {
                        ToastUtil.showWithDuration("删除成功", Toast.LENGTH_SHORT);
                        // The item is removed locally only after the server reports success, so a
                        // failed delete leaves the list unchanged.
                        mList.remove(i);
                        adapter.notifyDataSetChanged();
                        showPrescriptionViews();
                    }
                }
            });
        }

    }

    /**
     * Starts the single-field editor with request code 114 and passes along this screen's own
     * "from" extra. The result is handled in onActivityResult under 114/115.
     */
    private void openEditor(String title) {
        Intent intent = new Intent(EMRDetailActivity.this, EMREditActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("from", getIntent().getStringExtra("from"));
        intent.putExtra("content", focusedView.getText().toString());
        startActivityForResult(intent, 114);
    }

    private void openPrescriptionPage(String prescriptiondisposalId) {
        // A prescription must belong to a saved record, so nothing opens until electronicMedicalId
        // is set.
        if (TextUtils.isEmpty(electronicMedicalId)) {
            ToastUtil.showWithDuration("请先保存病历", Toast.LENGTH_SHORT);
            return;
        }

        Intent prescription = new Intent(EMRDetailActivity.this, GetrecipeActivity.class);
        prescription.putExtra("electronicMedicalId", electronicMedicalId);
        prescription.putExtra("regnoId", regnoId);
        prescription.putExtra("mIsEndNextUpButton", endNextUpFlag);

        // With no id, no prescriptiondisposalId extra is sent, which is how the add paths differ
        // from opening an existing prescription.
        if (!TextUtils.isEmpty(prescriptiondisposalId))
            prescription.putExtra("prescriptiondisposalId", prescriptiondisposalId);

        // Passing it through putExtra requires HopeDrugInfo to be Serializable or Parcelable. The
        // page is started with request code 118, answered as 118/119 below.
        prescription.putExtra("hopeDrugInfo", hopeDrugInfo);
        startActivityForResult(prescription, 118);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 115 is the result code EMREditActivity sets on every exit, and the returned text
        // replaces the focused field's text.
        if (requestCode == 114 && resultCode == 115) {
            if (data != null) {
                focusedView.setText(data.getStringExtra("content"));
            }
        } else if (requestCode == 118 && resultCode == 119) {
            // A 119 result carrying a non-empty new id adds that prescription before the
            // placeholder. For example, [p1, placeholder] becomes [p1, new, placeholder], which
            // switches the display to the grid.
            String id = data.getStringExtra("newPerscriptionId");
            Logger.logDebug("EMRDetailActivity", "onActivityResult newPerscriptionId " + id);
            if (!TextUtils.isEmpty(id)) {
                Prescriptiondisposal newPrescription = new Prescriptiondisposal();
                newPrescription.setId(id);
                Logger.logDebug(getClass().getSimpleName(), "mList.size " + mList.size());
                if (mList.size() > 0) {
                    mList.add(mList.size() - 1, newPrescription);
                }
                adapter.notifyDataSetChanged();
                showPrescriptionViews();
            }
        }

    }

    @Override
    public void onPrescriptionClick(int pos) {
        openPrescriptionPage(mList.get(pos).getId());
    }

    @Override
    public void onAddPrescriptionClick() {
        openPrescriptionPage(null);
    }

    @Override
    public void onDeletePrescription(int pos) {
        confirmDeletePrescription(pos);
    }

    private void confirmDeletePrescription(final int i) {
        // Stored in the field rather than a local so that onPause can dismiss this dialog.
        dialog = new DialogManager();
        dialog.showConfirmDialog(this, "删除处方", "您确定要删除该处方吗？", "确定", "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deletePrescription(i);
            }
        }, null);
    }

    /**
     * Shown after a normal-mode save when endNextUpFlag is "1": yes opens the prescription page
     * for the first list entry, and no ends the visit.
     */
    private void askToWritePrescription() {
        final DialogManager dialog = new DialogManager();
        dialog.showConfirmDialog(this, null, "病历保存成功！您是否需要开处方？", "是，去开处方", "否，已处置完毕", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialogInterface, int arg1) {
                dialog.dismissAll();

                // An empty list opens a new prescription; otherwise index 0 is used, and its id is
                // sent only if it is non-empty.
                if (mList.size() == 0)
                    openPrescriptionPage(null);
                else
                    openPrescriptionPage(mList.get(0).getId());
            }
        }, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialogInterface, int arg1) {
                dialog.dismissAll();
                endVisit();
            }
        });
    }

    /**
     * Tells the server the visit is finished for regnoId; only a successful reply closes the
     * screen and shows a toast.
     */
    private void endVisit() {
        Map<String, String> params = new HashMap<>();
        params.put("opt", "ok");
        params.put("regnoId", regnoId);
        requestApi("/api/video_interrogation/endUpNext", params, new PathCallback() {
            @Override
            public void onResponse(String result) {
                dismissDialog();
                BaseRequest request = new BaseRequest();
                HttpRequestResponse response = request.parseResponse(result);

                if (response.result) {
                    finish();
                    ToastUtil.show2("处治完毕");
                }
            }
        });
    }

    /**
     * Shows a one-button dialog that only dismisses itself; used for the save validation messages.
     */
    private void showWarning(String message) {
        final DialogManager dialog = new DialogManager();
        dialog.showConfirmDialog(this, null, message, "确定", null, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialog.dismissAll();
            }
        }, null);
    }

    /**
     * Compares bizType with "19"; this chooses the rapid endpoints and bizId over regnoId for
     * loading and saving.
     */
    private boolean isRapidMode() {
        return "19".equals(bizType);
    }
}
