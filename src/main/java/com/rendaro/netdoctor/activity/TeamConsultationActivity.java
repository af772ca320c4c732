/*
 * Shows a paged, pull-to-refresh list of doctor teams, with entries for finding and creating a
 * team. initViews wires up the list and loads the first page. Each page request passes this
 * activity as its callback, and onResponse appends the parsed teams, advances pageIndex and shows
 * or hides the list area. Each onResume queries button info on a separate callback to show or hide
 * the create entry. A note loaded once at setup can turn a keyword into a green link that opens a
 * confirm dialog and then places a phone call.
 */
package com.rendaro.netdoctor.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.adapter.DoctorTeamAdapter;
import com.rendaro.netdoctor.helper.AppNoteLoader;
import com.rendaro.netdoctor.helper.AppPrefs;
import com.rendaro.netdoctor.helper.DialogManager;
import com.rendaro.netdoctor.data.AppNoteService;
import com.rendaro.netdoctor.data.ButtonInfo;
import com.rendaro.netdoctor.data.DoctorAllTeam;
import com.rendaro.netdoctor.data.HttpRequestResponse;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.cache.PathCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 医生集团会诊
 */
public class TeamConsultationActivity extends BaseActivity implements DoctorTeamAdapter.TeamActionListener {

    // 所有集团会诊列表
    private PullToRefreshListView teamListView;
    /**
     * Backing list shared with the adapter; item clicks index it with position minus one, while
     * onApply and onConsult use the position they receive as is.
     */
    private List<DoctorAllTeam> teamList;
    private DoctorTeamAdapter adapter;
    /**
     * Number of pages loaded so far; it is 0 after a refresh and rises only when a response
     * carries a list field.
     */
    private int pageIndex;
    private View noDataView;

    /**
     * 查找集团
     */
    private LinearLayout findTeamLayout;

    /**
     * 创建集团
     */
    private LinearLayout createTeamLayout;

    private TextView noteView;
    private LinearLayout teamLayout;

