/*
 * Shows a paged pull-to-refresh list of the consultations this user started, and updates one row
 * after its detail screen returns. initViews runs inside super.onCreate and builds the adapter
 * over the final consults list, and then onCreate asks for page 1. loadConsults sends type "1"
 * with page and pageSize to myConsultList, and onResponse appends the results. Tapping a row opens
 * ConsultationDetailActivity with request code 1000. When that screen returns a consultationId,
 * refreshConsult fetches that consultation again and swaps the matching row in place.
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
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.adapter.ConsultMeToAdapter;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.cache.PathCallback;
import com.rendaro.netdoctor.data.ConsultMeTo;
import com.rendaro.netdoctor.data.HttpRequestResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我发起的会诊列表
 */
public class ConsultListMeToActivity extends BaseActivity {

    private PullToRefreshListView listView;
    private View noDataView;
    private ConsultMeToAdapter adapter;
    private int page;
    /**
     * Final and shared with the adapter: it is only cleared, appended to, or has entries replaced,
     * and is never reassigned.
     */
    private final List<ConsultMeTo> consults = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_consult_list_to_me);
        super.onCreate(savedInstanceState);
        // Loads after super.onCreate, because loadConsults(true) notifies the adapter that
        // initViews creates.
        loadConsults(true);
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.tv_title_bar_title)).
                setText("我发起的会诊");
        setBackButtonVisible(true);
        noDataView = findViewById(R.id.tv_listview_no_data);

        listView = (PullToRefreshListView) findViewById(R.id.lv_consultation_list);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadConsults(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadConsults(false);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The one subtracted maps the clicked position onto consults, and 1000 is the
                // request code that onActivityResult checks for.
                final ConsultMeTo consultMeTo = consults.get(position - 1);
                ConsultationDetailActivity.startForResult(ConsultListMeToActivity.this, consultMeTo.getPictureConsultId(), 1000);
            }
        });
        adapter = new ConsultMeToAdapter(this, consults);
        ((ListView) listView.getRefreshableView()).setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Re-fetches a single consultation by id, using the same endpoint and type as the list, and
     * expects a reply with the same "list" shape.
     */
    private void refreshConsult(String pictureConsultId) {
        if (!TextUtils.isEmpty(pictureConsultId)) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("type", "1");
            params.put("pictureConsultId", pictureConsultId);
            requestApi("/api/picture_consult/myConsultList", params,
                    new PathCallback() {

                        @Override
                        public void onResponse(String response) {
                            BaseRequest baseRequest = new BaseRequest();
                            HttpRequestResponse httpResponse = baseRequest.parseResponse(response);
                            // isFinishing is checked so that a reply arriving after the activity
                            // is closing does not update the list.
                            if (httpResponse.result && !isFinishing() && httpResponse.data != null) {
                                JsonObject jsonObject = httpResponse.data.getAsJsonObject();
                                if (jsonObject != null && jsonObject.has("list")) {
                                    final BaseRequest baseRequest1 = new BaseRequest();
                                    List<ConsultMeTo> list = baseRequest1.fromJsonElement(jsonObject.
                                            get("list"), new TypeToken<List<ConsultMeTo>>() {}.getType());
                                    if (list != null && !list.isEmpty()){
                                        // The search runs over a snapshot. Each match is removed
                                        // and re-inserted at the same index j, so consults keeps
                                        // its size and stays aligned with the snapshot: a match at
                                        // j = 4 replaces consults[4] only.
                                        List<ConsultMeTo> lastConsults = new ArrayList<ConsultMeTo>(consults);
                                        for (int i = 0; i < list.size(); i++) {
                                            for (int j = 0; j < lastConsults.size(); j++){
                                                if (TextUtils.equals(list.get(i).getPictureConsultId(), lastConsults.get(j).getPictureConsultId())) {
                                                    consults.remove(j);
                                                    consults.add(j, list.get(i));
                                                    // Only the first row with a matching id is replaced.
                                                    break;
                                                }
                                            }
                                        }
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        }
                    }, false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result of the detail screen opened from a row click is handled, and only when
        // it carries data.
        if (requestCode == 1000) {
            if (data != null) {
                refreshConsult(data.getStringExtra("consultationId"));
            }
        }
    }

    private void loadConsults(boolean refresh) {
        if (refresh) {
            page = 0;
            consults.clear();
            adapter.notifyDataSetChanged();
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "1");
        // After a refresh, page goes from 0 to 1, so this requests page "1".
        params.put("page", Integer.toString(++page));
        params.put("pageSize",String.valueOf(20));
        requestApi("/api/picture_consult/myConsultList", params, this);
    }

    @Override
    public void onResponse(String response) {
        super.onResponse(response);
        listView.onRefreshComplete();
        if (!requestSucceeded) {
            // The page that did not load is asked for again on the next pull.
            page--;
        }
        if (requestSucceeded && responseData != null) {
            JsonObject resultJson = responseData.getAsJsonObject();
            if (resultJson != null && resultJson.has("list")) {
                final BaseRequest baseRequest = new BaseRequest();
                List<ConsultMeTo> list = baseRequest.fromJsonElement(resultJson.get("list"),
                        new TypeToken<List<ConsultMeTo>>() {}.getType());
                if (list != null && !list.isEmpty()){
                    consults.addAll(list);
                    adapter.notifyDataSetChanged();
                }
                // The check runs on the whole consults list, so an empty later page keeps the
                // earlier rows visible.
                if (consults.isEmpty()) {
                    listView.setVisibility(View.GONE);
                    noDataView.setVisibility(View.VISIBLE);
                } else {
                    listView.setVisibility(View.VISIBLE);
                    noDataView.setVisibility(View.GONE);
                }
            }
        }
    }

}
