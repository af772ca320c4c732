/*
 * Searches hospitals by keyword in pages and returns the one the user taps to the caller under the
 * "data" extra. The search button, the keyboard search action and a pull-down call
 * loadHospitals(true) to restart from page 1, and a pull-up calls loadHospitals(false) for the
 * next page. The reply arrives in onResponse, which appends it to hospitals. When the from extra
 * is 3003 the list runs in select mode: ids passed in hospitalIds go to the adapter, tapping those
 * hospitals does nothing, and requests carry type 1. Hospitals whose isRegistered is "0" need a
 * name typed into a dialog before they are returned.
 */
package com.rendaro.netdoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.adapter.HospitalListAdapter;
import com.rendaro.netdoctor.data.Hospital;
import com.rendaro.netdoctor.util.ToastUtil;
import com.rendaro.netdoctor.view.EditTextDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchHospitalListActivity extends BaseActivity implements TextWatcher, View.OnClickListener, TextView.OnEditorActionListener {
    private static final String TAG = SearchHospitalListActivity.class.getName();
    private PullToRefreshListView hospitalListView;
    private HospitalListAdapter hospitalAdapter;
    private EditText searchInput;
    private ImageButton clearButton;
    /**
     * Next page to request; onResponse advances it after every successful reply, even an empty
     * one.
     */
    private int page = 1;
    private EditTextDialog dialog;
    // 该列表会被适配器引用，只能做增删，不能做赋值
    private final List<String> selectedHospitalIds = new ArrayList<>();
    /**
     * Handed to hospitalAdapter by reference, so loadHospitals and onResponse change it in place.
     */
    private List<Hospital> hospitals = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_search_hospital_list);

        if (isSelectMode()) {
            String ids = getIntent().getStringExtra("hospitalIds");
            if (ids != null) {
                // hospitalIds is comma-separated: "12,34" yields "12" and "34", while an empty
                // string yields a single empty id.
                String[] idArray = ids.split(",");
                selectedHospitalIds.addAll(Arrays.asList(idArray));
            }
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Sends one page request for the trimmed keyword, and an empty keyword is still sent.
     * clearData resets to page 1 and empties the list before sending. In this class it runs only
     * from the search button, the keyboard search action or a pull, so nothing loads until the
     * user acts.
     */
    private void loadHospitals(boolean clearData) {
        if (clearData) {
            page = 1;
            hospitals.clear();
            hospitalAdapter.notifyDataSetChanged();
        }
        final Map<String, String> params = new HashMap<>();
        params.put("key", searchInput.getEditableText().toString().trim());
        params.put("page", String.valueOf(page));
        params.put("pageSize", String.valueOf(20));

        if (isSelectMode()) {
            // Only select mode sends type; in other modes the parameter is left out.
            params.put("type", "1");
        }

        // Passing this routes the reply to onResponse below.
        requestApi("/api/doctor_retinue/getHospital", params, this);
    }


    @Override
    protected void initViews() {
        findViewById(R.id.iv_title_bar_left).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        searchInput = (EditText) findViewById(R.id.et_activity_hospital_search);
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchInput.setOnEditorActionListener(this);
        searchInput.addTextChangedListener(this);

        clearButton = (ImageButton) findViewById(R.id.ibtn_activity_hospital_search_clear);
        clearButton.setVisibility(View.INVISIBLE);
        clearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                searchInput.setText("");
            }
        });

        findViewById(R.id.btn_title_bar_right).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadHospitals(true);
            }
        });

        hospitalListView = (PullToRefreshListView) findViewById(R.id.lv_activity_hospital_search_result);
        hospitalListView.setMode(PullToRefreshBase.Mode.BOTH);
        hospitalListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadHospitals(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadHospitals(false);
            }
        });
        hospitalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions include the pull-to-refresh header row, so position 1 is
                // hospitals.get(0).
                Hospital hospital = hospitals.get(position - 1);
                if (isSelectMode() && selectedHospitalIds.contains(hospital.getHospitalId())) {
                    return;// 此处return不要删除
                }
                // 返回选中的医院
                if ("0".equals(hospital.isRegistered)) {// 其它医院(手动填写)
                    showEditHospitalDialog("请输入医院名称", position);
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("data", hospital);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // Built after the list view is found, holding the same hospitals list that loadHospitals
        // and onResponse change.
        hospitalAdapter = new HospitalListAdapter(this, hospitals);
        if (isSelectMode()) {
            hospitalAdapter.setSelectable(true);
            hospitalAdapter.addSelectedIds(this.selectedHospitalIds);
        }
        ListView listView = hospitalListView.getRefreshableView();
        registerForContextMenu(listView);
        listView.setAdapter(hospitalAdapter);
    }

    @Override
    public void onResponse(String result) {
        // super.onResponse is relied on to set requestSucceeded and responseData before they are
        // read here.
        super.onResponse(result);

        if (requestSucceeded && responseData != null) {

            // responseData is parsed as a JSON array of hospitals and appended. page goes up on
            // any successful reply, so after an empty page 3 the next pull-up asks for page 4.
            List<Hospital> retrieved = new Gson().fromJson(responseData, new TypeToken<List<Hospital>>() {
            }.getType());
            hospitals.addAll(retrieved);
            page++;
            hospitalAdapter.notifyDataSetChanged();
        }

        // Runs on success and failure alike, so the pull spinner always stops.
        hospitalListView.onRefreshComplete();
    }

    /**
     * 显示手动填写医院名称的对话框
     */
    private void showEditHospitalDialog(String title, final int position) {
        // Builds a new dialog on each call and keeps it in the dialog field so both buttons can
        // dismiss it.
        dialog = new EditTextDialog(this);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The width is in pixels, so the dialog has the same pixel width on every screen density.
        params.width = 600;
        window.setAttributes(params);
        dialog.setDialogTitle(title);
        final EditText input = (EditText) dialog.getInputField();
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        // Typed names are capped at 20 characters.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        dialog.setPositiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks the hospital up again by the same header-adjusted position and rechecks
                // that it is a manual entry.
                Hospital hospital = hospitals.get(position - 1);
                if ("0".equals(hospital.isRegistered)) {// 其它医院(手动填写)
                    String text = input.getText().toString().trim();
                    // A blank name only shows a toast and keeps the dialog open; otherwise the
                    // typed name overwrites hospitalName on the list's own object before it is
                    // returned.
                    if (text.length() == 0) {
                        ToastUtil.showShort("请输入医院名称");
                    } else {
                        hospital.hospitalName = text;
                        Intent intent = new Intent();
                        intent.putExtra("data", hospital);
                        setResult(RESULT_OK, intent);
                        finish();
                        SearchHospitalListActivity.this.dialog.dismiss();
                    }
                }
            }
        });
        dialog.setNegativeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchHospitalListActivity.this.dialog.dismiss();
            }
        });
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);// 防止点击其他地方会返回
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returns true for every action, consuming them all; only the search action reloads.
        if (actionId == EditorInfo.IME_ACTION_SEARCH)
            loadHospitals(true);
        return true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        clearButton.setVisibility(s.length() == 0 ? View.INVISIBLE : View.VISIBLE);
    }

    /** 来源为 3003 时，已选医院不可再选 */
    private boolean isSelectMode() {
        // Without a from extra the default 0 applies, so select mode is off.
        return 3003 == getIntent().getIntExtra("from", 0);
    }
}
