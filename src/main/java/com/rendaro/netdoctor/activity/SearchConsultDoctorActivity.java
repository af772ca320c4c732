/*
 * Searches doctors by keyword and shows the matches in a pull-to-refresh grid, twenty per page. A
 * search reloads from page one when it starts from the title bar's 搜索 button, the keyboard's
 * search action or a pull-down; pull-up fetches the next page, and all of these go through
 * searchDoctors. Its callback parses the reply itself, appends the "list" array to doctors and
 * switches between the grid and an empty image. Tapping a doctor opens DoctorInfoActivity with its
 * doctorId. The clear button shows only while the keyword box has text.
 */
package com.rendaro.netdoctor.activity;

import android.content.Context;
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
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.adapter.ConsultDoctorAdapter;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.cache.PathCallback;
import com.rendaro.netdoctor.data.FindDoctor;
import com.rendaro.netdoctor.data.HttpRequestResponse;
import com.rendaro.netdoctor.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchConsultDoctorActivity extends BaseActivity implements TextWatcher, View.OnClickListener,
        TextView.OnEditorActionListener {
    private PullToRefreshGridView doctorGrid;
    private ImageView emptyView;
    private ConsultDoctorAdapter doctorAdapter;
    private List<FindDoctor> doctors;

    /**
     * Next page to request, starting at 1; it goes up by one for each non-empty page received.
     */
    private int pageNo = 1;

    private ImageButton clearButton;
    private EditText keywordEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_search_consult_doctor);
        super.onCreate(savedInstanceState);
        // initAdapter needs doctorGrid, which is found in initViews, so it runs after
        // super.onCreate.
        initAdapter();
    }

    private void initAdapter() {
        doctors = new ArrayList<FindDoctor>();
        doctorAdapter = new ConsultDoctorAdapter(this, doctors);
        doctorGrid.setAdapter(doctorAdapter);
    }

    @Override
    protected void initViews() {
        findViewById(R.id.iv_title_bar_left).setOnClickListener(this);
        TextView goButton = (TextView) findViewById(R.id.tv_title_bar_right);
        goButton.setOnClickListener(this);
        goButton.setText("搜索");
        goButton.setVisibility(View.VISIBLE);

        clearButton = (ImageButton) findViewById(R.id.ibtn_activity_finddoctor_search_clear);
        // Hidden at first because the box starts empty; afterTextChanged then keeps it in step
        // with the text.
        clearButton.setVisibility(View.INVISIBLE);
        clearButton.setOnClickListener(this);

        keywordEdit = (EditText) findViewById(R.id.et_activity_finddoctor_search);
        // The keyboard shows a search action, which is handled in onEditorAction.
        keywordEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        keywordEdit.setOnEditorActionListener(this);
        keywordEdit.addTextChangedListener(this);

        emptyView = (ImageView) findViewById(R.id.iv_listview_no_data);
        doctorGrid = (PullToRefreshGridView) findViewById(R.id.lv_activity_finddoctor_search_result);
        doctorGrid.setMode(PullToRefreshBase.Mode.BOTH);
        doctorGrid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                searchDoctors(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                searchDoctors(false);
            }
        });
        doctorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A grid has no header row, so position indexes doctors directly.
                final FindDoctor doctor = doctors.get(position);
                Intent intent = new Intent(SearchConsultDoctorActivity.this, DoctorInfoActivity.class);
                intent.putExtra("doctorId", doctor.getDoctorId());
                startActivity(intent);
            }
        });
    }

    private void searchDoctors(final boolean reload) {
        // The keyboard is hidden on every search, pulls included.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
        String key = keywordEdit.getEditableText().toString().trim();
        // An empty or all-space keyword sends nothing and only stops the pull animation, so the
        // grid keeps its rows.
        if (TextUtils.isEmpty(key)) {
            doctorGrid.onRefreshComplete();
        } else {
            // A reload clears the grid right away, so old results do not linger while the request
            // runs.
            if (reload) {
                pageNo = 1;
                doctors.clear();
                doctorAdapter.notifyDataSetChanged();
            }

            Map<String, String> params = new HashMap<String, String>();
            params.put("key", key);
            // For example, after one non-empty page pageNo is 2, so a pull-up asks for page 2.
            params.put("page", String.valueOf(pageNo));
            params.put("pageSize", String.valueOf(20));
            params.put("type", "1");
            requestApi("/api/doctor/searchDoctorList", params, new PathCallback() {
                @Override
                public void onResponse(String s) {
                    // Instead of using the screen's own onResponse, this callback sets
                    // requestSucceeded and responseData itself, turning a JSON null data value
                    // into null.
                    dismissDialog();
                    HttpRequestResponse response = new BaseRequest().parseResponse(s);
                    requestSucceeded = response.result;
                    if (requestSucceeded) {
                        responseData = response.data;
                        if (responseData.isJsonNull()) {
                            responseData = null;
                        }
                    }
                    // The pull animation stops on every reply, failed or not.
                    doctorGrid.onRefreshComplete();
                    if (requestSucceeded && responseData != null) {
                        JsonObject json = responseData.getAsJsonObject();
                        // Data without a "list" key changes nothing, not even the empty view.
                        if (json != null && json.has("list")) {
                            List<FindDoctor> doctors1 = new Gson().fromJson(
                                    json.get("list"), new TypeToken<List<FindDoctor>>() {
                                    }.getType());
                            // Clearing again here makes a reload's reply replace any rows added
                            // while it was pending.
                            if (reload) {
                                pageNo = 1;
                                doctors.clear();
                            }
                            // An empty page neither advances pageNo nor changes the rows, so a
                            // later pull-up asks for the same page again.
                            if (doctors1 != null && !doctors1.isEmpty()) {
                                pageNo++;
                                doctors.addAll(doctors1);
                                doctorAdapter.notifyDataSetChanged();
                            }
                            // The no-results toast and image appear only when the whole list is
                            // empty, not when a later page comes back empty.
                            if (doctors.isEmpty()) {
                                ToastUtil.showWithDuration("没有搜索结果", Toast.LENGTH_SHORT);
                                doctorGrid.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                doctorGrid.setVisibility(View.VISIBLE);
                                emptyView.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Only the search action starts a search, but true is returned for every action, so the
        // editor consumes all of them.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            searchDoctors(true);
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_title_bar_left:
                finish();
                break;
            case R.id.tv_title_bar_right:
                searchDoctors(true);
                break;
            case R.id.ibtn_activity_finddoctor_search_clear:
                // Clearing the text triggers afterTextChanged, which hides the clear button again.
                keywordEdit.setText("");
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // change the visibility of clear button
        clearButton.setVisibility(s.length() == 0 ? View.INVISIBLE : View.VISIBLE);
    }
}
