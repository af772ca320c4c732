/*
 * Lists expert teams page by page, 20 per request, and lets the doctor open a team's details or
 * apply to join it. Pull-down restarts at page 1 and clears the list, and pull-up asks for the
 * next page and appends to it. Both go through loadTeams and come back in onResponse. The page
 * counter is advanced before each request and stepped back when a request fails, so the next
 * pull-up retries the same page. Applying uses its own callback, which leaves onResponse to handle
 * pages of teams only.
 */
package com.rendaro.netdoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.adapter.FindTeamAdapter;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.cache.PathCallback;
import com.rendaro.netdoctor.data.FindTeam;
import com.rendaro.netdoctor.helper.AppPrefs;
import com.rendaro.netdoctor.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 查找医生集团，申请加入
 */
public class FindTeamActivity extends BaseActivity implements FindTeamAdapter.TeamApplyListener {

    private PullToRefreshListView teamListView;
    private List<FindTeam> teams = new ArrayList<FindTeam>();
    private FindTeamAdapter adapter;
    private View noDataView;
    /**
     * Number of the last page asked for; 0 means none yet, so the next request sends page 1.
     */
    private int page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_find_team);
        super.onCreate(savedInstanceState);
        // loadTeams dereferences adapter, which only initViews creates, so this call must follow
        // super.onCreate.
        loadTeams(true);
    }

    @Override
    protected void initViews() {
        enableBackButton();
        showTitle("查找集团");
        noDataView = findViewById(R.id.tv_listview_no_data);
        teamListView = (PullToRefreshListView) findViewById(R.id.lv_find_team_list);
        // BOTH enables pull-down for a refresh and pull-up for the next page.
        teamListView.setMode(PullToRefreshBase.Mode.BOTH);
        teamListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadTeams(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadTeams(false);
            }
        });
        teamListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the list's header row
                Intent intent = new Intent(MyApplication.getAppContext(), CheckTeamDetailActivity.class);
                // For example, tapping the first team gives position 1, which reads teams.get(0).
                intent.putExtra("teamId", teams.get(position - 1).getTeamId());
                startActivity(intent);
            }
        });
        adapter = new FindTeamAdapter(this, teams, this);
        teamListView.getRefreshableView().setAdapter(adapter);
    }

    private void loadTeams(boolean refresh) {
        if (refresh) {
            // Reset to 0 so the ++page below sends page 1; the list is cleared and redrawn at once
            // so stale rows don't stay while the request runs.
            page = 0;
            teams.clear();
            adapter.notifyDataSetChanged();
        }
        Map<String, String> params = new HashMap<String, String>();
        // Pre-increment makes page the number actually sent: after a refresh 0 becomes 1, and with
        // two pages loaded 2 becomes 3.
        params.put("page", Integer.toString(++page));
        // The doctor id comes from the stored prefs; an empty string is sent when none is stored.
        params.put("doctorId", AppPrefs.getPrefs().getString("ey_user_doctorid", ""));
        params.put("pageSize", String.valueOf(20));
        requestApi("/api/expert_team/searchExpertTeamList", params, this);
    }

    @Override
    public void onResponse(String content) {
        super.onResponse(content);
        // Ends the pull animation after both successful and failed requests.
        teamListView.onRefreshComplete();
        if (requestSucceeded) {
            // Parsed rows are appended and never replace the list, since a refresh has already
            // cleared it; a null parse adds nothing.
            List<FindTeam> list = BaseRequest.parseListField(responseData, new TypeToken<List<FindTeam>>() {
            }.getType());
            if (list != null) {
                teams.addAll(list);
                adapter.notifyDataSetChanged();
            }
            // The empty-state view follows the list only after a successful answer; a failure
            // leaves it as it was.
            noDataView.setVisibility(teams.isEmpty() ? View.VISIBLE : View.GONE);
        } else if (page > 0) {
            // Undoes the ++page of the failed request. For example, if page 3 fails, page returns
            // to 2 and the next pull-up asks for 3 again.
            page--;
        }
    }

    @Override
    public void onApplyClick(int position, final TextView textView) {
        // position indexes teams directly here, with no header offset, unlike the item click
        // above, which subtracts one.
        final FindTeam team = teams.get(position);
        Map<String, String> params = new HashMap<String, String>();
        params.put("teamId", team.getTeamId());
        // A separate callback keeps the apply answer from reaching onResponse above, where it
        // would be parsed as a page of teams.
        requestApi("/api/expert_team/applyTeam", params, new PathCallback() {
            @Override
            public void onResponse(String content) {
                // dismissDialog runs whatever the outcome; on failure nothing else changes.
                dismissDialog();
                if (new BaseRequest().parseResponse(content).result) {
                    ToastUtil.show2("申请成功");
                    // Only the local team object is marked "1" and its row redrawn; the list is
                    // not reloaded.
                    team.setApplyStatus("1");
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }
}
