/*
 * Pages through the inspection or lab reports for one visit in a pull-to-refresh list, and opens a
 * tapped report's detail URL in a web view. The intent's "type" extra picks both the title and the
 * endpoint, and visitId and visitDate are read from the intent for every request. The first load
 * and each pull-down reset the page counter and the list; each pull-up asks for the next page.
 * Each successful reply appends rows, advances the page only when rows arrived, and switches
 * between the list and the empty view.
 */
package com.rendaro.netdoctor.activity.his;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.NoProguard;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.activity.BaseActivity;
import com.rendaro.netdoctor.activity.WebViewActivity;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.cache.PathCallback;
import com.rendaro.netdoctor.data.HttpRequestResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 病人检测报告记录列表
 */

public class HisPatientReportListActivity extends BaseActivity {

    /**
     * Values accepted in the "type" extra. Any other value, including a missing extra read as -1,
     * takes the lab-report branch.
     */
    public static int INSPECTION_TYPE = 1000;
    public static int EXPERIMENT_TYPE = 1001;

    private PullToRefreshListView listView;
    private LinearLayout emptyView;
    private ReportListAdapter adapter;
    /**
     * Number of pages loaded so far. Requests ask for page + 1, so the server page numbers start
     * at 1.
     */
    private int page;

    /**
     * Shared with the adapter, which reads it directly.
     */
    private final List<PatientReport> reports = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so initViews finds its views. setUpListAndLoad runs
        // after it because it uses listView, which initViews assigns.
        setContentView(R.layout.activity_his_patient_report_list);
        super.onCreate(savedInstanceState);
        setUpListAndLoad();
    }

    @Override
    protected void initViews() {
        enableBackButton();
        if (getIntent().getIntExtra("type", -1) == INSPECTION_TYPE) {
            showTitle("检查报告记录");
        } else {
            showTitle("化验报告记录");
        }
        emptyView = (LinearLayout) findViewById(R.id.ll_list_no_data);
        listView = (PullToRefreshListView) findViewById(R.id.lv_his_report_list);
        // BOTH lets a pull-down refresh and a pull-up load the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadReports(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadReports(false);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions from this listener are one ahead of the data, so the row at position i
                // shows reports[i - 1].
                PatientReport item = reports.get(position - 1);
                Intent intent = new Intent(MyApplication.getAppContext(), WebViewActivity.class);
                intent.putExtra("canReload", true);
                intent.putExtra("url", item.getDetailUrl());
                intent.putExtra("from", 1012);
                startActivity(intent);
            }
        });
    }

    private void setUpListAndLoad() {
        // Hidden until a reply shows there is data.
        listView.setVisibility(View.GONE);
        adapter = new ReportListAdapter(this, reports);
        ListView realListView = listView.getRefreshableView();
        registerForContextMenu(realListView);
        realListView.setAdapter(adapter);
        // The first load counts as a refresh, so a failure shows the reload page.
        loadReports(true);
    }

    private void loadReports(final Boolean refresh) {
        // Clears and notifies right away, so old rows vanish before the new reply arrives.
        if (refresh) {
            page = 0;
            reports.clear();
            adapter.notifyDataSetChanged();
        }

        Map<String, String> param = new HashMap<>();
        // For example, after two pages page is 2, so this asks for page 3 with 10 rows.
        param.put("page", String.valueOf(page + 1));
        param.put("pageSize", String.valueOf(10));
        param.put("visitId", getIntent().getStringExtra("visitId"));
        param.put("visitDate", getIntent().getStringExtra("visitDate"));

        if (getIntent().getIntExtra("type", -1) == INSPECTION_TYPE) {
            requestApi("/api/puyang_hospital/getJianchaList", param, createLoadCallback(refresh));
        } else {
            requestApi("/api/puyang_hospital/getHuayanList", param, createLoadCallback(refresh));
        }
    }

    /**
     * Wraps the refresh flag so the reply knows whether it answers a reset or a load-more.
     */
    private PathCallback createLoadCallback(final Boolean refresh) {
        return new PathCallback() {
            @Override
            public void onResponse(String apiPath) {
                onLoadResponse(apiPath, refresh);
            }
        };
    }

    private void onLoadResponse(String apiPath, Boolean refresh) {
        // Calls the base class handler directly, since this method is not itself an override.
        super.onResponse(apiPath);
        // Ends the pull indicator whatever the outcome.
        listView.onRefreshComplete();
        HttpRequestResponse response = new BaseRequest().parseResponse(apiPath);
        if (!response.result) {
            // A failed load-more only stops the indicator and keeps the rows already loaded. Only
            // a failed refresh shows the reload page.
            if (refresh) {
                showReload();
            }
        } else {
            List<PatientReport> list = (List<PatientReport>) BaseRequest.parseListField(response.data, new TypeToken<List<PatientReport>>() {
            }.getType());
            // An empty or null page leaves page unchanged, so the next pull-up asks for the same
            // page again.
            if (list != null && !list.isEmpty()) {
                page += 1;
                reports.addAll(list);
                adapter.notifyDataSetChanged();
            }
            // Runs after any successful reply, so an empty first page shows the empty view instead
            // of the list.
            if (reports.isEmpty()) {
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                listView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reload page for a failed refresh. Its click starts over from page 1.
     */
    private void showReload() {
        showReloadPage(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadReports(true);
            }
        });
    }

    /**
     * List adapter over the activity's own reports list. Row ids are simply positions.
     */
    private static class ReportListAdapter extends BaseAdapter {
        private Context context;
        private List<PatientReport> reports;

        ReportListAdapter(Context context, List<PatientReport> reports) {
            this.context = context;
            this.reports = reports;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ReportViewHolder holder;
            // Inflates and tags a holder only for new rows. Recycled rows reuse the holder stored
            // in their tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_his_report_list, parent, false);
                holder = new ReportViewHolder();
                holder.bindViews(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ReportViewHolder) convertView.getTag();
            }
            PatientReport item = reports.get(position);
            holder.bind(item);
            return convertView;
        }

        @Override
        public int getCount() {
            return reports.size();
        }

        @Override
        public Object getItem(int position) {
            return reports.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private static class ReportViewHolder {
            TextView patientNameView;
            TextView nameView;
            TextView hospitalNameView;
            TextView timeView;

            private void bindViews(View rootView) {
                patientNameView = (TextView) rootView.findViewById(R.id.tv_item_report_patient_name);
                hospitalNameView = (TextView) rootView.findViewById(R.id.tv_item_report_hospital_name);
                timeView = (TextView) rootView.findViewById(R.id.tv_item_report_time);
                nameView = (TextView) rootView.findViewById(R.id.tv_item_report_name);
            }

            /**
             * Patient name and exam time get fixed labels, while hospital and exam names are shown
             * as they are.
             */
            private void bind(PatientReport item) {
                patientNameView.setText("就诊人: " + item.getPatientName());
                hospitalNameView.setText(item.getHospitalName());
                timeView.setText("检查时间: " + item.getExamTime());
                nameView.setText(item.getExamName());
            }
        }
    }


    /**
     * One report row parsed from the list reply through a Gson TypeToken. Its field names match
     * the reply's keys, and detailUrl is the page opened on tap.
     */
    public static class PatientReport implements NoProguard {

        private String detailUrl;
        private String id;
        private String examTime;
        private String hospitalName;
        private String examName;
        private String patientName;

        public String getDetailUrl() {
            return detailUrl;
        }

        public void setDetailUrl(String detailUrl) {
            this.detailUrl = detailUrl;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getExamTime() {
            return examTime;
        }

        public void setExamTime(String examTime) {
            this.examTime = examTime;
        }

        public String getHospitalName() {
            return hospitalName;
        }

        public void setHospitalName(String hospitalName) {
            this.hospitalName = hospitalName;
        }

        public String getExamName() {
            return examName;
        }

        public void setExamName(String examName) {
            this.examName = examName;
        }

        public String getPatientName() {
            return patientName;
        }

        public void setPatientName(String patientName) {
            this.patientName = patientName;
        }
    }
}
