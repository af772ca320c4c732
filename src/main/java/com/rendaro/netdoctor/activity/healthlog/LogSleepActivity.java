/*
 * Shows one patient's sleep history as a pull-to-refresh list together with a line chart, reusing
 * the heart-rate layout. showTitleAndLoad reads the patient id and name from the intent and starts
 * two requests keyed by that id. The list reply lands in onResponse, which fills the adapter with
 * Sleep rows. The chart reply lands in the callback inside loadSleepChart, which passes
 * AverageLog.Sleeping points to the chart. A pull-down repeats just the list request.
 */
package com.rendaro.netdoctor.activity.healthlog;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.activity.BaseActivity;
import com.rendaro.netdoctor.adapter.SleepAdapter;
import com.rendaro.netdoctor.cache.PathCallback;
import com.rendaro.netdoctor.data.AverageLog;
import com.rendaro.netdoctor.data.HttpRequestResponse;
import com.rendaro.netdoctor.data.Sleep;
import com.rendaro.netdoctor.util.DateUtil;
import com.rendaro.netdoctor.view.LineChartView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用于处理睡眠日志的Activity。
 *
 */
public class LogSleepActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Bound to the heart-rate chart id from the shared layout. Only the loadSleepChart callback
     * writes to it.
     */
    private LineChartView sleepChart;
    /**
     * A label in the shared layout, set to a fixed text in initViews, independent of the title
     * bar.
     */
    private TextView titleView;
    private PullToRefreshListView refreshList;
    private Button rightButton;
    /**
     * Set from the "patientId" extra in showTitleAndLoad and sent as the only parameter of both
     * sleep requests.
     */
    private String patientId;
    private String patientName;
    private SleepAdapter adapter;
    private ListView listView;
    private Boolean refreshRequested = false;


    /**
     * Looks up the views from the layout set in onCreate. The other methods read these fields, so
     * this must run before showTitleAndLoad.
     */
    @Override
    protected void initViews() {

        rightButton = (Button) findViewById(R.id.btn_title_bar_right);
        rightButton.setOnClickListener(this);
        rightButton.setVisibility(View.VISIBLE);

        titleView = (TextView) findViewById(R.id.tv_content1);
        titleView.setText("睡眠");

        sleepChart = (LineChartView) findViewById(R.id.linechatview_heartrate);

        refreshList = (PullToRefreshListView) findViewById(R.id.lv_log_list);
        // Only pull-from-start is enabled, so only the pull-down callback triggers a reload.
        refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshRequested = true;
                // Every pull-down sends the list request with whatever patientId holds. onResponse
                // then ends the refresh.
                loadSleepList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });

        listView = refreshList.getRefreshableView();
        // Lets long presses on list rows open a context menu.
        registerForContextMenu(listView);

        // Created with the application context and attached before any request, so onResponse
        // always has an adapter.
        adapter = new SleepAdapter(MyApplication.getAppContext());
        listView.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sleep reuses the heart-rate layout, so it must hold every id looked up in initViews. The
        // layout is set before super.onCreate, and showTitleAndLoad runs last because it needs
        // rightButton from initViews.
        setContentView(R.layout.activity_heartrate);
        super.onCreate(savedInstanceState);
        showTitleAndLoad();
    }

    private void showTitleAndLoad() {
        // 标题栏设置
        setBackButtonVisible(true);// 设置返回按钮可见
        showTitle("睡眠");// 设置标题栏中间文本
        patientId = getIntent().getStringExtra("patientId");
        patientName = getIntent().getStringExtra("patientName");
        rightButton.setText(patientName);
        // These are two separate requests. The list response returns to this activity's onResponse,
        // and the chart response returns to the callback in loadSleepChart.
        loadSleepList();
        loadSleepChart();
    }


    private void loadSleepList() {
        Map<String, String> postParam = new HashMap<String, String>();
        DateUtil.getToday();

        postParam.put("patientId", patientId);
        requestApi("/api/sleeping_note/getNoteListAll", postParam, this);

    }


    private void loadSleepChart() {

        Map<String, String> postParam = new HashMap<String, String>();
        postParam.put("patientId", patientId);

        requestApi("/api/sleeping_note/getSLPNoteList", postParam, new PathCallback() {
            @Override
            public void onResponse(String response) {
                // The callback parses the raw reply into HttpRequestResponse on its own, apart
                // from onResponse. The chart is set only when result is true and data exists, so
                // failures leave the previous curve.
                HttpRequestResponse httpRequestResponse = new Gson().fromJson(response, new TypeToken<HttpRequestResponse>() {
                }.getType());
                if (httpRequestResponse.result && httpRequestResponse.data != null) {
                    // getAsJsonArray throws IllegalStateException if data is not a JSON array, so
                    // the sleep chart endpoint must return one.
                    JsonArray jsonArray = httpRequestResponse.data.getAsJsonArray();
                    List<AverageLog.Sleeping> sleepCurrent = new Gson().fromJson(jsonArray, new TypeToken<List<AverageLog.Sleeping>>() {
                    }.getType());
                    sleepChart.setSleep(sleepCurrent);

                }
            }
        }, false);

    }

    @Override
    public void onResponse(String result) {
        super.onResponse(result);

        // Runs for every list reply, good or bad, so the pull indicator does not stay active.
        refreshList.onRefreshComplete();

        // requestSucceeded and responseData are inherited and read only after super.onResponse has
        // processed the string. If either check fails, setData is skipped and the earlier rows
        // stay.
        if (requestSucceeded && responseData != null) {
            JsonArray jsonArray = responseData.getAsJsonArray();
            // Each array element becomes one Sleep through Gson field-name mapping. An empty array
            // yields an empty list, which still reaches the adapter.
            List<Sleep> sleep =
                    new Gson().fromJson(jsonArray, new TypeToken<List<Sleep>>() {
                    }.getType());
            adapter.setData(sleep);

        }
    }

    @Override
    public void onClick(View v) {
        // Only rightButton, which shows the patient name, uses this listener. With no id cases,
        // every click goes to default.
        switch (v.getId()) {
            default:
                break;
        }
    }

}
