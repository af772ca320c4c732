/*
 * Shows an incoming video-call invitation over the lock screen, rings while the screen is in
 * front, and lets the doctor accept or reject it. onCreate reads the room, patient name and
 * registration id from the launching intent and subscribes to local hangup broadcasts. Accepting
 * first asks the AV SDK whether the room is still valid, then opens VideoSessionActivity with the
 * same extras. Rejecting posts a hangup request and closes. A hangup broadcast for the same room
 * id also closes the screen, and the ringtone player is created on each resume and released on
 * each stop.
 */
package com.rendaro.netdoctor.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.rendaro.avsdk.callback.CheckAvideoValidCallback;
import com.rendaro.avsdk.data.RoomInfo;
import com.rendaro.avsdk.util.LOG;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.activity.consult.VideoSessionActivity;
import com.rendaro.netdoctor.cache.PathCallback;
import com.rendaro.netdoctor.helper.AvSdkHelper;
import com.rendaro.netdoctor.push.NotificationHelper;
import com.rendaro.netdoctor.receiver.HangupReceiver;
import com.rendaro.netdoctor.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class VideoConsultReceiveActivity extends BaseActivity implements HangupReceiver.HangupListener{

	private HangupReceiver receiver;
	private String regnoId;
	private String patientName;
	private RoomInfo roomInfo;
	
	private Uri ringtoneUri;
	private MediaPlayer player;
	private int ringMode;
	
	private TextView infoView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		new NotificationHelper().cancelNotification("videoRoom");
		// These flags let the invitation appear and wake the device even while the keyguard is up.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		setContentView(R.layout.activity_videoconsult_receive);
		super.onCreate(savedInstanceState);
		// readInvitation writes to infoView, so it must run only after initViews has bound that
		// view.
		readInvitation();
		receiver = new HangupReceiver(this);
		registerHangupReceiver();
		ringMode = 1;
		ringtoneUri = Settings.System.DEFAULT_RINGTONE_URI;
		
	}
	
	@Override
	protected void initViews() {
		infoView = (TextView) findViewById(R.id.tv_videoconsult_receive_info);
	}

	@Override
	protected void onResume() {
		super.onResume();
		startRingtone();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		stopRingtone();
	}
	
	private void readInvitation(){
		Intent intent = getIntent();
		if (intent == null){
			finish();
		}else{
			// A missing roomInfo ends the screen with an expired-call toast, though the patient
			// line is set first; String.format prints a null name as "null".
			roomInfo = intent.getParcelableExtra("roomInfo");
			patientName = intent.getStringExtra("patientName");
			regnoId = intent.getStringExtra("regnoId");
			infoView.setText(String.format("%s患者\n邀请您进行视频通话", patientName));
			if (roomInfo == null){
				ToastUtil.show2("视频通话已失效");
				finish();
			}
		}
	}
	
	
	public void rejectInvitation(View v) {
		
		hangUp();
	}

	/**
	 * Sends the hangup without waiting for it: the empty callback ignores the reply, and the toast
	 * and finish run at once.
	 */
	private void hangUp(){
		Map<String, String> params = new HashMap<>();
		params.put("serial", roomInfo.getAvideoId());
		params.put("regnoId", regnoId);
		requestApi("/api/video_interrogation/videoHangUp", params, new PathCallback() {
			
			@Override
			public void onResponse(String content) {
				
			}
		}, false);
		Toast.makeText(getApplicationContext(), "已拒绝，通话结束", Toast.LENGTH_SHORT).show();
		finish();
	}
	
	
	public void acceptInvitation(final View v) {
		LOG.d("VideoConsultReceiveActivity", "acceptInvitation");
		// Disabling the button blocks a second tap while the asynchronous validity check is
		// pending.
		v.setClickable(false);
		v.setEnabled(false);
		AvSdkHelper.getSdk().isAvideoValid(roomInfo, new CheckAvideoValidCallback() {
			
			@Override
			public void onCheckAvideoValidCompleted(boolean result, int errCode,String errMessage) {
				if (result == true){
					enterVideoRoom();
					finish();
				}else{
					// Error code 2 keeps the invitation open, shows the server's message and
					// re-enables the button so the user can retry; any other failure treats the
					// call as expired and closes.
					if (errCode == 2){
						ToastUtil.show2(errMessage);
						v.setClickable(true);
						v.setEnabled(true);
					}else{
						ToastUtil.show2("视频通话已失效");
						finish();
					}
				}
				
			}
		});
	}

	
	private void enterVideoRoom() {
    	LOG.d("VideoConsultReceiveActivity", "enterVideoRoom");
		Intent intent = new Intent(VideoConsultReceiveActivity.this,VideoSessionActivity.class);
		intent.putExtra("from",100);
		// The room, name and id are forwarded unchanged so the session screen works on the same
		// invitation.
		intent.putExtra("roomInfo", roomInfo);
		intent.putExtra("patientName", patientName);
		intent.putExtra("regnoId", regnoId);
		startActivity(intent);
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration made in onCreate so the receiver does not outlive the
		// activity.
		unregisterHangupReceiver();
	}

	private void registerHangupReceiver(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_videostatus_hangup");
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
	}
	
	
	private void unregisterHangupReceiver(){
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
	}
	


	@Override
	public void onHangup(String avideoId) {
		// Hangups for other rooms are ignored; only a matching avideoId closes this screen.
		if (roomInfo.getAvideoId().equals(avideoId)) {
			Toast.makeText(getApplicationContext(), "对方已取消", Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	
	private void startRingtone(){
		if (player == null){
			// MediaPlayer.create returns null when the URI cannot be prepared, and the screen then
			// stays silent.
			player = MediaPlayer.create(this, ringtoneUri);
			if (player == null){
				return;
			}
			else {
				player.setLooping(true);
			}
		}
		
		if (!player.isPlaying()){
			player.start();
		}
	}
	
	private void stopRingtone(){
		if (player != null){
			// Releasing and nulling the player lets the next onResume build a fresh one, so
			// ringing restarts when the user comes back to the screen.
			player.stop();
			player.release();
			player = null;
		}
	}
}
