/*
 * Lists a team's members and, in one mode, lets the user pick one as the team's assistant. The int
 * "type" extra chooses the mode: 100 shows team members and 101 shows candidates with clickable
 * rows. Any other value sets no title and sends no request. loadMembers fetches the list with this
 * activity as callback, and onResponse appends the result and switches between the list and the
 * empty view. In mode 101, picking a row opens a confirm dialog, then sends the request and closes
 * the screen on success.
 */
package com.rendaro.netdoctor.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.adapter.DoctorListAdapter;
import com.rendaro.netdoctor.data.HttpRequestResponse;
import com.rendaro.netdoctor.data.MemberInfo;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.cache.PathCallback;
import com.rendaro.netdoctor.helper.DialogManager;
import com.rendaro.netdoctor.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 团队成员列表界面
 */
public class TeamMemberListActivity extends BaseActivity {

    private PullToRefreshListView memberListView;
    private DoctorListAdapter adapter;
    private List<MemberInfo> memberList;
    private int memberType;
    private TextView noDataView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, since initViews and loadMembers both switch on it.
        memberType = getIntent().getIntExtra("type", 0);
        setContentView(R.layout.activity_team_member_list);
        super.onCreate(savedInstanceState);
        String teamId = getIntent().getStringExtra("teamId");
        // Runs after super.onCreate because it uses memberList and adapter, which initViews
        // creates.
        loadMembers(teamId);
    }

    @Override
    protected void initViews() {
        setBackButtonVisible(true);
        memberListView = (PullToRefreshListView) findViewById(R.id.pl_activity_team_member);
        noDataView = (TextView) findViewById(R.id.tv_listview_no_data);
        switch (memberType) {
            case 100:
                showTitle("集团成员");
                break;
            case 101:
                showTitle("指定医助人员");
                break;

        }
        // Starts with the empty view shown; onResponse swaps the two once a non-empty list
        // arrives.
        memberListView.setVisibility(View.GONE);
        noDataView.setVisibility(View.VISIBLE);
        // Pulling is disabled, so the list loads only once per screen.
        memberListView.setMode(PullToRefreshBase.Mode.DISABLED);
        memberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is ignored and the rest shift down by one, so position 1 is
                // memberList index 0; only mode 101 reacts to a click.
                if (position == 0) return;
                final MemberInfo item = memberList.get(position - 1);
                switch (memberType) {
                    case 101:
                        confirmAssistant(item);
                        break;
                }
            }
        });

        memberList = new ArrayList<MemberInfo>();
        // The adapter also receives memberType, so rows can differ by mode.
        adapter = new DoctorListAdapter(this, memberList, memberType);
        ListView lv = (ListView) memberListView.getRefreshableView();
        registerForContextMenu(lv);
        lv.setAdapter(adapter);
    }

    private void confirmAssistant(final MemberInfo member) {
        DialogManager dm = new DialogManager();
        // The cancel listener does nothing; no request is sent unless the user confirms.
        dm.showConfirmDialog(this, "确定要指定" + member.getMemberName() + "为集团医助？", null, "确认", "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestAssistant(member);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
    }

    private void requestAssistant(final MemberInfo member) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("assistantId", member.getMemberId());
        // A separate callback keeps this reply out of onResponse, so the member list is not
        // changed.
        requestApi("/api/expert_team/requestOrAdd", params, new PathCallback() {
            @Override
            public void onResponse(String content) {
                dismissDialog();
                BaseRequest request = new BaseRequest();
                HttpRequestResponse response = request.parseResponse(content);
                // On failure only the progress dialog is dismissed and the screen stays open.
                if (response.result) {
                    ToastUtil.showToastMessage("您已成功邀请加" + member.getMemberName() + "成为医助！");
                    finish();
                }
            }
        });
    }

    private void loadMembers(String teamId) {
        memberList.clear();
        adapter.notifyDataSetChanged();
        Map<String, String> params = new HashMap<String, String>();
        params.put("teamId", teamId);
        String path;
        switch (memberType) {
            case 100:
                path = "/api/expert_team/getExpertMember";
                // Both modes use the same endpoint; only the type parameter differs, 0 for mode
                // 100 and 1 for mode 101.
                params.put("type", "0");
                break;
            case 101:
                path = "/api/expert_team/getExpertMember";
                params.put("type", "1");
                break;
            default:
                // Unknown types send nothing, which leaves the empty view on screen.
                return;
        }
        requestApi(path, params, this);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onResponse(String content) {
        super.onResponse(content);
        memberListView.onRefreshComplete();
        if (requestSucceeded && responseData != null) {
            JsonObject obj = responseData.getAsJsonObject();
            if (obj != null && obj.has("list")) {
                Gson gson = new Gson();
                // Parses the list field directly with Gson into MemberInfo objects.
                List<MemberInfo> list = gson.fromJson(obj.get("list"),
                        new TypeToken<List<MemberInfo>>() {
                        }.getType());
                if (list != null && !list.isEmpty()) {
                    memberList.addAll(list);
                    adapter.notifyDataSetChanged();
                }
                if (memberList.isEmpty()) {
                    memberListView.setVisibility(View.GONE);
                    noDataView.setVisibility(View.VISIBLE);
                } else {
                    memberListView.setVisibility(View.VISIBLE);
                    noDataView.setVisibility(View.GONE);
                }
            }
        }
    }
}
