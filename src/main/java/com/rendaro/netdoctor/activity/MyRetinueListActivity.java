/*
 * Lists the doctor's follow-up patients page by page. It also shows a total count beside the title
 * and a badge for pending patients, whose row opens PendingRetinueListActivity. Every load goes
 * through loadRetinues. A refresh (true) empties the list and asks for page 1, while a load-more
 * (false) asks for the page after the last one loaded. The response then updates the count, the
 * badge, the list and the empty-state view. onResume, the title-bar refresh button and a pull-down
 * all do a full refresh, and a pull-up loads more. retinueList is shared with the adapter by
 * reference, so editing it and calling notifyDataSetChanged updates the rows. Tapping a row opens
 * MyRetinueActivity with that patient.
 */
package com.rendaro.netdoctor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.cache.PathCallback;
import com.rendaro.netdoctor.data.HttpRequestResponse;
import com.rendaro.netdoctor.data.MyRetinue;
import com.rendaro.netdoctor.util.Logger;
import com.widget.badge.BadgeLabel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的病患列表
 */
public class MyRetinueListActivity extends BaseActivity {

    private final static String LOG_TAG = MyRetinueListActivity.class.getName();

    private Context context = this;
    private PullToRefreshListView listView;
    private TextView noDataView;
    private TextView retinueNumView;
    private RetinueListAdapter adapter;
    private ImageView refreshButton;

