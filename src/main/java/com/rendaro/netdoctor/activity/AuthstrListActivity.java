/*
 * Lists members waiting for approval to join an expert team, ten per page. Pulling down reloads
 * the list and pulling up fetches more. pageIndex counts the pages already loaded and advances
 * only when a page returns items, so an empty page is asked for again on the next pull up.
 * Agreeing or refusing a member posts the action and reloads the list from the first page. A toast
 * is shown when the server reports success with data.
 */
package com.rendaro.netdoctor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.adapter.CheckMemberAdapter;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.cache.PathCallback;
import com.rendaro.netdoctor.data.CheckMember;
import com.rendaro.netdoctor.data.HttpRequestResponse;
import com.rendaro.netdoctor.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AuthstrListActivity extends BaseActivity
        implements CheckMemberAdapter.CheckActionListener
{

    /**
     * Number of pages already added to members; the next request asks for pageIndex + 1.
     */
    private int pageIndex;

    private TextView emptyView;

    private PullToRefreshListView pullToRefreshList;

    private List<CheckMember> members;

    private CheckMemberAdapter memberAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_authstr_list);
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, because it uses pullToRefreshList, which initViews assigns.
        initList();
    }

    private void initList()
    {
        // Hidden until the first response decides between the list and the empty view.
        pullToRefreshList.setVisibility(View.GONE);

        members = new ArrayList<CheckMember>();

        memberAdapter = new CheckMemberAdapter(MyApplication.getAppContext(), members, this);

        ListView lv = pullToRefreshList.getRefreshableView();

        // The inner ListView, not the pull-to-refresh wrapper, is registered for the context menu
        // and gets the adapter.
        this.registerForContextMenu(lv);

        lv.setAdapter(memberAdapter);

        loadMembers(true);
    }

    @Override
    protected void initViews()
    {
        enableBackButton();
        ((TextView) findViewById(R.id.tv_title_bar_title)).setText("待审核成员");
        emptyView = (TextView) findViewById(R.id.tv_listview_no_data);
        pullToRefreshList = (PullToRefreshListView) findViewById(R.id.lv_doctor_list);
        // BOTH turns on pull down and pull up, which map to the two callbacks below.
        pullToRefreshList.setMode(PullToRefreshBase.Mode.BOTH);
        // a restarts from page 1 and b fetches the next page. Both land in onResponse.
        pullToRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
        {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                loadMembers(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                loadMembers(false);
            }
        });
        pullToRefreshList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
            }
        });
    }

    private void loadMembers(Boolean refresh) {
        // A reload resets paging and empties the list at once, before the request is sent.
        if (refresh) {
            pageIndex = 0;
            members.clear();
            memberAdapter.notifyDataSetChanged();
        }
        Map<String, String> map = new HashMap<String, String>();
        // Example: right after a reset pageIndex is 0, so page 1 is requested; after two non-empty
        // pages it asks for page 3.
        map.put("page", String.valueOf(pageIndex + 1));
        map.put("pageSize", String.valueOf(10));

        this.requestApi("/api/expert_team/waitMemberList", map, this);
    }

    @Override
    public void onResponse(String jsonstr)
    {
        super.onResponse(jsonstr);
        // Stops the refresh indicator whatever the outcome.
        pullToRefreshList.onRefreshComplete();
        if (this.requestSucceeded) {
            if (this.responseData != null) {
                JsonObject root = responseData.getAsJsonObject();
                if (root != null && root.has("list")) {
                    List<CheckMember> list = new Gson().fromJson(root.get("list"),
                            new TypeToken<List<CheckMember>>() {
                            }.getType());
                    // An empty or missing page adds nothing and leaves pageIndex unchanged.
                    if (list != null && !list.isEmpty()) {
                        pageIndex += 1;
                        members.addAll(list);
                        memberAdapter.notifyDataSetChanged();
                    }
                    // Visibility is decided from the whole accumulated list, not just this page.
                    if (members.isEmpty()) {
                        pullToRefreshList.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    else {
                        pullToRefreshList.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    public void onAgree(int position)
    {
        // The toast text is built here from the member at this position, before the request, so it
        // stays fixed after the list reloads.
        sendMemberAction("teamAgree", members.get(position)
                .getMemberName() + "已成功加入医生集团", members.get(position).getMemberId());
    }

    @Override
    public void onRefuse(int position)
    {
        sendMemberAction("teamRefuse",
                "您拒绝了" + members.get(position).getMemberName() + "入组的申请",
                members.get(position).getMemberId());
    }

    private void sendMemberAction(String action, final String toast, String memberId)
    {
        Map<String, String> map = new HashMap<String, String>();
        map.put("action", action);
        map.put("memberId", memberId);

        this.requestApi("/api/expert_team/agreeOrRefuseOthers",
                map,
                new PathCallback()
                {
                    @Override
                    public void onResponse(String jsonStr)
                    {
                        dismissDialog();
                        // The list reloads on every reply, success or failure, so the shown
                        // members match the server's current pending list.
                        loadMembers(true);
                        BaseRequest request = new BaseRequest();
                        HttpRequestResponse response = request.parseResponse(jsonStr);
                        // The toast needs both a true result and non-null data.
                        if (response.result && response.data != null) {
                            ToastUtil.showWithDuration(toast, 1);
                        }
                    }
                });
    }
}
