/*
 * Runs a prescription-editing screen for one visit, whose visitId and visitDate arrive as intent
 * extras. On start it fetches the pharmacy list and makes the user pick one; the choice, held in
 * selectedStore, is needed before drug rows can be added or drugs picked. The rows live in
 * dealEntities, a list shared with DrugListAdapter, whose callbacks open a drug picker (results
 * come back through onActivityResult) or option dialogs for route, usage and dosage unit. Saving
 * requires complete rows, an electronic signature (signFlag set to "1" by requestElecSign) and
 * valid quantities, then a confirmation, before the rows are posted as JSON.
 */
package com.rendaro.netdoctor.activity.his;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import com.rendaro.netdoctor.activity.consult.GetDrugsActivity;
import com.rendaro.netdoctor.adapter.DrugListAdapter;
import com.rendaro.netdoctor.data.DrugStore;
import com.rendaro.netdoctor.data.Drugs.DealEntity;
import com.rendaro.netdoctor.data.HttpRequestResponse;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.cache.PathCallback;
import com.rendaro.netdoctor.helper.DialogManager;
import com.rendaro.netdoctor.util.Logger;
import com.rendaro.netdoctor.util.ToastUtil;
import com.rendaro.netdoctor.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 处方
 */
public class HisPrecipeActivity extends BaseActivity implements View.OnClickListener,DrugListAdapter.DrugActionListener{
    private LinearLayout topLayout;
    private ListView recipeListView;
    private DrugListAdapter recipeAdapter;
    /**
     * Same list instance handed to recipeAdapter, so every change here must be followed by
     * notifyDataSetChanged for the list view to match.
     */
    private List<DealEntity> dealEntities;
    private View footerView;
    private TextView saveText, signatureText;
    private ImageView signatureImage;
    private RelativeLayout addLayout;
    private EditText remarkEdit;
    /**
     * choiceDialog holds the most recent option dialog so onPause can dismiss it; limitDialog is
     * built once and reused.
     */
    private Dialog choiceDialog, limitDialog;
    /**
     * These three option lists start null and are filled lazily from the server by loadOptions,
     * then reused for the rest of the screen's life.
     */
    private List<String> administrationRoutes;// 途径
    private List<String> drugUsages;// 用法
    private List<String> dosageUnits;// 开药单位
    private String visitId;
    /**
     * Stays "0" until requestElecSign gets a signature back, and is sent to the server as
     * isCreateElecSign.
     */
    private String signFlag = "0";
    private String visitDate;
    private TextView noticeText;
    /**
     * Replaced wholesale on each successful store load; it feeds the chooser dialog.
     */
    private final List<DrugStore> drugStores = new ArrayList<>();
    /**
     * Null until the user picks a store; addRecipeRow and onNameClick refuse to proceed while it
     * is null.
     */
    private DrugStore selectedStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and setupRecipeList runs after it, because
        // setupRecipeList relies on recipeListView and footerView, which initViews looks up from this
        // layout.
        setContentView(R.layout.activity_hisprecipe);
        super.onCreate(savedInstanceState);
        setupRecipeList();
    }

    @Override
    protected void initViews() {
        topLayout = (LinearLayout) findViewById(R.id.ll_top);
        noticeText = (TextView) findViewById(R.id.tv_yaofang_notice);

        recipeListView = (ListView) findViewById(R.id.lv_recipe_list);

        // Inflated without a parent, so its children are looked up on footerView itself; the
        // activity's findViewById would not reach them because the footer is not yet in the view
        // hierarchy.
        footerView = getLayoutInflater().inflate(R.layout.footer_getrecipe, null);
        addLayout = (RelativeLayout) footerView.findViewById(R.id.layout_recipe_add);
        addLayout.setOnClickListener(this);

        remarkEdit = (EditText) footerView.findViewById(R.id.et_recipe_remark);
        //这个是TextView
        signatureText = (TextView) footerView.findViewById(R.id.tv_recipe_signature);
        signatureImage = (ImageView) footerView.findViewById(R.id.iv_recipe_signature);

        signatureText.setOnClickListener(this);

    }

    /**
     * Reads the visit extras, starts the store request, sets up the title bar with a save button,
     * and seeds the list with one empty row.
     */
    private void setupRecipeList() {
        visitId = getIntent().getStringExtra("visitId");
        visitDate = getIntent().getStringExtra("visitDate");
        loadDrugStores();
        findViewById(R.id.iv_title_bar_left).setOnClickListener(this);
        showTitle("编辑处方");
        saveText = (TextView) findViewById(R.id.tv_title_bar_right);
        saveText.setVisibility(View.VISIBLE);
        saveText.setText("保存");
        saveText.setOnClickListener(this);

        dealEntities = new ArrayList<>();
        recipeAdapter = new DrugListAdapter(this, dealEntities,this);
        // The footer is added before setAdapter, an order older Android versions require, and
        // passed isSelectable false so taps on it are not treated as list item clicks.
        recipeListView.addFooterView(footerView, null, false);
        recipeListView.setAdapter(recipeAdapter);
        recipeListView.setVisibility(View.VISIBLE);
        // Starting with one blank row means the list is never empty; onDeleteClick keeps it that
        // way.
        DealEntity entity = new DealEntity();
        dealEntities.add(entity);
        recipeAdapter.notifyDataSetChanged();
    }

    /**
     * On success with a non-empty list, the stored list is replaced and the chooser is shown; a
     * successful but empty list does nothing.
     */
    private void loadDrugStores() {
        requestApi("/api/puyang_hospital/getDrugStoreList", null, new PathCallback() {

            @Override
            public void onResponse(String result) {
                dismissDialog();
                HttpRequestResponse response = new BaseRequest().parseResponse(result);
                if (response.result) {
                    List<DrugStore> list = BaseRequest.parseListField(response.data, new TypeToken<List<DrugStore>>() {
                    }.getType());
                    if (list != null && !list.isEmpty()) {
                        drugStores.clear();
                        drugStores.addAll(list);
                        showDrugStoreChooser(drugStores);
                    }
                } else {
                    // On failure, the reload page retries the store list request.
                    HisPrecipeActivity.this.showReloadPage(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadDrugStores();
                        }
                    });
                }
            }
        }, true);
    }

    /**
     * The dialog is not cancelable, so back or an outside tap cannot close it; the only way out is
     * picking a store, which sets selectedStore, shows that store's notice and reveals the top
     * layout.
     */
    private void showDrugStoreChooser(final List<DrugStore> drugStoreList) {
        final String[] names = new String[drugStoreList.size()];
        for (int i = 0; i < drugStoreList.size(); i++) {
            names[i] = drugStoreList.get(i).getDrugStoreName();
        }
        Dialog dialog = new AlertDialog.Builder(this).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedStore = drugStoreList.get(which);
                noticeText.setText(selectedStore.getNoticeContent());
                topLayout.setVisibility(View.VISIBLE);
            }
        }).setCancelable(false).setTitle("请先选择药房").setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        }).create();
        dialog.show();
    }

    /**
     * Back goes through the same leave-confirmation as the title-bar back icon instead of
     * finishing at once.
     */
    @Override
    public void onBackPressed() {
        confirmExit();
    }

    /**
     * Closes an open option dialog when the screen goes to the background.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (choiceDialog != null) {
            choiceDialog.dismiss();
        }
    }

    /**
     * Expects selectedStore to be set, since its id is sent as storageCode. All rows, including
     * their chosen options, are serialized with Gson into the deal field. On success it toasts and
     * finishes; on failure the screen just stays open.
     */
    private void savePrescription() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("visitId", visitId);
        map.put("visitDate", visitDate);
        map.put("deal", new Gson().toJson(dealEntities));
        map.put("storageCode", selectedStore.getDrugStoreId());
        map.put("isCreateElecSign", signFlag);
        map.put("remark", remarkEdit.getEditableText().toString());

        requestApi("/api/puyang_hospital/savePrescribe", map, new PathCallback() {

            @Override
            public void onResponse(String result) {
                dismissDialog();
                HttpRequestResponse response = new BaseRequest().parseResponse(result);
                if (response.result) {
                    Toast.makeText(getApplicationContext(), "保存成功", Toast.LENGTH_SHORT).show();
                    HisPrecipeActivity.this.finish();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_bar_left:
                confirmExit();
                break;
            // Save checks run in a fixed order: complete rows first, then the signature, then
            // quantities, and only then the confirmation dialog that leads to savePrescription.
            case R.id.tv_title_bar_right:
                boolean fillComplete = recipeAdapter.allFieldsFilled();

                if (!fillComplete) {
                    ToastUtil.show("请填写完整", Toast.LENGTH_SHORT);
                } else if (signFlag.equals("0")) {
                    ToastUtil.show("请完成电子签名", Toast.LENGTH_SHORT);
                } else {
                    boolean isRecipeValid = recipeAdapter.allQuantitiesValid();

                    if (isRecipeValid) {
                        confirmSave();
                    } else {
                        showStockShortage();
                    }
                }
                break;
            case R.id.tv_recipe_signature:
                requestElecSign();
                break;
            case R.id.layout_recipe_add:
                // Focus leaves the remark box and the keyboard is hidden before a row is added, so
                // the list can scroll to the new row without the keyboard covering it.
                remarkEdit.clearFocus();
                CommonUtil.hideKeyboard(this);
                addRecipeRow();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 116 is the request code used by onNameClick when it starts GetDrugsActivity, so only
        // results from that picker are handled here.
        if (resultCode == RESULT_OK && requestCode == 116) {
            // position is the row index sent with the request; it falls back to 0 if missing, so
            // the first row would be overwritten.
            int position = data.getIntExtra("position", 0);
            // Overwrites the drug fields of the existing row in place, then redraws; route, usage
            // and dosage unit already chosen on that row are kept.
            DealEntity entity = dealEntities.get(position);
            entity.setDrugCode(data.getStringExtra("drugcode"));
            entity.setDrugName(data.getStringExtra("drugname"));
            entity.setUnits(data.getStringExtra("drugunits"));
            entity.setFirmId(data.getStringExtra("drugfirmid"));
            entity.setDrugSpec(data.getStringExtra("drugspec"));
            Logger.logWarning("===data.getStringExtra(drugspec)====" + data.getStringExtra("drugspec"));
            entity.setRetailPrice(data.getStringExtra("drugretailprice"));
            entity.setDrugId(data.getStringExtra("drugId"));
            entity.setQuantity(data.getStringExtra("quantity"));
            entity.setOtcFlag(data.getStringExtra("otcflag"));
            entity.setTradePrice(data.getStringExtra("tradePrice"));
            recipeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The type codes map one to one: 121 to administrationRoute, 122 to drugUsage, 124 to
     * dosageUnit. A cached non-empty list is shown straight away; otherwise the list is fetched by
     * type name, cached, and then shown. Any other code returns without doing anything.
     */
    private void loadOptions(final int position, final int optionType) {
        String type = null;
        if (optionType == 121) {
            if (administrationRoutes != null && !administrationRoutes.isEmpty()) {
                showOptionDialog(administrationRoutes, position, optionType);
                return;
            } else {
                type = "administrationRoute";
            }
        } else if (optionType == 122) {
            if (drugUsages != null && !drugUsages.isEmpty()) {
                showOptionDialog(drugUsages, position, optionType);
                return;
            } else {
                type = "drugUsage";
            }
        } else if (optionType == 124) {
            if (dosageUnits != null && !dosageUnits.isEmpty()) {
                showOptionDialog(dosageUnits, position, optionType);
                return;
            } else {
                type = "dosageUnit";
            }
        } else {
            return;
        }

        Map<String, String> map = new HashMap<String, String>();
        map.put("type", type);
        requestApi("/api/common/commonData", map, new PathCallback() {
            @Override
            public void onResponse(String result) {
                dismissDialog();
                HttpRequestResponse response = new BaseRequest().parseResponse(result);
                if (response.result && response.data != null) {
                    JsonArray asJsonArray = response.data.getAsJsonArray();
                    if (asJsonArray != null) {
                        List<String> list = new BaseRequest().fromJsonElement(asJsonArray, new TypeToken<List<String>>() {
                        }.getType());
                        // Only non-empty lists are cached, so an empty server reply leaves the
                        // cache null, shows no dialog, and the next tap asks the server again.
                        if (list != null && !list.isEmpty()) {
                            if (optionType == 121) {
                                administrationRoutes = list;
                            } else if (optionType == 122) {
                                drugUsages = list;
                            } else if (optionType == 124) {
                                dosageUnits = list;
                            }
                            showOptionDialog(list, position, optionType);
                        }
                    }
                }
            }
        });
    }

    /**
     * Adding a row needs a selected store, room under the store's row limit, and every existing
     * row filled in.
     */
    private void addRecipeRow() {

        if (selectedStore == null) {
            ToastUtil.show("请先选择药房", Toast.LENGTH_SHORT);
            return;
        }
        // The store's limit arrives as a string and is parsed with 1 as the default. For example,
        // a limit of "3" with three rows already present opens the limit dialog; an unparsable
        // value gives 1, so with the seed row present the dialog shows on the first tap.
        int maxCount = StringParser.parseIntOrDefault(selectedStore.getMaxLimitCount(), 1);

        if (dealEntities.size() >= maxCount) {
            showLimitDialog();
        } else {
            boolean isFull = recipeAdapter.allFieldsFilled();

            if (isFull) {
                DealEntity entity = new DealEntity();
                dealEntities.add(entity);
                recipeAdapter.notifyDataSetChanged();
                // Scrolls to the last adapter item so the new blank row is in view.
                recipeListView.smoothScrollToPosition(recipeAdapter.getCount() - 1);
            } else {
                ToastUtil.show("请填写完整", Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * The dialog is created on first use only, so its message is the notice of the store selected
     * at that time.
     */
    private void showLimitDialog() {
        if (limitDialog == null) {
            limitDialog = new AlertDialog.Builder(this)
                    .setMessage(selectedStore.getNoticeContent())
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create();
        }
        limitDialog.show();
    }

    /**
     * Picking an item writes it into the matching field of the row at position: 121 sets the route
     * (setTujin), 122 the usage, 124 the dosage unit. The dialog title follows the same code and
     * is left empty for any other value.
     */
    private void showOptionDialog(final List<String> options, final int position, final int optionType) {
        if (options == null) {
            return;
        }

        choiceDialog = new AlertDialog.Builder(this).setItems(options.toArray(new String[0]), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                DealEntity entity = dealEntities.get(position);
                String option = options.get(which);
                if (optionType == 121) {
                    entity.setTujin(option);
                } else if (optionType == 122) {
                    entity.setUsage(option);
                } else if (optionType == 124) {
                    entity.setDosageUnit(option);
                }
                recipeAdapter.notifyDataSetChanged();
            }
        }).create();
        String title = "";
        if (optionType == 121) {
            title = "选择途径";
        } else if (optionType == 122) {
            title = "选择用法";
        } else if (optionType == 124) {
            title = "选择单位";
        }
        choiceDialog.setTitle(title);
        choiceDialog.show();
    }

    /**
     * Opens GetDrugsActivity for this row, passing the row index back through the intent so
     * onActivityResult knows which row to fill, and the store id from selectedStore.
     */
    @Override
    public void onNameClick(int position, int optionType) {
        if (selectedStore == null) {
            ToastUtil.show("请先选择药房", Toast.LENGTH_SHORT);
            return;
        }

        Intent intent = new Intent(this, GetDrugsActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("from", 2010);
        intent.putExtra("drugStoreId", selectedStore.getDrugStoreId());
        startActivityForResult(intent, 116);
    }

    /**
     * Usage, route and dosage-unit taps all route to loadOptions; the optionType passed by the
     * adapter picks which list and which field.
     */
    @Override
    public void onUsageClick(int position, int optionType) {
        loadOptions(position, optionType);
    }

    @Override
    public void onPathwayClick(int position, int optionType) {
        loadOptions(position, optionType);
    }

    /**
     * A row is removed only while more than one exists, so the last remaining row can never be
     * deleted.
     */
    @Override
    public void onDeleteClick(int position, int optionType) {
        if (dealEntities.size() > 1) {
            dealEntities.remove(position);
            recipeAdapter.notifyDataSetChanged();
            recipeListView.smoothScrollToPosition(recipeAdapter.getCount() - 3);
        }
    }

    @Override
    public void onDosageUnitClick(int position, int optionType) {
        loadOptions(position, optionType);
    }

    /**
     * 确认退出对话框
     */
    private void confirmExit() {
        // Confirming closes the dialog and finishes the screen without saving; cancelling only
        // closes the dialog.
        DialogManager dialogManager = new DialogManager();
        dialogManager.showConfirmDialog(this, null, "处方未保存，您是否确定离开？", "确定", "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialogManager.dismissAll();
                HisPrecipeActivity.this.finish();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialogManager.dismissAll();
            }
        });
    }



    /**
     * A single-button notice; both handlers only close the dialog, and the user must then change
     * quantities and save again.
     */
    private void showStockShortage() {
        DialogManager dialogManager = new DialogManager();
        dialogManager.showConfirmDialog(this, "提示！", "您好，处方中的药品有当前库存不足的情况，请修改数量，再进行保存。", "确定", null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialogManager.dismissAll();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialogManager.dismissAll();
            }
        });
    }

    /**
     * Confirming is the only path that calls savePrescription; cancelling leaves the prescription
     * unsaved and the screen open.
     */
    private void confirmSave() {
        DialogManager dialogManager = new DialogManager();
        dialogManager.showConfirmDialog(this, "提示！", "开药的药量要尽量保守，须控制在一个月之内，以防患者过量服用造成伤害。", "确定", "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialogManager.dismissAll();
                savePrescription();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialogManager.dismissAll();
            }
        });
    }

    /**
     * On a successful reply with data, the signature image is loaded into the footer in place of
     * the tap-to-sign text, and signFlag becomes "1", which unlocks saving. A failed or empty
     * reply leaves signFlag unchanged, so the save check keeps asking for a signature.
     */
    private void requestElecSign() {

        requestApi("/api/doctor_retinue/preElecSign", null, new PathCallback() {
            @Override
            public void onResponse(String result) {
                dismissDialog();
                HttpRequestResponse response = new BaseRequest().parseResponse(result);
                if (response.result && response.data != null) {
                    JsonObject jsonObject = response.data.getAsJsonObject();
                    Signature signature = new BaseRequest().fromJsonElement(jsonObject, Signature.class);
                    if (signature != null) {
                        String url = signature.getElecSignUrl();
                        new BaseRequest().loadImage(MyApplication.getAppContext(), url, signatureImage, R.drawable.ico_ykz, R.drawable.ico_ykz);
                        signatureText.setVisibility(View.GONE);
                        signatureImage.setVisibility(View.VISIBLE);
                        signFlag = "1";
                    }
                }
            }
        }, false);
    }

    /**
     * Holds the elecSignUrl field read from the preElecSign reply by fromJsonElement.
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
}
