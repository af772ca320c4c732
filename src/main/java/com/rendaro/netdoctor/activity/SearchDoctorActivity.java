/*
 * Lets the user search doctors by keyword and pick one, either handing the chosen doctor back to
 * the caller or asking the server to invite that doctor into a team. The search button, the
 * keyboard's search action and a pull-down all start a fresh search, while a pull-up fetches the
 * next page. Every one of these paths runs through searchDoctors, which posts the keyword, page
 * and teamId and appends the returned page to doctors. The adapter shares that doctors list, so it
 * is only cleared and refilled, never replaced, and each change is followed by
 * notifyDataSetChanged. Item clicks read the same list to find the tapped doctor.
 */
package com.rendaro.netdoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.adapter.DoctorListAdapter3;
import com.rendaro.netdoctor.data.FindDoctor;
import com.rendaro.netdoctor.data.HttpRequestResponse;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.cache.PathCallback;
import com.rendaro.netdoctor.util.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索医生页面
 */
public class SearchDoctorActivity extends BaseActivity implements
        TextWatcher, View.OnClickListener, TextView.OnEditorActionListener {

    private DoctorListAdapter3 doctorAdapter;
    /**
     * Shared with doctorAdapter by reference; searchDoctors clears and appends to it in place, so
     * reassigning it would leave the adapter showing a stale list.
     */
    private List<FindDoctor> doctors;
    /**
     * Next page to request. It starts at 1, is set to 1 again on a fresh search and advanced only
     * after a non-empty page arrives.
     */
    private int page = 1;
    private TextView emptyView;
    private ImageButton clearButton;
    private EditText searchInput;
    private PullToRefreshListView doctorListView;
    /**
     * 来源页面
     */
    private String from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so views can be found in it. initList then needs
        // doctorListView, which only initViews assigns.
        setContentView(R.layout.activity_searchdoctor);
        super.onCreate(savedInstanceState);

        initList();
    }

    private void initList() {
        // from decides what an item click does: "CreateTeamActivity" returns the doctor to the
        // caller, and any other value, including null, sends a team invite.
        from = getIntent().getStringExtra("from");
        doctors = new ArrayList<FindDoctor>();
        doctorAdapter = new DoctorListAdapter3(this, doctors);

        doctorAdapter.setSourceActivity(getIntent().getStringExtra("from"));
        doctorListView.setAdapter(doctorAdapter);
    }

    @Override
    protected void initViews() {
        findViewById(R.id.iv_title_bar_left).setOnClickListener(this);
        Button btnSearch = (Button) findViewById(R.id.btn_title_bar_right);
        btnSearch.setOnClickListener(this);
        btnSearch.setText("搜索");
        btnSearch.setVisibility(View.VISIBLE);

        clearButton = (ImageButton) findViewById(R.id.ibtn_activity_finddoctor_search_clear);
        // Hidden while the input is empty; afterTextChanged toggles it from then on.
        clearButton.setVisibility(View.INVISIBLE);
        clearButton.setOnClickListener(this);

        searchInput = (EditText) findViewById(R.id.et_activity_finddoctor_search);
        // Makes the keyboard show a search key, whose action onEditorAction turns into a fresh
        // search.
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchInput.setOnEditorActionListener(this);
        searchInput.addTextChangedListener(this);

        emptyView = (TextView) findViewById(R.id.tv_listview_no_data);
        doctorListView = (PullToRefreshListView) findViewById(R.id.lv_finddoctor_list);
        // BOTH enables pull-down (fresh search from page 1) and pull-up (next page) through the
        // listener below.
        doctorListView.setMode(PullToRefreshBase.Mode.BOTH);
        doctorListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                searchDoctors(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                searchDoctors(false);
            }

        });

        // 点击添加或邀请医生
        doctorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions include the pull-to-refresh header row, so position 1 is
                // doctors.get(0).
                FindDoctor doctor = doctors.get(position - 1);
                if ("CreateTeamActivity".equals(from)) {
                    // 创建团队返回
                    ToastUtil.show2("添加成功");
                    Intent intent = new Intent();

                    // Only this branch hands the doctor back without any server call; the cast
                    // requires FindDoctor to be Serializable.
                    intent.putExtra("doctorInfo", (Serializable) doctors.get(position - 1));
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    sendTeamRequest("teamRequire", doctor);
                }
            }
        });
    }

    /**
     * Asks the server to invite the doctor into the team named by the teamId extra, posting the
     * doctor's id as memberId. Only a successful response returns the doctor to the caller and
     * closes the page; on failure the page stays open with just the dialog dismissed.
     */
    private void sendTeamRequest(String action, final FindDoctor doctor) {
        Map<String, String> map = new HashMap<String, String>();
        String teamId = getIntent().getStringExtra("teamId");
        String memberId = doctor.getDoctorId();
        map.put("action", "teamRequire");
        map.put("memberId", memberId);
        map.put("teamId", teamId);
        requestApi("/api/expert_team/requestOrAdd", map, new PathCallback() {

            @Override
            public void onResponse(String result) {
                dismissDialog();
                BaseRequest baseRequest = new BaseRequest();

                HttpRequestResponse response = baseRequest.parseResponse(result);
                if (response.result) {// 邀请加团队成功
                    ToastUtil.show2("您已成功邀请加" + doctor.getDoctorName() + "入医生集团！");
                    Intent intent = new Intent();
                    intent.putExtra("doctorInfo", doctor);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }

        });
    }

    /**
     * Runs one page request for the current keyword; clearList true means a fresh search from page
     * 1, and false means the next page. A keyword that is blank after trimming sends nothing and
     * only stops the refresh spinner, leaving the current results in place.
     */
    private void searchDoctors(final boolean clearList) {
        InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (manager != null) {
            // Hides the soft keyboard before searching, whichever path triggered the search.
            manager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
        String key = searchInput.getEditableText().toString().trim();
        if (TextUtils.isEmpty(key)) {
            doctorListView.onRefreshComplete();
        } else {
            // 重新搜索时清空列表
            if (clearList) {
                // Cleared before the request so the old results vanish at once instead of after
                // the reply.
                page = 1;
                doctors.clear();
                doctorAdapter.notifyDataSetChanged();
            }
            Map<String, String> map = new HashMap<String, String>();
            map.put("key", key);
            map.put("page", String.valueOf(page));
            // Pages hold up to 20 doctors; with page at 3 the request carries page=3 and
            // pageSize=20.
            map.put("pageSize", String.valueOf(20));
            map.put("teamId", getIntent().getStringExtra("teamId"));

            requestApi("/api/expert_team/searchDoctorList", map,
                    new PathCallback() {

                        @Override
                        public void onResponse(String result) {
                            dismissDialog();
                            BaseRequest baseRequest = new BaseRequest();

                            HttpRequestResponse response = baseRequest.parseResponse(result);
                            // This callback is separate from the activity's own onResponse, so it
                            // fills the shared requestSucceeded and responseData fields itself. A
                            // JSON null body counts as no data.
                            requestSucceeded = response.result;
                            if (requestSucceeded) {
                                responseData = response.data;
                                if (responseData.isJsonNull()) {
                                    responseData = null;
                                }
                            }
                            // The spinner is stopped before any early return below, so it also
                            // stops on failure or when no data comes back.
                            doctorListView.onRefreshComplete();

                            if (requestSucceeded) {
                                if (responseData == null) {
                                    return;
                                }
                                // 有数据
                                JsonObject obj = responseData.getAsJsonObject();
                                if (obj == null || !obj.has("list")) {
                                    return;
                                }
                                List<FindDoctor> list = new Gson().fromJson(obj.get("list"),
                                        new TypeToken<List<FindDoctor>>() {
                                        }.getType());
                                // A fresh search replaces rather than appends, even if rows were
                                // added to doctors after the request was sent.
                                if (clearList) {
                                    page = 1;
                                    doctors.clear();
                                }
                                // Example: a fresh search sets page to 1, 20 doctors arrive and
                                // page becomes 2, so a pull-up asks for page 2; an empty page
                                // leaves page at 2, so the next pull-up asks for page 2 again.
                                if (list != null && !list.isEmpty()) {
                                    page++;
                                    doctors.addAll(list);
                                    doctorAdapter.notifyDataSetChanged();
                                }
                                // With no rows the list is hidden behind emptyView, so pulling is
                                // unavailable until a search from the button or keyboard brings
                                // rows back.
                                if (doctors.isEmpty()) {
                                    ToastUtil.showWithDuration("没有搜索结果", Toast.LENGTH_SHORT);

                                    doctorListView.setVisibility(View.GONE);
                                    emptyView.setVisibility(View.VISIBLE);
                                } else {
                                    doctorListView.setVisibility(View.VISIBLE);
                                    emptyView.setVisibility(View.GONE);
                                }
                            }
                        }

                    });
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returns true for every action, so the input consumes all editor actions, not only
        // search.
        if (actionId == EditorInfo.IME_ACTION_SEARCH)
            searchDoctors(true);
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_bar_left:
                finish();
                break;

            case R.id.ibtn_activity_finddoctor_search_clear:
                // Emptying the text triggers afterTextChanged, which hides the clear button; the
                // results already shown are kept.
                searchInput.setText("");
                break;

            case R.id.btn_title_bar_right:
                searchDoctors(true);
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        clearButton.setVisibility(s.length() == 0 ? View.INVISIBLE : View.VISIBLE);
    }

}
