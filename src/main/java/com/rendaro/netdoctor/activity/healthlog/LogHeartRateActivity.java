/*
 * Shows one patient's heart-rate history as a pull-to-refresh list above a line chart. onCreate
 * sets the shared heart-rate layout, and initData then reads the patient name and id from the
 * intent and fires two requests carrying that id. The list request reports to this activity's
 * onResponse, which fills the adapter with HeartRate rows. The chart request reports to the
 * callback in loadHeartRateChart, which gives AverageLog.HeartRate points to the chart. A
 * pull-down refreshes just the list.
 */
package com.rendaro.netdoctor.activity.healthlog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.activity.BaseActivity;
import com.rendaro.netdoctor.adapter.HeartRateAdapter;
import com.rendaro.netdoctor.cache.PathCallback;
import com.rendaro.netdoctor.data.AverageLog;
import com.rendaro.netdoctor.data.HeartRate;
import com.rendaro.netdoctor.data.HttpRequestResponse;
import com.rendaro.netdoctor.util.DateUtil;
import com.rendaro.netdoctor.view.LineChartView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用于处理心率日志的Activity。
 *
 *
 */
public class LogHeartRateActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Only the callback in loadHeartRateChart sets data on this chart.
     */
    private LineChartView rateChart;
    private PullToRefreshListView refreshList;
    private Button rightButton;
    /**
     * Read from the "patientId" extra in initData. It is the sole post parameter for both
     * heart-rate endpoints.
     */
    private String patientId;
    private String patientName;
    private HeartRateAdapter adapter;
    private ListView listView;
    private Boolean refreshRequested = false;

    /**
     * Looks up the views from the layout set in onCreate. The other methods use these fields, so
     * this must run before initData.
     */
    @Override
    protected void initViews() {

        rightButton = (Button) findViewById(R.id.btn_title_bar_right);
        rightButton.setOnClickListener(this);
        rightButton.setVisibility(View.VISIBLE);

        rateChart = (LineChartView) findViewById(R.id.linechatview_heartrate);

        refreshList = (PullToRefreshListView) findViewById(R.id.lv_log_list);
        // Only pull-from-start is enabled, so just the pull-down callback below triggers a reload.
        refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshRequested = true;
                // With no id there is no request and therefore no onResponse to end the refresh,
                // so it is ended here directly.
                if (!TextUtils.isEmpty(patientId)) {
                    loadHeartRateList();
                } else {
                    refreshList.onRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });
        listView = refreshList.getRefreshableView();
        // Makes list rows respond to long presses with a context menu.
        registerForContextMenu(listView);

        // Built with the application context and attached up front, so the first list answer has
        // an adapter waiting.
        adapter = new HeartRateAdapter(MyApplication.getAppContext());
        listView.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and initData runs last. initViews looks up
        // views in this layout, and initData needs rightButton from initViews. The temperature
        // and sleep screens share this layout, so a change to its ids affects them as well.
        setContentView(R.layout.activity_heartrate);
        super.onCreate(savedInstanceState);
        initData();
    }

    private void initData() {

        // 标题栏设置
         setBackButtonVisible(true);// 设置返回按钮可见
         showTitle("心率");// 设置标题栏中间文本

        patientName = getIntent().getStringExtra("patientName");
        patientId = getIntent().getStringExtra("patientId");
        rightButton.setText(patientName);

        // These are two separate requests. The list answer goes to this activity's onResponse, and
        // the chart answer goes to the callback in loadHeartRateChart.
        loadHeartRateList();
        loadHeartRateChart();


    }

    private void loadHeartRateList() {


        // A new map on every call, so each request carries only the current patientId.
        Map<String, String> postParam = new HashMap<String, String>();
        DateUtil.getToday();

        postParam.put("patientId", patientId);
        requestApi("/api/heartrate_note/getNoteListAll", postParam, this);
    }

    private void loadHeartRateChart() {
        Map<String, String> postParam = new HashMap<String, String>();
        DateUtil.getToday();
        postParam.put("patientId", patientId);

        requestApi("/api/heartrate_note/getHRNoteList", postParam, new PathCallback() {
            @Override
            public void onResponse(String response) {
                // This callback parses the raw string into HttpRequestResponse itself and does not
                // pass through onResponse. The chart is updated only when result is true and data
                // is not null, so a failed request keeps the previous line.
                HttpRequestResponse httpRequestResponse = new Gson().fromJson(response, new TypeToken<HttpRequestResponse>() {
                }.getType());
                if (httpRequestResponse.result && httpRequestResponse.data != null) {
                    // Gson's getAsJsonArray throws IllegalStateException on a non-array value, so
                    // this endpoint's data must be an array.
                    JsonArray jsonArray = httpRequestResponse.data.getAsJsonArray();
                    List<AverageLog.HeartRate> rateCurrent = new Gson().fromJson(jsonArray, new TypeToken<List<AverageLog.HeartRate>>(){}.getType());
                    rateChart.setHeartRate(rateCurrent);
                }
            }
        }, false);
    }


    @Override
    public void onResponse(String result) {
        super.onResponse(result);

        // Called for every list reply, success or failure, so the pull indicator always finishes.
        refreshList.onRefreshComplete();

        // The inherited requestSucceeded and responseData are checked only after super.onResponse
        // has handled the string. A failed check skips setData, so the current rows remain.
        if (requestSucceeded && responseData != null) {
            JsonArray jsonArray = responseData.getAsJsonArray();
            // Gson builds one HeartRate per array element by matching field names. An empty array
            // produces an empty list, which is still passed to the adapter.
            List<HeartRate> heartRate =
                    new Gson().fromJson(jsonArray, new TypeToken<List<HeartRate>>() {
                    }.getType());
            adapter.setData(heartRate);

        }
    }

    @Override
    public void onClick(View v) {
        // rightButton, showing the patient name, is the only view registered here. Without any id
        // case, each click lands on default.
        switch (v.getId()) {
            default:
                break;
        }
    }

}
