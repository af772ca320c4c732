/*
 * Shows one expert team's details for the teamId taken from the launching intent, and lets the
 * user open its full texts or apply to join. The views bound in initViews during super.onCreate
 * are used by setUpMembersAndLoad, which wires the click listeners, builds the member adapter and
 * sends the detail request with this activity as the callback. onResponse parses the reply into
 * teamDetail, fills the text views, and stores the texts that onClick later passes to
 * IntroduceDetailActivity. It also shows or hides the join button and appends the team members to
 * the list that the adapter shows. The join button sends a separate applyTeam request whose own
 * callback shows a toast when it succeeds.
 */
package com.rendaro.netdoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.adapter.TeamMemberAdapter;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.cache.PathCallback;
import com.rendaro.netdoctor.data.CheckTeamDetail;
import com.rendaro.netdoctor.data.HttpRequestResponse;
import com.rendaro.netdoctor.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckTeamDetailActivity extends BaseActivity {

    private LinearLayout begoodLayout;
    private LinearLayout introduceLayout;
    private LinearLayout joinLayout;
    private Button joinButton;
    private TextView titleView;
    private TextView cardView;
    private TextView begoodView;
    /**
     * Copied from the loaded team info so onClick can pass it on; while it is null or empty the
     * intent is sent without a describe extra.
     */
    private String begoodText;
    private TextView introduceView;
    private String introduceText;
    private ListView doctorListView;
    private TeamMemberAdapter memberAdapter;
    /**
     * Owned here and shared with memberAdapter: loadTeamDetail clears it and onResponse appends to
     * it, and the same list object is kept throughout.
     */
    private List<CheckTeamDetail.MemberListBean> memberList;
    /**
     * Stays null until the first successful response, and onClick uses it as the gate for every
     * click.
     */
    private CheckTeamDetail teamDetail;
    private String teamCard;
    //医生人数
    private TextView memberCountView;
    //团队Id
    private String teamId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and setUpMembersAndLoad runs only after it returns,
        // because setUpMembersAndLoad uses the view fields that initViews assigns.
        setContentView(R.layout.activity_check_team_detail);
        super.onCreate(savedInstanceState);
        // Passed unchanged to both the detail request and the join request.
        teamId = getIntent().getStringExtra("teamId");
        setUpMembersAndLoad();
    }

    private void setUpMembersAndLoad() {
        introduceLayout.setOnClickListener(this);
        begoodLayout.setOnClickListener(this);
        joinLayout.setOnClickListener(this);
        memberList = new ArrayList<CheckTeamDetail.MemberListBean>();
        // The adapter gets the application context, not this activity, as its context.
        memberAdapter = new TeamMemberAdapter(MyApplication.getAppContext(), memberList);
        loadTeamDetail(true,teamId);
        // The adapter holds memberList itself, so members added later in onResponse appear through
        // notifyDataSetChanged without a new adapter.
        doctorListView.setAdapter(memberAdapter);
    }

    @Override
    protected void initViews() {
        enableBackButton();

        cardView = (TextView) findViewById(R.id.tv_myteam_card);
        titleView = (TextView) findViewById(R.id.tv_title_bar_title);
        begoodView = (TextView) findViewById(R.id.tv_myteam_begood);
        introduceView = (TextView) findViewById(R.id.tv_myteam_introduce);
        introduceLayout = (LinearLayout) findViewById(R.id.layout_myteam_introduce);
        begoodLayout = (LinearLayout) findViewById(R.id.layout_myteam_begood);
        joinLayout = (LinearLayout) findViewById(R.id.layout_myteam_join);
        memberCountView = (TextView) findViewById(R.id.tv_myteam_number);
        doctorListView = (ListView) findViewById(R.id.lv_doctor_list);
        joinButton = (Button) findViewById(R.id.btn_team_detail_join);
        joinButton.setOnClickListener(this);

        doctorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Every click, including the one handed to super.onClick, is ignored until onResponse has
        // parsed teamDetail.
        if (teamDetail != null) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.layout_myteam_introduce:
                // All three layouts open the same IntroduceDetailActivity, told apart only by the
                // from value: 2003 for introduce, 2004 for begood, 2007 for the team card.
                final Intent it01 = new Intent(MyApplication.getAppContext(), IntroduceDetailActivity.class);
                if (!TextUtils.isEmpty(introduceText))
                    it01.putExtra("describe", introduceText);
                it01.putExtra("from", 2003);
                startActivity(it01);
                break;
            case R.id.layout_myteam_begood:
                final Intent it02 = new Intent(MyApplication.getAppContext(), IntroduceDetailActivity.class);
                if (!TextUtils.isEmpty(begoodText))
                    it02.putExtra("describe", begoodText);
                it02.putExtra("from", 2004);
                startActivity(it02);
                break;
            case R.id.layout_myteam_join:
                final Intent it03 = new Intent(MyApplication.getAppContext(), IntroduceDetailActivity.class);
                if (!TextUtils.isEmpty(teamCard))
                    it03.putExtra("describe", teamCard);
                it03.putExtra("from", 2007);
                startActivity(it03);
                break;
                //加入名医团队
            case R.id.btn_team_detail_join:
                // Uses the teamId from the intent, not one read back from teamDetail.
                joinTeam(teamId);
                break;
                default:
                    break;
        }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

    }
