/*
 * Shows a paged, pull-to-refresh history of either prescription consultations or expert text
 * consultations for one visit, chosen by the integer intent extra type. loadData builds each
 * request from the current page and the intent's visitId and visitDate. handleResponse appends
 * each non-empty page to consultList, and RapidConsultAdapter renders that same list object, so
 * every change to consultList is followed by notifyDataSetChanged. A tapped row opens the matching
 * detail screen. The type extra is read again on each use rather than stored, and any value other
 * than PRESCRIPTION_TYPE, including a missing extra read as -1, takes the consult branch.
 */
package com.rendaro.netdoctor.activity.his;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.rendaro.netdoctor.activity.InterrogationDetailActivity;
import com.rendaro.netdoctor.activity.RapidConsultDetailActivity;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.cache.PathCallback;
import com.rendaro.netdoctor.data.HttpRequestResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 快速问诊记录列表
 */

public class HisRapidConsultListActivity extends BaseActivity {

    private LinearLayout noDataLayout;
    private PullToRefreshListView listView;
    private RapidConsultAdapter adapter;
    /**
     * Number of pages received so far; the next request asks for page + 1, so 0 means nothing has
     * loaded yet. It only advances when a page comes back non-empty.
     */
    private int page;
    /**
     * Shared by reference with the adapter; it is cleared and filled in place and never
     * reassigned, which keeps the adapter's items pointing at the same list.
     */
    private final List<RapidConsultInfo> consultList = new ArrayList<>();

