/*
 * Shows one patient's blood-glucose history as a pull-to-refresh list together with a line chart.
 * After the layout is set, setupTitleAndLoad takes the patient id and name from the intent and
 * starts two independent requests with that id as their only parameter. The list reply arrives in
 * onResponse, which builds BloodGlucose rows for the adapter. The chart reply arrives in the
 * callback inside loadGlucoseChart, which hands AverageLog.BloodGlucose points to the chart.
 * Pulling down reloads only the list.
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
import com.rendaro.netdoctor.adapter.BloodGlucoseAdapter;
import com.rendaro.netdoctor.cache.PathCallback;
import com.rendaro.netdoctor.data.AverageLog;
import com.rendaro.netdoctor.data.BloodGlucose;
import com.rendaro.netdoctor.data.HttpRequestResponse;
import com.rendaro.netdoctor.view.LineChartView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用于处理血糖日志的Activity。
 *
 */
public class LogBloodGlucoseActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Only the chart callback in loadGlucoseChart updates this view; the list refresh never
     * touches it.
     */
    private LineChartView glucoseChart;
    private PullToRefreshListView refreshList;
    private Button rightButton;
    /**
     * Taken from the "patientId" intent extra in setupTitleAndLoad and sent unchanged by both
     * requests.
     */
    private String patientId;
    private String patientName;
    private BloodGlucoseAdapter adapter;
    private ListView listView;
    private Boolean refreshRequested = false;

    /**
     * Looks up the views from the layout set in onCreate. Every other method reads the fields
     * assigned here, so this must run before setupTitleAndLoad.
     */
    @Override
    protected void initViews() {

        rightButton = (Button) findViewById(R.id.btn_title_bar_right);
        rightButton.setOnClickListener(this);
        rightButton.setVisibility(View.VISIBLE);

        glucoseChart = (LineChartView) findViewById(R.id.linechatview_heartrate);

        refreshList = (PullToRefreshListView) findViewById(R.id.lv_log_list);
        // Only pull-from-start is active, so pull-down is the only gesture that starts a reload.
        refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshRequested = true;
                // An empty or missing id means no request and so no onResponse, so the refresh
                // indicator is closed right here instead.
                if (!TextUtils.isEmpty(patientId)) {
                    loadGlucoseList();
                } else {
                    refreshList.onRefreshComplete();
                }

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });

        listView = refreshList.getRefreshableView();
        // Registers the list so long presses on its rows can open a context menu.
        registerForContextMenu(listView);

        // Attached before any request is sent, so the list answer always finds an adapter to fill.
        adapter = new BloodGlucoseAdapter(MyApplication.getAppContext());
        listView.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and setupTitleAndLoad runs last. initViews finds its
        // views in this layout, and setupTitleAndLoad reads rightButton from initViews. The chart id
        // shares its name with the heart-rate layout's, so this layout must define it too.
        setContentView(R.layout.activity_bloodglucose);
        super.onCreate(savedInstanceState);
        setupTitleAndLoad();
    }

    private void setupTitleAndLoad() {
        // 标题栏设置
        setBackButtonVisible(true);// 设置返回按钮可见
        showTitle("血糖");// 设置标题栏中间文本
        patientId = getIntent().getStringExtra("patientId");
        patientName = getIntent().getStringExtra("patientName");
        rightButton.setText(patientName);

        // These are two separate requests. The list answer goes to this activity's onResponse, and
        // the chart answer goes to the callback in loadGlucoseChart.
        loadGlucoseList();
        loadGlucoseChart();
    }

    private void loadGlucoseList() {

        Map<String, String> postParam = new HashMap<String, String>();
        postParam.put("patientId", patientId);

        requestApi("/api/bloodglucose_note/getNoteListAll", postParam, this);

    }


    private void loadGlucoseChart() {
        Map<String, String> postParam = new HashMap<String, String>();
        postParam.put("patientId", patientId);
        requestApi("/api/bloodglucose_note/getBGNoteList", postParam, new PathCallback() {
            @Override
            public void onResponse(String response) {
                // The raw reply is parsed into HttpRequestResponse inside this callback, apart
                // from onResponse. The chart is redrawn only when result is true and data is
                // present, so a failed or empty reply keeps the old curve.
                HttpRequestResponse httpRequestResponse = new Gson().fromJson(response, new TypeToken<HttpRequestResponse>() {
                }.getType());
                if (httpRequestResponse.result && httpRequestResponse.data != null) {
                    // getAsJsonArray throws IllegalStateException if data holds an object or a
                    // primitive, so the chart endpoint must answer with an array.
                    JsonArray jsonArray = httpRequestResponse.data.getAsJsonArray();
                    List<AverageLog.BloodGlucose> glucoseCurrent = new Gson().fromJson(jsonArray, new TypeToken<List<AverageLog.BloodGlucose>>() {
                    }.getType());
                    glucoseChart.setBloodGlucose(glucoseCurrent);
                }
            }
        }, false);

    }


    @Override
    public void onResponse(String result) {
        super.onResponse(result);

        // Runs on every list reply, successful or not, so the pull indicator stops in both cases.
        refreshList.onRefreshComplete();

        // requestSucceeded and responseData are inherited fields, checked only after
        // super.onResponse has processed the string. When either check fails, the adapter keeps
        // the rows it already had.
        if (requestSucceeded && responseData != null) {
            JsonArray jsonArray = responseData.getAsJsonArray();
            List<BloodGlucose> bloodGlucose =
                    new Gson().fromJson(jsonArray, new TypeToken<List<BloodGlucose>>() {
                    }.getType());
            adapter.setData(bloodGlucose);

        }

    }

    @Override
    public void onClick(View v) {
        // The only view with this listener is rightButton, labelled with the patient name. No id
        // has its own case, so every click goes to default.
        switch (v.getId()) {
            default:
                break;
        }
    }

}
