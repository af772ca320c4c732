/*
 * Displays the logged-in doctor's profile and review status, filled from two requests.
 * getDoctorInfoNew runs in onCreate and again after a successful edit; its reply is handled in
 * onResponse and stored in doctorInfo. getDoctorInfo runs on every onResume and replaces user.
 * Both replies end in showDoctorInfo, which reads user and doctorInfo together, so whichever reply
 * arrives last decides what the screen shows. The edit button opens DoctorRegisterActivity with
 * request code 126, certificate and signature taps open a shared image viewer, and the quit button
 * asks for confirmation and then logs out to the login screen.
 */
package com.rendaro.netdoctor.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.adapter.LocalPhotoAdapter;
import com.rendaro.netdoctor.helper.DialogManager;
import com.rendaro.netdoctor.helper.AppNoteLoader;
import com.rendaro.netdoctor.helper.LoginManager;
import com.rendaro.netdoctor.data.AppNoteService;
import com.rendaro.netdoctor.data.DoctorInfoNew;
import com.rendaro.netdoctor.data.HttpRequestResponse;
import com.rendaro.netdoctor.data.User;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.cache.PathCallback;
import com.rendaro.netdoctor.item.LocalPhotoItem;
import com.rendaro.netdoctor.view.ExpandedGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DoctorDetailsActivity extends BaseActivity implements LocalPhotoAdapter.PhotoGridListener {

	/**
	 * Pending-change record from getDoctorInfoNew; while it is null, the status-1 branch of
	 * showDoctorInfo leaves the status lines in their reset state.
	 */
	private DoctorInfoNew doctorInfo;
	private TextView statusMessage;
	private TextView statusEmptyMessage;
	private TextView username;
	private ImageView headerPic;
	private TextView headerNotice;
	private TextView level;
	private TextView hospital;
	private TextView section;
	private TextView introduction;
	private TextView goodAspects;
	private TextView phone;
	private TextView identityCard;
	private ImageView signatureImage;
	private TextView editButton;

	private Dialog logoutDialog;

	/**
	 * Profile shown on screen; it is first taken from the intent, then replaced by each successful
	 * loadUser reply.
	 */
	private User user;

	private ExpandedGridView certificateGrid;
	private List<LocalPhotoItem> certificatePhotos;
	/**
	 * Created lazily by whichever tap needs it first and shared by the signature and certificate
	 * taps; onPause closes its dialogs.
	 */
	private DialogManager photoViewer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_doctor_detail);
		super.onCreate(savedInstanceState);

		user = (User) getIntent().getSerializableExtra("data");
		if (user == null) {
			finish();
		}
		// Doctor info is requested only when a user was passed in the intent. The result is
		// handled in onResponse.
		loadDoctorInfo();
		loadAppNotes();
	}

	private  void  loadAppNotes() {
		AppNoteLoader.fetchAppNotes(new AppNoteLoader.AppNoteCallback(){
			@Override
			public void onResult(AppNoteService appNoteService) {
				// The notice text is the fixed upload prompt followed by the server's note on a
				// new line.
				if (appNoteService.getDoctorInfo() != null) {
					headerNotice.setText("请上传一张正面免冠照片\n" + appNoteService.getDoctorInfo().getNoImageNoticeInfo());
				}
			}
		});
	}
	@Override
	protected void initViews() {
		showTitle("医生信息");
		enableBackButton();
		editButton = (TextView) findViewById(R.id.tv_title_bar_right);
		editButton.setText("修改");
		editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent aIntent = new Intent(MyApplication.getAppContext(), DoctorRegisterActivity.class);

				aIntent.putExtra("data", user);

				aIntent.putExtra("doctorInfoNew", doctorInfo);
				// onActivityResult matches 126 to reload the pending-change record after a
				// successful edit.
				DoctorDetailsActivity.this.startActivityForResult(aIntent, 126);
			}
		});
		statusMessage = (TextView) findViewById(R.id.iv_doctor_detail_statusmessage);
		statusEmptyMessage = (TextView) findViewById(R.id.iv_doctor_detail_statusmessage_empty);
		certificateGrid = (ExpandedGridView) findViewById(R.id.layout_doctor_detail_grid);
		username = (TextView) findViewById(R.id.tv_doctor_detail_username);
		headerPic = (ImageView) findViewById(R.id.iv_doctor_detail_header_pic);
		level = (TextView) findViewById(R.id.tv_doctor_detail_level);
		hospital = (TextView) findViewById(R.id.tv_doctor_detail_hospital);
		section = (TextView) findViewById(R.id.tv_doctor_detail_section);
		introduction = (TextView) findViewById(R.id.tv_doctor_detail_introduction);
		goodAspects = (TextView) findViewById(R.id.tv_doctor_detail_goodaspect);
		phone = (TextView) findViewById(R.id.tv_doctor_detail_phone);
		identityCard = (TextView) findViewById(R.id.tv_doctor_detail_identitycard);
		headerNotice = (TextView) findViewById(R.id.tv_doctor_detail_header_pic_notice);
		signatureImage = (ImageView) findViewById(R.id.iv_doctor_register_signature);
		signatureImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (photoViewer == null) {
					photoViewer = new DialogManager();
				}
				// Taps do nothing when the user has no signature URL.
				if (!TextUtils.isEmpty(user.getElecSignUrl()))
					photoViewer.showImageDialog(DoctorDetailsActivity.this, user.getElecSignUrl());
			}
		});
		findViewById(R.id.btn_doctor_quit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLogoutDialog();
			}
		});
	}
	/**
	 * Rebuilds the certificate grid from user and sets every field. It runs after each reply, so
	 * it has to work whether or not doctorInfo has arrived.
	 */
	private void showDoctorInfo() {
		certificatePhotos = new ArrayList<LocalPhotoItem>();
		// Each certificate string becomes a LocalPhotoItem whose filePath is that string, so the
		// grid and onPhotoClick use it as the image location.
		if (user.getCertificates() != null) {
			for (String c : user.getCertificates()) {
				LocalPhotoItem item = new LocalPhotoItem();
				item.filePath = c;
				certificatePhotos.add(item);
			}
		}
		LocalPhotoAdapter adapter = new LocalPhotoAdapter(this, certificatePhotos, R.drawable.globle_btn_add_botton, this);
		// The add and delete tiles are hidden, which is why onAddClick and onDeleteClick do
		// nothing.
		adapter.setShowAdd(false);
		adapter.setShowDelete(false);
		certificateGrid.setAdapter(adapter);
		if (certificatePhotos.isEmpty()) {
			certificateGrid.setVisibility(View.GONE);
		} else {
			certificateGrid.setVisibility(View.VISIBLE);
		}
		// Reset to the defaults before the status checks: status message shown, empty message and
		// edit button hidden. A status outside 1 to 4 keeps this state, with whatever text the
		// status message already had.
		statusMessage.setVisibility(View.VISIBLE);
		statusEmptyMessage.setVisibility(View.GONE);
		editButton.setVisibility(View.GONE);
		// Status 1 allows editing, and the pending-change status then picks the line. For example,
		// a null statusNew is switched as an empty string and falls to default, which shows the
		// empty-status view just as 1 does; 2 reports changes under review and 3 shows the refusal
		// reason.
		if(user.getStatus().equals("1")){
			editButton.setVisibility(View.VISIBLE);
			if(doctorInfo != null){
				String status = doctorInfo.getStatusNew();
				switch (status == null ? "" : status) {
					case "1":
						statusMessage.setVisibility(View.GONE);
						statusEmptyMessage.setVisibility(View.VISIBLE);
						break;
					case "2":
						statusMessage.setText("资料修改已提交，审核中");
						break;
					case "3":
						statusMessage.setText("修改资料审核未通过：" + user.getRefuseReason());
						break;
					default:
						statusMessage.setVisibility(View.GONE);
						statusEmptyMessage.setVisibility(View.VISIBLE);
						break;
				}
			}
		}else if ("2".equals(user.getStatus())) {
			statusMessage.setText("信息已完善，资料审核中");
			editButton.setVisibility(View.GONE);
		} else if ("3".equals(user.getStatus())) {
			statusMessage.setText("审核未通过：" + user.getRefuseReason());
			editButton.setVisibility(View.GONE);
		}  else if ("4".equals(user.getStatus())) {
			statusMessage.setText("请先完善信息");
			editButton.setVisibility(View.GONE);
		}
		// The upload notice is shown only while there is no photo.
		if (!TextUtils.isEmpty(user.getImage())) {
			new BaseRequest().loadImageInto(MyApplication.getAppContext(), user.getImage(), headerPic, R.drawable.ico_ykz, R.drawable.ico_ykz);
			headerNotice.setVisibility(View.GONE);
		} else {
			headerNotice.setVisibility(View.VISIBLE);
		}
		username.setText(user.getDoctorName());
		level.setText(user.getLevelName());
		hospital.setText(user.getHospitalName());
		section.setText(user.getSectionName());
		introduction.setText(user.getIntroduction());
		goodAspects.setText(user.getGoodAspects());
		phone.setText(user.getSectionPhone());
		identityCard.setText(user.getIdentityCard());
		if (!TextUtils.isEmpty(user.getElecSignUrl()))
			new BaseRequest().loadImageInto(MyApplication.getAppContext(), user.getElecSignUrl(), signatureImage, R.drawable.jiazaizhong, R.drawable.jiazaizhong);
	}
	private void loadDoctorInfo() {
		if (user != null) {
			Map<String, String> params = new HashMap<>();
			params.put("doctorId", user.getDoctorId());
			requestApi("/api/index_app/getDoctorInfoNew", params, this);
		}
	}

	@Override
	public void onResponse(String response) {
		super.onResponse(response);
		if(requestSucceeded){
			Gson gson = new Gson();
			// The whole responseData element is read as one DoctorInfoNew object.
			doctorInfo = (DoctorInfoNew) gson.fromJson(responseData, new TypeToken<DoctorInfoNew>() {
			}.getType());
			if (doctorInfo != null) {
				// Copies the pending-change status onto user so that user carries it too, for
				// example in the intent the edit button sends.
				user.setStatusNew(doctorInfo.getStatusNew());
			}
			showDoctorInfo();
		}
	}

	private void loadUser() {
		// Passes null params and a trailing false, unlike the other requests here. A failed reply,
		// or one without data, leaves the current user on screen.
		requestApi("/api/doctor_retinue/getDoctorInfo", null, new PathCallback() {
			@Override
			public void onResponse(String response) {
				HttpRequestResponse presponse = new BaseRequest().parseResponse(response);
				if (presponse.result && presponse.data != null) {
					User u = new Gson().fromJson(presponse.data,
							new TypeToken<User>() {
							}.getType());
					if (u != null) {
						user = u;
						showDoctorInfo();
					}
				}
			}
		}, false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (photoViewer != null) {
			photoViewer.dismissAll();
		}
		if (logoutDialog != null) {
			logoutDialog.dismiss();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a confirmed return from the edit screen reloads here; onResume also runs loadUser
		// on the way back.
		if (resultCode == RESULT_OK && requestCode == 126) {
			loadDoctorInfo();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on first show too, right after onCreate's request, so two requests are in flight at
		// the start.
		loadUser();
	}

	@Override
	public void onPhotoClick(int position) {
		if (photoViewer == null) {
			photoViewer = new DialogManager();
		}
		photoViewer.showImageDialog(this, certificatePhotos.get(position).filePath);
	}

	@Override
	public void onAddClick() {
	}

	@Override
	public void onDeleteClick(int position) {
	}
	private void showLogoutDialog() {
		// The dialog is built once and reused, and its cancel button closes that same instance.
		if (logoutDialog == null) {
			logoutDialog = new AlertDialog.Builder(this).setTitle("是否要退出当前账号")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							logout();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							logoutDialog.dismiss();
						}
					}).create();
		}
		logoutDialog.show();
	}

	private void logout() {
		Map<String, String> params = new HashMap<>();
		// The logout request identifies this client by the id LoginManager returns.
		params.put("clientId", LoginManager.getClientId());
		requestApi("/api/user_passport/logout", params, new PathCallback() {
			@Override
			public void onResponse(String response) {
				dismissDialog();
				HttpRequestResponse presponse = new BaseRequest().parseResponse(response);
				if (presponse.result) {
					// The local logout happens only when the server confirms; on failure the user
					// stays on this screen.
					MyApplication.logout();
					Intent intent = new Intent(MyApplication.getAppContext(), UserLogonActivity.class);
					// CLEAR_TOP closes any activities above an existing login screen in the task
					// before it comes forward.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}
			}
		});
	}
}
