/*
 * Shows one expert team's detail screen: badges for pending join requests, video triage and
 * image-text triage, the team's introduction, strengths and card text, and two photo grids, one
 * for the head (plus an assistant when the assistant-invite switch is on) and one for the members.
 * Each onResume gets a flag through GroupchatRepository and posts it with the team id to the
 * own-team endpoint, and onResponse rebuilds teamDetail, the badges, the texts and both grids'
 * item lists. Text fields are edited in ModifiedEditorActivity and written back in
 * onActivityResult by request code. Removing a member or the assistant posts a delete request and
 * then reloads the team. Adding an assistant first fetches invite data, then offers picking an
 * existing member or sharing an invite link through ShareSDK's one-key share.
 */
package com.rendaro.netdoctor.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.badge.view.CountBadgeView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.adapter.LocalPhotoGridAdapter;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.cache.PathCallback;
import com.rendaro.netdoctor.cache.ServerConfig;
import com.rendaro.netdoctor.callback.ActivityResultListener;
import com.rendaro.netdoctor.data.AppNoteService;
import com.rendaro.netdoctor.data.HttpRequestResponse;
import com.rendaro.netdoctor.data.InviteDoctor;
import com.rendaro.netdoctor.data.MemberInfo;
import com.rendaro.netdoctor.data.TeamDetail;
import com.rendaro.netdoctor.helper.AppNoteLoader;
import com.rendaro.netdoctor.helper.DialogManager;
import com.rendaro.netdoctor.helper.GroupchatRepository;
import com.rendaro.netdoctor.item.LocalPhotoItem;
import com.rendaro.netdoctor.util.CommonUtil;
import com.rendaro.netdoctor.util.Logger;
import com.rendaro.netdoctor.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 团队
 */
public class TeamdetailheadActivity extends BaseActivity implements View.OnClickListener,LocalPhotoGridAdapter.PhotoActionListener{
	/**
	 * Adapter for the member grid; this activity is its PhotoActionListener, so add, clear and
	 * delete taps on member tiles land in onAddClick, onClearClick and onDeleteClick below.
	 */
	private LocalPhotoGridAdapter memberAdapter ;
	private List<MemberInfo> members ;
	/**
	 * Last parsed own-team response; it is null until the first successful onResponse, and onClick
	 * ignores every tap while it is null.
	 */
	private TeamDetail teamDetail ;
	/**
	 * Invite data from the invite endpoint; showShareDialog returns at once while it is null.
	 */
	private InviteDoctor inviteDoctor;
	/**
	 * Read from the launching intent's "teamId" extra and used for reloads, editor extras and the
	 * doctor finder.
	 */
	private String teamId ;
	private CountBadgeView videoCounter ;
	private CountBadgeView imageTextCounter;
	private CountBadgeView joinCounter ;
	/**
	 * Switch taken from the app notes and set asynchronously by loadAppNote; only the exact string
	 * "1" enables the assistant slot in the head grid and the assistant warning when deleting a
	 * member.
	 */
	private String assistantInviteOpen ;

	/**
	 * These lists are the same instances handed to the adapters, so onResponse clears and refills
	 * them rather than replacing them.
	 */
	protected List<LocalPhotoItem> headItems;
	protected List<LocalPhotoItem> memberItems;
	
	private LinearLayout introduceLayout ;
	private LinearLayout goodAspectsLayout ;
	private LinearLayout joinTeamLayout ;
	private LinearLayout videoLayout ;
	private LinearLayout imageTextLayout ;
	private LinearLayout cardLayout ;

	/**
	 * Current texts, passed to the editor as its initial "describe" extra; set from each response
	 * and overwritten by editor results.
	 */
	private String  introduction ;
	private String goodAspects ;
	private String teamCard ;
	
