/*
 * Shows one doctor team's details and member list, reloading them from the server each time the
 * screen resumes. On resume, refreshTeam asks GroupchatRepository for the stored flag for the team
 * id, loadTeam sends that flag with the id to the ownTeam API, and onResponse parses the reply
 * into teamDetail and fills the badges, texts, title bar and member list. Clicks do nothing until
 * teamDetail is set; after that, the introduction, strengths and card rows open an editor for a
 * result when the team allows edits, or a read-only view otherwise, and onActivityResult writes
 * the edited text back. Quitting goes through a confirm dialog, a quitTeam request and removal of
 * local team data before the screen closes.
 */
package com.rendaro.netdoctor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.badge.view.CountBadgeView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.adapter.DoctorListAdapter;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.cache.PathCallback;
import com.rendaro.netdoctor.callback.ActivityResultListener;
import com.rendaro.netdoctor.data.HttpRequestResponse;
import com.rendaro.netdoctor.data.MemberInfo;
import com.rendaro.netdoctor.data.TeamDetail;
import com.rendaro.netdoctor.helper.DialogManager;
import com.rendaro.netdoctor.helper.GroupchatRepository;
import com.rendaro.netdoctor.util.CommonUtil;
import com.rendaro.netdoctor.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 集团详情界面
 */
public class TeamdetailActivity extends BaseActivity {
	
    /**
     * Held as a field so the badge views built in initViews get this activity as their context.
     */
    private Context context = TeamdetailActivity.this;
	private PopupWindow popupWindow;

	private TextView rightButton;
	private TextView titleBarText;
	private TextView memberCountText;

	//图文
	private TextView imageTextNumberText;
	private LinearLayout imageTextLayout;
	private CountBadgeView imageTextBadge;
	
	//视频
	private TextView videoNumberText;
	private LinearLayout videoLayout;
	private CountBadgeView videoBadge;

	private ImageView refreshImage;
	
	private TextView teamCardText;
	private LinearLayout introduceLayout;	//集团介绍
	private TextView introduceText;
	/**
	 * introduction, goodAspects and teamCard hold the latest text from the server or from an edit
	 * result, and are what onClick passes on as the "describe" extra.
	 */
	private String introduction;
	private LinearLayout begoodLayout;	//集团擅长
	private TextView begoodText;
	private String goodAspects;
	private LinearLayout joinLayout;	//集团名片
	private String teamCard;
	
	private ListView doctorList;
	private DoctorListAdapter memberAdapter;
	private List<MemberInfo> members;
	
	private String assistant;
    private String teamId;
    /**
     * Null until the first ownTeam response parses; onClick ignores every click while it is null,
     * and the group chat, consultation, video and settings screens read their team id from it.
     */
    private TeamDetail teamDetail;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and setUpMemberList runs after it, because
		// setUpMemberList uses views that initViews looks up; those lookups need this layout to be in
		// place.
		setContentView(R.layout.activity_teamdetail);
		super.onCreate(savedInstanceState);
		
        // 获取从上个界面传过来的参数
		Intent intent = getIntent();
		// teamId keys the load, quit and edit requests, while the screens opened from group chat,
		// consultations, video and settings take the id from teamDetail instead.
		teamId = intent.getStringExtra("teamId");
        assistant = getIntent().getStringExtra("isAssistant");
		