    /**
     * Value of the type extra that switches the title, the endpoint and the detail screen to the
     * prescription variant.
     */
    public static int PRESCRIPTION_TYPE = 1000;
    public static int CONSULT_TYPE = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // listView is assigned only in initViews, so initList depends on initViews having run
        // inside super.onCreate. The layout is set first so the view lookups there find their
        // views.
        setContentView(R.layout.activity_his_rapid_consult_list);
        super.onCreate(savedInstanceState);
        initList();
    }

    @Override
    protected void initViews() {
        enableBackButton();

        if (getIntent().getIntExtra("type", -1) == PRESCRIPTION_TYPE) {
            showTitle("问诊开方记录");
        } else {
            showTitle("专家图文咨询记录");
        }

        noDataLayout = (LinearLayout) findViewById(R.id.ll_list_no_data);
        
        listView = (PullToRefreshListView) findViewById(R.id.lv_his_rapid_consult_list);
        // BOTH lets a pull-down restart from page one and a pull-up fetch the next page onto the
        // end.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData(false);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // 由于第一个 item 为 header，因此需要 position-1
                RapidConsultInfo consultInfo = consultList.get(position-1);

                if (PRESCRIPTION_TYPE == getIntent().getIntExtra("type", -1)) {
                    // 快速开方详情
                    Intent intent = new Intent(MyApplication.getAppContext(), RapidConsultDetailActivity.class);
                    // Prescription rows are opened by bizId and consult rows by interrogationId
                    // below; both paths pass isOffline unchanged and set ignoreLocalCache to true.
                    intent.putExtra("bizId", consultInfo.getBizId());
                    intent.putExtra("isOffline", consultInfo.getIsOffline());
                    intent.putExtra("ignoreLocalCache", true);
                    startActivity(intent);
                } else {
                    // 快速问诊详情
                    Intent intent = new Intent(MyApplication.getAppContext(), InterrogationDetailActivity.class);
                    intent.putExtra("interrogationId", consultInfo.getInterrogationId());
                    intent.putExtra("isOffline", consultInfo.getIsOffline());
                    intent.putExtra("ignoreLocalCache", true);
                    startActivity(intent);
                }

            }
        });
    }

    private void initList() {

        // Hidden until the first response arrives; handleResponse then shows either the list or
        // the no-data layout.
        listView.setVisibility(View.GONE);
        // The adapter gets consultList itself, so the later clear and addAll calls on this field
        // reach it.
        adapter = new RapidConsultAdapter(this, consultList);
        ListView refreshableView = listView.getRefreshableView();
        registerForContextMenu(refreshableView);
        refreshableView.setAdapter(adapter);

        loadData(true);
    }

    /**
     * isRefresh is a boxed Boolean that is unboxed in the if, so a null would throw; every caller
     * here passes a literal true or false.
     */
    private void loadData(final Boolean isRefresh) {
        if (isRefresh) {
            // Clearing and notifying before the request makes the old rows disappear at once
            // instead of when the reply arrives.
            page = 0;
            consultList.clear();
            adapter.notifyDataSetChanged();
        }

        Map<String, String> params = new HashMap<>();
        // page 从 1 开始计数
        params.put("page", String.valueOf(page + 1));
        params.put("pageSize", String.valueOf(10));

        params.put("visitId", getIntent().getStringExtra("visitId"));
        params.put("visitDate", getIntent().getStringExtra("visitDate"));

        if (getIntent().getIntExtra("type", -1) == PRESCRIPTION_TYPE) {
            // Both endpoints get the same parameter map; only the path depends on the type extra.
            requestApi("/api/puyang_hospital/getRapidConsultList", params, createCallback(isRefresh));
        } else {
            requestApi("/api/consult/getConsultList", params, createCallback(isRefresh));
        }
    }

    /**
     * Wraps handleResponse so the callback remembers whether this request was a refresh, which
     * decides whether a failure shows the retry page.
     */
    private PathCallback createCallback(final Boolean isRefresh) {
        return new PathCallback() {
            @Override
            public void onResponse(String result) {
                handleResponse(result, isRefresh);
            }
        };
    }

    private void handleResponse(String result, Boolean isRefresh) {
        super.onResponse(result);
        // Ends the pull animation on both success and failure, since either pull direction may
        // have started this request.
        listView.onRefreshComplete();
        HttpRequestResponse response = new BaseRequest().parseResponse(result);
        if (response.result) {
            List<RapidConsultInfo> rapidConsultInfoList = BaseRequest.parseListField(response.data,
                    new TypeToken<List<RapidConsultInfo>>() {
                    }.getType());

            // A null or empty page leaves page unchanged, so pulling up again after the last page
            // repeats the same page number.
            if (rapidConsultInfoList != null && !rapidConsultInfoList.isEmpty()) {
                page++;
                consultList.addAll(rapidConsultInfoList);
                adapter.notifyDataSetChanged();
            }

            // Decided on the whole list rather than this page: a refresh that returns nothing
            // shows the no-data layout, while an empty load-more keeps the rows already shown.
            if(consultList.isEmpty())
            {
                listView.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                listView.setVisibility(View.VISIBLE);
                noDataLayout.setVisibility(View.GONE);
            }

        } else {
            // A failed load-more shows no retry page, and the rows already loaded stay as they
            // are.
            if (isRefresh) {
                showRetryPage();
            }
        }
    }

    /**
     * The retry page restarts from page one, the same as a pull-down.
     */
    private void showRetryPage() {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData(true);
            }
        };

        showReloadPage(onClickListener);
    }

    // 问诊及咨询记录信息
    public static class RapidConsultInfo implements NoProguard {

        private String interrogationId;
        private String  doctorName;
        private String patientName;
        private String sectionName;
        private String askTimeCn;
        private String askContent;

        private String statusName;
        private String statusCn;

        private String levelCn;

        private String isOffline;

        private String bizId;

        public String getStatusName() {
            return statusName;
        }

        public void setStatusName(String statusName) {
            this.statusName = statusName;
        }

        public String getInterrogationId() {
            return interrogationId;
        }

        public void setInterrogationId(String interrogationId) {
            this.interrogationId = interrogationId;
        }

        public String getBizId() {
            return bizId;
        }

        public void setBizId(String bizId) {
            this.bizId = bizId;
        }

        public String getIsOffline() {
            return isOffline;
        }

        public void setIsOffline(String isOffline) {
            this.isOffline = isOffline;
        }

        public String getStatusCn() {
            return statusCn;
        }

        public void setStatusCn(String statusCn) {
            this.statusCn = statusCn;
        }

        public String getDoctorName() {
            return doctorName;
        }

        public void setDoctorName(String doctorName) {
            this.doctorName = doctorName;
        }

        public String getPatientName() {
            return patientName;
        }

        public void setPatientName(String patientName) {
            this.patientName = patientName;
        }

        public String getSectionName() {
            return sectionName;
        }

        public void setSectionName(String sectionName) {
            this.sectionName = sectionName;
        }

        public String getLevelCn() {
            return levelCn;
        }

        public void setLevelCn(String levelCn) {
            this.levelCn = levelCn;
        }

        public String getAskTimeCn() {
            return askTimeCn;
        }

        public void setAskTimeCn(String askTimeCn) {
            this.askTimeCn = askTimeCn;
        }

        public String getAskContent() {
            return askContent;
        }

        public void setAskContent(String askContent) {
            this.askContent = askContent;
        }
    }

    /**
     * Plain adapter over the activity's list; apart from the context used to inflate rows, it
     * keeps no state of its own.
     */
    private static class RapidConsultAdapter extends BaseAdapter {
        private Context context;

        private List<RapidConsultInfo> items;

        RapidConsultAdapter(Context context, List<RapidConsultInfo> items) {
            this.context = context;
            this.items = items;
        }

        /**
         * Reuses a recycled row and its holder when one is supplied, so the findViewById lookups
         * run once per inflated row rather than once per bind.
         */
        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            // 建立 ViewHolder，优化 ListView
            RapidConsultViewHolder viewHolder;

            // 不存在缓存
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_his_rapid_consult_list, parent, false);

                viewHolder = new RapidConsultViewHolder();
                viewHolder.bindViews(convertView);

                // 存储 ViewHolder 便于下次取出
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (RapidConsultViewHolder) convertView.getTag();
            }

            final RapidConsultInfo item = items.get(position);
            // Every field is rewritten on each bind, which matters because a recycled row still
            // shows the previous item's text.
            viewHolder.bind(item);

            return convertView;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions, so they change whenever the list is cleared and refilled.
            return position;
        }

        private static class RapidConsultViewHolder {
            TextView patientNameView;

            TextView doctorNameView;
            TextView doctorTitleView;

            TextView contentView;
            TextView sectionView;
            TextView timeView;
            TextView statusView;

            private void bindViews(View convertView) {
                patientNameView = (TextView) convertView.findViewById(R.id.tv_rapid_item_patient_name);

                doctorNameView = (TextView) convertView.findViewById(R.id.tv_rapid_item_doctor_name);
                doctorTitleView = (TextView) convertView.findViewById(R.id.tv_rapid_item_doctor_title);

                contentView = (TextView) convertView.findViewById(R.id.tv_rapid_item_content);
                sectionView = (TextView) convertView.findViewById(R.id.tv_rapid_item_section);

                timeView = (TextView) convertView.findViewById(R.id.tv_rapid_item_time);
                statusView = (TextView) convertView.findViewById(R.id.tv_rapid_item_status);
            }

            private void bind(RapidConsultInfo item) {
                patientNameView.setText("就诊人: " + item.getPatientName());

                doctorNameView.setText(item.getDoctorName());
                // String concatenation turns a null levelCn into the text null after the slash;
                // the same holds for the patient name and question prefixes above and below.
                doctorTitleView.setText("/" + item.getLevelCn());

                contentView.setText("问题: " + item.getAskContent());
                sectionView.setText(item.getSectionName());

                timeView.setText(item.getAskTimeCn());
                // statusCn is shown when it has text; when it is null or empty, statusName is
                // shown instead, which may itself be null.
                if (!TextUtils.isEmpty(item.getStatusCn())) {
                    statusView.setText(item.getStatusCn());
                } else {
                    statusView.setText(item.getStatusName());
                }
            }
        }
    }

}
