package com.rendaro.netdoctor.activity.healthlog;

import android.os.Bundle;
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
import com.rendaro.netdoctor.adapter.BloodPressureAdapter;
import com.rendaro.netdoctor.cache.PathCallback;
import com.rendaro.netdoctor.data.AverageLog;
import com.rendaro.netdoctor.data.BloodPressure;
import com.rendaro.netdoctor.data.HttpRequestResponse;
import com.rendaro.netdoctor.view.LineChartView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用于处理血压日志的Activity。
 *
 */
public class LogBloodPressureActivity extends BaseActivity implements View.OnClickListener {
    private LineChartView pressureChart;
    private PullToRefreshListView refreshList;
    private Button rightButton;
    private String patientId;
    private String patientName;
    private BloodPressureAdapter adapter;
    private ListView listView;
    private Boolean refreshRequested = false;

    /**
     * Looks up the views from the layout set in onCreate. Later methods depend on these fields, so
     * this must run before initData.
     */
    @Override
    protected void initViews() {

        rightButton = (Button) findViewById(R.id.btn_title_bar_right);
        rightButton.setOnClickListener(this);
        rightButton.setVisibility(View.VISIBLE);

        pressureChart = (LineChartView) findViewById(R.id.linechatview_heartrate);

        refreshList = (PullToRefreshListView) findViewById(R.id.lv_log_list);
        // Only pulling from the start is enabled. A refresh reloads the whole blood-pressure list
        // for the same patient.
        refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshRequested = true;
                // This is sent whatever patientId holds, including null or an empty string.
                loadNoteList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });
        listView = refreshList.getRefreshableView();
        registerForContextMenu(listView);

        adapter = new BloodPressureAdapter(MyApplication.getAppContext());
        listView.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and initData runs last. initViews reads
        // views from this layout, and initData uses rightButton from initViews.
        // activity_bloodpressure must contain the chart and list ids looked up in initViews.
        setContentView(R.layout.activity_bloodpressure);
        super.onCreate(savedInstanceState);
        initData();
    }

    private void initData() {
        // 标题栏设置
        setBackButtonVisible(true);// 设置返回按钮可见
        showTitle("血压");// 设置标题栏中间文本
        patientId = getIntent().getStringExtra("patientId");
        patientName = getIntent().getStringExtra("patientName");
        rightButton.setText(patientName);

        // These are two separate requests. The list response reaches this activity's onResponse,
        // and the chart response reaches the callback in loadChart.
        loadNoteList();
        loadChart();
    }


    private void loadNoteList() {


        Map<String, String> postParam = new HashMap<String, String>();
        // patientId is null if the extra was missing, and HashMap stores that null as the value.
        postParam.put("patientId", patientId);

        requestApi("/api/bloodpressure_note/getNoteListAll", postParam, this);

    }


    private void loadChart() {
        Map<String, String> postParam = new HashMap<String, String>();
        postParam.put("patientId", patientId);

        requestApi("/api/bloodpressure_note/getBPNoteList", postParam, new PathCallback() {
            @Override
            public void onResponse(String response) {
                // The raw response is parsed here, separately from onResponse. The chart changes
                // only when result is true and data is present.
                HttpRequestResponse httpRequestResponse = new Gson().fromJson(response, new TypeToken<HttpRequestResponse>() {
                }.getType());
                if (httpRequestResponse.result && httpRequestResponse.data != null) {
                    // data must be a JSON array, because getAsJsonArray throws otherwise.
                    JsonArray jsonArray = httpRequestResponse.data.getAsJsonArray();
                    List<AverageLog.BloodPressure> pressureCurrent = new Gson().fromJson(jsonArray, new TypeToken<List<AverageLog.BloodPressure>>() {
                    }.getType());

                    pressureChart.setBloodPressure(pressureCurrent);
                }
            }
        }, false);
    }

    @Override
    public void onResponse(String result) {
        super.onResponse(result);

        // This runs ahead of the success check, so it happens for failed requests too.
        refreshList.onRefreshComplete();

        // Only the list response reaches this check.
        if (requestSucceeded && responseData != null) {
            JsonArray jsonArray = responseData.getAsJsonArray();
            List<BloodPressure> bloodPressure =
                    new Gson().fromJson(jsonArray, new TypeToken<List<BloodPressure>>() {
                    }.getType());
            adapter.setData(bloodPressure);

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

}