    /**
     * Starts empty and is set when the notes arrive; the link's click handler reads it again later
     * for the phone number.
     */
    private AppNoteService.CreateTeamNote createTeamNote;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate; initViews, which looks up views in this layout,
        // is not called from this class.
        setContentView(R.layout.activity_team_consultation);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.tv_title_bar_title)).setText("医生集团会诊");
        setBackButtonVisible(true);
        noDataView = findViewById(R.id.tv_listview_no_data);
        teamList = new ArrayList<DoctorAllTeam>();
        teamListView = (PullToRefreshListView) findViewById(R.id.lv_team_consultation_list);
        findTeamLayout = (LinearLayout) findViewById(R.id.ll_team_consultation_findteam);
        findTeamLayout.setOnClickListener(this);
        createTeamLayout = (LinearLayout) findViewById(R.id.ll_consultation_team_createteam);
        createTeamLayout.setOnClickListener(this);
        noteView = (TextView) findViewById(R.id.tv_team_consultation_note);
        teamLayout = (LinearLayout) findViewById(R.id.ll_team_consultation);

        // BOTH enables pull-down, which reloads from page 1, and pull-up, which fetches the next
        // page.
        teamListView.setMode(PullToRefreshBase.Mode.BOTH);
        teamListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 下拉刷新
                loadTeamList(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 加载更多
                loadTeamList(false);
            }
        });
        teamListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions are offset by one from teamList, so list position 1 opens teamList
                // index 0.
                DoctorAllTeam item = teamList.get(position - 1);
                Intent intent = new Intent(MyApplication.getAppContext(), CheckTeamDetailActivity.class);
                intent.putExtra("teamId", item.getTeamId());
                startActivity(intent);
            }
        });
        adapter = new DoctorTeamAdapter(this, teamList, this);
        ListView lv = teamListView.getRefreshableView();
        lv.setAdapter(adapter);
        // The first page and the note are requested together; the create entry's visibility is set
        // separately from onResume.
        loadTeamList(true);
        loadCreateTeamNote();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the create entry's visibility is checked again each time the
        // user comes back to this screen.
        loadButtonInfo();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_team_consultation_findteam:
                startActivity(new Intent(MyApplication.getAppContext(), FindTeamActivity.class));
                break;
            case R.id.ll_consultation_team_createteam:
                // 创建集团
                Intent intent = new Intent(MyApplication.getAppContext(), CreateTeamActivity.class);
                // Passes this activity's own "data" extra through unchanged; it is null when the
                // caller supplied none.
                Serializable serializable = getIntent().getSerializableExtra("data");
                intent.putExtra("data", serializable);
                startActivity(intent);
                break;
        }
    }

    private void loadButtonInfo() {
        // Uses its own callback rather than this, so the reply never reaches onResponse and leaves
        // pageIndex and teamList untouched.
        requestApi("/api/common/showButtonInfo", null, new PathCallback() {
            @Override
            public void onResponse(String content) {
                dismissDialog();
                BaseRequest request = new BaseRequest();
                HttpRequestResponse response = request.parseResponse(content);
                if (response.result && response.data != null && response.data.isJsonObject()) {
                    JsonObject obj = response.data.getAsJsonObject();
                    ButtonInfo info = new Gson().fromJson(obj.toString(), ButtonInfo.class);
                    if (info != null) {
                        // Only the exact string "1" shows the create entry; any other value,
                        // including null, hides it.
                        if ("1".equals(info.getExpertTeam().getCanCreateTeamButton())) {
                            createTeamLayout.setVisibility(View.VISIBLE);
                        } else {
                            createTeamLayout.setVisibility(View.GONE);
                        }
                    }
                }
            }
        },false);
    }


    private void loadTeamList(boolean refreshing) {
        // A refresh empties the list and redraws at once, so old rows disappear before the reply
        // arrives; load-more keeps them and appends.
        if (refreshing) {
            pageIndex = 0;
            teamList.clear();
            adapter.notifyDataSetChanged();
        }
        Map<String, String> params = new HashMap<String, String>();
        // Asks for the page after the last one loaded: a refresh sends page=1, and each load-more
        // after it sends 2, 3, and so on.
        params.put("page", Integer.toString(pageIndex + 1));
        SharedPreferences pref = AppPrefs.getPrefs();
        // Falls back to an empty doctorId when no id is stored.
        params.put("doctorId", pref.getString("ey_user_doctorid", ""));
        params.put("pageSize", String.valueOf(20));
        // Passing this routes the reply to onResponse below.
        requestApi("/api/expert_team/searchExpertTeamList", params, this);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onResponse(String content) {
        super.onResponse(content);
        // Stops the pull indicator on every reply, whether or not the request succeeded.
        teamListView.onRefreshComplete();
        if (requestSucceeded && responseData != null) {
            JsonObject obj = responseData.getAsJsonObject();
            if (obj != null && obj.has("list")) {
                // Counts the page even when its list is empty, so the next pull-up asks for the
                // page after it; after pages 1 and 2 arrive, pageIndex is 2 and the next request
                // sends page=3.
                pageIndex++;
                BaseRequest request = new BaseRequest();
                List<DoctorAllTeam> list = (List<DoctorAllTeam>) request.parseListField(obj, new TypeToken<List<DoctorAllTeam>>() {
                }.getType());
                if (list != null && !list.isEmpty()) {
                    teamList.addAll(list);
                    adapter.notifyDataSetChanged();
                }
                // An empty result hides both the list and its surrounding layout; any rows present
                // show both.
                if (teamList.isEmpty()) {
                    teamListView.setVisibility(View.GONE);
                    teamLayout.setVisibility(View.GONE);
                } else {
                    teamListView.setVisibility(View.VISIBLE);
                    teamLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onApply(int position,TextView textview) {
        // Uses the position directly, unlike the item click, and hands the row's TextView to the
        // shared apply helper.
        DoctorAllTeamListActivity.applyTeam(this, teamList.get(position).getTeamId(), textview);
    }

    @Override
    public void onConsult(int pos) {
        String teamId = teamList.get(pos).getTeamId();
        Intent intent = new Intent(this, GroupchatDetailActivity.class);
        intent.putExtra("teamId", teamId);
        startActivity(intent);
    }

    /**
     * APP公告
     */
    private void loadCreateTeamNote() {
        AppNoteLoader.fetchAppNotes(new AppNoteLoader.AppNoteCallback() {
            @Override
            public void onResult(AppNoteService appNotes) {
                if (appNotes != null) {
                    // Starts from an empty note and replaces it only when the server supplies one.
                    createTeamNote = new AppNoteService.CreateTeamNote();
                    if (appNotes.getCreateTeamNote() != null) {
                        createTeamNote = appNotes.getCreateTeamNote();
                    }
                    String content = createTeamNote.getContent();
                    // Only the first occurrence of the jump key becomes a link; for content "Call
                    // us now" and key "us", subPos is 5 and the span covers 5 to 7.
                    int subPos = content.indexOf(createTeamNote.getJumpKey());
                    if (subPos > -1) { // content contains the jump key
                        SpannableString ss = new SpannableString(content);
                        ss.setSpan(new ClickableSpan() {   // invoked when clicked
                            @Override
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setColor(getResources().getColor(R.color.global_green));
                            }

                            @Override
                            public void onClick(View widget) {
                                callCustomerService(createTeamNote.getJumpValue());
                            }

                        }, subPos, subPos + createTeamNote.getJumpKey().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // Appends rather than replaces, so any text already in noteView stays in
                        // front; when the key is absent nothing is appended.
                        noteView.append(ss);
                    }
                }
                // LinkMovementMethod lets the ClickableSpan receive taps; it is set even when no
                // notes arrived.
                noteView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        });
    }

    private void callCustomerService(final String number){
        final DialogManager dm = new DialogManager();
        dm.showConfirmDialog(this, "确定拨打客服电话？",
                "服务时间：周一至周五\t9:00-18:00", "确定", "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dm.dismissAll();
                        // ACTION_CALL places the call directly instead of opening the dialer,
                        // which on Android requires the CALL_PHONE permission.
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
                        startActivity(intent);
                    }
                }, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dm.dismissAll();
                    }
                });
    }

}
