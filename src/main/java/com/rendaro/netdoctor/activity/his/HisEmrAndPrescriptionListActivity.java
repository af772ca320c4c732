/*
 * Lists the electronic medical records or the prescriptions of one hospital visit, chosen by the
 * intent's "type" extra. loadList requests pages of ten for the visit's visitId and visitDate.
 * Each response goes through createCallback into handleResponse, which appends the page to emrList
 * and fills the header with the registration details. The adapter reads that same list. The latest
 * canAddStatus decides what the add button does, and needReload makes onResume reload from page
 * one after a create screen was opened.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.NoProguard;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.activity.BaseActivity;
import com.rendaro.netdoctor.activity.WebViewActivity;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.cache.PathCallback;
import com.rendaro.netdoctor.data.HttpRequestResponse;
import com.rendaro.netdoctor.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HisEmrAndPrescriptionListActivity extends BaseActivity {
    /**
     * Compared against the "type" extra. Only TYPE_EMR is ever tested here, so an absent extra
     * (read as -1) or any other value selects the prescription titles, screens and endpoint.
     */
    public static int TYPE_EMR = 1000;
    public static int TYPE_PRESCRIPTION = 1001;
    private PullToRefreshListView listView;
    private LinearLayout emptyView;
    private EmrListAdapter adapter;
    /**
     * Shared by reference with the adapter, so each change here must be followed by
     * notifyDataSetChanged; being final, that shared reference never changes.
     */
    private final List<PatientEmrInfo.ListBean> emrList = new ArrayList<>();
    private TextView visitIdText;
    private TextView patientInfoText;
    private TextView sectionText;
    private TextView timeText;
    /**
     * Counts the pages appended since the last refresh, and requests ask for pageNo + 1. For
     * example, a refresh sets it to 0 and page 1 is requested; a non-empty page raises it to 1, so
     * the next pull-up asks for page 2.
     */
    private int pageNo;
    private TextView addButton;
    private String visitId;
    private String visitDate;
    /**
     * Holds the raw status string from the latest response with data, or "-1" before one arrives;
     * the add button's handler parses it with CommonUtil.parseIntSafe.
     */
    private String canAddStatus = "-1";
    /**
     * Set when the add button launches a create screen; onResume clears it as it reloads the list.
     */
    private boolean needReload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_his_emr_list);
        // The extras are read before super.onCreate. setupList runs after it because it uses
        // listView, which only initViews assigns.
        visitId = getIntent().getStringExtra("visitId");
        visitDate = getIntent().getStringExtra("visitDate");
        super.onCreate(savedInstanceState);
        setupList();
    }

    @Override
    protected void initViews() {
        enableBackButton();
        emptyView = (LinearLayout) findViewById(R.id.ll_list_no_data);
        listView = (PullToRefreshListView) findViewById(R.id.lv_his_emr_list);
        // BOTH lets a pull down reload from page 1 and a pull up fetch the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        visitIdText = (TextView) findViewById(R.id.tv_headview_emr_list_visitId);
        patientInfoText = (TextView) findViewById(R.id.tv_headview_emr_list_patient_info);
        sectionText = (TextView) findViewById(R.id.tv_headview_emr_list_section);
        timeText = (TextView) findViewById(R.id.tv_headview_emr_list_time);
        addButton = (TextView) findViewById(R.id.tv_headview_emr_list_time_prescription);
        if (getIntent().getIntExtra("type", -1) == TYPE_EMR) {
            showTitle("电子病历");
            addButton.setText("+新建病历");
        } else {
            showTitle("电子处方");
            addButton.setText("+新建处方");
        }
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 0 shows a no-permission message and 1 opens the create screen for the current
                // type. 2 tells the user either that a record already exists or that a record must
                // come before a prescription. Any other parsed value matches no case and the click
                // does nothing.
                switch (CommonUtil.parseIntSafe(canAddStatus)) {
                    case 0:
                        Toast.makeText(MyApplication.getAppContext(), "您没有权限！", Toast.LENGTH_SHORT).show();
                        break;
                    case 1:
                        if (getIntent().getIntExtra("type", -1) == TYPE_EMR) {
                            Intent intent = new Intent(MyApplication.getAppContext(), HisCaseHistoryActivity.class);
                            intent.putExtra("visitId", visitId);
                            intent.putExtra("visitDate", visitDate);
                            startActivity(intent);
                            // Marks the list stale so that, when this activity resumes after the
                            // create screen, onResume fetches it again from page 1.
                            needReload = true;
                        } else {
                            Intent intent = new Intent(MyApplication.getAppContext(), HisPrecipeActivity.class);
                            intent.putExtra("visitId", visitId);
                            intent.putExtra("visitDate", visitDate);
                            startActivity(intent);
                            needReload = true;
                        }
                        break;
                    case 2:
                        if (getIntent().getIntExtra("type", -1) == TYPE_EMR) {
                            Toast.makeText(MyApplication.getAppContext(), "您已经给该患者开过病历！", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(MyApplication.getAppContext(), "请先给患者开病历！", Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                loadList(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                loadList(false);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position counts one header row above the data, so position 1 maps to
                // emrList index 0.
                final PatientEmrInfo.ListBean bean = emrList.get(position - 1);
                if (getIntent().getIntExtra("type", -1) == TYPE_EMR) {
                    // Editable entries open the same editor as the add button, with the entry's id
                    // as an extra; others open detailUrl in WebViewActivity. needReload is not set
                    // on this path, so returning from the editor does not refresh the list.
                    if (CommonUtil.isFlagSet(bean.getCanEdit())) {
                        Intent intent = new Intent(MyApplication.getAppContext(), HisCaseHistoryActivity.class);
                        intent.putExtra("id", bean.getId());
                        intent.putExtra("visitId", visitId);
                        intent.putExtra("visitDate", visitDate);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(MyApplication.getAppContext(), WebViewActivity.class);
                        intent.putExtra("url", bean.getDetailUrl());
                        intent.putExtra("from", 1012);
                        startActivity(intent);
                    }
                } else {
                    if (CommonUtil.isFlagSet(bean.getCanEdit())) {
                        Intent intent = new Intent(MyApplication.getAppContext(), HisPrecipeActivity.class);
                        intent.putExtra("id", bean.getId());
                        intent.putExtra("visitId", visitId);
                        intent.putExtra("visitDate", visitDate);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(MyApplication.getAppContext(), WebViewActivity.class);
                        intent.putExtra("url", bean.getDetailUrl());
                        intent.putExtra("from", 1012);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    private void setupList() {
        // The list stays hidden until the first response decides whether it or the empty view is
        // shown.
        listView.setVisibility(View.GONE);
        adapter = new EmrListAdapter(this, emrList);
        ListView listView2 = listView.getRefreshableView();
        registerForContextMenu(listView2);
        // The adapter is built on emrList itself rather than a copy, so the paging code below only
        // has to mutate that list and notify.
        listView2.setAdapter(adapter);
        loadList(true);
    }

    private void loadList(Boolean refresh) {
        // A refresh resets paging and clears the shared list before the request goes out. Old rows
        // disappear at once, and the first page is appended to an empty list.
        if (refresh) {
            pageNo = 0;
            emrList.clear();
            adapter.notifyDataSetChanged();
        }
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(pageNo + 1));
        params.put("pageSize", String.valueOf(10));
        params.put("visitId", visitId);
        params.put("visitDate", visitDate);
        if (getIntent().getIntExtra("type", -1) == TYPE_EMR) {
            // Each request gets its own callback carrying its refresh flag, so handleResponse
            // knows whether the answer belongs to a first page, even when a refresh and a pull-up
            // overlap.
            requestApi("/api/puyang_hospital/getEMRList", params, createCallback(refresh));
        } else {
            requestApi("/api/puyang_hospital/getPrescriptionList", params, createCallback(refresh));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needReload) {
            // Cleared before reloading, so each return from a create screen triggers exactly one
            // reload.
            needReload = false;
            loadList(true);
        }
    }

    private PathCallback createCallback(final Boolean refresh) {
        return new PathCallback() {
            @Override
            public void onResponse(String result) {
                handleResponse(result, refresh);
            }
        };
    }

    /**
     * Handles both first-page and next-page responses for either list type, updating paging, rows,
     * header and the list-or-empty visibility.
     */
    private void handleResponse(String result, Boolean refresh) {
        // This calls BaseActivity's onResponse directly, since this class does not override it.
        // The pull indicator is stopped next, whether or not the request succeeded.
        super.onResponse(result);
        listView.onRefreshComplete();
        HttpRequestResponse response = new BaseRequest().parseResponse(result);
        // A failed first page swaps in the reload page, and a failed next page returns quietly,
        // leaving the rows already loaded. Either way the visibility update at the end is skipped.
        if (!response.result) {
            if (refresh)
                showRetryPage();
            return;
        }
        PatientEmrInfo data = (PatientEmrInfo) new BaseRequest().fromJsonElement(response.data, PatientEmrInfo.class);
        if (null != data) {
            List<PatientEmrInfo.ListBean> list = data.getList();
            // An empty or absent page leaves pageNo unchanged, so the next pull-up asks for the
            // same page again.
            if (null != list && !list.isEmpty()) {
                pageNo++;
                emrList.addAll(list);
                adapter.notifyDataSetChanged();
            }
            visitIdText.setText("就诊序号: " + data.getRegistrationInfo().getVisitId());
            // Joins name, sex and age with slashes and appends the 岁 unit, so an age of "30" ends
            // the text as "/30岁".
            patientInfoText.setText(data.getRegistrationInfo().getPatientName() + "/"
                    + data.getRegistrationInfo().getSexCn()
                    + "/" + data.getRegistrationInfo().getAge() + "岁");
            sectionText.setText(data.getRegistrationInfo().getSectionName());
            timeText.setText(data.getRegistrationInfo().getRegistrationTypeName()
                    + "/" + data.getRegistrationInfo().getVisitDate());
            // Refreshed on every response with data, so the add button acts on the latest status;
            // the button is made visible only once a status has been received.
            canAddStatus = data.getRegistrationInfo().getCanAddStatus();
            addButton.setVisibility(View.VISIBLE);
        }
        // Decided from the accumulated list, not from the latest page. An empty next page keeps
        // the earlier rows visible, while an empty first page shows the empty view.
        if (emrList.isEmpty()) {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    private void showRetryPage() {
        // The reload page's click starts over from page 1 through loadList(true), clearing the
        // list first.
        showReloadPage(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadList(true);
            }
        });
    }

    /**
     * Shape of the data element of both list responses, as filled by BaseRequest.fromJsonElement:
     * a page of entries plus the registration of the visit shown in the header.
     */
    public static class PatientEmrInfo implements NoProguard {
        private PageInfo pageInfo;
        private RegistrationInfo registrationInfo;
        private List<ListBean> list;

        public RegistrationInfo getRegistrationInfo() {
            return registrationInfo;
        }

        public void setRegistrationInfo(RegistrationInfo registrationInfo) {
            this.registrationInfo = registrationInfo;
        }

        public PageInfo getPageInfo() {
            return pageInfo;
        }

        public void setPageInfo(PageInfo pageInfo) {
            this.pageInfo = pageInfo;
        }

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        public static class ListBean implements NoProguard {
            private String id;
            private String sectionName;
            private String doctorName;
            private String patientName;
            private String createTime;
            private String createTimeFormat;
            private String detailUrl;
            private String existPrescription;
            private String noticeContent;
            /**
             * canEdit and existPrescription stay strings; the code tests them only through
             * CommonUtil.isFlagSet and never compares them directly.
             */
            private String canEdit;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getSectionName() {
                return sectionName;
            }

            public void setSectionName(String sectionName) {
                this.sectionName = sectionName;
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

            public String getCreateTime() {
                return createTime;
            }

            public void setCreateTime(String createTime) {
                this.createTime = createTime;
            }

            public String getCreateTimeFormat() {
                return createTimeFormat;
            }

            public void setCreateTimeFormat(String createTimeFormat) {
                this.createTimeFormat = createTimeFormat;
            }

            public String getDetailUrl() {
                return detailUrl;
            }

            public void setDetailUrl(String detailUrl) {
                this.detailUrl = detailUrl;
            }

            public String getExistPrescription() {
                return existPrescription;
            }

            public void setExistPrescription(String existPrescription) {
                this.existPrescription = existPrescription;
            }

            public String getCanEdit() {
                return canEdit;
            }

            public void setCanEdit(String canEdit) {
                this.canEdit = canEdit;
            }

            public String getNoticeContent() {
                return noticeContent;
            }

            public void setNoticeContent(String noticeContent) {
                this.noticeContent = noticeContent;
            }
        }

        public static class PageInfo implements NoProguard {
            private int page;
            private int pageSize;
            private int totalCount;
            private int totalPageSize;

            public int getPage() {
                return page;
            }

            public void setPage(int page) {
                this.page = page;
            }

            public int getPageSize() {
                return pageSize;
            }

            public void setPageSize(int pageSize) {
                this.pageSize = pageSize;
            }

            public int getTotalCount() {
                return totalCount;
            }

            public void setTotalCount(int totalCount) {
                this.totalCount = totalCount;
            }

            public int getTotalPageSize() {
                return totalPageSize;
            }

            public void setTotalPageSize(int totalPageSize) {
                this.totalPageSize = totalPageSize;
            }
        }

        /**
         * Visit details for the header. age and canAddStatus arrive as strings: age is shown with
         * a unit appended, and the add button's handler parses canAddStatus to an int.
         */
        public static class RegistrationInfo implements NoProguard {
            private String visitId;
            private String visitDate;
            private String patientName;
            private String sexCn;
            private String age;
            private String sectionName;
            private String registrationTypeName;
            private String canAddStatus;

            public String getVisitId() {
                return visitId;
            }

            public void setVisitId(String visitId) {
                this.visitId = visitId;
            }

            public String getVisitDate() {
                return visitDate;
            }

            public void setVisitDate(String visitDate) {
                this.visitDate = visitDate;
            }

            public String getRegistrationTypeName() {
                return registrationTypeName;
            }

            public void setRegistrationTypeName(String registrationTypeName) {
                this.registrationTypeName = registrationTypeName;
            }

            public String getPatientName() {
                return patientName;
            }

            public void setPatientName(String patientName) {
                this.patientName = patientName;
            }

            public String getSexCn() {
                return sexCn;
            }

            public void setSexCn(String sexCn) {
                this.sexCn = sexCn;
            }

            public String getAge() {
                return age;
            }

            public void setAge(String age) {
                this.age = age;
            }

            public String getSectionName() {
                return sectionName;
            }

            public void setSectionName(String sectionName) {
                this.sectionName = sectionName;
            }

            public String getCanAddStatus() {
                return canAddStatus;
            }

            public void setCanAddStatus(String canAddStatus) {
                this.canAddStatus = canAddStatus;
            }
        }
    }

    /**
     * Reads the very list the activity mutates, so it holds no copy of the data, and each row's id
     * is simply its position.
     */
    private static class EmrListAdapter extends BaseAdapter {

        private Context context;
        private List<PatientEmrInfo.ListBean> items;

        EmrListAdapter(Context context, List<PatientEmrInfo.ListBean> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated and its views are looked up once, with the holder stored as
            // the tag. Recycled rows reuse that holder and only have their data rebound.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_his_emr_list, parent, false);
                holder = new ViewHolder();
                holder.bindViews(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.bindData(items.get(position));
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
            return position;
        }

        private static class ViewHolder {
            TextView patientNameText;
            TextView doctorNameText;
            TextView createTimeText;
            TextView sectionText;
            ImageView prescriptionIcon;
            TextView noticeText;

            private void bindViews(View convertView) {
                patientNameText = (TextView) convertView.findViewById(R.id.tv_item_emr_patient_name);
                createTimeText = (TextView) convertView.findViewById(R.id.tv_item_emr_time);
                doctorNameText = (TextView) convertView.findViewById(R.id.tv_item_emr_doctor_name);
                sectionText = (TextView) convertView.findViewById(R.id.tv_item_emr_section);
                prescriptionIcon = (ImageView) convertView.findViewById(R.id.iv_item_emr_prescription);
                noticeText = (TextView) convertView.findViewById(R.id.tv_item_emr_notice);
            }

            private void bindData(PatientEmrInfo.ListBean data) {
                patientNameText.setText("就诊人: " + data.getPatientName());
                doctorNameText.setText("医生: " + data.getDoctorName());
                createTimeText.setText(data.getCreateTimeFormat());
                sectionText.setText("科室: " + data.getSectionName());
                noticeText.setText(data.getNoticeContent());
                // Both branches set visibility because rows are recycled; without the else branch,
                // a row could keep the icon of the item it showed before.
                if (CommonUtil.isFlagSet(data.getExistPrescription())) {
                    prescriptionIcon.setVisibility(View.VISIBLE);
                } else {
                    prescriptionIcon.setVisibility(View.GONE);
                }
            }
        }
    }
}