	private TextView introduceText ;
	private TextView goodAspectsText ;
	private TextView joinNumberText ;
	private TextView videoNumberText ;
	private TextView imageTextNumberText ;
	private TextView titleText ;
	private TextView cardText ;
	private TextView memberCountText ;
	private GridView headGrid ;
	private LocalPhotoGridAdapter headAdapter;
	/**
	 * Head info first, then the assistant info when the switch is on; entries without an id are
	 * left out.
	 */
	private List<MemberInfo> headMembers;
	private GridView memberGrid ;
	private Context context = this;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// The layout is set before super.onCreate; setupMemberGrids below needs headGrid and
		// memberGrid, which only initViews assigns, so it must run after the views are bound.
		setContentView(R.layout.activity_teamdetail_head);
		super.onCreate(savedInstanceState);
		
		teamId = getIntent().getStringExtra("teamId");
		
		// Only assistantInviteOpen is set by this fetch, and onResponse reads it when it builds
		// the head grid, so the assistant slot appears only if the fetch has finished by then.
		loadAppNote();
		
		setupMemberGrids();

	}
	
	/**
	 * Creates both adapters over empty lists that onResponse fills later; the add, clear and
	 * delete tiles start hidden and are switched on only after team data arrives.
	 */
	private void setupMemberGrids() {
		headMembers = new ArrayList<MemberInfo>();
		headItems = new ArrayList<LocalPhotoItem>();
	
		// Head-grid listener: the add tile requests invite data, the delete tile asks to remove
		// the team's assistant, and photo and clear taps do nothing.
		headAdapter = new LocalPhotoGridAdapter(getApplicationContext(), headItems, R.drawable.pic_tianjiayizhu, new LocalPhotoGridAdapter.PhotoActionListener() {

			@Override
			public void onPhotoClick(int position) {

			}

			@Override
			public void onAddClick() {
				requestInviteAssistant();
				
			}
			@Override
			public void onClearClick() {

			}
			@Override
			public void onDeleteClick(int position) {
				// The tapped position is ignored: delete in the head grid always targets the
				// assistant from teamDetail, and onResponse marks index 0 as not deletable.
				MemberInfo inviteMem = teamDetail.getAssistantManInfo();
				showRemoveDialog("你确定要删除医助人员?", true,inviteMem.getMemberId());
			}
			
		});
		headAdapter.setAddText("添加医助") ;
		// onResponse shows this add tile only when the switch is "1" and the head grid has fewer
		// than two items.
		headAdapter.setShowAddItem(false);
		headAdapter.setEditable(false) ;
		headAdapter.setShowClearItem(false);
		headGrid.setAdapter(headAdapter) ;
		

		members = new ArrayList<MemberInfo>();
		memberItems = new ArrayList<LocalPhotoItem>();
		// Passing this activity as the listener routes member-grid taps to its own
		// PhotoActionListener methods.
		memberAdapter = new LocalPhotoGridAdapter(getApplicationContext(), memberItems, R.drawable.yizhujia, this);
		memberAdapter.setShowAddItem(false);
		memberAdapter.setEditable(false) ;
		memberAdapter.setShowClearItem(false);
		memberGrid.setAdapter(memberAdapter) ;
	
		
	}
	/**
	 * Picks the dialog by the team's member count: with one member or fewer, only the share-invite
	 * option is offered; otherwise the user may also pick an existing member as assistant
	 * (TeamMemberListActivity with type 101).
	 */
	private void showAddAssistantDialog(){
		// The invite response can arrive after the user has left, so no dialog is shown while the
		// activity is finishing.
		if(isFinishing()){
			return;
		}
		
		DialogInterface.OnClickListener rightBtnListener= new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showShareDialog();
			
			}
		};
		DialogInterface.OnClickListener leftBtnListener= new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(TeamdetailheadActivity.this,TeamMemberListActivity.class);
				intent.putExtra("type", 101);
				intent.putExtra("teamId", teamId);
				startActivity(intent);
				
			}
		};
		// The default of 1 sends an unparsable count ("", "abc" or null, all of which throw
		// NumberFormatException) to the single-member dialog; "3" parses to 3 and shows the
		// two-choice dialog.
		int memberCount = 1;
		try {
			memberCount = Integer.parseInt(teamDetail.getMemberCount());
		} catch (NumberFormatException e) {
		}
		if (memberCount <= 1) {
			// Here the confirm button opens the share panel and no second action is bound.
			new DialogManager().showCancelableDialog(this, "邀请医助人员注册",
					"“医助”人员在医生集团中协助您进行图文咨询和视频问诊的分诊工作",
					"确定", "取消" ,  rightBtnListener, null, true);
		} else {
			new DialogManager().showCancelableDialog(this, "为您的医生集团添加医助",
					"“医助”人员在医生集团中协助您进行图文咨询和视频问诊的分诊工作",
					"在集团成员中指定医助", "邀请医助人员注册", leftBtnListener,
					rightBtnListener, true);
		}
	}
	
	/**
	 * Binds every view, wraps three number texts in CountBadgeView badges, and routes taps on the
	 * sections, the group-chat row and the title-bar button to onClick.
	 */
	@Override
	protected void initViews() {
		enableBackButton();
		titleText=(TextView) findViewById(R.id.tv_title_bar_title);
		TextView btnSetting = (TextView) findViewById(R.id.btn_title_bar_right);
		btnSetting.setText("服务设置");
		btnSetting.setVisibility(View.VISIBLE);
		btnSetting.setOnClickListener(this);//点击设置
		
		introduceLayout = (LinearLayout) findViewById(R.id.layout_myteam_introduce);
		cardLayout = (LinearLayout) findViewById(R.id.layout_myteam_card);
		goodAspectsLayout = (LinearLayout) findViewById(R.id.layout_myteam_begood);
		joinTeamLayout = (LinearLayout) findViewById(R.id.layout_myteam_jointeam);//加入申请
		imageTextLayout = (LinearLayout) findViewById(R.id.ll_myteam_imagetext);
		videoLayout = (LinearLayout) findViewById(R.id.ll_myteam_video);
		
		
		introduceText = (TextView) findViewById(R.id.tv_myteam_introduce);
		goodAspectsText = (TextView) findViewById(R.id.tv_myteam_begood);
		joinNumberText = (TextView) findViewById(R.id.tv_myteam_join_number);//申请加入	
		// Each badge is hidden by onResponse and shown again only for a positive count.
		joinCounter = new CountBadgeView(context, joinNumberText);
		cardText = (TextView) findViewById(R.id.tv_myteam_card);
		imageTextNumberText = (TextView) findViewById(R.id.tv_myteam_imagetext_number);
		imageTextCounter = new CountBadgeView(context, imageTextNumberText);

		videoNumberText = (TextView) findViewById(R.id.tv_myteam_video_number);//视频
		videoCounter = new CountBadgeView(context, videoNumberText);
				

		introduceLayout.setOnClickListener(this);
		cardLayout.setOnClickListener(this);
		goodAspectsLayout.setOnClickListener(this);
		joinTeamLayout.setOnClickListener(this);
		findViewById(R.id.ll_myteam_groupchat).setOnClickListener(this);
		videoLayout.setOnClickListener(this);
		imageTextLayout.setOnClickListener(this);
		headGrid = (GridView) findViewById(R.id.layout_create_team_grid_line1);
		memberGrid = (GridView) findViewById(R.id.layout_create_team_grid);
		memberCountText = (TextView) findViewById(R.id.tv_myteam_num);

	}
	@Override
	public void onClick(View v) {

		// Several cases below read the team id from teamDetail, so taps made before the first
		// response are dropped.
		if (teamDetail == null) {
			return;
		}
		Intent intent = null;
		switch (v.getId()) {
		case R.id.layout_myteam_introduce: // 集团介绍
			intent = new Intent(this, ModifiedEditorActivity.class);
			 // The editor gets the current text only when it is not empty; the request codes 127,
			 // 128 and 132 used in this switch are matched in onActivityResult, and the "from"
			 // values are passed to the editor unchanged.
			 if(!TextUtils.isEmpty(introduction))
				intent.putExtra("describe", introduction);
			intent.putExtra("teamId", teamId);
			intent.putExtra("hint", "介绍");
			intent.putExtra("from",2003);
			startActivityForResult(intent, 127);
			break;

		case R.id.layout_myteam_begood: // 集团擅长
			intent = new Intent(this, ModifiedEditorActivity.class);
	        if(!TextUtils.isEmpty(goodAspects))
				intent.putExtra("describe", goodAspects);
			intent.putExtra("teamId", teamId);
			intent.putExtra("hint", "擅长");
			intent.putExtra("from", 2004);
			startActivityForResult(intent, 128);
			break;
			// 申请加入集团
		case R.id.layout_myteam_jointeam:
			intent = new Intent(MyApplication.getAppContext(),
					AuthstrListActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_title_bar_right: // 服务设置
			openTeamSettings();
					break;
		case R.id.ll_myteam_groupchat://群聊
			intent = new Intent(this, GroupchatDetailActivity.class);
			intent.putExtra("teamId", teamDetail.getTeamId());
			startActivity(intent);
			break;
		case R.id.ll_myteam_imagetext://图文分诊  
			intent = new Intent(MyApplication.getAppContext(),
					InterrogationListActivity.class);
			intent.putExtra("teamId", teamDetail.getTeamId());
			startActivity(intent);
			break;
		case R.id.ll_myteam_video://视频分诊
			intent = new Intent(MyApplication.getAppContext(),
					VideoInterrogationListActivity.class);
			intent.putExtra("teamId", teamDetail.getTeamId());
			startActivity(intent);
			break;
			
		case R.id.layout_myteam_card://集团名片
			intent = new Intent(this, ModifiedEditorActivity.class);
		     if(!TextUtils.isEmpty(teamCard))
				intent.putExtra("describe", teamCard);
			intent.putExtra("teamId", teamId);
			intent.putExtra("hint", "集团名片");
			intent.putExtra("from", 2007);
			startActivityForResult(intent, 132);
			break;
		}

	}
	
	private void openTeamSettings(){
		Intent intent = new Intent(this,SettingTeamDateActivityNew.class);
		intent.putExtra("teamId", teamDetail.getTeamId());
		startActivity(intent);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	
		// A RESULT_OK result writes the returned "describe" text to both the field and its
		// TextView, so the next edit starts from it; any other result keeps the old text.
		switch (requestCode) {
		case 127:
			if (resultCode == RESULT_OK) {
				introduction = data.getExtras().getString("describe") ;
				introduceText.setText(introduction);
			}
			break;
		case 128:
			if (resultCode == RESULT_OK) {
				goodAspects = data.getExtras().getString("describe") ;
				goodAspectsText.setText(goodAspects);
			}
			break;
			
		case 132:
			if (resultCode == RESULT_OK) {
				teamCard = data.getExtras().getString("describe") ;
				cardText.setText(teamCard);
				}
			break;
		}
	}
	@Override
	public void onPhotoClick(int position) {
		
	}

	/**
	 * Opens the doctor finder for this team with request code 130, which onActivityResult does not
	 * handle; the grid is refreshed instead by the reload in onResume when this activity returns.
	 */
	@Override
	public void onAddClick() {
		Intent intent = new Intent(this, FindDoctorActivity.class);
		intent.putExtra("from", "TeamdetailheadActivity");
		intent.putExtra("teamId", teamId);
		startActivityForResult(intent, 130);
	}

	/**
	 * Toggles delete mode on both grids together, taking the member grid's current state as the
	 * source so the two grids stay in step.
	 */
	@Override
	public void onClearClick() {
		boolean editable = memberAdapter.isEditable();
		headAdapter.setEditable(!editable) ;
		memberAdapter.setEditable(!editable) ;
	}

	@Override
	public void onDeleteClick(int position) {
		String memberName = null;
		String memberId = null;
		LocalPhotoItem item = null;
		boolean isAssistantMan = false;
		// A position outside memberItems, or an item whose tag is not a MemberInfo, leaves
		// memberId null, so no dialog is shown.
		if (position >= 0 && position < memberItems.size()) {
			item = memberItems.get(position);
			Object tag = item.getTag();
			if (tag instanceof MemberInfo) {
				MemberInfo memberInfo = (MemberInfo) tag;
				memberName = memberInfo.getMemberName();
				memberId = memberInfo.getMemberId();
				isAssistantMan = "1".equals(memberInfo.getIsAssistantMan());
			}
		}
		if(item != null && !TextUtils.isEmpty(memberId)){
			String text  = "确定要删除此医生吗？";
			// The extra warning appears only when the member is flagged as assistant ("1") and the
			// switch is on; the member's name is then added on its own line.
			if (isAssistantMan && "1".equals(assistantInviteOpen)) {
				text += "\n此医生也是集团医助！";
			}
			text += "\n" + memberName;
		showRemoveDialog(text, false,memberId);
		}
	}
	/**
	 * After confirmation, posts memberId to the delete endpoint and adds the same id as
	 * assistantId when removing the assistant; a successful result triggers a reload so both grids
	 * and the counts are rebuilt.
	 */
	private void showRemoveDialog(String text,final boolean isAssistant,final String memberId) {
		
		new DialogManager().showConfirmDialog(this, isAssistant ?  "移除医助" : "移除医生", text, "确定", "取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("memberId", ""+memberId);
				if(isAssistant){
					params.put("assistantId", ""+memberId);
				}
				requestApi("/api/expert_team/deleteOthers", params,
						new PathCallback() {

							@Override
							public void onResponse(String response) {
								HttpRequestResponse res = new BaseRequest().parseResponse(response);
								// dismissDialog runs before the result is checked, so it also runs
								// when the delete fails.
								dismissDialog();
								if (res.result) {
									loadTeamData(teamId);
								}
							}

						});
			}
		}, null);
	}

	private void requestOwnTeam(String teamId,String flag){
		Map<String, String> params = new HashMap<String, String>();
		params.put("teamId", teamId);
		// The flag from GroupchatRepository is passed as lastUpdateTime. The response arrives in
		// this activity's onResponse.
		params.put("lastUpdateTime", flag);
		requestApi("/api/expert_team/ownTeam", params, this, false);
	}

	/**
	 * Handles the own-team response requested with this activity as the callback; it reads
	 * requestSucceeded and responseData after super.onResponse, and on failure nothing is cleared,
	 * so the previous screen stays.
	 */
	@Override
	public void onResponse(String response) {
		super.onResponse(response);
		if (requestSucceeded && responseData != null) {
			// members is not cleared here; it is replaced by the new list below.
			headMembers.clear();
			headItems.clear();
			memberItems.clear();
			JsonObject jsonObject = responseData.getAsJsonObject();
			if(jsonObject != null){
				teamDetail = new Gson().fromJson(jsonObject.toString(), TeamDetail.class);
				if(teamDetail != null){
					// Each badge is hidden first and shown only for a count above zero, e.g. "0"
					// keeps it hidden and "5" shows 5.
					int joinCount = CommonUtil.parseIntSafe(teamDetail.getDoctorApplyNum());
					joinCounter.hide();
					if(joinCount > 0){
						joinCounter.setText(String.valueOf(joinCount));
						joinCounter.show();
					}
					int videoCount = CommonUtil.parseIntSafe(teamDetail.getRegnoNum());	
					videoCounter.hide();
					if(videoCount > 0){
						videoCounter.setText(String.valueOf(videoCount));
						videoCounter.show();
					}
					
					int imageTextCount = CommonUtil.parseIntSafe(teamDetail.getSolutionNum());	
					imageTextCounter.hide();
					if(imageTextCount > 0){
						imageTextCounter.setText(String.valueOf(imageTextCount));
						imageTextCounter.show();
					}
					findViewById(R.id.iv_myteam_groupchat_newchat).setVisibility(teamDetail.hasNewMessage() ? View.VISIBLE : View.GONE);
					introduceText.setText(teamDetail.getIntroductionNew());
					goodAspectsText.setText(teamDetail.getGoodAspectsNew());
					// The title joins the card text and the member count, e.g. card "A" with count
					// "4" gives "A(4)".
					titleText.setText(teamDetail.getTeamCard()+"("+teamDetail.getMemberCount()+")");
					cardText.setText(teamDetail.getTeamCard());
					introduction=teamDetail.getIntroductionNew();
					goodAspects=teamDetail.getGoodAspectsNew();
					teamCard=teamDetail.getTeamCard();
					members = teamDetail.getMemberInfo();
					memberCountText.setText("("+teamDetail.getMemberCount()+")") ;
					
					if(members != null){
						for(MemberInfo member: members){
							LocalPhotoItem item = new LocalPhotoItem();
							item.filePath = member.getVoucher();
							item.setTag(member);
							// Adding at size() appends, so server order is kept; the tag holds the
							// MemberInfo, which lets onDeleteClick recover the member from a
							// position.
							memberItems.add(memberItems.size(), item);
						}
					}
					
					// An info with an empty id is skipped, so it never gets a tile.
					MemberInfo card = teamDetail.getHeadManInfo();
					if(card != null && !TextUtils.isEmpty(card.getId())){
						headMembers.add(card);
					}
					if("1".equals(assistantInviteOpen)){
						card = teamDetail.getAssistantManInfo();
						if(card != null && !TextUtils.isEmpty(card.getId())){
							headMembers.add(card);
						}
					}
					
					if(headMembers != null){
						for(MemberInfo member: headMembers){
							LocalPhotoItem item = new LocalPhotoItem();
							// An assistant with no voucher image gets the waiting drawable for
							// both the placeholder and the error state instead of a file path.
							if(TextUtils.isEmpty(member.getVoucher()) && "1".equals(member.getIsAssistantMan())){
								item.placeholderRes = R.drawable.pic_dengdaijiaru;
								item.errorRes = R.drawable.pic_dengdaijiaru;
							}else{
								item.filePath = member.getVoucher();
							}
							item.setTag(member);
							headItems .add(headItems.size(), item);
						}
						// Index 0 is the head, or the assistant when the head had no id, and it
						// cannot be deleted.
						if(headItems .size()>0){
							headItems.get(0).deletable =false;
						}
						if("1".equals(assistantInviteOpen)){
						// With the switch on, the add tile shows only below two head items: the
						// head alone gives 1 and shows it, head plus assistant gives 2 and hides
						// it. With the switch off the tile keeps its last state.
						headAdapter.setShowAddItem(headItems.size()<2 ? true : false);
						}
					}
					
					headAdapter.notifyDataSetChanged();
					// The member grid's add and clear tiles are enabled only once data has loaded.
					memberAdapter.setShowAddItem(true);
					memberAdapter.setShowClearItem(true);
					memberAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	/**
	 * Fetches invite link data for the team, stores it in inviteDoctor and then opens the
	 * add-assistant dialog; a failed result or missing data shows nothing.
	 */
	private void requestInviteAssistant() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("teamId", teamDetail.getTeamId());
		requestApi("/api/invite/getInviteAssistantMan", params, new PathCallback() {
			@Override
			public void onResponse(String response) {
				dismissDialog();
				HttpRequestResponse res = new BaseRequest().parseResponse(response);
				if (res.result && res.data != null) {
					JsonObject jsonObject = res.data.getAsJsonObject();
					inviteDoctor =  new BaseRequest().fromJsonElement(jsonObject, InviteDoctor.class);
				 	 showAddAssistantDialog();
					
				}
			}
		});
	}
	
	/**
	 * 邀请分享
	 */
	private void showShareDialog() {
		if (inviteDoctor==null){ 
			return;
			}
		// ShareSDK is initialised before the one-key share is built; the title, text and links
		// come from inviteDoctor, and the icon URL is built from the server config path.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// title标题
		oks.setTitle(inviteDoctor.getTitle());
		// text是分享文本
		oks.setText(inviteDoctor.getUrlContent());
		oks.setUrl(inviteDoctor.getLongurl());
		String iconUrl = ServerConfig.buildUrl("/images/netdoctorlogo.png");
		oks.setImageUrl(iconUrl);
		oks.setTitleUrl(inviteDoctor.getLongurl());
		oks.setSilent(true);
		// Both bitmaps decode the same copy icon, but only enableLogo is used, for a custom tile
		// that copies the short URL (tinyurl) to the clipboard, while the shared links use the
		// long URL.
		Bitmap enableLogo = BitmapFactory.decodeResource(getResources(),
				R.drawable.ico_copy);
		Bitmap disableLogo = BitmapFactory.decodeResource(getResources(),
				R.drawable.ico_copy);
		oks.setCustomerLogo(enableLogo, "复制链接", new View.OnClickListener() {
			public void onClick(View v) {
				ClipboardManager c = (ClipboardManager) MyApplication
						.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
				c.setText(inviteDoctor.getTinyurl());
				ToastUtil.show2("复制成功");
			}
		});
		oks.addHiddenPlatform("Email");
		PlatformActionListener platformListener = new PlatformActionListener() {
			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				ToastUtil.show2("邀请失败！");
				Logger.logWarning("=======arg0=" + arg0 + "=======arg1=" + arg1
						+ "=====arg2=" + arg2);
			}

			@Override
			public void onComplete(Platform arg0, int arg1,
					HashMap<String, Object> arg2) {
				// No success toast is shown for the ShortMessage platform.
				if (!"ShortMessage".equals(arg0.getName())) {
					ToastUtil.show2("邀请成功！");
				}
			}

			@Override
			public void onCancel(Platform arg0, int arg1) {
				ToastUtil.show2("您取消了邀请");
			}
		};
		oks.setCallback(platformListener);
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				// SinaWeibo and ShortMessage shares swap the text for the SMS content, and for
				// ShortMessage the image URL is also cleared.
				if ("SinaWeibo".equals(platform.getName())) {
					paramsToShare.setText(inviteDoctor.getSmsContent());
				} else if("ShortMessage".equals(platform.getName())){
					paramsToShare.setImageUrl("");
					paramsToShare.setText(inviteDoctor.getSmsContent());
				}
			}
		});
		// Share targets whose apps are not installed, checked by package name, are hidden from the
		// panel.
		boolean wxInstalled = CommonUtil.isAppInstalled(getApplicationContext(), "com.tencent.mm");
		if(!wxInstalled){
			oks.addHiddenPlatform(Wechat.NAME);
			oks.addHiddenPlatform(WechatMoments.NAME);
		}
		boolean qqInstalled = CommonUtil.isAppInstalled(getApplicationContext(), "com.tencent.mobileqq");
		if(!qqInstalled){
			oks.addHiddenPlatform(QZone.NAME);
			oks.addHiddenPlatform(QQ.NAME);
		}
		// 启动分享GUI
		
		oks.show(this);
	}
	/**
	 * Reloads on every resume, including the first one after onCreate and each return from an
	 * editor or picker, so server changes show up without result handling.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		loadTeamData(teamId);
	}
	
	/**
	 * Two steps: findFlag supplies the flag asynchronously as the Intent extra "flag", then
	 * requestOwnTeam posts it.
	 */
	private void loadTeamData(final String teamId){
		new GroupchatRepository().findFlag(teamId, new ActivityResultListener() {
			@Override
			public void onResult(boolean result, Intent data) {
				requestOwnTeam(teamId, data.getStringExtra("flag"));
			}
		});
		
	}
	
	/**
	 * Fills assistantInviteOpen from the app notes; a null result leaves it unchanged.
	 */
	private void loadAppNote(){
		AppNoteLoader.fetchAppNotes(new AppNoteLoader.AppNoteCallback() {
			@Override
			public void onResult(AppNoteService data) {
				if (data != null) {
					assistantInviteOpen=data.getTeamInviteAssistantIsOpen();
				}
			}
		});
	}

}
