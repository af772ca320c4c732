/*
 * Lists the outpatient registrations of one chosen section, page by page, with filters for visited
 * status, all doctors, today only and patient name. Startup fetches the section list and then asks
 * the user to pick a section; picking one resets every filter and loads page one. loadVisits reads
 * the filter flags and the search box afresh on each request, so each filter click only has to
 * change state and call reload. visits is shared with VisitAdapter. A tapped row first calls the
 * patient-info endpoint and opens HisPatientInfoActivity only when that call succeeds.
 */
package com.rendaro.netdoctor.activity.his;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rendaro.common.helper.SpanUtils;
import com.rendaro.common.helper.StringParser;
import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.NoProguard;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.activity.BaseActivity;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.cache.PathCallback;
import com.rendaro.netdoctor.data.HisVisitInfo;
import com.rendaro.netdoctor.data.HttpRequestResponse;
import com.rendaro.netdoctor.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 线下诊室就诊列表
 */
public class HisVisitListActivity extends BaseActivity {

    private TextView visitedButton;
    private TextView visitedNotButton;
    private TextView showAllDoctorButton;
    private TextView showTodayOnlyButton;
    private EditText searchEdit;
    private LinearLayout noDataLayout;

    private PullToRefreshListView listView;
    private VisitAdapter adapter;
    /**
     * Pages received so far for the current filters; every reset sets it back to 0, and only a
     * non-empty page advances it.
     */
    private int page;
    /**
     * Null until a section is picked; while it is null, loadVisits sends no request.
     */
    private SectionInfo selectedSection;
    private final List<HisVisitInfo> visits = new ArrayList<>();
    /**
     * Sections from the last successful fetch, reused when the title bar button reopens the
     * picker.
     */
    private final List<SectionInfo> sections = new ArrayList<>();