		setUpMemberList();
	}

	private void  setUpMemberList() {
		introduceLayout.setOnClickListener(this);
		begoodLayout.setOnClickListener(this);
		joinLayout.setOnClickListener(this);
		// The adapter is built on this list; loadTeam and onResponse change it in place and then
		// call notifyDataSetChanged, and never assign a new list.
		members = new ArrayList<MemberInfo>();
		memberAdapter = new DoctorListAdapter(MyApplication.getAppContext(), members, 100);
		doctorList.setAdapter(memberAdapter);
	}
	
	@Override
	protected void initViews() {
		enableBackButton();
	
		teamCardText = (TextView) findViewById(R.id.tv_myteam_card);
		titleBarText = (TextView) findViewById(R.id.tv_title_bar_title);
		
		// 集团擅长
		begoodText = (TextView) findViewById(R.id.tv_myteam_begood);
		introduceText = (TextView) findViewById(R.id.tv_myteam_introduce);// 集团介绍
		
		//集团介绍、擅长、名片
		introduceLayout = (LinearLayout) findViewById(R.id.layout_myteam_introduce);
		begoodLayout = (LinearLayout) findViewById(R.id.layout_myteam_begood);
		joinLayout = (LinearLayout) findViewById(R.id.layout_myteam_join);
		
		rightButton = (TextView) findViewById(R.id.btn_title_bar_right);
		refreshImage = (ImageView)findViewById(R.id.iv_title_bar_right_shuaxin);
		// The menu icon opens showMenuPopup when clicked; onResponse shows it only to users
		// allowed to change settings.
		refreshImage.setImageDrawable(this.getResources().getDrawable(R.drawable.jituanyou));
		refreshImage.setOnClickListener(this);
		
		//图文，视频发布
		imageTextLayout = (LinearLayout) findViewById(R.id.ll_myteam_imagetext);
		videoLayout = (LinearLayout) findViewById(R.id.ll_myteam_video);
		
		//图文
		imageTextNumberText = (TextView) findViewById(R.id.tv_myteam_imagetext_number);
		// Each badge is attached to its number text; onResponse hides it and shows it again only
		// for a count above zero.
		imageTextBadge = new CountBadgeView(context, imageTextNumberText);
		//视频
		videoNumberText = (TextView) findViewById(R.id.tv_myteam_video_number);
		videoBadge = new CountBadgeView(context, videoNumberText);
		
		memberCountText = (TextView) findViewById(R.id.tv_myteam_number);

		// 进入群聊
		findViewById(R.id.ll_myteam_groupchat).setOnClickListener(this);
		rightButton.setOnClickListener(this);

		videoLayout.setOnClickListener(this);
		imageTextLayout.setOnClickListener(this);//跳转问诊列表

		doctorList = (ListView) findViewById(R.id.lv_doctor_list);
		doctorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Before the first response parses, every click returns here, including the quit button
		// and menu icon; super.onClick is skipped as well, so base-class click handling waits too.
		if (null == teamDetail) {
			return;
		}
		super.onClick(v);
		Intent intent;
		switch (v.getId()) {
		case R.id.layout_myteam_join://集团名片
			// Only the exact string "1" grants editing; null or any other value falls to the
			// read-only branch. The editor is started with request code 132, which
			// onActivityResult maps back to the team card.
			if ("1".equals(teamDetail.getCanModifyInfo())) { // 1.有权限跳转修改详情界面
				intent = new Intent(MyApplication.getAppContext(), ModifiedEditorActivity.class);
				// An empty or null card is not passed, so the next screen gets no "describe" extra
				// at all rather than an empty one.
				if(!TextUtils.isEmpty(teamCard)){
					intent.putExtra("describe", teamCard);
				}
				intent.putExtra("teamId", teamId);
				intent.putExtra("hint", "集团名片");
				intent.putExtra("from", 2007);
				startActivityForResult(intent, 132);
			} else { // 无修改权限，仅查看
				intent = new Intent(this, IntroduceDetailActivity.class);
				if(!TextUtils.isEmpty(teamCard)){
					intent.putExtra("describe", teamCard);
				}
				intent.putExtra("from", 2007);
				startActivity(intent);
			}
			break;
		case R.id.layout_myteam_introduce://集团介绍
			// Same pattern as the card row, with request code 127 matched in onActivityResult to
			// the introduction text.
			if ("1".equals(teamDetail.getCanModifyInfo())) { // 1.有权限跳转修改详情界面
				intent = new Intent(this, ModifiedEditorActivity.class);
				if(!TextUtils.isEmpty(introduction)){
					intent.putExtra("describe", introduction);
				}
				intent.putExtra("teamId", teamId);
				intent.putExtra("hint", "介绍");
				intent.putExtra("from", 2003);
				startActivityForResult(intent, 127);
			} else { // 无修改权限，仅查看
				intent = new Intent(this, IntroduceDetailActivity.class);
				if(!TextUtils.isEmpty(introduction)){
					intent.putExtra("describe", introduction);
				}
				intent.putExtra("from", 2003);
				startActivity(intent);
			}
			break;
		case R.id.layout_myteam_begood://集团擅长
			// Request code 128 brings the edited strengths back through onActivityResult.
			if ("1".equals(teamDetail.getCanModifyInfo())) { // 1.有权限跳转修改详情界面
				intent = new Intent(this, ModifiedEditorActivity.class);
				if(!TextUtils.isEmpty(goodAspects)){
					intent.putExtra("describe", goodAspects);
				}
				intent.putExtra("teamId", teamId);
				intent.putExtra("hint", "擅长");
				intent.putExtra("from", 2004);
				startActivityForResult(intent, 128);
			} else { // 无修改权限，仅查看
				intent = new Intent(this, IntroduceDetailActivity.class);
				if(!TextUtils.isEmpty(goodAspects)){
					intent.putExtra("describe", goodAspects);
				}
				intent.putExtra("from", 2004);
				startActivity(intent);
			}
			break;
		case R.id.btn_title_bar_right:
			// This button is visible only when the user lacks settings rights, and goes straight
			// to the quit confirmation.
			confirmQuit(teamCard);
			break;
		case R.id.ll_myteam_groupchat:// 点击进入群聊
			intent = new Intent(this, GroupchatDetailActivity.class);
			intent.putExtra("teamId", teamDetail.getTeamId());
			startActivity(intent);
			break;
		case R.id.ll_myteam_imagetext:// 跳转咨询列表
			intent = new Intent(MyApplication.getAppContext(), InterrogationListActivity.class);
			intent.putExtra("teamId", teamDetail.getTeamId());
			startActivity(intent);
			break;
		case R.id.ll_myteam_video:// 跳转至视频门诊列表
			intent = new Intent(MyApplication.getAppContext(), VideoInterrogationListActivity.class);
			intent.putExtra("teamId", teamDetail.getTeamId());
			startActivity(intent);
			break;
		case R.id.iv_title_bar_right_shuaxin:
			showMenuPopup();
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK updates the cached text and its view. The update is short-lived: onResume
		// runs after this and starts a reload whose response overwrites these fields with the
		// server's values.
		switch (requestCode) {
		case 127:
			if (resultCode == Activity.RESULT_OK) {
				// Expects the editor to return extras; a missing "describe" key yields null, which
				// the TextView shows as empty.
				introduction = data.getExtras().getString("describe");
				introduceText.setText(introduction);
			}
			break;

		case 128:
			if (resultCode == Activity.RESULT_OK) {
				goodAspects = data.getExtras().getString("describe");
				begoodText.setText(goodAspects);
			}
			break;
		case 132:
			if (resultCode == Activity.RESULT_OK) {
				teamCard = data.getExtras().getString("describe");
				teamCardText.setText(teamCard);
			}
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Every resume, including the first one after onCreate and each return from an editor,
		// clears the member list and fetches the team again.
		refreshTeam(true, teamId);
	}
	
	private void openVideoTimeSettings() {
		Intent intent = new Intent(this, SettingTeamDateActivityNew.class);
		// teamDetail is non-null here because the menu icon only reaches showMenuPopup after
		// onClick's null check passes.
		intent.putExtra("teamId", teamDetail.getTeamId());
		startActivity(intent);
	}
	
	/**
	 * The parameter is the team name used in both the prompt and the success toast; it shadows the
	 * field, so the text is the value at the time of the call.
	 */
	private void confirmQuit(final String teamCard) {
		DialogManager dialogManager = new DialogManager();
		DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Map<String, String> parameters = new HashMap<String, String>();
				parameters.put("teamId", teamId);
				requestApi("/api/expert_team/quitTeam", parameters, new PathCallback() {
					@Override
					public void onResponse(String content) {
						HttpRequestResponse requestResponse = new BaseRequest().parseResponse(content);
						// The dialog is dismissed whether or not the quit succeeded; on failure
						// nothing else happens and the screen stays open.
						dismissDialog();
						if (requestResponse.result) {
							// 退出后从数据库中删除该群的信息和聊天记录
							new GroupchatRepository().deleteTeamInfo(teamId, null);
							new GroupchatRepository().deleteTeamRecords(teamId, null);
							ToastUtil.show2("您已经退出" + teamCard + "医生集团！");
							// Finishing only on success returns the user to the previous screen
							// after the local team data is gone.
							finish();
						}
					}
				});
			}
		};
		dialogManager.showConfirmDialog(this, "你确定要退出" + teamCard + "医生集团？", null, "确定", "取消", confirmListener, null);
	}
	
	
	/**
	 * flag is the value refreshTeam read from the repository, sent here as lastUpdateTime.
	 */
	private void loadTeam(boolean needRefresh, String teamId, String flag) {
		// The list is cleared here so a reload starts empty; the response handler also clears it
		// before its addAll, so overlapping reloads do not duplicate members.
		if (needRefresh) {
			members.clear();
			memberAdapter.notifyDataSetChanged();
		}
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("teamId", teamId);
		parameters.put("lastUpdateTime", flag);
		// The activity itself is the callback, so the response arrives in onResponse below.
		requestApi("/api/expert_team/ownTeam", parameters, this);
	}
	

	@Override
	public void onResponse(String content) {
		super.onResponse(content);
		// requestSucceeded and responseData are set by super.onResponse; a failed request or
		// missing data leaves the screen as it was, with the member list still empty if this load
		// cleared it.
		if (!requestSucceeded) {
			return;
		}
		if (responseData == null) {
			return;
		}
		JsonObject assistantObject = responseData.getAsJsonObject();
		if (null == assistantObject) {
			return;
		}
		// The JSON object is turned back into a string and parsed into a new TeamDetail with Gson,
		// replacing any earlier detail.
		teamDetail = new Gson().fromJson(assistantObject.toString(), TeamDetail.class);
		if (null != teamDetail) {
            //视频徽标
			int regno = CommonUtil.parseIntSafe(teamDetail.getRegnoNum());
			videoBadge.hide();
			if (regno > 0) {
				videoBadge.setText(String.valueOf(regno));
				videoBadge.show();
			}
			//图文徽标
			int imageTextCount = CommonUtil.parseIntSafe(teamDetail.getSolutionNum());
			imageTextBadge.hide();
			if (imageTextCount > 0) {
				imageTextBadge.setText(String.valueOf(imageTextCount));
				imageTextBadge.show();
			}
			
			//集团介绍+擅长
			introduceText.setText(teamDetail.getIntroductionNew());
			begoodText.setText(teamDetail.getGoodAspectsNew());

			// For card "A" and a member count of 12 the title reads "A(12)".
			titleBarText.setText(teamDetail.getTeamCard() + "(" + teamDetail.getMemberCount() + ")");

			teamCardText.setText(teamDetail.getTeamCard());//集团(团队)名片，可编辑
			// These cached copies feed onClick's extras and the team name in confirmQuit.
			introduction = teamDetail.getIntroductionNew();
			goodAspects = teamDetail.getGoodAspectsNew();
			teamCard = teamDetail.getTeamCard();
			memberCountText.setText("(" + teamDetail.getMemberCount() + ")");
			// Exactly one of the two right-hand controls is shown: the menu icon for "1",
			// otherwise the quit button with the quit label.
			if ("1".equals(teamDetail.getCanModifySettingInfo())) { // 1.有设置权限，显示菜单
				rightButton.setVisibility(View.GONE);
				refreshImage.setVisibility(View.VISIBLE); //显示设置—>三个点
			} else { // 无设置权限，显示退出按钮
				rightButton.setVisibility(View.VISIBLE);
				refreshImage.setVisibility(View.GONE);
				rightButton.setText("退出");
			}
			// The group-chat new-message marker follows hasNewMessage on every load.
			findViewById(R.id.iv_myteam_groupchat_newchat).setVisibility(teamDetail.hasNewMessage() ? View.VISIBLE : View.GONE);
			final ArrayList<MemberInfo> memberInfos = teamDetail.getMemberInfo();
			members.clear();
			members.addAll(memberInfos);
			memberAdapter.notifyDataSetChanged();
		}
	}
	
	private void refreshTeam(final boolean needRefresh, final String teamId) {
		// findFlag answers through the listener; its successful argument is not checked, so the
		// "flag" extra is used as is, and loadTeam runs only once that callback fires.
		new GroupchatRepository().findFlag(teamId, new ActivityResultListener() {
			@Override
			public void onResult(boolean successful, Intent data) {
				String flag = data.getStringExtra("flag");
				loadTeam(needRefresh, teamId, flag);
			}
		});
	}
	
	/**
	 * 设置右上角悬浮窗口
	 * */
	private void showMenuPopup() {
		// 获取自定义布局
		View serverMenuView = LayoutInflater.from(this).inflate(R.layout.menu_team_detail_member, null);
		// A new popup is built on every tap, and the field keeps only the latest one so the item
		// handlers can dismiss it.
		popupWindow = new PopupWindow(serverMenuView, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setContentView(serverMenuView);
		popupWindow.setFocusable(true);
		// Outside touches dismiss the popup; the background drawable set next is what older
		// Android versions require for that to work.
		popupWindow.setOutsideTouchable(true);
		//背景
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		//动画
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		// 将自定义布局摆在特定的位置，自定义弹出窗
		int[] location = new int[2];
		refreshImage.getLocationOnScreen(location);
		// x comes from the icon's right edge within its parent and y from its top on screen plus
		// its height, which places the menu just below the icon.
		popupWindow.showAtLocation(refreshImage,
				Gravity.NO_GRAVITY, refreshImage.getRight(), location[1]+refreshImage.getHeight());
		TextView repaireView = (TextView) serverMenuView.findViewById(R.id.tv_menu_team_detail_setserver);
		TextView quitView = (TextView) serverMenuView.findViewById(R.id.tv_menu_team_detail_quit);
		// Each item runs its action first, then dismisses and drops the popup; the null check
		// prevents a second dismiss once the field is cleared.
		repaireView.setOnClickListener(new View.OnClickListener() {// 设置
					@Override
					public void onClick(View v) {
						// Opens the team date settings screen with the team id taken from
						// teamDetail.
						openVideoTimeSettings();
						if (popupWindow != null) {
							popupWindow.dismiss();
							popupWindow = null;
						}
					}
				});
		quitView.setOnClickListener(new View.OnClickListener() {// 退出
					@Override
					public void onClick(View v) {
						confirmQuit(teamCard);
						if (popupWindow != null) {
							popupWindow.dismiss();
							popupWindow = null;
						}
					}
				});
	}
}
