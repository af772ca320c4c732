/*
 * Shows the doctor's own teams and any pending team invitations, and offers a title-bar menu to
 * join or create a team. Each onResume starts a chain of requests: loadButtonInfo sets which
 * buttons show, then loadMyTeams sends locally stored per-team flags to fetchMyTeams, which
 * rebuilds the team rows, prunes local data for teams the server no longer lists, and calls
 * loadConsultationNotice, which ends by calling loadTeams. The invitation reply comes back to this
 * class's own onResponse, which refills the adapter's list and calls updateEmptyView. That method
 * reads buttoninfo and the two load flags, so it only decides correctly once the earlier steps
 * have stored their results.
 */
package com.rendaro.netdoctor.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.adapter.FindTeamAdapter2;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.cache.PathCallback;
import com.rendaro.netdoctor.data.AppNoteService;
import com.rendaro.netdoctor.data.ButtonInfo;
import com.rendaro.netdoctor.data.ButtonInfoDetail;
import com.rendaro.netdoctor.data.FindTeam;
import com.rendaro.netdoctor.data.HttpRequestResponse;
import com.rendaro.netdoctor.data.Myteam;
import com.rendaro.netdoctor.data.TeamInfo;
import com.rendaro.netdoctor.data.User;
import com.rendaro.netdoctor.database.TableGroupchatInfo;
import com.rendaro.netdoctor.helper.AppNoteLoader;
import com.rendaro.netdoctor.helper.DialogManager;
import com.rendaro.netdoctor.helper.GroupchatRepository;
import com.rendaro.netdoctor.callback.ActivityResultListener;
import com.rendaro.netdoctor.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The invitation adapter calls agree and refuse with the row position, and that position indexes
 * foundTeams.
 */
public class MyTeamActivity extends BaseActivity implements FindTeamAdapter2.OnTeamActionListener {

    /**
     * Section for invitations. onResponse shows it only when the reply holds at least one
     * invitation.
     */
    private LinearLayout joinMeLayout;
    /**
     * Container that showMyTeams empties and refills with one inflated row per team.
     */
    private LinearLayout teamListLayout;

    private FindTeamAdapter2 teamAdapter;
    private PullToRefreshListView refreshListView;
    /**
     * The adapter shares this list. setupTeamList replaces it once, and after that it is only
     * cleared and refilled in place, so the adapter keeps seeing the same instance.
     */
    private List<FindTeam> foundTeams = new ArrayList<FindTeam>();
    /**
     * The doctor's own teams. updateEmptyView checks it together with foundTeams.
     */
    private List<Myteam> myTeams = new ArrayList<Myteam>();

    private TextView consultationNoteText;

    /**
     * This view and teamViewImage come from the popup layout in initPopupWindow, not from the
     * activity layout.
     */
    private Button createTeamButton;
    private ImageView nullimage;
    private ImageView teamViewImage;
    private LinearLayout nodata;
    private TextView tvnatataType;
    /**
     * Kept as a field because the clickable span reads its jump value later, when it is tapped.
     */
    private AppNoteService.CustomerServiceAssistanceCreateTeamNoticeText assistanceNotice;
    private Dialog alertDialog;
    private PopupWindow popupWindow;
    private ImageView titleBarRightImage;
    /**
     * Filled asynchronously by loadDoctorInfo, so it stays null until that reply arrives.
     */
    private User pUser;
    /**
     * Null until loadButtonInfo parses a reply. updateEmptyView hides the empty view while it is
     * null.
     */
    private ButtonInfo buttoninfo;