/**
 * 团队详情
 * */
    private void loadTeamDetail(boolean refresh,String teamId) {
        // Refresh empties the old members first, because onResponse appends the response's list
        // rather than replacing it.
        if (refresh) {
            memberList.clear();
            memberAdapter.notifyDataSetChanged();
        }
        Map<String,String> params = new HashMap<String,String>();
        params.put("teamId",teamId);
        // The response comes back to this activity's onResponse.
        requestApi("/api/expert_team/searchExpertTeamDetail", params, this);
    }

    @Override
    public void onResponse(String response) {
        super.onResponse(response);
        // requestSucceeded and responseData are read after super.onResponse has handled the
        // response.
        if (requestSucceeded && responseData != null) {
            JsonObject responseJson = responseData.getAsJsonObject();
            if (responseJson != null) {
                Gson gson = new Gson();
                // The whole data object is mapped onto CheckTeamDetail, and its team info feeds
                // each view below.
                teamDetail = gson.fromJson(responseJson.toString(), CheckTeamDetail.class);
                introduceView.setText(teamDetail.getTeamInfo().getIntroductionNew());
                begoodView.setText(teamDetail.getTeamInfo().getGoodAspectsNew());
                // The title joins the card and the count, so a card "A" with memberCount 5 reads
                // "A(5)".
                titleView.setText(teamDetail.getTeamInfo().getTeamCard()+
                        "("+teamDetail.getTeamInfo().getMemberCount()+")");
                cardView.setText(teamDetail.getTeamInfo().getTeamCard());
                introduceText = teamDetail.getTeamInfo().getIntroductionNew();
                begoodText = teamDetail.getTeamInfo().getGoodAspectsNew();
                teamCard = teamDetail.getTeamInfo().getTeamCard();
                memberCountView.setText("("+teamDetail.getTeamInfo().getMemberCount()+")");
                //仅当状态为"0"时显示加入按钮
                if ("0".equals(teamDetail.getIsInTeam())){
                    joinButton.setVisibility(View.VISIBLE);
                }else {
                    // Any other isInTeam value, null included, hides the button, because the
                    // comparison is written as "0".equals(...).
                    joinButton.setVisibility(View.GONE);
                }
                List<CheckTeamDetail.MemberListBean> list = teamDetail.getMemberList();
                // This appends after the clear done by loadTeamDetail(true), so a single load
                // shows only this response's members.
                memberList.addAll(list);
                memberAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 申请加入名医团队
     * @param teamId 团队Id
     */
    private void joinTeam(String teamId){
      Map<String,String> map = new HashMap<>();
        map.put("teamId",teamId);
        // A separate PathCallback is used, so the join reply does not reach this activity's
        // onResponse and does not re-parse the team detail.
        requestApi("/api/expert_team/applyTeam", map, new PathCallback() {
            @Override
            public void onResponse(String response) {
                // dismissDialog runs for every reply, while progressDialog is dismissed only on
                // success.
                dismissDialog();
                BaseRequest baseReq = new BaseRequest();
                HttpRequestResponse httpResponse = baseReq.parseResponse(response);
                // A reply with a false result shows no message.
                if (httpResponse.result) {
                    if(progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    ToastUtil.show2("申请成功!");
                }
            }
        });
    }

}