    private BadgeLabel pendingBadge;
    private List<MyRetinue> retinueList = new ArrayList<MyRetinue>();
    /**
     * Count of pages loaded so far; each request asks for pageNum + 1. After two loads that each
     * returned rows it is 2, so the next pull-up asks for page 3.
     */
    private int pageNum;          // 分页读取下一页时候要使用

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_myretinue_list);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads from page 1 on every resume, including the first start and each return from a
        // patient or pending screen, so the counts, badge and list are fetched again each time.
        loadRetinues(true);
    }

    @Override
    protected void initViews() {
        View target = findViewById(R.id.tv_myretinue_pending);
        // The badge is anchored to the pending label; loadRetinues sets its text and shows or
        // hides it.
        pendingBadge = new BadgeLabel(context, target);

        TextView tvTitle = (TextView) findViewById(R.id.tv_title_bar_title);
        String title = getIntent().getStringExtra("title");
        // A caller can supply its own title in the "title" extra; a null or empty one falls back
        // to the fixed default.
        if (TextUtils.isEmpty(title)) {
            tvTitle.setText("我的随诊");
        } else {
            tvTitle.setText(title);
        }

        findViewById(R.id.iv_title_bar_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        refreshButton = (ImageView) findViewById(R.id.iv_title_bar_right_shuaxin);
        refreshButton.setVisibility(View.VISIBLE);
        refreshButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 重置标志
                loadRetinues(true);
                dismissDialog();
            }
        });

        noDataView = (TextView) findViewById(R.id.tv_listview_no_data);

        retinueNumView = (TextView) findViewById(R.id.tv_myretinue_list_retinue_num);
        findViewById(R.id.layout_myretinue_pending).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyApplication.getAppContext(), PendingRetinueListActivity.class));
            }
        });

        // 得到ListView
        listView = (PullToRefreshListView) findViewById(R.id.lv_myretinue_list);

        // Set a listener to be invoked when the list should be refreshed.
        listView.setMode(Mode.BOTH);
        // Mode.BOTH enables both gestures: pulling down reloads from page 1, and pulling up
        // fetches the next page.
        listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadRetinues(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadRetinues(false);
            }

        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions from the pull-to-refresh list run one higher than indexes in
                // retinueList, so position 1 opens retinueList.get(0).
                MyRetinue retinue = retinueList.get(position - 1);
                Intent intent = new Intent(MyApplication.getAppContext(), MyRetinueActivity.class);
                // The whole patient is passed as a serializable extra under "data", which
                // MyRetinueActivity reads back.
                intent.putExtra("data", retinue);
                startActivity(intent);
            }
        });

        // The adapter gets the activity's own list object, so later edits to retinueList are what
        // it displays.
        adapter = new RetinueListAdapter(this, retinueList);
        ListView actualListView = listView.getRefreshableView();
        registerForContextMenu(actualListView);

        actualListView.setAdapter(adapter);
    }

    /**
     * 加载最新的随访列表
     *
     * @param refresh 是否刷新
     */
    private void loadRetinues(final boolean refresh) {
        // A refresh empties the list and resets paging at once, so the list is blank until page 1
        // arrives.
        if (refresh) {
            pageNum = 0;
            retinueList.clear();
            adapter.setRetinues(retinueList);
            adapter.notifyDataSetChanged();
        }

        Map<String, String> params = new HashMap<String, String>();
        // The requested page number starts at 1 while pageNum counts loaded pages; the page size
        // is fixed at 20.
        params.put("page", Integer.toString(pageNum + 1));
        params.put("pageSize", String.valueOf(20));
        requestApi("/api/doctor_retinue/myRetinue", params, new PathCallback() {
            @Override
            public void onResponse(String path) {
                dismissDialog();
                HttpRequestResponse response = new BaseRequest().parseResponse(path);
                // Results are stored in the shared requestSucceeded and responseData fields. A
                // JSON null in data is stored as null, so the checks below skip it.
                requestSucceeded = response.result;
                if (requestSucceeded) {
                    responseData = response.data;
                    if (responseData.isJsonNull()) {
                        responseData = null;
                    }
                }

                // The pull indicator is stopped whether or not the request succeeded.
                listView.onRefreshComplete();

                if (requestSucceeded && responseData != null) {
                    JsonObject responseDataParent = responseData.getAsJsonObject();
                    if (responseDataParent != null) {
                        // Each of the three keys is handled only if present, so one response can
                        // update the count, badge and list independently.
                        if (responseDataParent.has("retinueNum")) {
                            String retinueNum = responseDataParent.get("retinueNum").getAsString();
                            // A count of "0" clears the label.
                            if (!retinueNum.equals("0")) {
                                retinueNumView.setText("(" + retinueNum + ")");
                            } else {
                                retinueNumView.setText("");
                            }
                        }
                        if (responseDataParent.has("pendingPatientNum")) {
                            String patientNum = responseDataParent.get("pendingPatientNum").getAsString();
                            pendingBadge.setText(patientNum);
                            // The badge text is set even for "0", but the badge is then hidden.
                            // For example, "3" shows a badge reading 3.
                            if (!patientNum.equals("0")) {
                                pendingBadge.show();
                            } else {
                                pendingBadge.hide();
                            }
                        }
                        if (responseDataParent.has("list")) {
                            Gson gson = new Gson();
                            List<MyRetinue> data = gson.fromJson(responseDataParent.get("list"), new TypeToken<List<MyRetinue>>() {
                            }.getType());
                            if (data != null && !data.isEmpty()) {
                                Logger.logDebug(LOG_TAG, data.size() + "");
                                // On refresh the list is cleared again here, so page 1 replaces
                                // whatever the list held when the response came back instead of
                                // being added after it.
                                if (refresh) {
                                    pageNum = 0;
                                    retinueList.clear();
                                }
                                // pageNum advances only when the page had rows. An empty page
                                // leaves it unchanged, so the next pull-up asks for the same page
                                // again.
                                pageNum++;
                                retinueList.addAll(data);
                                adapter.setRetinues(retinueList);
                                adapter.notifyDataSetChanged();
                            }

                            // Chosen only when the response carried a "list" key. A refresh
                            // answered with an empty list shows noDataView, while a failed refresh
                            // leaves the emptied list visible.
                            if (retinueList.isEmpty()) {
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
        });

    }

    /**
     * list列表数据适配器
     */
    class RetinueListAdapter extends BaseAdapter {

        private final String className = RetinueListAdapter.class.getName();
        private Context context;
        private List<MyRetinue> retinues;

        public RetinueListAdapter(Context context, List<MyRetinue> retinues) {
            super();
            this.context = context;
            this.retinues = retinues;
        }

        /**
         * Stores the given reference without copying. Every caller in the activity passes
         * retinueList, so this only re-points to the same list.
         */
        public void setRetinues(List<MyRetinue> retinues) {
            this.retinues = retinues;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RetinueViewHolder holder;
            // Rows are recycled. A row is inflated and its four text views are cached in a holder
            // only when no old view is offered for reuse.
            if (convertView == null) {
                holder = new RetinueViewHolder();
                LayoutInflater layoutInflater = LayoutInflater.from(context);
                convertView = layoutInflater.inflate(R.layout.item_myretinue_list, null);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_item_myretinue_list_name);
                holder.sexView = (TextView) convertView.findViewById(R.id.tv_item_myretinue_list_sex);
                holder.ageView = (TextView) convertView.findViewById(R.id.tv_item_myretinue_list_age);
                holder.recIdView = (TextView) convertView.findViewById(R.id.tv_item_myretinue_list_recid);

                convertView.setTag(holder);
            } else {
                holder = (RetinueViewHolder) convertView.getTag();
            }

            MyRetinue retinue = retinues.get(position);

            holder.nameView.setText(retinue.getName());
            holder.sexView.setText(retinue.getSexCn());
            holder.ageView.setText(retinue.getAgeCn());
            holder.recIdView.setText(retinue.getRecIdCn());

            return convertView;
        }

        @Override
        public int getCount() {
            return retinues.size();
        }

        @Override
        public Object getItem(int position) {
            return retinues.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row position doubles as the id, so ids follow list order rather than the patient.
            return position;
        }

        class RetinueViewHolder {
            TextView nameView;
            TextView sexView;
            TextView ageView;
            TextView recIdView;
        }

    }
}
