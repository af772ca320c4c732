/*
 * Lets a doctor build or edit a prescription as a list of drug rows shown by DrugListAdapter. A
 * header shows the patient's hoped-for drug, and a footer holds the add row, the remark box and
 * the electronic signature. Without a prescriptiondisposalId extra it starts a new prescription
 * with one blank row. With that extra it loads the saved rows from the server into deals and
 * deep-copies them into savedDeals, which becomes the baseline for spotting unsaved edits when the
 * doctor leaves. Adapter callbacks open a drug picker for a row, or option lists for route, usage
 * and dosage unit that are fetched once and then cached. Saving needs every row filled, a
 * signature and valid quantities; it then posts all rows as JSON and finishes.
 */
package com.rendaro.netdoctor.activity.consult;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rendaro.common.helper.StringParser;
import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.NoProguard;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.activity.BaseActivity;
import com.rendaro.netdoctor.adapter.DrugListAdapter;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.cache.PathCallback;
import com.rendaro.netdoctor.data.AppNoteService;
import com.rendaro.netdoctor.data.Drugs;
import com.rendaro.netdoctor.data.EMR;
import com.rendaro.netdoctor.data.HttpRequestResponse;
import com.rendaro.netdoctor.helper.DialogManager;
import com.rendaro.netdoctor.util.CommonUtil;
import com.rendaro.netdoctor.util.Logger;
import com.rendaro.netdoctor.util.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetrecipeActivity extends BaseActivity implements View.OnClickListener, DrugListAdapter.DrugActionListener {

    private ListView recipeList;
    private DrugListAdapter recipeAdapter;
    /**
     * Rows behind the adapter. The adapter holds this same list instance, so it is only changed in
     * place and each change is followed by notifyDataSetChanged.
     */
    private List<Drugs.DealEntity> deals;
    /**
     * Snapshot of the rows as last loaded, compared with deals as Gson JSON to decide whether
     * leaving needs a confirmation; it stays empty for a new prescription.
     */
    private List<Drugs.DealEntity> savedDeals;
    private RelativeLayout addRecipeLayout;
    private TextView saveButton;
    /**
     * Sent only when prescriptionDisposalId is empty, to attach a new prescription to its record.
     */
    private String electronicMedicalId;
    /**
     * Empty or missing means a new prescription. It picks both the initial path in initData and
     * which id key savePrescription sends.
     */
    private String prescriptionDisposalId;
    private Dialog choiceDialog;
    private EditText remarkEdit;
    private List<String> routeOptions;
    private List<String> usageOptions;
    private List<String> dosageUnitOptions;
    private TextView signatureHint;
    private ImageView signatureImage;
    /**
     * The save button proceeds only when this is 1; requestSignature or a loaded prescription with
     * a signature URL sets it.
     */
    int elecSignState = 0; // 0--未申请电子签名；1--申请电子签名成功
    /**
     * Row limit and the message shown when it is reached. Both are fetched lazily on a tap of the
     * add row, and both must be non-empty for later taps to skip the fetch.
     */
    private String maxCount;
    private String attention;

    private Dialog attentionDialog;

    /**
     * Remark as loaded from the server. It stays null for a new prescription, so TextUtils.equals
     * against even an empty trimmed remark is false and leaving a new prescription always asks
     * first.
     */
    private String originalRemark;

    private TextView editNoticeView;
    /**
     * Server flag read through StringParser.isFalse. Together with a disabled add row it marks a
     * prescription whose drug rows are locked and where only the remark can change.
     */
    private String canEditMedicine;

    /* 希望买到的药 */
    private EMR.HopeDrugInfo hopeDrugInfo;
    private LinearLayout hopeDrugContainer;
    private ImageView hopeDrugImage;
    private TextView hopeDrugName;
    private TextView hopeDrugPrice;
    private ImageView hopeDrugAddButton;
    private TextView hopeDrugVipPrice;
    /**
     * Blocks a second insert of the hoped-for drug; resetHopeDrugButton sets it back to 0 when
     * that drug's row is deleted or replaced.
     */
    private int hopeDrugAdded = 0;// 0 未添加；1 已添加

    private View headerView;
    private View footerView;

    /**
     * Only the value "1" matters: it routes saving through the finish-treatment dialog and sends
     * requestEndUpNext after a successful save.
     */
    private String endNextUpButtonFlag;

    @Override
    protected void initViews() {
        // Header and footer are inflated without a parent and attached to the ListView only in
        // initData, so their child views are looked up on these views and not through the
        // activity's findViewById.
        footerView = getLayoutInflater().inflate(R.layout.footer_getrecipe, null);
        headerView = getLayoutInflater().inflate(R.layout.header_getrecipe, null);
        /* 希望买到的药 */
        hopeDrugInfo = (EMR.HopeDrugInfo) getIntent().getSerializableExtra("hopeDrugInfo");

        endNextUpButtonFlag = getIntent().getStringExtra("mIsEndNextUpButton"); // 下一个按钮标识

        recipeList = (ListView) findViewById(R.id.lv_recipe_list);
        addRecipeLayout = (RelativeLayout) footerView.findViewById(R.id.layout_recipe_add);
        addRecipeLayout.setOnClickListener(this);
        remarkEdit = (EditText) footerView.findViewById(R.id.et_recipe_remark);
        signatureHint = (TextView) footerView.findViewById(R.id.tv_recipe_signature);
        signatureImage = (ImageView) footerView.findViewById(R.id.iv_recipe_signature);

        hopeDrugContainer = (LinearLayout) headerView.findViewById(R.id.ll_videoconsult_hope_drug);
        hopeDrugImage = (ImageView) headerView.findViewById(R.id.iv_videoconsult_hope_drug);
        hopeDrugName = (TextView) headerView.findViewById(R.id.tv_videoconsult_hope_drug_name);
        hopeDrugPrice = (TextView) headerView.findViewById(R.id.tv_videoconsult_hope_drug_price);
        hopeDrugVipPrice = (TextView) headerView.findViewById(R.id.tv_videoconsult_hope_drug_vipprice);
        hopeDrugAddButton = (ImageView) headerView.findViewById(R.id.iv_videoconsult_hope_drug_add);
        hopeDrugAddButton.setOnClickListener(this);
        editNoticeView = (TextView) headerView.findViewById(R.id.tv_getrecipe_can_change);

        // The placeholder stays until a signature image is loaded; the hint text is the clickable
        // part that starts requestSignature.
        signatureImage.setImageDrawable(MyApplication.getAppContext().getResources()
                .getDrawable(R.drawable.ico_ykz));
        signatureHint.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                requestSignature();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so that the views assigned in initViews can be
        // found. initData below relies on those fields already being assigned.
        setContentView(R.layout.activity_getrecipe);
        super.onCreate(savedInstanceState);

        initData();
    }


    private void initData() {
        ToastUtil.showWithGravity("请视患者病情，合理开药", Toast.LENGTH_SHORT, Gravity.CENTER);
        findViewById(R.id.iv_title_bar_left).setOnClickListener(this);
        showTitle("编辑处方");
        saveButton = (TextView) findViewById(R.id.tv_title_bar_right);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setText("保存");
        saveButton.setOnClickListener(this);

        deals = new ArrayList<>();
        savedDeals = new ArrayList<>();

        // The adapter gets this activity as its DrugActionListener, so row taps come back through
        // onNameClick, onUsageClick, onPathwayClick, onDosageUnitClick and onDeleteClick.
        recipeAdapter = new DrugListAdapter(GetrecipeActivity.this, deals, this);
        // Header and footer are added before setAdapter, which older platform versions require;
        // the false argument makes them unselectable.
        recipeList.addHeaderView(headerView, null, false);
        recipeList.addFooterView(footerView, null, false);
        recipeList.setAdapter(recipeAdapter);

        electronicMedicalId = getIntent().getStringExtra("electronicMedicalId");
        prescriptionDisposalId = getIntent().getStringExtra("prescriptiondisposalId");

        /* 初始化希望买的药 */
        if (null != hopeDrugInfo && hopeDrugInfo.isValid()) {
            hopeDrugContainer.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(hopeDrugInfo.getMedicineImage()))
                new BaseRequest().loadImageInto(MyApplication.getAppContext(),
                        hopeDrugInfo.getMedicineImage(), hopeDrugImage, R.drawable.ico_ykz,
                        R.drawable.ico_ykz);
            hopeDrugName.setText(hopeDrugInfo.getDrugName() + hopeDrugInfo.getDrugSpec());
            hopeDrugPrice.setText("¥" + hopeDrugInfo.getRetailPrice());
            // A zero member price hides the VIP line: 0.00 reads as 0.0F and is hidden, while 12.5
            // is shown as "¥12.5".
            if (hopeDrugInfo.getMemberPrice().floatValue() == 0.0F) {
                hopeDrugVipPrice.setVisibility(View.GONE);
            } else {
                hopeDrugVipPrice.setVisibility(View.VISIBLE);
                hopeDrugVipPrice.setText("¥" + hopeDrugInfo.getMemberPrice());
            }

            // The add button appears only when the server sends "1"; any other value, including
            // null, hides it.
            if ("1".equals(hopeDrugInfo.getAddPrescriptionButton())) {
                hopeDrugAddButton.setVisibility(View.VISIBLE);
            } else {
                hopeDrugAddButton.setVisibility(View.GONE);
            }
        } else {
            hopeDrugContainer.setVisibility(View.GONE);
        }

        // A new prescription starts with one blank row. An existing one starts empty and is filled
        // from the server in onResponse.
        if (TextUtils.isEmpty(prescriptionDisposalId)) {

            recipeList.setVisibility(View.VISIBLE);
            Drugs.DealEntity deal = new Drugs.DealEntity();
            deals.add(deal);
            recipeAdapter.notifyDataSetChanged();
        } else {
            loadPrescription();
        }
    }

    /**
     * Mirrors the back-arrow branch in onClick but calls super.onBackPressed instead of finish.
     * Locked prescriptions compare only the remark. Otherwise the remark and the JSON of deals
     * must both match their saved baselines, or the unsaved-prescription dialog is shown.
     */
    @Override
    public void onBackPressed() {
        String remark = remarkEdit.getEditableText().toString().trim();

        // Rows are compared as Gson JSON strings, so a changed field, a different row count or a
        // different order all count as unsaved. A new prescription's one blank row serializes to a
        // one-element array against the empty savedDeals, so it always differs.
        String source = new Gson().toJson(deals);
        String dest = new Gson().toJson(savedDeals);

        // The add row is disabled only by the locked branch of onResponse, so this pair of checks
        // recognises a prescription whose drugs cannot change.
        if (StringParser.isFalse(canEditMedicine) && !addRecipeLayout.isEnabled()) {
            if (!TextUtils.equals(originalRemark, remark)) {
                showUnsavedRemarkDialog();
            } else {
                super.onBackPressed();
            }
        } else {

            if (TextUtils.equals(originalRemark, remark) && TextUtils.equals(source, dest)) {
                super.onBackPressed();
            } else {
                showUnsavedPrescriptionDialog();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // choiceDialog holds only the most recently built options dialog; it is dismissed when the
        // activity pauses.
        if (choiceDialog != null) {
            choiceDialog.dismiss();
        }
    }

    /**
     * Sends all rows as one JSON string in the deal parameter, with the remark and the signature
     * state. It is called only from the two save confirmation dialogs, which onClick opens only
     * after elecSignState is 1, so IsCreateElecSign is sent as "1".
     */
    private void savePrescription() {

        Map<String, String> params = new HashMap<String, String>();
        if (TextUtils.isEmpty(prescriptionDisposalId))
            params.put("electronic_medical_id", electronicMedicalId);
        else
            params.put("electronicprescriptiondisposalid", prescriptionDisposalId);
        String str = new Gson().toJson(deals);
        params.put("IsCreateElecSign", elecSignState + "");
        params.put("deal", str);
        params.put("remark", remarkEdit.getEditableText().toString());

        requestApi("/api/drug/savePrescribe", params, new PathCallback() {
            @Override
            public void onResponse(String responseText) {
                dismissDialog();
                HttpRequestResponse response = new BaseRequest().parseResponse(responseText);
                // On a failed answer only dismissDialog runs, and the activity stays open with its
                // edits.
                if (response.result) {
                    ToastUtil.showWithDuration("保存成功", Toast.LENGTH_SHORT);
                    // Only a new prescription hands the server-assigned id back to the caller, as
                    // newPerscriptionId with result code 119; saving an existing one sets no
                    // result here.
                    if (TextUtils.isEmpty(prescriptionDisposalId)) {
                        responseData = response.data;
                        String newPerscriptionId = responseData.getAsString();
                        Intent intent = new Intent();
                        intent.putExtra("newPerscriptionId", newPerscriptionId);
                        setResult(119, intent);
                    }
                    // The end request goes out with a null callback, and the activity finishes
                    // right away without waiting for its answer.
                    if ("1".equals(endNextUpButtonFlag)) {
                        requestEndUpNext();
                        ToastUtil.show2("处治完毕");
                    }
                    GetrecipeActivity.this.finish();
                }
            }
        });
    }

    /**
     * Passes this activity as the callback, so the answer arrives in onResponse below.
     */
    private void loadPrescription() {

        Map<String, String> params = new HashMap<String, String>();
        params.put("prescriptiondisposalId", prescriptionDisposalId);
        requestApi("/api/drug/getPrescriptiondisposal", params, this);
    }

    @Override
    public void onResponse(String responseText) {
        super.onResponse(responseText);
        // This handles only the reload started by loadPrescription, which passes this activity as
        // the callback. Other requests use their own callbacks.
        if (requestSucceeded) {
            recipeList.setVisibility(View.VISIBLE);
            // requestSucceeded and responseData are inherited fields read after super.onResponse
            // has handled the answer.
            if (responseData != null) {
                JsonObject jsonObject = responseData.getAsJsonObject();
                Drugs drugs = new Gson().fromJson(jsonObject, Drugs.class);
                List<Drugs.DealEntity> responseDeals = drugs.getDeal();
                // If the deal list is missing or empty, every step below is skipped, including the
                // remark, the signature state and the lock state.
                if (responseDeals != null && !responseDeals.isEmpty()) {
                    // Rows are appended rather than replacing the list, because the adapter holds
                    // this list instance.
                    deals.addAll(responseDeals);
                    savedDeals.clear();
                    try {
                        // The deep copy keeps savedDeals apart from the row objects that the
                        // adapter edits in place. If the copy throws, savedDeals stays the cleared
                        // empty list, so any later leave prompts.
                        savedDeals = CommonUtil.deepCopy(deals);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                    recipeAdapter.notifyDataSetChanged();
                    remarkEdit.setText(drugs.getRemark());
                    originalRemark = drugs.getRemark();

                    // A stored signature URL counts as already signed: elecSignState becomes 1 and
                    // saving needs no new signature.
                    if (!TextUtils.isEmpty(drugs.getElecSignUrl())) {
                        signatureHint.setVisibility(View.GONE);
                        signatureImage.setVisibility(View.VISIBLE);
                        new BaseRequest().loadImage(MyApplication.getAppContext(),
                                drugs.getElecSignUrl(), signatureImage, R.drawable.ico_ykz,
                                R.drawable.ico_ykz);
                        elecSignState = 1;
                    } else if (TextUtils.isEmpty(drugs.getElecSignUrl())) {
                        elecSignState = 0;
                        signatureHint.setVisibility(View.VISIBLE);
                        signatureImage.setVisibility(View.GONE);
                    }

                    canEditMedicine = drugs.getCanEditMedicine();
                    // Rows lock only when the server sends a notice text and canEditMedicine reads
                    // as false. Locking disables the add row and adapter editing, and
                    // onBackPressed and onClick detect this state through the disabled add row.
                    if (!TextUtils.isEmpty(drugs.getEditNoticeInfo())
                            && StringParser.isFalse(canEditMedicine)) {
                        editNoticeView.setVisibility(View.VISIBLE);
                        editNoticeView.setText(drugs.getEditNoticeInfo());
                        addRecipeLayout.setEnabled(false);
                        recipeAdapter.disableEditing();
                    } else {
                        editNoticeView.setVisibility(View.GONE);
                        addRecipeLayout.setEnabled(true);
                        recipeAdapter.enableEditing();
                    }
                }
            }
        }
    }

    /**
     * Fetches the row limit and its message, then goes on to addRecipeItem only if both came back
     * non-empty. Otherwise the tap ends with no row added, and the next tap fetches again.
     */
    private void loadNotesAndAddRecipeItem() {
        requestApi("/api/common/appNoteService", null, new PathCallback() {
            @Override
            public void onResponse(String responseText) {
                dismissDialog();
                HttpRequestResponse response = new BaseRequest().parseResponse(responseText);
                if (!response.result)
                    return;
                if (response.data != null) {
                    JsonObject jsonObject = response.data.getAsJsonObject();
                    AppNoteService it = new Gson().fromJson(jsonObject, AppNoteService.class);
                    maxCount = it.getSavePrescription().getDoctorCreatePrescriptionMaxCount();
                    attention = it.getSavePrescription().getDoctorCreatePrescriptionAttention();
                    if (!TextUtils.isEmpty(maxCount) && !TextUtils.isEmpty(attention))
                        addRecipeItem();
                }
            }
        });
    }

    /**
     * The remark and the two JSON snapshots computed first are used only by the back-arrow branch.
     */
    @Override
    public void onClick(View v) {
        String remark = remarkEdit.getEditableText().toString().trim();

        String source = new Gson().toJson(deals);
        String dest = new Gson().toJson(savedDeals);

        switch (v.getId()) {
            case R.id.iv_title_bar_left:
                if (StringParser.isFalse(canEditMedicine) && !addRecipeLayout.isEnabled()) {
                    if (!TextUtils.equals(originalRemark, remark)) {
                        showUnsavedRemarkDialog();
                    } else {
                        finish();
                    }
                } else {

                    if (TextUtils.equals(originalRemark, remark) && TextUtils.equals(source, dest)) {
                        finish();
                    } else {
                        showUnsavedPrescriptionDialog();
                    }
                }
                break;

            case R.id.tv_title_bar_right:

                // Save checks run in order: every field filled, then a signature, then quantities
                // through allQuantitiesValid. The first failure shows a message or dialog and
                // stops.
                if (!recipeAdapter.allFieldsFilled()) {
                    ToastUtil.showWithDuration("请填写完整", Toast.LENGTH_SHORT);
                    break;
                }
                if (elecSignState == 0) {
                    ToastUtil.showWithDuration("请完成电子签名", Toast.LENGTH_SHORT);
                } else if (elecSignState == 1) {
                    if (recipeAdapter.allQuantitiesValid()) {
                        if ("1".equals(endNextUpButtonFlag)) {
                            showFinishTreatmentDialog();
                        } else {
                            showSaveConfirmDialog();
                        }
                    } else {
                        showStockShortageDialog();
                    }
                }
                break;

            case R.id.layout_recipe_add:
                // The remark box loses focus and the keyboard is hidden before the row count is
                // checked or a row is added.
                remarkEdit.clearFocus();
                CommonUtil.hideKeyboard(GetrecipeActivity.this);
                if (TextUtils.isEmpty(maxCount) || TextUtils.isEmpty(attention)) {
                    loadNotesAndAddRecipeItem();
                } else {
                    addRecipeItem();
                }
                break;

            case R.id.iv_videoconsult_hope_drug_add: // 用来处方的希望买的药
                // The hoped-for drug is inserted as the first row with its fields copied from
                // hopeDrugInfo. The header button is shown only for valid info, so hopeDrugInfo is
                // set here. The greyed icon and hopeDrugAdded block a second insert.
                if (0 == hopeDrugAdded) {
                    hopeDrugAddButton.setImageResource(R.drawable.tianjiachufang_hui);
                    hopeDrugAdded = 1;
                    Drugs.DealEntity hopeDrugDeal = new Drugs.DealEntity();
                    hopeDrugDeal.setDrugId(hopeDrugInfo.getDrugId());
                    hopeDrugDeal.setDrugName(hopeDrugInfo.getDrugName());
                    hopeDrugDeal.setOtcFlag(hopeDrugInfo.getOtcFlag());
                    hopeDrugDeal.setUnits(hopeDrugInfo.getUnits());
                    hopeDrugDeal.setDrugSpec(hopeDrugInfo.getDrugSpec());
                    hopeDrugDeal.setRetailPrice(hopeDrugInfo.getRetailPrice());
                    hopeDrugDeal.setFirmId(hopeDrugInfo.getFirmId());
                    hopeDrugDeal.setDrugCode(hopeDrugInfo.getDrugCode());
                    hopeDrugDeal.setQuantity(hopeDrugInfo.getQuantity());
                    // Inserting at index 0 shifts every other row's position up by one.
                    deals.add(0, hopeDrugDeal);
                    recipeAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 116: drug picked in GetDrugsActivity
        if (resultCode == RESULT_OK && requestCode == 116) {

            // onNameClick sends the row index under this same extra name; it is read back from the
            // result and defaults to 0 when absent.
            int position = data.getIntExtra("position", 0);
            Drugs.DealEntity deal = deals.get(position);

            // Runs before the fields are overwritten, because it compares the row's current drug
            // id with the hoped-for drug and re-enables the header button when that drug is being
            // replaced.
            resetHopeDrugButton(position);

            deal.setDrugCode(data.getStringExtra("drugcode"));
            deal.setDrugName(data.getStringExtra("drugname"));
            deal.setUnits(data.getStringExtra("drugunits"));
            deal.setFirmId(data.getStringExtra("drugfirmid"));

            // 药品规格
            deal.setDrugSpec(data.getStringExtra("drugspec"));
            Logger.logWarning("===data.getStringExtra(drugspec)===="
                    + data.getStringExtra("drugspec"));
            deal.setRetailPrice(data.getStringExtra("drugretailprice"));
            deal.setDrugId(data.getStringExtra("drugId"));
            deal.setQuantity(data.getStringExtra("quantity"));
            deal.setOtcFlag(data.getStringExtra("otcflag"));

            recipeAdapter.notifyDataSetChanged();
        }
    }

    // type: 121 administration route, 122 usage, 124 dosage unit
    private void loadCommonData(final int position, final int type) {
        // Each known type uses its cached list when that list is non-empty and opens the dialog at
        // once. Otherwise drugType names the server list to fetch. Any other type returns without
        // doing anything.
        String drugType = "";

        if (type == 121) {
            if (routeOptions == null || routeOptions.isEmpty()) {
                drugType = "administrationRoute";
            } else {
                showOptionsDialog(routeOptions, position, type);
                return;
            }
        } else if (type == 122) {
            if (usageOptions == null || usageOptions.isEmpty()) {
                drugType = "drugUsage";
            } else {
                showOptionsDialog(usageOptions, position, type);
                return;
            }
        } else if (type == 124) {
            if (dosageUnitOptions == null || dosageUnitOptions.isEmpty()) {
                drugType = "dosageUnit";
            } else {
                showOptionsDialog(dosageUnitOptions, position, type);
                return;
            }
        } else {
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("type", drugType);

        requestApi("/api/common/commonData", params, new PathCallback() {
            @Override
            public void onResponse(String responseText) {
                dismissDialog();

                HttpRequestResponse response = new BaseRequest().parseResponse(responseText);
                if (!response.result)
                    return;
                if (response.data != null) {
                    JsonArray jsonArray = response.data.getAsJsonArray();
                    if (jsonArray != null) {
                        List<String> list = new Gson().fromJson(jsonArray,
                                new TypeToken<List<String>>() {
                                }.getType());

                        // Only a non-empty list is cached and shown, so an empty answer shows
                        // nothing and the next tap fetches again.
                        if (!list.isEmpty()) {
                            if (type == 121) {
                                routeOptions = list;
                            } else if (type == 122) {
                                usageOptions = list;
                            } else if (type == 124) {
                                dosageUnitOptions = list;
                            }
                            showOptionsDialog(list, position, type);
                        }
                    }

                }
            }
        });
    }

    /**
     * count defaults to 1 when maxCount does not parse. For example, maxCount "3" with three rows
     * shows the attention dialog, and an unparsable maxCount with one row shows it too.
     */
    private void addRecipeItem() {
        int count = 1;
        try {
             count = Integer.parseInt(maxCount);
        } catch (NumberFormatException e) {
        }

        // A row is added only below the limit and only when every existing row is complete. The
        // scroll goes to the last adapter position, which is the new row.
        if (deals.size() >= count) {
            showAttentionDialog();
        } else if (recipeAdapter.allFieldsFilled()) {
            Drugs.DealEntity deal = new Drugs.DealEntity();
            deals.add(deal);
            recipeAdapter.notifyDataSetChanged();
            recipeList.smoothScrollToPosition(recipeAdapter.getCount() - 1);
        } else {
            ToastUtil.showWithDuration("请填写完整", Toast.LENGTH_SHORT);
        }
    }

    private void showAttentionDialog() {
        // Built on first use and then reused, so its message is the attention text from that first
        // time.
        if (attentionDialog == null) {
            attentionDialog = new AlertDialog.Builder(GetrecipeActivity.this)
                    .setMessage(attention + "").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();
        }
        attentionDialog.show();
    }


    /**
     * Builds a fresh list dialog on each call and keeps it in choiceDialog for onPause. The picked
     * entry is written to the row at position: route through setTujin, usage through setUsage,
     * dosage unit through setDosageUnit. The position is captured when the dialog opens.
     */
    private void showOptionsDialog(final List<String> options, final int position, final int type) {
        if (options != null) {
            choiceDialog = new AlertDialog.Builder(GetrecipeActivity.this).setItems(
                    options.toArray(new String[0]), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Drugs.DealEntity recipe = deals.get(position);
                            String name = options.get(which);

                            if (type == 121) {
                                recipe.setTujin(name);
                            } else if (type == 122) {
                                recipe.setUsage(name);
                            } else if (type == 124) {
                                recipe.setDosageUnit(name);
                            }
                            recipeAdapter.notifyDataSetChanged();

                        }
                    }).create();

            // Type 121 gets the route title, 122 the usage title and 124 the unit title; any other
            // type leaves the title empty.
            String title = "";
            if (type == 121) {
                title = "选择途径";
            } else if (type == 122) {
                title = "选择用法";
            } else if (type == 124) {
                title = "选择单位";
            }
            choiceDialog.setTitle(title);
            choiceDialog.show();

        }
    }

    /**
     * Opens the drug picker with the row index; the choice comes back in onActivityResult under
     * request code 116.
     */
    @Override
    public void onNameClick(int position, int type) {
        Intent intent = new Intent(GetrecipeActivity.this, GetDrugsActivity.class);
        intent.putExtra("position", position);
        startActivityForResult(intent, 116);
    }

    /**
     * onUsageClick, onPathwayClick and onDosageUnitClick all pass the adapter's type code straight
     * to loadCommonData, which picks the list by that code and not by which callback fired.
     */
    @Override
    public void onUsageClick(int position, int type) {
        loadCommonData(position, type);
    }

    @Override
    public void onPathwayClick(int position, int type) {
        loadCommonData(position, type);
    }

    /**
     * At least one row always remains, so deleting the only row does nothing. resetHopeDrugButton
     * runs before the removal because it reads the row that is about to go.
     */
    @Override
    public void onDeleteClick(int position, int type) {

        if (deals.size() > 1) {
            resetHopeDrugButton(position);

            deals.remove(position);
            recipeAdapter.notifyDataSetChanged();
            recipeList.smoothScrollToPosition(recipeAdapter.getCount() - 3);
        }
    }

    @Override
    public void onDosageUnitClick(int position, int type) {
        loadCommonData(position, type);
    }

    /**
     * Posts opt=ok with the regnoId extra. The null callback means nothing here reacts to the
     * answer.
     */
    private void requestEndUpNext() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("opt", "ok");
        params.put("regnoId", getIntent().getStringExtra("regnoId"));
        requestApi("/api/video_interrogation/endUpNext", params, null, false);
    }

    /**
     * Confirming leaves through finish, discarding edits; cancelling only closes the dialog and
     * keeps them.
     */
    private void showUnsavedPrescriptionDialog() {
        final DialogManager manager = new DialogManager();
        manager.showConfirmDialog(GetrecipeActivity.this, null, "处方未保存，您是否确定离开？", "确定", "取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        manager.dismissAll();
                        finish();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        manager.dismissAll();
                    }
                });
    }

    /**
     * Same choice as showUnsavedPrescriptionDialog, worded for the remark alone when the drug rows
     * are locked.
     */
    private void showUnsavedRemarkDialog() {
        final DialogManager manager = new DialogManager();
        manager.showConfirmDialog(GetrecipeActivity.this, null, "备注未保存，您是否确定离开？", "确定", "取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        manager.dismissAll();
                        finish();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        manager.dismissAll();
                    }
                });
    }

    /**
     * Shown instead of showSaveConfirmDialog when endNextUpButtonFlag is "1"; confirming runs the
     * same save.
     */
    private void showFinishTreatmentDialog() {
        final DialogManager manager = new DialogManager();
        manager.showConfirmDialog(GetrecipeActivity.this, "您是否已处治完毕？",
                "(提示:开药的药量要尽量保守，须控制在一个月之内，以防患者过量服用造成伤害。)",
                "是，处治完毕", "否，取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        manager.dismissAll();

                        savePrescription();
                        // The end request is sent from savePrescription once the save succeeds.
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        manager.dismissAll();
                    }
                });
    }

    /**
     * Both buttons only close the dialog, so the doctor must change quantities and tap save again.
     */
    private void showStockShortageDialog() {
        final DialogManager manager = new DialogManager();
        manager.showConfirmDialog(GetrecipeActivity.this, "提示！", "您好，处方中的药品有当前库存不足的情况，请修改数量，再进行保存。",
                "确定", null,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        manager.dismissAll();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        manager.dismissAll();
                    }
                });
    }

    /**
     * Confirming saves; cancelling closes the dialog and sends nothing.
     */
    private void showSaveConfirmDialog() {
                    final DialogManager manager = new DialogManager();
                    manager.showConfirmDialog(GetrecipeActivity.this,
                            "提示！",
                            "开药的药量要尽量保守，须控制在一个月之内，以防患者过量服用造成伤害。",
                            "确定", "取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    manager.dismissAll();
                                    savePrescription();
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    manager.dismissAll();
                                }
                            });

                }

    /**
     * Asks the server to prepare an electronic signature and shows the returned image. Only a
     * successful answer with data sets elecSignState to 1, which is what unblocks saving.
     */
    private void requestSignature() {
        requestApi("/api/doctor_retinue/preElecSign", null, new PathCallback() {
            @Override
            public void onResponse(String responseText) {
                dismissDialog();
                HttpRequestResponse response = new BaseRequest().parseResponse(responseText);
                if (!response.result)
                    return;
                if (response.data != null) {
                    JsonObject jsonObject = response.data.getAsJsonObject();
                    Signature signature = new Gson().fromJson(jsonObject, Signature.class);
                    String url = signature.getElecSignUrl();
                    new BaseRequest().loadImage(MyApplication.getAppContext(), url, signatureImage,
                            R.drawable.ico_ykz, R.drawable.ico_ykz);
                    signatureHint.setVisibility(View.GONE);
                    signatureImage.setVisibility(View.VISIBLE);
                    elecSignState = 1;
                }
            }
        }, false);
    }

    /**
     * Gson target for the preElecSign answer; the field name matches the elecSignUrl key read from
     * the JSON.
     */
    private class Signature implements NoProguard {
        private String elecSignUrl;

        public String getElecSignUrl() {
            return elecSignUrl;
        }

        public void setElecSignUrl(String elecSignUrl) {
            this.elecSignUrl = elecSignUrl;
        }

    }

    /**
     * Re-enables the header add button when the row at position holds the hoped-for drug, matched
     * by drug id. Callers run it before deleting or replacing a row, so the drug can be added
     * again. It does nothing without valid hope-drug info or when the hoped-for drug id is empty.
     */
    private void resetHopeDrugButton(int position) {
        if (hopeDrugInfo == null || !hopeDrugInfo.isValid()) {
            return;
        }
        String hopeId = hopeDrugInfo.getDrugId();
        String currentDrugId = deals.get(position).getDrugId();
        if (!TextUtils.isEmpty(hopeId) && hopeId.equals(currentDrugId)) {
            hopeDrugAddButton.setImageResource(R.drawable.tianjiachufang);
            hopeDrugAdded = 0;
        }
    }
}
