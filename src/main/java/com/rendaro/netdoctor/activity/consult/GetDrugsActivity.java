/*
 * Lets the user search for a drug by keyword and returns the chosen drug's details to the calling
 * screen as an activity result. A search goes through requestApi to one of two endpoints, picked
 * by the launching intent, and each reply's drugs are added to the shared drugs list shown by the
 * list view. Tapping a row either returns that drug at once or, for multi-specification drugs,
 * first opens a full-width dialog where one specification is picked and returned instead. Every
 * return path calls returnDrugResult, which sets the result, and then finish.
 */
package com.rendaro.netdoctor.activity.consult;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.rendaro.common.helper.SpanUtils;
import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.activity.BaseActivity;
import com.rendaro.netdoctor.adapter.DrugAdapter;
import com.rendaro.netdoctor.adapter.SearchDrugAdapter;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.cache.PathCallback;
import com.rendaro.netdoctor.data.Drug;
import com.rendaro.netdoctor.data.HttpRequestResponse;
import com.rendaro.netdoctor.data.SearchDrug;
import com.rendaro.netdoctor.util.CommonUtil;
import com.rendaro.netdoctor.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetDrugsActivity extends BaseActivity implements TextView.OnEditorActionListener {
    private EditText searchInput;
    private ListView resultList;
    private List<Drug> drugs;
    private DrugAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so that it is already in place when the base
        // class's onCreate runs.
        setContentView(R.layout.activity_getdrugs);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        TextView btn = (TextView) findViewById(R.id.tv_title_bar_right);
        btn.setVisibility(View.VISIBLE);
        btn.setText("搜索");
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(true);
            }
        });
        initTitleBar();
        // This list is created once and shared with the adapter below, so later searches fill it
        // in place rather than replacing it.
        drugs = new ArrayList<>();
        searchInput = (EditText) findViewById(R.id.et_activity_getdrugs_search);
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchInput.setOnEditorActionListener(this);
        findViewById(R.id.ibtn_activity_getdrugs_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInput.setText("");
            }
        });
        resultList = (ListView) findViewById(R.id.lv_activity_getdrugs_result);
        adapter = new DrugAdapter(this,drugs);
        resultList.setAdapter(adapter);
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only a flag whose text is exactly "1" opens the specification dialog; any other
                // value returns the tapped drug directly and closes the screen.
                if ("1".equals(drugs.get(position).getIsmultispecification().toString())) { // 是否多规格显示
                    showSpecDialog(GetDrugsActivity.this, drugs.get(position));
                } else {
                    returnDrugResult(drugs.get(position));
                    finish();
                }
            }
        });
    }

    /**
     * An empty or whitespace-only key returns before any request. With isNew true, old results are
     * cleared first, and every caller here passes true. With false, new results would be added
     * after the old ones.
     */
    private void search(boolean isNew){
        String key = searchInput.getEditableText().toString().trim();
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (isNew){
            drugs.clear();
            adapter.notifyDataSetChanged();
        }
        Map<String, String> who = new HashMap<String, String>();
        // A "from" value of 2010 selects the drug-store endpoint, which needs drugStoreId and
        // handles its reply in its own callback. Every other caller uses the general endpoint,
        // whose reply arrives in this activity's onResponse.
        if (getIntent().getIntExtra("from", 0) == 2010) {
            who.put("drugStoreId", getIntent().getStringExtra("drugStoreId"));// 药店ID
            who.put("searchKey", key);
            requestApi("/api/puyang_hospital/getDrugLists", who, new PathCallback() {

                @Override
                public void onResponse(String result) {
                    // The progress dialog is dismissed before parsing, so it closes even when the
                    // reply reports failure.
                    dismissDialog();
                    HttpRequestResponse response = new BaseRequest().parseResponse(result);
                    // A failed reply leaves the list as it was and shows no message.
                    if (response.result) {
                        List<Drug> list = (List<Drug>) BaseRequest.parseListField(response.data, new TypeToken<List<Drug>>() {
                        }.getType());
                        if(null == list || list.isEmpty()){
                            ToastUtil.show("没有搜索结果", Toast.LENGTH_SHORT);
                        }else {
                            // Results are added to the list the adapter already holds, so
                            // notifyDataSetChanged is enough to redraw them.
                            drugs.addAll(list);
                            adapter.notifyDataSetChanged();
                            CommonUtil.hideKeyboard(GetDrugsActivity.this);
                        }
                    }
                }
            });
        } else {
            // This endpoint uses search_key rather than searchKey, plus the storeType passed in by
            // the caller.
            who.put("search_key", key);
            who.put("storeType", getIntent().getStringExtra("storeType"));
            requestApi("/api/drug/getDrugs", who, this);
        }
    }
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH){
            search(true);
        }
        // Returning true for every action keeps the IME's default handling from running, even for
        // actions other than search.
        return true;
    }

    @Override
    public void onResponse(String result) {
        // requestSucceeded and responseData, read next, are base-class fields, so the base handler
        // must run first.
        super.onResponse(result);
        if (requestSucceeded && responseData != null) {
            JsonArray asJsonArray = responseData.getAsJsonArray();
            // Both a missing array and an empty parsed list give the same "no results" toast.
            if(null == asJsonArray){
                ToastUtil.show("没有搜索结果", Toast.LENGTH_SHORT);
            }else {
                Gson gson = new Gson();
                List<Drug> list = gson.fromJson(asJsonArray, new TypeToken<List<Drug>>(){}.getType());
                if(null == list || list.isEmpty()){
                    ToastUtil.show("没有搜索结果", Toast.LENGTH_SHORT);
                }else {
                    drugs.addAll(list);
                    adapter.notifyDataSetChanged();
                    CommonUtil.hideKeyboard(GetDrugsActivity.this);
                }
            }
        }
    }

    /**
     * Copies the drug's fields into the result intent. The caller's "position" extra is echoed
     * back, defaulting to 0, so the caller can tell which of its rows to fill. setResult does not
     * close the screen, so each caller calls finish afterwards.
     */
    private void returnDrugResult(Drug item) {
        Intent intent = new Intent();
        intent.putExtra("position", getIntent().getIntExtra("position", 0));// drug的位置
        intent.putExtra("drugcode", item.getDrugCode());
        intent.putExtra("drugname", item.getDrugName());
        intent.putExtra("drugunits", item.getUnits());
        intent.putExtra("drugspec", item.getDrugSpec());
        intent.putExtra("drugfirmid", item.getFirmId());
        intent.putExtra("drugretailprice", item.getRetailPrice());// 零售价
        intent.putExtra("drugId", item.getDrugId());// id
        intent.putExtra("quantity", item.getQuantity());//数量
        intent.putExtra("otcflag", item.getOtcFlag());
        intent.putExtra("otcflag", item.getOtcFlag());
        intent.putExtra("tradePrice", item.getTradePrice());
        setResult(RESULT_OK, intent);
    }

    /**
     * Holds the specification the confirm button will return. The grid's click handler and the
     * confirm handler both use it, and showSpecDialog resets it to the first entry each time the
     * dialog opens.
     */
    private SearchDrug selectedSpec;
    /**
     * Kept as a field so dismissSpecDialog, called from the close button and onStop, can reach the
     * current dialog.
     */
    private Dialog dialog;
    public void showSpecDialog(Activity context, final Drug item) {
        // With no specification list, or an empty one, nothing opens, so tapping such a row does
        // nothing at all.
        if (context == null || context.isFinishing() || item == null || item.getSpecificationsList() == null || item.getSpecificationsList().isEmpty()) {
            return;
        }
        // The first specification starts out selected, so confirming without tapping the grid
        // returns entry 0.
        selectedSpec = item.getSpecificationsList().get(0);
        selectedSpec.setSelecter(true);
        dialog = new Dialog(context, R.style.Dialog_Fullscreen); // 定义全屏
        View view = LayoutInflater.from(context).inflate(R.layout.layout_drug_dialog, null);
        ImageView drugImg = (ImageView) SpanUtils.findViewById(view, R.id.iv_drug);
        GridView gv = (GridView) SpanUtils.findViewById(view, R.id.gv_drug_spec);
        TextView drugName = (TextView) SpanUtils.findViewById(view, R.id.tv_drugName);
        Button confirm = (Button) SpanUtils.findViewById(view, R.id.btn_confirm);
        ImageView close = (ImageView) SpanUtils.findViewById(view, R.id.iv_close);
        final SearchDrugAdapter specAdapter = new SearchDrugAdapter(this, item.getSpecificationsList());
        gv.setAdapter(specAdapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every selection flag is cleared before the tapped one is set, so after any grid
                // tap exactly one specification is marked. With three entries, tapping position 2
                // unmarks 0 and marks 2.
                for (SearchDrug specBean : item.getSpecificationsList()) {
                    if (specBean.isSelecter()) {
                        specBean.setSelecter(false);
                    }
                }
                selectedSpec = item.getSpecificationsList().get(position);
                selectedSpec.setSelecter(true);
                specAdapter.notifyDataSetChanged();
            }
        });
        BaseRequest request = new BaseRequest();
        // The same placeholder drawable is passed for both the loading state and the failed state.
        request.loadImageInto(MyApplication.getAppContext(), item.getDrugImage(), drugImg, R.drawable.img_moren, R.drawable.img_moren);
        drugName.setText(item.getDrugName());
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissSpecDialog();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The chosen specification entry, not the parent drug, becomes the result, so its
                // code, price and spec are what the caller receives.
                returnDrugResult(selectedSpec);
                finish();
            }
        });
        dialog.setContentView(view);
        // 调整dialog背景大小
        Display display = context.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams dialogParams = dialog.getWindow().getAttributes();
        // Only the width is forced to the display width; the height keeps whatever the dialog's
        // window already had.
        dialogParams.width = display.getWidth();
        dialog.getWindow().setAttributes(dialogParams);
        dialog.getWindow().setWindowAnimations(R.style.dialogstyle);
        dialog.setCanceledOnTouchOutside(false);// 点击Dialog外部不消失
        // The back key can still close the dialog, even though a touch outside it cannot.
        dialog.setCancelable(true);
        dialog.show();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The dialog is closed whenever the activity stops, and onStop also runs after finish.
        // This keeps the dialog window from outliving the activity.
        dismissSpecDialog();
    }

    private void initTitleBar() {
        showTitle("搜索药品");
        enableBackButton();
    }

    private void dismissSpecDialog(){
        // The null check covers a stop that happens before any dialog has been created.
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
    }
}