    private ButtonInfoDetail expertTeamInfo;
    /**
     * Set true when onResponse parses an invitation list, and teamListLoadSuccess is set true when
     * fetchMyTeams succeeds. The empty view for a normal user needs both to be true.
     */
    private Boolean requestLoadSuccess = false;
    private Boolean teamListLoadSuccess = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_team);
        // setContentView comes before super.onCreate. setupTeamList below needs refreshListView,
        // which only initViews assigns, so initViews must already have run against this layout.
        super.onCreate(savedInstanceState);
        loadDoctorInfo();
        // Assigns createTeamButton and teamViewImage, which the loadButtonInfo reply changes after
        // onResume.
        initPopupWindow(MyApplication.getAppContext());
        setupTeamList();
    }

    // 初始化刷新控件
    private void setupTeamList() {
        // The adapter must be given this list instance, because loadTeams and onResponse later
        // change it in place.
        foundTeams = new ArrayList<FindTeam>();
        teamAdapter = new FindTeamAdapter2(getApplicationContext(), foundTeams, this);

        ListView lvTransferList = refreshListView.getRefreshableView();
        registerForContextMenu(lvTransferList);
        lvTransferList.setAdapter(teamAdapter);
    }

    @Override
    protected void initViews() {
        // 标题栏内容
        enableBackButton();

        loadTitle();

        // The plus icon starts hidden. loadButtonInfo shows it unless the user is only an
        // assistant, and a tap on it reaches onClick, which opens the popup.
        titleBarRightImage = (ImageView) findViewById(R.id.iv_title_bar_right_shuaxin);
        titleBarRightImage.setImageDrawable(getResources().getDrawable(R.drawable.ysjt_jiahao));
        titleBarRightImage.setVisibility(View.GONE);
        titleBarRightImage.setOnClickListener(this);

        nullimage = (ImageView) findViewById(R.id.tv_listview_no_data);
        tvnatataType = (TextView) findViewById(R.id.tv_listview_no_team);
        nodata = (LinearLayout) findViewById(R.id.ll_listview_no_data);

        joinMeLayout = (LinearLayout) findViewById(R.id.layout_myteam_joinme);
        teamListLayout = (LinearLayout) findViewById(R.id.layout_myteam);

        consultationNoteText = (TextView) findViewById(R.id.tv_team_consultation_note);
        // 刷新控件
        refreshListView = (PullToRefreshListView) findViewById(R.id.lv_doctor_list);
        // A pull in either direction refetches only the invitations. Own teams are reloaded only
        // through the chain started in onResume or after an invitation is answered.
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadTeams(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadTeams(true);
            }
        });

        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the find or create screens reloads the
        // buttons, own teams, notice and invitations.
        loadButtonInfo();
    }

    private void loadTitle() {
        // The title is set only when notes are returned. If none come back, the title is left
        // unchanged.
        AppNoteLoader.fetchAppNotes(new AppNoteLoader.AppNoteCallback() {
            @Override
            public void onResult(AppNoteService note) {
                if (note != null) {
                    showTitle(note.getDoctorGroupIndexButton());
                }
            }
        });
    }

    private void loadDoctorInfo() {
        // pUser is assigned only when the reply has result true and non-null data. Any other reply
        // leaves it as it was.
        requestApi("/api/doctor_retinue/getDoctorInfo", null, new PathCallback() {
            @Override
            public void onResponse(String path) {
                HttpRequestResponse hResponse = new BaseRequest().parseResponse(path);
                if (hResponse != null && hResponse.result && hResponse.data != null) {
                    pUser = (User) new BaseRequest().fromJsonElement(hResponse.data, User.class);
                }
            }
        }, false);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.iv_title_bar_right_shuaxin:
            showPopupWindow(v);
            break;
        case R.id.add_team:
            // The popup is closed first so that it is not left open over the screen being started.
            dismissPopupWindow();
            startActivity(new Intent(this, FindTeamActivity.class));
            break;
        case R.id.create_team:
            dismissPopupWindow();
            Intent intent = new Intent(this, CreateTeamActivity.class);
            // pUser may still be null here if getDoctorInfo has not answered yet.
            intent.putExtra("data", pUser);
            startActivity(intent);
            break;
        default:
            break;
        }
    }

    /**
     * The positive button reads foundTeams at the moment it is pressed. The row is taken from the
     * list as it stands then, not when the dialog opened.
     */
    private void showJoinDialog(String info, final int position) {
        // 每次按当前邀请重新创建对话框
        alertDialog = new AlertDialog.Builder(this).setTitle("提示").setMessage(info)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Agreeing sends "doctorAgree", and the join message names the team's card
                        // text.
                        handleTeamInvite("doctorAgree",
                                "您已成功加入" + foundTeams.get(position).getTeamCard(),
                                foundTeams.get(position).getTeamId());
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        alertDialog.dismiss();
                    }
                }).create();
        alertDialog.show();
    }

    @Override
    public void agree(int position) {
        // Agreeing asks for confirmation first, while refuse sends "doctorRefuse" at once with no
        // dialog.
        showJoinDialog("您确定同意" + foundTeams.get(position).getTeamCard() + "邀请？", position);
    }

    @Override
    public void refuse(int position) {
        handleTeamInvite("doctorRefuse", "您拒绝了" + foundTeams.get(position).getTeamCard() + "邀请",
                foundTeams.get(position).getTeamId());
    }

    private void loadTeams(Boolean isfirst) {
        if (isfirst) {
            // onResponse leaves the list as is on an empty reply, so it is emptied here first. Both
            // pull directions pass true, so every refresh reloads the whole list with no paging.
            foundTeams.clear();
            teamAdapter.notifyDataSetChanged();
        }
        // Passing this sends the reply to this activity's onResponse.
        requestApi("/api/expert_team/requestTeamList", null, this);
    }

    @SuppressWarnings("serial")
    @Override
    public void onResponse(String path) {
        HttpRequestResponse mResponse = new BaseRequest().parseResponse(path);

        // The progress dialog and the pull-to-refresh indicator are stopped before the result is
        // checked, so a failed reply also ends the spinner.
        dismissDialog();
        refreshListView.onRefreshComplete();

        // On failure the list, the flag and the empty view are all left as they are.
        if (mResponse == null || !mResponse.result || mResponse.data == null) {
            return;
        }
        // 解析数据
        JsonObject object = mResponse.data.getAsJsonObject();
        // Without a "list" key, requestLoadSuccess is not set, so the empty view stays undecided.
        if (object != null && object.has("list")) {
            Gson gson = new Gson();
            List<FindTeam> doctor = gson.fromJson(object.get("list"), new TypeToken<List<FindTeam>>() {
            }.getType());
            // An empty list only hides joinMeLayout. The rows were already cleared by
            // loadTeams(true).
            if (doctor != null && !doctor.isEmpty()) {
                foundTeams.clear();
                foundTeams.addAll(doctor);
                joinMeLayout.setVisibility(View.VISIBLE);
                teamAdapter.notifyDataSetChanged();
            } else {
                joinMeLayout.setVisibility(View.GONE);
            }
            requestLoadSuccess = true;
            updateEmptyView();
        }
    }

    private void loadMyTeams() {
        GroupchatRepository mGroupchatRespository = new GroupchatRepository();
        mGroupchatRespository.findMyTeamInfo(new ActivityResultListener() {
            @Override
            public void onResult(boolean flag, Intent datas) {

                // Turns each stored team row into a TeamInfo that pairs its team id with its
                // stored flag as the last update time. Two stored rows give a JSON array of two
                // entries, so the server can tell which teams have changed.
                List<TableGroupchatInfo> teamInfoList = (List<TableGroupchatInfo>) datas
                        .getSerializableExtra("teamInfoList");

                List<TeamInfo> teamLastUpdateTimes = new ArrayList<TeamInfo>();
                for (TableGroupchatInfo tableGroupchatInfo : teamInfoList) {
                    TeamInfo team = new TeamInfo();
                    team.setTeamId(tableGroupchatInfo.getTeamId());
                    team.setLastUpdateTime(tableGroupchatInfo.getFlag());
                    teamLastUpdateTimes.add(team);
                }

                // If serialization throws, the request still goes out with the empty string.
                String flagJson = "";
                try {
                    flagJson = new Gson().toJson(teamLastUpdateTimes);
                } catch (JsonIOException e) {
                }

                fetchMyTeams(flagJson);
            }
        });

    }

    private void fetchMyTeams(String flagJson) {

        Map<String, String> maps = new HashMap<String, String>();
        maps.put("teamLastUpdateTimes", flagJson);
        requestApi("/api/expert_team/teamList", maps, new PathCallback() {

            @Override
            public void onResponse(String path) {
                HttpRequestResponse mResponse = new BaseRequest().parseResponse(path);

                // Returns without changing anything when the call fails. The rows and the notice
                // then stay as they were, and loadTeams is not reached.
                if (!mResponse.result || mResponse.data == null) {
                    return;
                }
                // 解析数据成功
                JsonObject array = mResponse.data.getAsJsonObject();

                if (array == null || array.get("list") == null) {
                    return;
                }
                List<Myteam> myTeamList = (List<Myteam>) new BaseRequest().fromJson(array.get("list").toString(),
                        new TypeToken<List<Myteam>>() {
                        }.getType());
                // A missing list becomes an empty one. teamIdList is then empty, and
                // removeStaleTeams deletes every locally stored team.
                if (myTeamList == null) {
                    myTeamList = new ArrayList<Myteam>();
                }
                // Null entries and empty team ids are skipped, so only real server ids decide what
                // stays in the local store.
                List<String> teamIdList = new ArrayList<String>();
                for (Myteam myTeam : myTeamList) {
                    if (myTeam == null) {
                        continue;
                    }

                    String teamId = myTeam.getTeamId();
                    if (!TextUtils.isEmpty(teamId)) {
                        teamIdList.add(teamId);
                    }
                }
                // Runs asynchronously against the local store and does not delay the UI refresh
                // below.
                removeStaleTeams(teamIdList);

                // myTeams is changed in place, then every row view is rebuilt from it.
                myTeams.clear();
                myTeams.addAll(myTeamList);
                showMyTeams(myTeams);

                teamListLoadSuccess = true;
                // loadConsultationNotice appends to this text, so it is cleared first. Otherwise
                // each resume would add another copy of the notice.
                consultationNoteText.setText("");
                // Continues the chain. The notice callback then calls loadTeams, so the
                // invitations load only after own teams.
                loadConsultationNotice();
            }
        }, false);
    }

    // 加入和拒绝团队
    private void handleTeamInvite(String action, final String message, String teamId) {

        Map<String, String> maps = new HashMap<String, String>();
        maps.put("action", action);
        maps.put("teamId", teamId);

        // The action string chooses between agree and refuse, and teamId picks the invitation.
        requestApi("/api/expert_team/agreeOrRefuseEnterTeam", maps, new PathCallback() {
            @Override
            public void onResponse(String path) {
                dismissDialog();

                // This reply is parsed straight into HttpRequestResponse with Gson instead of
                // through BaseRequest.parseResponse.
                HttpRequestResponse mResponse = new Gson().fromJson(path,
                        new TypeToken<HttpRequestResponse>() {
                        }.getType());

                if (!mResponse.result || mResponse.data == null) {
                    return;
                }

                // On success both lists are reloaded: own teams via loadMyTeams and
                // invitations via loadTeams.
                loadMyTeams();
                loadTeams(true);
                // The toast appears only after a successful reply, together with the reloads
                // above.
                ToastUtil.showShort(message);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 131) {
            startActivity(new Intent(MyApplication.getAppContext(), TeamdetailheadActivity.class));
            finish();
        }
    }

    /* 请求标题UI*/
    private void loadButtonInfo() {
        requestApi("/api/common/showButtonInfo", null, new PathCallback() {
            @Override
            public void onResponse(String path) {
                dismissDialog();
                HttpRequestResponse mResponse = new BaseRequest().parseResponse(path);
                // Only a successful reply continues the chain. A reply whose data is not an object
                // still reaches loadMyTeams, and only the button setup is skipped.
                if (mResponse.result) {
                    // 解析数据成功
                    if (mResponse.data != null && mResponse.data.isJsonObject()) {
                        JsonObject array = mResponse.data.getAsJsonObject();
                        buttoninfo = new Gson().fromJson(array.toString(), ButtonInfo.class);
                        if (buttoninfo != null) {
                            expertTeamInfo = buttoninfo.getExpertTeam();

                            // 仅客服助理时隐藏加号按钮
                            if ("1".equals(buttoninfo.getIsOnlyAssistant())) {
                                titleBarRightImage.setVisibility(View.GONE);
                            } else {
                                titleBarRightImage.setVisibility(View.VISIBLE);
                                // The create option and its icon inside the popup both follow
                                // canCreateTeamButton, and the button label comes from the server.
                                if ("1".equals(expertTeamInfo.getCanCreateTeamButton())) {
                                    createTeamButton.setVisibility(View.VISIBLE);
                                    teamViewImage.setVisibility(View.VISIBLE);
                                    createTeamButton.setText(expertTeamInfo.getCreateTeamButtonText());
                                } else {
                                    createTeamButton.setVisibility(View.GONE);
                                    teamViewImage.setVisibility(View.GONE);
                                }
                            }
                        }

                    }
                    // Placed after the button setup so that buttoninfo is already stored when
                    // updateEmptyView later runs.
                    loadMyTeams();
                }
            }
        }, false);
    }

    /**
     * 初始化标题栏右边加号得菜单栏
     * 
     * @param context
     */
    private void initPopupWindow(Context context) {
        // Inflated with no parent, so the popup holds it directly. The add and create clicks both
        // go to onClick.
        View popupWindow_view = LayoutInflater.from(context).inflate(R.layout.popupwindow_team_right, null);
        // 设置popupWindow中包含的选项的单机事件
        popupWindow_view.findViewById(R.id.add_team).setOnClickListener(this);
        createTeamButton = (Button) popupWindow_view.findViewById(R.id.create_team);
        teamViewImage = (ImageView) popupWindow_view.findViewById(R.id.iv_team_view);
        createTeamButton.setOnClickListener(this);

        // Focusable and outside-touchable with a transparent background, so a tap outside the
        // popup or the back key closes it.
        this.popupWindow = new PopupWindow();
        this.popupWindow.setContentView(popupWindow_view);
        this.popupWindow.setWidth(FrameLayout.LayoutParams.WRAP_CONTENT);
        this.popupWindow.setHeight(FrameLayout.LayoutParams.WRAP_CONTENT);
        this.popupWindow.setFocusable(true);
        this.popupWindow.setOutsideTouchable(true);
        this.popupWindow.update();
        this.popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.color.transparent));
    }

    /**
     * 显示菜单
     * 
     * @param parent
     */
    private void showPopupWindow(View parent) {
        if (null != popupWindow) {
            View contentView = popupWindow.getContentView();
            // The content is measured without limits to get its natural width before it is first
            // shown.
            contentView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            // Aligns the popup's right edge with the anchor's right edge, inset by the anchor's
            // right padding. With an anchor 120 wide, content 300 and padding 10, the offset is
            // -190, so the popup ends 10 pixels inside the anchor's right edge, 5 pixels below it.
            int xOff = parent.getMeasuredWidth() - contentView.getMeasuredWidth() - parent.getPaddingRight();
            popupWindow.showAsDropDown(parent, xOff, 5);
        }
    }

    /**
     * 关闭菜单
     */
    private void dismissPopupWindow() {
        if (null != popupWindow) {
            popupWindow.dismiss();
        }
    }

    /**
     * Rebuilds every row on each call. Old rows are always removed first, even when the list
     * passed in is null.
     */
    public void showMyTeams(List<Myteam> MyTeamList) {
        if (myTeams != null && teamListLayout != null) {
            teamListLayout.removeAllViews();

            if (MyTeamList != null) {

                for (Myteam myTeam : MyTeamList) {
                    View teamItemView = createTeamItemView(myTeam);
                    teamListLayout.addView(teamItemView);
                }
            }
        }
    }

    public View createTeamItemView(final Myteam team) {
        View view = LayoutInflater.from(MyApplication.getAppContext()).inflate(R.layout.item_my_team, null);
        // A null team still adds a row, but a hidden one, so the rows keep their positions.
        if (team == null) {
            view.setVisibility(View.GONE);
        } else {
            TextView teamName = (TextView) view.findViewById(R.id.tv_myteam_name);

            View newmessage = view.findViewById(R.id.iv_myteam_new);
            newmessage.setVisibility(team.hasNewMessage() ? View.VISIBLE : View.GONE);
            teamName.setText(team.getTeamCard());

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Concatenation turns null into the text "null", which matches neither "0" nor
                    // "1", so the tap does nothing.
                    String isownteam = "" + team.getIsOwnTeam();
                    String teamid = "" + team.getTeamId();
                    // A clickFlag of "0" is checked first and only shows the server's message,
                    // whatever team it is.
                    if ("0".equals(team.getClickFlag())) {
                        ToastUtil.show2(team.getClickMessage());
                    } else if ("0".equals(isownteam)) {
                        // 如果跳转到别人的团队详情
                        Intent intent = new Intent(MyApplication.getAppContext(), TeamdetailActivity.class);
                        // isAssistant is added only once the doctor info has loaded.
                        if (pUser != null) {
                            intent.putExtra("isAssistant", pUser.getIsAssistant());
                        }
                        intent.putExtra("teamId", teamid);
                        startActivity(intent);
                    } else if ("1".equals(isownteam)) {
                        // 如果跳转到自己的团队详情
                        Intent intent1 = new Intent(MyApplication.getAppContext(), TeamdetailheadActivity.class);
                        intent1.putExtra("data", pUser);
                        intent1.putExtra("teamId", teamid);
                        startActivity(intent1);
                    }

                }
            });
        }
        return view;
    }

    /**
     * 仅客服可见时 判别数据是否为空
     */
    private void updateEmptyView() {
        /* 区别于仅客服可见 隐藏界面 */
        if (buttoninfo == null) {
            // Until the button info arrives, no empty view is shown.
            nodata.setVisibility(View.GONE);
        } else if ("1".equals(buttoninfo.getIsOnlyAssistant())) {
            // An assistant-only user always gets the empty view and its text, whatever the lists
            // hold, and the image and notice are hidden.
            nodata.setVisibility(View.VISIBLE);

            nullimage.setVisibility(View.GONE);
            consultationNoteText.setVisibility(View.GONE);
            tvnatataType.setText("您还未在任何医生集团！");
        } else {
            // Decides only after both lists have loaded. For example, 0 invitations and 2 own
            // teams hides the empty view, while 0 and 0 shows it with the notice.
            if (requestLoadSuccess && teamListLoadSuccess) {
                if (foundTeams.size() == 0 && myTeams.size() == 0) {
                    consultationNoteText.setVisibility(View.VISIBLE);
                    nodata.setVisibility(View.VISIBLE);
                    nullimage.setVisibility(View.VISIBLE);
                } else {
                    nodata.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 比较服务端给到的团队信息列表和本地数据库的数据，删掉多余的团队信息
     * 
     * @param teamIdList
     * 
     */
    private void removeStaleTeams(final List<String> teamIdList) {
        // Checks two local stores, team info and team records, and deletes each stored id that is
        // not in the server list. Stored A, B and C against a server list of A and C deletes B
        // from each store.
        if (teamIdList == null) {
            return;
        }
        new GroupchatRepository().loadTeamIds(new ActivityResultListener() {
            @Override
            public void onResult(boolean flag, Intent datas) {
                List<String> teamIdLists = datas.getStringArrayListExtra("teamIdList");
                for (String teamId : teamIdLists) {
                    if (!teamIdList.contains(teamId)) {
                        // 删除团队信息
                        new GroupchatRepository().deleteTeamInfo(teamId, null);
                    }
                }
            }
        });
        new GroupchatRepository().loadRecordTeamIds(new ActivityResultListener() {
            @Override
            public void onResult(boolean flag, Intent datas) {
                List<String> teamIdLists = datas.getStringArrayListExtra("teamIdList");
                for (String teamId : teamIdLists) {
                    if (!teamIdList.contains(teamId)) {
                        new GroupchatRepository().deleteTeamRecords(teamId, null);
                    }
                }
            }
        });
    }

    private void loadConsultationNotice() {

        AppNoteLoader.fetchAppNotes(new AppNoteLoader.AppNoteCallback() {
            @Override
            public void onResult(AppNoteService note) {
                if (note != null) {
                    // Starts from an empty notice object, replaced by the server's notice when
                    // there is one.
                    assistanceNotice = new AppNoteService.CustomerServiceAssistanceCreateTeamNoticeText();
                    if (note.getCustomerServiceAssistanceCreateTeamNoticeText() != null) {
                        assistanceNotice = note.getCustomerServiceAssistanceCreateTeamNoticeText();
                    }

                    String content = assistanceNotice.getContent();
                    // The span covers the first occurrence of the jump key. A key of length 4 at
                    // index 12 spans characters 12 up to, but not including, 16.
                    final int index = content.indexOf(assistanceNotice.getJumpKey());

                    // If the key is not found, nothing is appended, and the text stays as cleared
                    // in fetchMyTeams.
                    if (index > -1) {
                        SpannableString spanString = new SpannableString(content);
                        ClickableSpan clickSpan = new ClickableSpan() {
                            @Override
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setColor(getResources().getColor(R.color.global_green));
                                ds.setUnderlineText(true);
                            }

                            @Override
                            public void onClick(View widget) {
                                // Tapping the highlighted key offers to call the number given as
                                // the notice's jump value.
                                MyTeamActivity.this.callCustomerService(assistanceNotice.getJumpValue());
                            }
                        };
                        spanString.setSpan(clickSpan, index, index + assistanceNotice.getJumpKey().length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        consultationNoteText.setVisibility(View.VISIBLE);
                        // Appends rather than sets, which relies on the clearing done before this
                        // load.
                        consultationNoteText.append(spanString);
                    }
                }

                consultationNoteText.setHighlightColor(Color.TRANSPARENT);
                // LinkMovementMethod lets the ClickableSpan receive taps, and the transparent
                // highlight hides the press colour. Both run even when no notes came back.
                consultationNoteText.setMovementMethod(LinkMovementMethod.getInstance());
                // Runs whatever the notes reply was, so the invitation list always loads after the
                // notice step.
                loadTeams(true);
            }
        });
    }

    private void callCustomerService(final String phone) {
        final DialogManager dialogManager = new DialogManager();
        dialogManager.showConfirmDialog(this, "确定拨打客服电话？", "服务时间：周一至周五\t9:00-18:00", "确定", "取消",
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dilogInterface, int i) {
                dialogManager.dismissAll();
                // ACTION_CALL places the call directly instead of opening the dialer, and on
                // Android this needs the CALL_PHONE permission.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                startActivity(intent);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dilogInterface, int i) {
                dialogManager.dismissAll();
            }
        });
    }

}
