/*
 * Searches doctors page by page and shows them in a pull-to-refresh grid, using area, section and
 * filter choices made in other activities. onViewCreated binds the views, hands the shared doctors
 * list to the adapter and starts a first refresh. Pulling down reloads from page 1, and pulling up
 * appends the next page. Each choice comes back through onActivityResult, which stores it and
 * starts a new refresh. loadDoctors turns the stored areaId, sectionId and filterBundle into
 * request parameters, and its callback parses the reply's "list" array, appends it, and switches
 * between the grid and the no-data image.
 */
package com.rendaro.netdoctor.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.activity.AreaListActivity;
import com.rendaro.netdoctor.activity.FindDoctorFilterActivity;
import com.rendaro.netdoctor.activity.FindSectionActivity;
import com.rendaro.netdoctor.adapter.ConsultDoctorAdapter;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.cache.PathCallback;
import com.rendaro.netdoctor.data.Area;
import com.rendaro.netdoctor.data.FindDoctor;
import com.rendaro.netdoctor.data.Hospital;
import com.rendaro.netdoctor.data.HttpRequestResponse;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 找名医Fragment
 */
public class FindDoctorFragment extends BaseFragment implements View.OnClickListener {

    private TextView areaText;// 地区
    private TextView sectionText;// 科室
    private TextView filterText;// 筛选
    private ImageView noDataImage;// 无数据图标
    private PullToRefreshGridView doctorGrid;// 医生显示列表
    /**
     * The same list object is given to ConsultDoctorAdapter, so every change here must be followed
     * by notifyDataSetChanged.
     */
    private List<FindDoctor> doctors;
    private ConsultDoctorAdapter doctorAdapter;
    /**
     * Number of pages loaded so far, with 0 meaning none. After two non-empty pages it is 2, so
     * the next pull-up asks for page 3.
     */
    private int pageIndex;
    /**
     * Sent as a string, asking for 9 doctors per page.
     */
    private String pageSize = "9";
    private String areaId;
    private String hospitalId;
    private String sectionId;
    private String areaName = "地区";// 区域名称
    private String sectionName = "科室";// 科室名称
    private String filterLabel = "筛选";// 筛选组标签名称
    /**
     * The extras returned by the filter activity. Each key is sent as a request parameter and the
     * whole bundle is passed back to that activity when it is opened again.
     */
    private Bundle filterBundle;// 筛选项的参数

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_find_consult_doctor, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        initGridView();
    }

    private void bindViews(View view) {
        // 地区按钮
        view.findViewById(R.id.layout_finddoctor_hospital).setOnClickListener(this);
        // 科室按钮
        view.findViewById(R.id.layout_finddoctor_section).setOnClickListener(this);
        // 筛选按钮
        view.findViewById(R.id.layout_finddoctor_filter).setOnClickListener(this);
        // 地区显示
        areaText = (TextView) view.findViewById(R.id.tv_finddoctor_area);
        // 科室显示
        sectionText = (TextView) view.findViewById(R.id.tv_finddoctor_section);
        // 筛选显示
        filterText = (TextView) view.findViewById(R.id.tv_finddoctor_filter);
        // 无数据图标
        noDataImage = (ImageView) view.findViewById(R.id.iv_listview_no_data);
        // 医生显示列表
        doctorGrid = (PullToRefreshGridView) view.findViewById(R.id.lv_finddoctor_list);
        // BOTH turns on pull-down and pull-up, and each direction has its own callback below.
        doctorGrid.setMode(PullToRefreshBase.Mode.BOTH);
        doctorGrid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                loadDoctors(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                loadDoctors(false);
            }
        });

        // The list must exist before initGridView gives it to the adapter, which is why
        // onViewCreated calls bindViews first.
        doctors = new ArrayList<>();
        // Both stay hidden until the first reply decides which one to show.
        doctorGrid.setVisibility(View.GONE);
        noDataImage.setVisibility(View.GONE);
    }

    private void initGridView() {
        doctorAdapter = new ConsultDoctorAdapter(getActivity(), doctors);
        GridView gridView = doctorGrid.getRefreshableView();
        registerForContextMenu(gridView);
        gridView.setAdapter(doctorAdapter);
        // First page request, made once the adapter is attached.
        loadDoctors(true);
    }

    private void loadDoctors(final boolean refresh) {
        // A refresh empties the grid straight away, so old doctors do not stay visible while the
        // new request runs.
        if (refresh) {
            doctorGrid.setVisibility(View.GONE);
            noDataImage.setVisibility(View.GONE);

            pageIndex = 0;
            doctors.clear();
            doctorAdapter.notifyDataSetChanged();
        }
        Map<String, String> params = new HashMap<>();

        // An empty areaId or sectionId adds no parameter at all.
        if (!TextUtils.isEmpty(areaId)) {
            params.put("area", areaId);
        }

        if (!TextUtils.isEmpty(sectionId)) {
            params.put("sectionId", sectionId);
        }

        if (!TextUtils.isEmpty(sectionId)) {
            params.put("sectionId", sectionId);
        }

        // Every key in the filter extras becomes a parameter. getString returns null for a value
        // that is not a String, and "" + value turns that into the text "null".
        if (filterBundle != null) {
            Set<String> keySet = filterBundle.keySet();
            String value;
            Iterator<String> iterator = keySet.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                value = filterBundle.getString(key);
                params.put("" + key, "" + value);
            }
        }

        // Added after the filter entries, so page and pageSize take the place of any filter keys
        // with the same names. With pageIndex 0, page is "1".
        params.put("page", String.valueOf(pageIndex + 1));
        params.put("pageSize", pageSize);
        // This callback receives the reply instead of BaseFragment.onResponse, so responseResult
        // and responseData are not updated for this request.
        sendRequest("/api/doctor/searchDoctorList", params, new PathCallback() {
            @Override
            public void onResponse(String result) {
                // This callback takes the place of the fragment's own onResponse, so the dialog has
                // to be closed here.
                FindDoctorFragment.this.dismissDialog();
                BaseRequest request = new BaseRequest();
                HttpRequestResponse requestResponse = request.parseResponse(result);
                // The pull indicator stops on every reply, whether it succeeded or failed.
                doctorGrid.onRefreshComplete();
                if (requestResponse.result) {
                    if (requestResponse.data != null) {
                        // Gson's getAsJsonObject throws if data is a JSON array or primitive, so a
                        // successful reply needs an object in data.
                        JsonObject jsonObject = requestResponse.data.getAsJsonObject();
                        if (jsonObject != null && jsonObject.has("list")) {
                            Type type = new TypeToken<List<FindDoctor>>() {
                            }.getType();
                            JsonElement jsonElement = jsonObject.get("list");
                            List<FindDoctor> list = (List<FindDoctor>) new BaseRequest().fromJsonElement(jsonElement, type);
                            // For a refresh, the list is emptied again when the reply arrives, so
                            // this page replaces anything added since the request was sent.
                            if (refresh) {
                                pageIndex = 0;
                                doctors.clear();
                            }
                            // pageIndex only moves forward on a non-empty page. If page 3 comes
                            // back empty, pageIndex stays at 2 and the next pull-up asks for page
                            // 3 again.
                            if (list != null && !list.isEmpty()) {
                                pageIndex++;
                                doctors.addAll(list);
                                doctorAdapter.notifyDataSetChanged();
                            }
                            // Checked on the whole list, not on this page, so an empty last page
                            // keeps the earlier doctors visible.
                            if (doctors.isEmpty()) {
                                doctorGrid.setVisibility(View.GONE);
                                noDataImage.setVisibility(View.VISIBLE);
                            } else {
                                doctorGrid.setVisibility(View.VISIBLE);
                                noDataImage.setVisibility(View.GONE);
                            }
                        }
                    }
                } else {
                    // On failure the grid's visibility is left as it was; the no-data image only
                    // appears when nothing has been loaded.
                    if (doctors.isEmpty()) {
                        noDataImage.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each picker is started with its own request code, and onActivityResult switches on these
        // codes: 1001 for area, 1002 for section and 1003 for filter.
        switch (v.getId()) {
            case R.id.layout_finddoctor_hospital:
                Intent arearIntent = new Intent(MyApplication.getAppContext(), AreaListActivity.class);
                arearIntent.putExtra("from", 2009);
                startActivityForResult(arearIntent, 1001);
                break;
            case R.id.layout_finddoctor_section:
                Intent sectionIntent = new Intent(getActivity(), FindSectionActivity.class);
                startActivityForResult(sectionIntent, 1002);
                break;
            case R.id.layout_finddoctor_filter:
                Intent filterIntent = new Intent(getActivity(), FindDoctorFilterActivity.class);
                if (filterBundle != null) {
                    filterIntent.putExtras(filterBundle);
                }
                // The "from" extra is put after the filter extras, so it replaces any filter key
                // with the same name.
                filterIntent.putExtra("from", 2008);
                startActivityForResult(filterIntent, 1003);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker changes nothing and does not reload.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1001:
                    Serializable serializable = data.getSerializableExtra("data");
                    // The area picker can return an Area or a Hospital. A Hospital result sets
                    // only hospitalId and leaves areaName and areaId as they were.
                    if (serializable instanceof Area) {
                        Area area = (Area) serializable;
                        areaName = area.getName();
                        areaId = area.getId();
                    } else if (serializable instanceof Hospital) {
                        Hospital hospitalInfo = (Hospital) data.getSerializableExtra("data");
                        hospitalId = hospitalInfo.hospitalId;
                    }
                    break;
                case 1002:
                    sectionId = data.getStringExtra("sectionId");
                    sectionName = data.getStringExtra("sectionName");
                    // If the picker returns the name "全部科室", the label goes back to the default
                    // "科室". sectionId is still taken from the result.
                    if ("全部科室".equals(sectionName)) {
                        sectionName = "科室";
                    }
                    break;
                case 1003:
                    // All extras returned by the filter activity become the new filter, replacing
                    // the previous bundle rather than merging with it.
                    filterBundle = data.getExtras();
                    break;

                default:
                    break;
            }
            // Any successful result restarts from page 1 with all stored choices, and the three
            // labels are updated after the request is sent.
            loadDoctors(true);
            areaText.setText(areaName);
            sectionText.setText(sectionName);
            filterText.setText(filterLabel);
        }
    }
}
