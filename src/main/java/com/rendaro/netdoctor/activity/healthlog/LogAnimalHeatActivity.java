/*
 * Shows one patient's body-temperature history as a pull-to-refresh list above a line chart.
 * onCreate sets the layout and then calls showTitleAndLoad, which reads the patient id and name
 * from the launching intent and sends two requests keyed by that id. The list endpoint answers to
 * this activity's onResponse, which turns the data into AnimalHeat rows for the adapter. The chart
 * endpoint answers to its own callback, which passes AverageLog.BodyTemperature points to the
 * chart. A pull-down resends only the list request.
 */
package com.rendaro.netdoctor.activity.healthlog;

import android.os.Bundle;
import android.text.TextUtils;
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
import com.rendaro.netdoctor.adapter.TemperatureLogAdapter;
import com.rendaro.netdoctor.cache.PathCallback;
import com.rendaro.netdoctor.data.AnimalHeat;
import com.rendaro.netdoctor.data.AverageLog;
import com.rendaro.netdoctor.data.HttpRequestResponse;
import com.rendaro.netdoctor.view.LineChartView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用于处理体温日志的Activity。
 *
 */
public class LogAnimalHeatActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Found under the heart-rate chart id. Only the callback in loadTemperatureChart writes to it.
     */
    private LineChartView heatChart;
    private PullToRefreshListView refreshList;
    private TextView titleView;
    private Button rightButton;
    /**
     * Set once in showTitleAndLoad from the "patientId" extra. It is the only post parameter of
     * both requests.
     */
    private String patientId;
    private String patientName;
    private TemperatureLogAdapter adapter;
    private ListView listView;
    private Boolean refreshRequested = false;

    /**
     * Looks up the views from the layout set in onCreate. The other methods use the fields
     * assigned here, so this must run before showTitleAndLoad.
     */
    @Override
    protected void initViews() {
        rightButton = (Button) findViewById(R.id.btn_title_bar_right);
        rightButton.setOnClickListener(this);
        rightButton.setVisibility(View.VISIBLE);

        titleView = (TextView) findViewById(R.id.tv_content1);
        // A fixed label inside the layout, separate from the title-bar text that showTitle sets.
        titleView.setText("体温");

        heatChart = (LineChartView) findViewById(R.id.linechatview_heartrate);

        refreshList = (PullToRefreshListView) findViewById(R.id.lv_log_list);
        // Only pulling from the start is enabled, so onPullDownToRefresh is the callback that
        // matters here.
        refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshRequested = true;
                // With no patient id no request goes out, so the spinner must be stopped here.
                // Otherwise onResponse stops it when the list answer arrives.
                if (!TextUtils.isEmpty(patientId)) {
                    loadTemperatureList();
                } else {
                    refreshList.onRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });

        listView = refreshList.getRefreshableView();
        // Lets a long press on a list row open a context menu for this activity.
        registerForContextMenu(listView);

        // The adapter is built with the application context and attached now, so onResponse finds
        // it already in place.
        adapter = new TemperatureLogAdapter(MyApplication.getAppContext());
        listView.setAdapter(adapter);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and showTitleAndLoad runs last. initViews looks up
        // views from this layout, and showTitleAndLoad uses rightButton from initViews. Body
        // temperature reuses the heart-rate layout, so that layout must hold every id looked up
        // here.
        setContentView(R.layout.activity_heartrate);
        super.onCreate(savedInstanceState);
        showTitleAndLoad();
    }

    private void showTitleAndLoad() {
        // 标题栏设置
        setBackButtonVisible(true);// 设置返回按钮可见
        showTitle("体温");// 设置标题栏中间文本
        patientId = getIntent().getStringExtra("patientId");
        patientName = getIntent().getStringExtra("patientName");
        rightButton.setText(patientName);
        // These are two separate requests. The list response comes back to this activity's
        // onResponse, and the chart response goes to the callback in loadTemperatureChart.
        loadTemperatureList();
        loadTemperatureChart();
    }


    private void loadTemperatureList() {


        Map<String, String> postParam = new HashMap<String, String>();
        postParam.put("patientId", patientId);

        requestApi("/api/bodytemperature_note/getNoteListAll", postParam, this);

    }


    private void loadTemperatureChart() {
        Map<String, String> postParam = new HashMap<String, String>();
        postParam.put("patientId", patientId);

        requestApi("/api/bodytemperature_note/getBTNoteList", postParam, new PathCallback() {
            @Override
            public void onResponse(String response) {
                // The chart callback parses the raw string into HttpRequestResponse itself instead
                // of going through onResponse. The chart changes only when result is true and data
                // is not null, so a failed request leaves the previous curve in place.
                HttpRequestResponse httpRequestResponse = new Gson().fromJson(response, new TypeToken<HttpRequestResponse>() {
                }.getType());
                if (httpRequestResponse.result && httpRequestResponse.data != null) {
                    // Gson's getAsJsonArray throws IllegalStateException when data is not an
                    // array, so this endpoint has to return one.
                    JsonArray jsonArray = httpRequestResponse.data.getAsJsonArray();
                    List<AverageLog.BodyTemperature> heatCurrent = new Gson().fromJson(jsonArray, new TypeToken<List<AverageLog.BodyTemperature>>() {
                    }.getType());
                    heatChart.setAnimalHeat(heatCurrent);

                }
            }
        }, false);
    }


    @Override
    public void onResponse(String result) {
        super.onResponse(result);

        // Runs on every list answer, whether or not it succeeded, so a pull indicator never stays
        // spinning after the reply.
        refreshList.onRefreshComplete();


        // The inherited requestSucceeded and responseData are read only after super.onResponse has
        // handled the string. If either check fails, setData is not called and the list keeps its
        // earlier rows.
        if (requestSucceeded && responseData != null) {
            JsonArray jsonArray = responseData.getAsJsonArray();
            // Gson maps each array element to one AnimalHeat by field name. An empty array gives
            // an empty list, and that list still goes to the adapter.
            List<AnimalHeat> animalHeat =
                    new Gson().fromJson(jsonArray, new TypeToken<List<AnimalHeat>>() {
                    }.getType());
            adapter.setData(animalHeat);

        }
    }


    @Override
    public void onClick(View v) {
        // rightButton, which shows the patient name, is the only view given this listener. No id
        // has a case, so a tap falls to default.
        switch (v.getId()) {
            default:
                break;
        }
    }

}