    /**
     * These three flags are sent as request parameters; each is changed only through its setter,
     * which also restyles the matching button.
     */
    private boolean visitedOnly = false;
    private boolean showAllDoctor = false;
    private boolean showTodayOnly = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Same order as the consult list: layout first, then super.onCreate, because setupList
        // needs listView from initViews. No visits load here. loadSections fetches sections,
        // and the first load waits until a section is picked.
        setContentView(R.layout.activity_his_visit_list);
        super.onCreate(savedInstanceState);
        setupList();
        setDialogCancelable(false);
        loadSections();
    }

    @Override
    protected void initViews() {
        enableBackButton();

        String title = getIntent().getStringExtra("title");
        // An empty or missing title extra falls back to the default title.
        showTitle(TextUtils.isEmpty(title) ? "示例机构线下诊室" : title);

        TextView rightTextView = (TextView) SpanUtils.findViewById(this,
                R.id.tv_title_bar_right);
        rightTextView.setText("科室");
        rightTextView.setVisibility(View.VISIBLE);
        // The title bar button and the filter buttons are all handled by onClick below, keyed by
        // view id.
        rightTextView.setOnClickListener(this);


        searchEdit = (EditText) SpanUtils.findViewById(this, R.id.et_his_visit_list_search);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // && binds tighter than ||, so this reads search OR done OR (key down AND Enter);
                // for the first two actions the key event is never examined.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    searchVisits();
                    handled = true;
                }

                return handled;
            }
        });

        TextView searchButton = (TextView) SpanUtils.findViewById(this, R.id.btn_his_visit_list_search);
        visitedNotButton = (TextView) SpanUtils.findViewById(this, R.id.btn_his_visit_list_visited_not);
        visitedButton = (TextView) SpanUtils.findViewById(this, R.id.btn_his_visit_list_visited);
        showAllDoctorButton = (TextView) SpanUtils.findViewById(this, R.id.btn_his_visit_list_show_all_doctor);
        showTodayOnlyButton = (TextView) SpanUtils.findViewById(this, R.id.btn_his_visit_list_show_today_only);

        searchButton.setOnClickListener(this);
        visitedNotButton.setOnClickListener(this);
        visitedButton.setOnClickListener(this);
        showAllDoctorButton.setOnClickListener(this);
        showTodayOnlyButton.setOnClickListener(this);

        noDataLayout = (LinearLayout) findViewById(R.id.ll_list_no_data);
        listView = (PullToRefreshListView) findViewById(R.id.lv_his_visit_list);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadVisits(true, true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadVisits(false, true);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position counts the list's header row, so position 1 maps to visits.get(0).
                HisVisitInfo hisVisitInfo = visits.get(position - 1);
                openPatientInfo(hisVisitInfo);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_title_bar_right:
                // Before sections have loaded this list is empty, and the dialog opens with no
                // items.
                showSectionPicker(sections);
                break;

            case R.id.btn_his_visit_list_search:
                searchVisits();
                break;

            case R.id.btn_his_visit_list_visited_not:
                setVisitedTab(false);
                reload();
                break;

            case R.id.btn_his_visit_list_visited:
                setVisitedTab(true);
                reload();
                break;

            case R.id.btn_his_visit_list_show_all_doctor:
                // The two toggle buttons flip their flag, while the visited tabs set a fixed
                // value; every branch then reloads from page one.
                setShowAllDoctor(!showAllDoctor);
                reload();
                break;

            case R.id.btn_his_visit_list_show_today_only:
                setShowTodayOnly(!showTodayOnly);
                reload();
                break;
        }
    }

    private void setVisitedTab(boolean visited) {
        if (visited) {
            visitedButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_tab_selected));
            visitedNotButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_tab_unselected));
        } else {
            visitedButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_tab_unselected));
            visitedNotButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_tab_selected));
        }

        // true selects the visited tab; loadVisits sends this value as clinicStatus.
        visitedOnly = visited;
    }

    private void setShowAllDoctor(boolean show) {
        if (show) {
            showAllDoctorButton.setTextColor(getResources().getColor(R.color.white));
            showAllDoctorButton.setBackgroundDrawable(getResources()
                    .getDrawable(R.drawable.bg_button_selected));
        } else {
            showAllDoctorButton.setTextColor(getResources().getColor(R.color.global_green));
            showAllDoctorButton.setBackgroundDrawable(getResources()
                    .getDrawable(R.drawable.bg_button_unselected));
        }

        // Button style and flag change together, so the button's look matches what the next
        // request sends.
        showAllDoctor = show;
    }

    private void setShowTodayOnly(boolean show) {
        if (show) {
            showTodayOnlyButton.setTextColor(getResources().getColor(R.color.white));
            showTodayOnlyButton.setBackgroundDrawable(getResources()
                    .getDrawable(R.drawable.bg_button_selected));
        } else {
            showTodayOnlyButton.setTextColor(getResources().getColor(R.color.global_green));
            showTodayOnlyButton.setBackgroundDrawable(getResources()
                    .getDrawable(R.drawable.bg_button_unselected));
        }

        showTodayOnly = show;
    }

    /**
     * The search text is read from searchEdit inside loadVisits; here the keyboard is only hidden
     * before restarting from page one.
     */
    private void searchVisits() {
        CommonUtil.hideKeyboard(this);
        reload();
    }


    /**
     * Same setup as the consult list: the list is hidden until a response arrives and the adapter
     * is bound to visits itself. No data is requested here.
     */
    private void setupList() {
        listView.setVisibility(View.GONE);
        adapter = new VisitAdapter(this, visits);
        ListView refreshableView = listView.getRefreshableView();
        registerForContextMenu(refreshableView);
        refreshableView.setAdapter(adapter);
    }

    private void loadSections() {
        // Sent with null parameters. A failure and an empty section list both show the retry page,
        // since nothing can be listed without a section.
        requestApi("/api/puyang_hospital/getSectionList", null, new PathCallback() {
            @Override
            public void onResponse(String result) {
                dismissDialog();
                HttpRequestResponse response = new BaseRequest().parseResponse(result);
                if (!response.result) {
                    showRetryPage();
                } else {
                    final List<SectionInfo> sectionList =
                            BaseRequest.parseListField(response.data,
                                    new TypeToken<List<SectionInfo>>() {
                                    }.getType());
                    if (sectionList == null || sectionList.isEmpty()) {
                        showRetryPage();
                    } else {
                        // Refilled in place rather than reassigned, so the field stays the one
                        // cached list the title bar button uses.
                        sections.clear();
                        sections.addAll(sectionList);
                        // Each successful fetch opens the picker straight away, and choosing from
                        // it is what triggers the first visit load.
                        showSectionPicker(sections);
                    }
                }
            }
        });
    }

    /**
     * Retry fetches the sections again, not the visits, because only loadSections uses this page.
     */
    private void showRetryPage() {
        showReloadPage(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadSections();
            }
        });
    }

    private void showSectionPicker(final List<SectionInfo> sections) {
        // Names are built in the same order as sections, so the picked index which maps straight
        // back to its SectionInfo.
        String[] sectionNames = new String[sections.size()];
        for (int i = 0; i < sections.size(); i++) {
            sectionNames[i] = sections.get(i).getSectionName();
        }

        new AlertDialog.Builder(this)
                .setTitle("请选择科室")
                .setItems(sectionNames, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectedSection = sections.get(which);
                        // Filters are cleared before loading, so a new section always starts on
                        // the not-visited tab with both toggles off and an empty search.
                        resetFilters();
                        reload();
                    }
                })
                .setCancelable(false)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        loadSections();
                    }
                })
                .create().show();
    }

    /**
     * None of these setters loads anything, so the caller reloads only once afterwards.
     */
    private void resetFilters() {
        searchEdit.setText("");
        CommonUtil.hideKeyboard(this);
        setVisitedTab(false);
        setShowAllDoctor(false);
        setShowTodayOnly(false);
    }

    /**
     * Shorthand for a fresh first page with the progress animation on.
     */
    private void reload() {
        loadVisits(true, true);
    }

    private void loadVisits(final boolean reset, boolean showProgressAnim) {
        // The reset runs before the section check, so with no section chosen a pull-down still
        // empties the list, then shows the toast and sends nothing.
        if (reset) {
            page = 0;
            visits.clear();
            adapter.notifyDataSetChanged();
        }

        Map<String, String> params = new HashMap<>();
        if (selectedSection == null) {
            Toast.makeText(MyApplication.getAppContext(),
                    "请先选择科室", Toast.LENGTH_SHORT).show();
            return;
        }

        params.put("sectionId", selectedSection.getSectionId());
        // The search box text is sent as patientName, passed through nullToEmpty.
        params.put("patientName", CommonUtil.nullToEmpty(searchEdit.getText().toString()));
        params.put("showAllDoctor", StringParser.booleanToString(showAllDoctor));
        params.put("showTodayPatient", StringParser.booleanToString(showTodayOnly));
        params.put("clinicStatus", StringParser.booleanToString(visitedOnly));

        // page 从 1 开始计数
        params.put("page", String.valueOf(page + 1));
        // Ten rows per page; with page at 2 this request asks for page=3.
        params.put("pageSize", String.valueOf(10));
        requestApi("/api/puyang_hospital/getRegistrationList", params,
                new PathCallback() {
                    @Override
                    public void onResponse(String result) {
                        dismissDialog();
                        // Ends any pull animation whether the reply succeeded or not.
                        listView.onRefreshComplete();

                        HttpRequestResponse response = new BaseRequest().parseResponse(result);
                        if (!response.result) {
                            // The reload page appears for any failure, but its click only reloads
                            // when this request was a reset; after a failed load-more the click
                            // does nothing.
                            showReloadPage(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (reset) {
                                        reload();
                                    }
                                }
                            });
                        } else {
                            List<HisVisitInfo> hisVisitInfoList = BaseRequest
                                    .parseListField(response.data,
                                            new TypeToken<List<HisVisitInfo>>() {
                                            }.getType());

                            // An empty page leaves page as it was, so the next pull-up asks for
                            // the same page number again.
                            if (hisVisitInfoList != null && !hisVisitInfoList.isEmpty()) {
                                page++;
                                visits.addAll(hisVisitInfoList);
                                adapter.notifyDataSetChanged();
                            }

                            // The no-data layout depends on the whole list, so an empty load-more
                            // keeps the rows already shown.
                            if(visits.isEmpty())
                            {
                                listView.setVisibility(View.GONE);
                                noDataLayout.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                listView.setVisibility(View.VISIBLE);
                                noDataLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                }, showProgressAnim);
    }

    /**
     * Sends the row's clinic card number and mobile first; only a reply whose result flag is true
     * opens HisPatientInfoActivity, and the extra carries the tapped row's own HisVisitInfo. A
     * failed reply just closes the dialog and stays on the list.
     */
    private void openPatientInfo(final HisVisitInfo visitInfo) {
        if (visitInfo == null) return;
        Map<String, String> params = new HashMap<>();
        params.put("clinicCardNum", visitInfo.getClinicCardNum());
        params.put("mobile", visitInfo.getMobile());

        requestApi("/api/puyang_hospital/getPatientInfoBefore", params, new PathCallback() {
            @Override
            public void onResponse(String result) {
                dismissDialog();
                HttpRequestResponse response = new BaseRequest().parseResponse(result);
                if (response.result) {
                    Intent intent = new Intent(HisVisitListActivity.this, HisPatientInfoActivity.class);
                    intent.putExtra("hisVisitInfo", visitInfo);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * One entry of the section list response: sectionName labels a row in the picker and sectionId
     * is sent as the list filter.
     */
    public static class SectionInfo implements NoProguard {
        private String sectionId;
        private String sectionName;

        public String getSectionId() {
            return sectionId;
        }

        public void setSectionId(String sectionId) {
            this.sectionId = sectionId;
        }

        public String getSectionName() {
            return sectionName;
        }

        public void setSectionName(String sectionName) {
            this.sectionName = sectionName;
        }
    }

    /**
     * Renders visits, the activity's own list object, so an update is a clear or addAll there
     * followed by notifyDataSetChanged.
     */
    private static class VisitAdapter extends BaseAdapter{

        private Context context;
        private List<HisVisitInfo> visits;

        VisitAdapter(Context context, List<HisVisitInfo> visits) {
            this.context = context;
            this.visits = visits;
        }

        /**
         * Same holder reuse as the consult adapter: a row is inflated and tagged only when no
         * recycled row is supplied.
         */
        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            // 建立 ViewHolder，优化 ListView
            VisitViewHolder viewHolder;

            // 不存在缓存
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_his_visit_list, parent, false);

                viewHolder = new VisitViewHolder();
                viewHolder.bindViews(convertView);

                // 存储 ViewHolder 便于下次取出
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (VisitViewHolder) convertView.getTag();
            }

            final HisVisitInfo visit = getVisit(position);
            viewHolder.bind(visit);

            return convertView;
        }

        @Override
        public int getCount() {
            return visits.size();
        }

        @Override
        public Object getItem(int position) {
            return getVisit(position);
        }

        /**
         * Typed access used by getView and getItem; positions here are adapter positions, without
         * the header offset used in the click handler.
         */
        public HisVisitInfo getVisit(int position) {
            return visits.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, so they shift whenever the list is reset.
            return position;
        }

        private static class VisitViewHolder {
            TextView line1View;
            TextView line2View;

            private void bindViews(View convertView) {
                line1View = (TextView) SpanUtils.findViewById(convertView, R.id.tv_item_his_visit_list_line1);
                line2View = (TextView) SpanUtils.findViewById(convertView, R.id.tv_item_his_visit_list_line2);
            }

            /**
             * Both lines come from string resources filled by String.format: line1 takes visitId,
             * patient name, sex and age in that order, and line2 takes section, registration type
             * and visit date, so each resource's placeholders must match those counts and types.
             */
            private void bind(HisVisitInfo visit) {
                String line1Format = line1View.getResources().getString(R.string.his_visit_list_item_line1);
                line1View.setText(String.format(line1Format,
                        visit.getVisitId(), visit.getPatientName(), visit.getSexCn(), visit.getAge()));

                String line2Format = line2View.getResources().getString(R.string.his_visit_list_item_line2);
                line2View.setText(String.format(line2Format,
                        visit.getSectionName(), visit.getRegistrationTypeName(), visit.getVisitDate()));
            }
        }
    }

}
