/*
 * Lists a patient's electronic medical records page by page in a pull-to-refresh list. The
 * patientId extra is required: without it the screen closes, and with it the first page is
 * requested. Pull-down restarts from page one and pull-up asks for the next page, both through
 * loadEmrPage. onResponse appends each non-empty page to records, which the adapter displays. A
 * tapped record opens WebViewActivity with its id and detail URL.
 */
package com.rendaro.netdoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.adapter.RetinueEmrAdapter;
import com.rendaro.netdoctor.data.RetinueEMR;
import com.rendaro.netdoctor.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RetinueEMRActivity extends BaseActivity {

    private PullToRefreshListView listView;
    private TextView emptyView;

    private String patientId;
    /**
     * Number of pages loaded so far; each request asks for pageNo + 1.
     */
    private int pageNo;

    private RetinueEmrAdapter emrAdapter;
    private List<RetinueEMR> records;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_netdeal_list);
        super.onCreate(savedInstanceState);
        // loadEmrPage uses records and emrAdapter, which are made in initViews, so it is called
        // only after super.onCreate.
        patientId = getIntent().getStringExtra("patientId");
        if (TextUtils.isEmpty(patientId)) {
            finish();
        } else {
            loadEmrPage(true);
        }
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.tv_title_bar_title)).setText("电子病历");
        findViewById(R.id.iv_title_bar_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        emptyView = (TextView) findViewById(R.id.tv_listview_no_data);

        records = new ArrayList<RetinueEMR>();
        listView = (PullToRefreshListView) findViewById(R.id.lv_netdeal_list);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadEmrPage(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadEmrPage(false);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions run one ahead of records, so position 1 opens records[0].
                Logger.logDebug("RetinueEMRActivity", records.get(position - 1).toString());
                RetinueEMR r = records.get(position - 1);
                Intent intent = new Intent(RetinueEMRActivity.this, WebViewActivity.class);
                intent.putExtra("from", 1001);
                intent.putExtra("id", r.getId());
                intent.putExtra("url", r.getDetailUrl());
                startActivity(intent);
            }
        });

        emrAdapter = new RetinueEmrAdapter(this, records);
        ListView listView1 = listView.getRefreshableView();
        registerForContextMenu(listView1);
        listView1.setAdapter(emrAdapter);
    }

    private void loadEmrPage(boolean reset) {
        // A reset empties the list at once, so old rows disappear before the first page arrives.
        if (reset) {
            pageNo = 0;
            records.clear();
            emrAdapter.notifyDataSetChanged();
        }
        Map<String, String> params = new HashMap<String, String>();
        // Pages hold 20 records; for example, with pageNo 2 after two loaded pages, the next
        // request asks for page 3.
        params.put("page", Integer.toString(pageNo + 1));
        params.put("pageSize", String.valueOf(20));
        params.put("patientId", patientId);
        requestApi("/api/doctor_retinue/retinueEmrList", params, this);
    }

    @Override
    public void onResponse(String s) {
        super.onResponse(s);
        // The pull animation ends on every reply, failed ones included.
        listView.onRefreshComplete();
        if (requestSucceeded && responseData != null) {
            JsonArray array = responseData.getAsJsonArray();
            if (array != null) {
                List<RetinueEMR> list = new Gson().fromJson(array, new TypeToken<List<RetinueEMR>>() {
                }.getType());
                // pageNo advances only on a non-empty page, so pulling up after the last page asks
                // for the same page again.
                if (list != null && !list.isEmpty()) {
                    pageNo++;
                    records.addAll(list);
                    emrAdapter.notifyDataSetChanged();
                }
                // The empty view replaces the list whenever no records are held after this reply.
                if (records.isEmpty()) {
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    listView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }
            }
        }
    }
}
