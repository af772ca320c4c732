/*
 * Shows a patient's weight records as a pull-to-refresh list above a line chart, for the patientId
 * and patientName passed in the launching intent. The list and the chart come from two separate
 * requests. The list response arrives in this activity's own onResponse, and the chart response
 * arrives in a callback of its own. Pulling down re-requests only the list; the chart is requested
 * once, when the activity is created. Both requests send patientId, so setupTitleAndLoad must
 * assign it before either request goes out.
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
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.activity.BaseActivity;
import com.rendaro.netdoctor.adapter.WeightAdapter;
import com.rendaro.netdoctor.cache.PathCallback;
import com.rendaro.netdoctor.data.AverageLog;
import com.rendaro.netdoctor.data.HttpRequestResponse;
import com.rendaro.netdoctor.data.Weight;
import com.rendaro.netdoctor.view.LineChartView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LogWeightActivity extends BaseActivity implements View.OnClickListener {
    private PullToRefreshListView refreshListView;
    private ListView listView;
    private Boolean refreshing = false;
    private String patientName;
    private TextView titleText;
    private Button rightButton;
    private WeightAdapter adapter;
    private String patientId;
    private LineChartView chartView;

    @Override
    protected void initViews() {
        this.rightButton = (Button) findViewById(R.id.btn_title_bar_right);
        this.rightButton.setOnClickListener(this);
        // 0 is View.VISIBLE; the button shows the patient name that setupTitleAndLoad sets.
        this.rightButton.setVisibility(View.VISIBLE);
        titleText = (TextView) findViewById(R.id.tv_content1);
        titleText.setText("体重");
        chartView = (LineChartView) findViewById(R.id.linechatview_heartrate);

        this.refreshListView = (PullToRefreshListView) findViewById(R.id.lv_log_list);
        // Only pulling from the top is enabled, which is why onPullUpToRefresh below has an empty
        // body.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                LogWeightActivity.this.refreshing = true;
                // This re-requests getNoteListAll; the response arrives in onResponse, which calls
                // refreshListView.onRefreshComplete().
                LogWeightActivity.this.loadWeightList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
            }
        });
        // The adapter and the context-menu registration go on the inner ListView that
        // getRefreshableView returns, not on the pull-to-refresh wrapper.
        this.listView = this.refreshListView.getRefreshableView();

        registerForContextMenu(listView);
        // The adapter is built with the application context rather than the activity, and it
        // receives rows through setData when the list response arrives.
        this.adapter = new WeightAdapter(MyApplication.getAppContext());
        this.listView.setAdapter(this.adapter);

    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate. setupTitleAndLoad runs after it because it uses
        // rightButton, which only initViews assigns.
        setContentView(R.layout.activity_heartrate);
        super.onCreate(savedInstanceState);
        setupTitleAndLoad();
    }

    private void setupTitleAndLoad() {
        setDialogCancelable(true);
        showTitle("体重");
        // If these extras are absent, getStringExtra yields null, so patientId goes into the
        // request params as null and the button text is set to null.
        patientId = getIntent().getStringExtra("patientId");
        patientName = getIntent().getStringExtra("patientName");
        rightButton.setText(patientName);
        loadWeightList();
        loadWeightChart();
    }

    private void loadWeightList() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("patientId", patientId);
        // Passing this routes the list response to onResponse below. The chart request uses its own
        // callback, so the two responses never mix.
        this.requestApi("/api/bodyweight_note/getNoteListAll", params, this);
    }

    private void loadWeightChart() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("patientId", patientId);
        this.requestApi("/api/bodyweight_note/getBWNoteList", params, new PathCallback() {
            @Override
            public void onResponse(String result) {
                Gson gson = new Gson();
                // The anonymous TypeToken subclass keeps the generic type at runtime, which Gson
                // needs to know what to build; this callback parses the raw envelope itself.
                HttpRequestResponse response = gson.fromJson(result,
                        new TypeToken<HttpRequestResponse>() {
                        }.getType());
                // On a failed response or absent data the chart keeps whatever it showed before;
                // getAsJsonArray throws if data is present but is not a JSON array.
                if (response.result && null != response.data) {
                    JsonArray data = response.data.getAsJsonArray();
                    List<AverageLog.BodyWeight> weights = gson.fromJson(data,
                            new TypeToken<List<AverageLog.BodyWeight>>() {
                            }.getType());
                    chartView.setWeight(weights);
                }
            }
        }, false);
    }

    @Override
    public void onResponse(String result) {
        // super.onResponse runs first; requestSucceeded and responseData are inherited and never
        // assigned in this class, so the check below reads what the base handling left in them.
        super.onResponse(result);
        // The indicator is stopped before the success check, so a failed or empty response still
        // ends a pull-down refresh.
        this.refreshListView.onRefreshComplete();
        if (this.requestSucceeded && null != this.responseData) {
            JsonArray weight = this.responseData.getAsJsonArray();
            Gson gson = new Gson();
            // The request sends no page parameter, so the whole array arrives in one response and
            // setData hands the full list of Weight objects to the adapter.
            List<Weight> weights = gson.fromJson(weight, new TypeToken<List<Weight>>() {
            }.getType());
            this.adapter.setData(weights);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                return;
        }
    }
}
