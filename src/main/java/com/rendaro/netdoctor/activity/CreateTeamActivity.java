/*
 * Builds a new doctor team from the doctor passed in as a User. The user edits the team card,
 * introduction and specialties through EditorIntroduceActivity and adds members picked in
 * FindDoctorActivity. Each editor or picker is started for a result, and onActivityResult writes
 * the returned text or doctor back into the fields and the photo grid. photoItems and doctorIds
 * are kept in step: the creator's photo sits first in photoItems and has no entry in doctorIds, so
 * each member is one index further along there. Saving validates the three texts, joins the member
 * ids and posts them; on success it opens the team detail screen and finishes.
 */
package com.rendaro.netdoctor.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.NoProguard;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.adapter.LocalPhotoGridAdapter;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.cache.PathCallback;
import com.rendaro.netdoctor.data.FindDoctor;
import com.rendaro.netdoctor.data.HttpRequestResponse;
import com.rendaro.netdoctor.data.User;
import com.rendaro.netdoctor.item.LocalPhotoItem;
import com.rendaro.netdoctor.util.Logger;
import com.rendaro.netdoctor.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreateTeamActivity extends BaseActivity implements View.OnClickListener,
		LocalPhotoGridAdapter.PhotoActionListener {
	private ImageView leftIcon;
	protected List<LocalPhotoItem> photoItems;
	private LocalPhotoGridAdapter photoAdapter;
	private Button saveButton;

	private TextView introduceText;
	private TextView goodAtText;
	private TextView teamCardText;

	private LinearLayout introduceLayout;
	private LinearLayout joinLayout;
	private LinearLayout goodAtLayout;
	private GridView photoGrid;
	private Dialog exitDialog;
	private String doctorName,teamCard,introduction,goodAspects;
	/**
	 * Ids of added members in the order they were picked. Entry i matches photoItems entry i+1,
	 * because index 0 there is the creator, whose id is never added here.
	 */
	private List<String> doctorIds=new ArrayList<String>();
	private User doctor;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.activity_create_team);
		super.onCreate(savedInstanceState);
		// The "data" extra must be a User. Without it the screen closes at once, because
		// fillFromDoctor dereferences doctor.
		doctor=(User) getIntent().getSerializableExtra("data");
		if(doctor==null){
			finish();
			return;
		}
		
		fillFromDoctor();

		
	
	}

	private void fillFromDoctor() {
		doctorName=doctor.getDoctorName();
		showTitle("创建"+doctorName+"医生集团");
		// The team card starts as the doctor's name plus the team suffix until the card editor
		// replaces it.
		teamCard=doctorName+"医生集团";
		introduction=doctor.getIntroduction();
		goodAspects=doctor.getGoodAspects();
		introduceText.setText(introduction);
		goodAtText.setText(goodAspects);
		teamCardText.setText(teamCard);
		photoItems = new ArrayList<LocalPhotoItem>();
		FindDoctor doctorItem=new FindDoctor();
		doctorItem.setDoctorName(doctor.getDoctorName());
		LocalPhotoItem photoItem=new LocalPhotoItem();
		photoItem.filePath = doctor.getImage();
		// The creator's tile is marked not deletable. onDeleteClick relies on index 0 never being
		// removed to keep the offset with doctorIds.
		photoItem.deletable = false;
		photoItem.setTag(doctorItem);
		photoItems.add(photoItem);
		photoAdapter = new LocalPhotoGridAdapter(this, photoItems, R.drawable.ico_tianjia,
				this);
		photoAdapter.setAddText("添加");
		photoAdapter.setShowAddItem(true);
		photoAdapter.setShowClearItem(false);
		photoAdapter.setShowDescription(false);
		photoGrid.setAdapter(photoAdapter);
	}

	@Override
	protected void initViews() {
		teamCardText=(TextView) findViewById(R.id.tv_myteam_card);
		leftIcon=(ImageView) findViewById(R.id.iv_title_bar_left);
		saveButton = (Button) this.findViewById(R.id.btn_title_bar_right);
		saveButton.setVisibility(View.VISIBLE);
		saveButton.setText("保存");
		introduceLayout = (LinearLayout) findViewById(R.id.layout_myteam_introduce);
		joinLayout = (LinearLayout) findViewById(R.id.layout_myteam_join);
		goodAtLayout = (LinearLayout) findViewById(R.id.layout_myteam_begood);
		
		introduceText = (TextView) findViewById(R.id.tv_myteam_introduce);
		goodAtText = (TextView) findViewById(R.id.tv_myteam_begood);
		introduceLayout.setOnClickListener(this);
		joinLayout.setOnClickListener(this);
		goodAtLayout.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		leftIcon.setOnClickListener(this);
		photoGrid=(GridView) findViewById(R.id.layout_create_team_grid);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent editIntent = null;
		// The back icon asks for confirmation through showExitDialog instead of closing at once.
		// Each editor launch pairs a request code with a from value: 132/2007 for the card,
		// 127/2003 for the introduction, 128/2004 for specialties. onActivityResult matches on the
		// request code only.
		switch (v.getId()) {
		case R.id.iv_title_bar_left:{
			showExitDialog();
		}
		break;
		case R.id.layout_myteam_join:{
			editIntent=new Intent(MyApplication.getAppContext(), EditorIntroduceActivity.class);
			if(!TextUtils.isEmpty(teamCard)){
				editIntent.putExtra("describe", teamCard);
			}
			editIntent.putExtra("hint", "集团名片");
			editIntent.putExtra("from", 2007);
			startActivityForResult(editIntent, 132);
		}
		break;
		case R.id.layout_myteam_introduce:{
			editIntent=new Intent(CreateTeamActivity.this, EditorIntroduceActivity.class);
			if(!TextUtils.isEmpty(introduction)){
				editIntent.putExtra("describe", introduction);
			}
			editIntent.putExtra("hint", "介绍");
			editIntent.putExtra("from", 2003);
			startActivityForResult(editIntent, 127);
		}
		break;
		case R.id.layout_myteam_begood:{
			editIntent=new Intent(CreateTeamActivity.this, EditorIntroduceActivity.class);
			if(!TextUtils.isEmpty(goodAspects)){
				editIntent.putExtra("describe", goodAspects);
			}
			editIntent.putExtra("hint", "擅长");
			editIntent.putExtra("from", 2004);
			startActivityForResult(editIntent, 128);
		}
		break;
		case R.id.btn_title_bar_right:{
			createTeam();
		}
		break;
		default:
			break;
		}
	}

	private void createTeam() {
		// Checks card, introduction and specialties in that order and shows only the first one
		// missing.
		if(TextUtils.isEmpty(teamCard)){
			ToastUtil.show2("集团名片不能为空");
		}else if(TextUtils.isEmpty(introduction)){
			ToastUtil.show2("请填写介绍");
		}else if(TextUtils.isEmpty(goodAspects)){
			ToastUtil.show2("请填写擅长");
		}else{
			// Joins the ids with commas and no trailing separator, e.g. ["7","9","12"] gives
			// "7,9,12". With no members added it yields an empty string, which is still sent.
			StringBuffer doctorIdStr=new StringBuffer();
			int len=doctorIds.size();
			for (int i = 0; i < len; i++) {
				doctorIdStr.append(doctorIds.get(i));
				if(i!=len-1){
					doctorIdStr.append(",");
				}
			}
			
			Map<String, String> query = new HashMap<String, String>();
			query.put("teamCard", teamCard);
			query.put("introductionNew",introduction); 
			query.put("goodAspectsNew", goodAspects);
			query.put("doctorIdStr", doctorIdStr+"");
			Logger.logWarning("doctorIdStr.toString()======================="+doctorIdStr.toString());
			requestApi("/api/expert_team/createExpertTeam", query,
					new PathCallback() {
						@Override										
						public void onResponse(String result) {
							// The progress dialog is dismissed before parsing, so it closes on
							// failure too. When result is false or data is null, nothing else
							// happens and the screen stays open.
							dismissDialog();
							BaseRequest baseRequest = new BaseRequest();
							HttpRequestResponse response = baseRequest.parseResponse(result);
							if (response.result && response.data != null) {
								JsonObject jsonObject=response.data.getAsJsonObject();
								Gson gson=new Gson();
								// Gson fills the private teamId field by matching its name in the
								// response object. A missing key leaves it null, and that null is
								// passed as the teamId extra.
								CreateTeam createTeam=gson.fromJson(jsonObject, CreateTeam.class);
								ToastUtil.show2("创建医生集团成功");
								Intent intent=new Intent(MyApplication.getAppContext(), TeamdetailheadActivity.class);
								intent.putExtra("teamId", createTeam.getTeamId());
								CreateTeamActivity.this.startActivity(intent);
								finish();
							}
						}
					},true);
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bundle bundle = null;
		// Cases 127, 128 and 132 read the edited text from the "describe" extra. A cancelled
		// editor returns without RESULT_OK and leaves the old value.
		switch (requestCode) {
		case 127:
			if (resultCode == RESULT_OK) {
				Intent intent = data;
				bundle = intent.getExtras();
				String content = bundle.getString("describe");
				introduction=content;
				introduceText.setText(introduction);
			}
			break;
		case 128:
			if (resultCode == RESULT_OK) {
				Intent intent = data;
				bundle = intent.getExtras();
				String content = bundle.getString("describe");
				goodAspects=content;
				goodAtText.setText(goodAspects);
			}
			break;
		case 129:
			if (resultCode == RESULT_OK) {
				FindDoctor doctorInfo = (FindDoctor) data.getSerializableExtra("doctorInfo");
				String doctorId=doctorInfo.getDoctorId();
				// Picking a doctor already in the team is ignored, so doctorIds holds no
				// duplicates and photoItems grows by exactly one per new id, keeping the two lists
				// aligned.
				if(!doctorIds.contains(doctorId)){
					doctorIds.add(doctorId);
					LocalPhotoItem photoItem=new LocalPhotoItem();
					photoItem.filePath = doctorInfo.getImage();
					photoItem.setTag(doctorInfo);
					photoItems.add(photoItems.size(), photoItem);
					photoAdapter.notifyDataSetChanged();
				
				}
			}
			break;
		case 132:
			if (resultCode == RESULT_OK) {
				Intent intent = data;
				bundle = intent.getExtras();
				String content = bundle.getString("describe");
				teamCard=content;
				teamCardText.setText(teamCard);
			}
			break;
		}
	}

	@Override
	public void onPhotoClick(int position) {
		
	}

	@Override
	public void onAddClick() {
		Intent intent = new Intent(CreateTeamActivity.this, FindDoctorActivity.class);
		intent.putExtra("from", "CreateTeamActivity");
		startActivityForResult(intent, 129);
	}

	@Override
	public void onClearClick() {
		
	}

	@Override
	public void onDeleteClick(int position) {
		Log.d("AppLog", "position=========="+position);
		photoItems.remove(position);
		// position counts the creator tile, so the matching id is one slot earlier. For position
		// 2, the photo at index 2 and the id at index 1 are removed.
		doctorIds.remove(position-1);
		photoAdapter.notifyDataSetChanged();
	}
	
	private void showExitDialog(){
		// The dialog is built once and reused on later back presses.
		if (exitDialog == null) {
			exitDialog = new AlertDialog.Builder(this).setTitle("您确定要放弃此次医生集团的创建？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							finish();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							exitDialog.dismiss();
						}
					}).create();
		}
		exitDialog.show();
	}
	/**
	 * Target for Gson when reading the create response; only teamId is read from it.
	 */
	private class CreateTeam implements NoProguard{
		private String teamId;
		public String getTeamId() {
			return teamId;
		}
		public void setTeamId(String teamId) {
			this.teamId = teamId;
		}

	}
}
