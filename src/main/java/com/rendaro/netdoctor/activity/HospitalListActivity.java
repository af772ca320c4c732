/*
 * Lets the user pick a hospital in the area passed as the "data" extra, and hands the chosen
 * Hospital back to the caller as the "data" result. Pages of hospitals are fetched from the server
 * into the shared hospitals list, which the adapter displays. Pulling down reloads from page 1,
 * and pulling up appends the next page. When the "from" extra is 3003, ids from the "hospitalIds"
 * extra show as selected and cannot be picked again, and the request adds type 1. Unregistered
 * hospitals need a typed name first, and a pick made in the search screen is passed back
 * unchanged.
 */
package com.rendaro.netdoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.adapter.HospitalListAdapter;
import com.rendaro.netdoctor.data.Area;
import com.rendaro.netdoctor.data.Hospital;
import com.rendaro.netdoctor.util.ToastUtil;
import com.rendaro.netdoctor.view.EditTextDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择医院列表
 */
public class HospitalListActivity extends BaseActivity {

    private static final String TAG = DoctorExpertListActivity.class.getName();
    private PullToRefreshListView hospitalListView;
    private HospitalListAdapter adapter;
    /**
     * Next page to request. It is set to 1 on reload and raised by one only after a successful
     * response, so a failed request leaves it on the same page.
     */
    private int page;
    /**
     * Backing list shared with the adapter. loadHospitals clears it on reload and onResponse
     * appends to it.
     */
    private List<Hospital> hospitals = new ArrayList<Hospital>();
    private EditTextDialog inputDialog;
    /**
     * Ids the caller has already chosen, split from a comma-separated extra: "12,40" gives
     * ["12","40"]. It is filled only in select mode.
     */
    private final List<String> hospitalIds = new ArrayList<String>();
    /**
     * Stays empty until an Area arrives. Without an Area, onCreate sends no request.
     */
    private String areaId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_hospital_list);
        // The ids are parsed before super.onCreate, so hospitalIds is already filled whenever
        // initViews hands it to the adapter.
        if (isSelectMode()) {
            String ids = getIntent().getStringExtra("hospitalIds");
            if (ids != null) {
                String[] split = ids.split(",");
                hospitalIds.addAll(Arrays.asList(split));
            }
        }
        super.onCreate(savedInstanceState);
        Serializable data = getIntent().getSerializableExtra("data");
        // loadHospitals calls notifyDataSetChanged on adapter, which only initViews assigns, so
        // this runs after super.onCreate.
        if (data != null && data instanceof Area) {
            areaId = ((Area) data).getId();
            loadHospitals(true);
        }
    }

    /**
     * Sends one request for a page of 20 hospitals. Because this activity is the callback, the
     * reply arrives in onResponse. On reload the page is reset and the list is emptied first, so
     * old rows vanish before new ones arrive.
     */
    private void loadHospitals(boolean reload) {
        if (reload) {
            page = 1;
            hospitals.clear();
            adapter.notifyDataSetChanged();
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("areaid", areaId);
        params.put("page", String.valueOf(page));
        params.put("pageSize", String.valueOf(20));
        if (isSelectMode()) {
            params.put("type", "1");
        }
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

        TextView titleTextView = (TextView) findViewById(R.id.tv_title_bar_title);
        titleTextView.setText("选择医院");

        ImageView searchView = (ImageView) findViewById(R.id.iv_title_bar_right);
        searchView.setImageResource(R.drawable.ico_sousuo);
        searchView.setVisibility(View.VISIBLE);
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MyApplication.getAppContext(), SearchHospitalListActivity.class);
                intent.putExtra("from", getIntent().getIntExtra("from", 0));
                if (isSelectMode()) {
                    intent.putExtra("hospitalIds", getIntent().getStringExtra("hospitalIds"));
                }
                startActivityForResult(intent, 0);
            }
        });

        hospitalListView = (PullToRefreshListView) findViewById(R.id.lv_hospital_list);
        // BOTH enables pull-down (reload from page 1) and pull-up (next page).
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
                // The position is shifted by one for the header row the pull-to-refresh list puts
                // ahead of the data, so row 1 maps to hospitals.get(0).
                final Hospital hospital = hospitals.get(position - 1);
                // In select mode, a hospital already in hospitalIds ignores taps, so it cannot be
                // returned twice.
                if (isSelectMode() && hospitalIds.contains(hospital.getHospitalId())) {
                    return;
                }
                // When isRegistered is "0", the user must type a name first. Any other value, null
                // included, returns the hospital at once.
                if ("0".equals(hospital.isRegistered)) {
                    showInputDialog("请输入医院名称", position);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("data", hospital);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        adapter = new HospitalListAdapter(this, hospitals);
        // Select mode makes rows selectable and pre-marks the caller's ids.
        if (isSelectMode()) {
            adapter.setSelectable(true);
            adapter.addSelectedIds(hospitalIds);
        }
        ListView listView = hospitalListView.getRefreshableView();
        registerForContextMenu(listView);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            Hospital hospital = (Hospital) data.getSerializableExtra("data");
            if (hospital != null) {
                Intent intent = new Intent();
                intent.putExtra("data", hospital);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    @Override
    public void onResponse(String key) {
        super.onResponse(key);
        if (requestSucceeded && responseData != null) {
            List<Hospital> response = new Gson().fromJson(responseData, new TypeToken<List<Hospital>>() {
            }.getType());
            hospitals.addAll(response);
            page++;
            adapter.notifyDataSetChanged();
        }
        hospitalListView.onRefreshComplete();
    }

    /**
     * Asks for a hospital name for the row at position, which is a list position still offset by
     * the header row. Confirming with a non-blank trimmed name of at most 20 characters writes it
     * into that Hospital's hospitalName and returns the hospital. A blank name only shows a toast
     * and keeps the dialog open.
     */
    private void showInputDialog(String title, final int position) {
        inputDialog = new EditTextDialog(this);
        Window dialogWindow = inputDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The dialog window gets a fixed width of 600 pixels.
        lp.width = 600;
        dialogWindow.setAttributes(lp);
        inputDialog.setDialogTitle(title);
        final EditText input = (EditText) inputDialog.getInputField();
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(20)
        });
        inputDialog.setPositiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Hospital hospital = hospitals.get(position - 1);
                if ("0".equals(hospital.isRegistered)) {
                    String hospitalName = input.getText().toString().trim();
                    if (hospitalName.length() != 0) {
                        hospital.hospitalName = hospitalName;
                        Intent intent = new Intent();
                        intent.putExtra("data", hospital);
                        setResult(RESULT_OK, intent);
                        finish();
                        inputDialog.dismiss();
                    } else {
                        ToastUtil.showShort("请输入医院名称");
                    }
                }
            }
        });
        inputDialog.setNegativeClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                inputDialog.dismiss();
            }
        });
        inputDialog.show();
        // Touches outside the dialog are ignored, so only the two buttons close it.
        inputDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * True only when the caller passed "from" = 3003. The request, tap handling, search extras and
     * adapter setup all depend on it.
     */
    private boolean isSelectMode() {
        return 3003 == getIntent().getIntExtra("from", 0);
    }
}
