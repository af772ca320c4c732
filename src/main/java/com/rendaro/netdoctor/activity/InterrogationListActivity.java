/*
 * Lists consultations in pages of 20, optionally for one team, and opens a detail screen for a
 * tapped row. Every reply, whether a page or a single record, goes through onConsultListLoaded and
 * is merged into the shared interrogations list by id. Known rows are replaced in place and new
 * ones are appended. When the detail screen returns, only that consultation is fetched again to
 * refresh its row. The list and an empty-state text swap visibility depending on whether any rows
 * exist.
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
import com.rendaro.netdoctor.adapter.InterrogationAdapter;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.cache.PathCallback;
import com.rendaro.netdoctor.data.Interrogation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 问诊列表
 */
public class InterrogationListActivity extends BaseActivity {

    private static final String TAG = InterrogationListActivity.class.getName();

    private TextView emptyView;
    private PullToRefreshListView listView;
    private InterrogationAdapter adapter;
    /**
     * Empty unless the caller passed "teamId". It is sent as a parameter except when from is 2006.
     */
    private String teamId;
    private int from;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_interrogation_list);
        super.onCreate(savedInstanceState);
        teamId = "";
        if (getIntent().hasExtra("teamId")) {
            teamId = getIntent().getStringExtra("teamId");
        }
        if (getIntent().hasExtra("from")) {
            from = getIntent().getIntExtra("from",0);
        }

        // loadInterrogations skips notifyDataSetChanged while adapter is still null, so this first
        // reset does not depend on initViews having built the adapter.
        loadInterrogations(true);
    }

    @Override
    protected void initViews() {
        TextView title = (TextView) findViewById(R.id.tv_title_bar_title);
        //外部传入标题
        String t = getIntent().getStringExtra("title");
        if(TextUtils.isEmpty(t)){
            title.setText("图文咨询");
        }else{
            title.setText(t);
        }
        enableBackButton();
        emptyView = (TextView) findViewById(R.id.tv_listview_no_data);
        // interrogations is a final field initialized at its declaration, so it already exists
        // here even though it is declared further down.
        adapter = new InterrogationAdapter(MyApplication.getAppContext(), interrogations);
        listView = (PullToRefreshListView) findViewById(R.id.lv_fragment_interrogation_list);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadInterrogations(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadInterrogations(false);
            }
        });
        ListView lv = listView.getRefreshableView();
        registerForContextMenu(lv);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position minus one skips the pull-to-refresh header row.
                selectedInterrogation = interrogations.get(position - 1);
                Intent intent = new Intent(MyApplication.getAppContext(), InterrogationDetailActivity.class);
                intent.putExtra("interrogationId", selectedInterrogation.getInterrogationId());
                intent.putExtra("teamId", teamId);
                startActivityForResult(intent, 100);
            }
        });

        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so the context menu registered on lv is
                // not shown.
                return true;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result from the detail screen that carries data, whatever the result code, refetches
        // that one consultation so its row shows the changes.
        if (requestCode == 100 && data != null) {
            requestInterrogations(data.getStringExtra("interrogationId"));
        }
    }

    private final List<Interrogation> interrogations = new ArrayList<Interrogation>();
    private Interrogation selectedInterrogation;
    /**
     * Page for the next history request. It starts at 1.
     */
    private int pageIndex = 1;

    private void loadInterrogations(boolean reset) {
        if (reset) {
            // 刷新列表
            pageIndex = 1;
            interrogations.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        requestInterrogations("");
    }

    /**
     * An empty interrogationId requests page pageIndex with 20 rows. A non-empty id requests only
     * that record, without paging. The flag passed to the handler tells it which kind of request
     * this was.
     */
    private void requestInterrogations(final String interrogationId) {// 请求网络
        Map<String, String> params = new HashMap<String, String>();
        if(from != 2006){
            params.put("teamId", "" + teamId);
        }
        if (TextUtils.isEmpty(interrogationId)) {
            params.put("page", String.valueOf(pageIndex));
            params.put("pageSize", String.valueOf(20));
        } else {
            params.put("interrogationId", interrogationId);
        }
        requestApi("/api/consult/getConsultList", params, new PathCallback() {
            @Override
            public void onResponse(String path) {
                onConsultListLoaded(path, TextUtils.isEmpty(interrogationId));
            }
        });
    }

    private void onConsultListLoaded(String path, boolean refresh) {
        // The base onResponse is called first, so requestSucceeded and responseData describe this
        // reply. onRefreshComplete then stops the pull indicator whatever the outcome.
        super.onResponse(path);
        listView.onRefreshComplete();
        if (requestSucceeded && responseData != null && responseData.isJsonObject()) {
            JsonObject object = responseData.getAsJsonObject();
            if (object != null && object.has("list")) {
                List<Interrogation> list = new BaseRequest().fromJsonElement(object.get("list"), new TypeToken<List<Interrogation>>() {
                }.getType());
                // pageIndex advances only on a non-empty page reply. Page 1 with 20 rows moves it
                // to 2, while an empty page 2 leaves it at 2, so the next pull-up asks for page 2
                // again.
                if (refresh && list != null && !list.isEmpty()) {
                    // 只有刷新历史列表时才可以调整当前页
                    pageIndex += 1;
                }
                mergeInterrogations(list);
                if (interrogations.isEmpty()) {
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    listView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Merges by interrogation id against a snapshot of the list taken before the loop. Snapshot
     * positions match the live list because matches are replaced at the same index and new rows go
     * to the end. For example, [A,B] merged with [B',C] gives [A,B',C]. Two entries in one batch
     * with an id not yet in the list are both appended, since the snapshot does not see rows added
     * during this call.
     */
    private void mergeInterrogations(List<Interrogation> list) {
        if (list == null) {
            return;
        }
        final List<Interrogation> cache = new ArrayList<Interrogation>(interrogations);
        for (int i = 0; i < list.size(); i += 1) {
            boolean addNew = true;
            final Interrogation newData = list.get(i);
            for (int j = 0; j < cache.size(); j += 1) {
                final Interrogation oldData = cache.get(j);
                if (TextUtils.equals(oldData.getInterrogationId(), newData.getInterrogationId())) {
                    interrogations.remove(j);
                    interrogations.add(j, newData);
                    addNew = false;
                    break;
                }
            }
            if (addNew) {
                interrogations.add(newData);
            }
        }
        adapter.notifyDataSetChanged();
    }

}
