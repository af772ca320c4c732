/*
 * Shows a paged pull-to-refresh list of doctors from past consultations, and opens
 * DoctorInfoActivity for a tapped doctor. initViews runs inside super.onCreate and does all the
 * setup: it creates the doctors list and the adapter and starts the first load. loadDoctors asks
 * for 20 doctors per page with this activity as the callback. onResponse appends the parsed
 * doctors and switches between the list and the no-data view. A pull-down reloads from page 1, and
 * a pull-up asks for the next page.
 */
package com.rendaro.netdoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.adapter.PictureConsultAdapter;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.data.ConsultationService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 历史会诊医生列表
 */
public class ConsultHistoryListActivity extends BaseActivity {

    private PullToRefreshListView listView;
    private View noDataView;
    private PictureConsultAdapter adapter;
    private List<ConsultationService.PictureConsultOnDoctorListBean> doctors;
    /**
     * The last page number requested; it is 0 before a load.
     */
    private int page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_consult_history);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.tv_title_bar_title)).
                setText("历史会诊医生");
        setBackButtonVisible(true);
        noDataView = findViewById(R.id.tv_listview_no_data);
        // Created before the adapter and before the first loadDoctors, since both depend on it.
        doctors = new ArrayList<>();
        listView = (PullToRefreshListView) findViewById(R.id.lv_consultation_history_list);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadDoctors(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadDoctors(false);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracting one maps the clicked position onto doctors, so the first doctor is
                // at position 1.
                final ConsultationService.PictureConsultOnDoctorListBean doctorListBean =
                        doctors.get(position - 1);
                // A doctor with an empty id opens nothing.
                if (!TextUtils.isEmpty(doctorListBean.getDoctorId())) {
                    final Intent it = new Intent(MyApplication.getAppContext(), DoctorInfoActivity.class);
                    it.putExtra("doctorId", doctorListBean.getDoctorId());
                    startActivity(it);
                }
            }
        });
        adapter = new PictureConsultAdapter(this, doctors);
        ((ListView) listView.getRefreshableView()).setAdapter(adapter);
        // This must come after the adapter is created, because loadDoctors(true) calls the
        // adapter.
        loadDoctors(true);
    }

    private void loadDoctors(boolean refresh) {
        if (refresh) {
            page = 0;
            doctors.clear();
            // The same list object is handed back to the adapter, so it keeps showing the
            // now-empty doctors list.
            adapter.setPictureConsultList(doctors);
            adapter.notifyDataSetChanged();
        }
        Map<String, String> params = new HashMap<String, String>();
        // With page at 0 after a refresh, this requests "1".
        params.put("page", Integer.toString(++page));
        params.put("pageSize",String.valueOf(20));
        requestApi("/api/picture_consult/historyDoctorList", params, this);
    }

    @Override
    public void onResponse(String response) {
        super.onResponse(response);
        // Completes the pull gesture for every reply, including failures.
        listView.onRefreshComplete();
        boolean loaded = false;
        if (requestSucceeded && responseData != null) {
            JsonObject responseJson = responseData.getAsJsonObject();
            // A reply with no "list" key leaves loaded false and the visibility of the list and
            // no-data view unchanged.
            if (responseJson != null && responseJson.has("list")) {
                final BaseRequest baseRequest = new BaseRequest();
                List<ConsultationService.PictureConsultOnDoctorListBean> list = baseRequest.fromJsonElement(responseJson.
                        get("list"), new TypeToken<List<ConsultationService.PictureConsultOnDoctorListBean>>() {}.getType());
                if (list != null && !list.isEmpty()){
                    doctors.addAll(list);
                    adapter.setPictureConsultList(doctors);
                    adapter.notifyDataSetChanged();
                    loaded = true;
                }
                // The check runs on the whole doctors list, so an empty later page keeps the
                // earlier rows on screen.
                if (doctors.isEmpty()) {
                    listView.setVisibility(View.GONE);
                    noDataView.setVisibility(View.VISIBLE);
                } else {
                    listView.setVisibility(View.VISIBLE);
                    noDataView.setVisibility(View.GONE);
                }
            }
        }
        // A page that brought no doctors is asked for again on the next pull-up.
        if (!loaded) {
            page--;
        }
    }

}
