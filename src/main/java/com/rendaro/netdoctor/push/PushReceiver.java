/*
 * Receives push broadcasts and turns them into app actions. For a payload broadcast, it decodes
 * the bytes as JSON and reads the push type from the first element of extInfo. It then hands the
 * raw JSON to the handler for that type. Each handler reparses the JSON into its own message class
 * and then posts a notification, starts ReceiverService, or sends a local broadcast for in-app
 * screens. A client ID broadcast is forwarded to ReceiverService only when a user is logged in.
 */
package com.rendaro.netdoctor.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.NoProguard;
import com.rendaro.netdoctor.activity.DoctorHomeActivity;
import com.rendaro.netdoctor.helper.IntentRouter;
import com.rendaro.netdoctor.data.PushMessage;
import com.rendaro.netdoctor.data.PushMessage4Remind;
import com.rendaro.netdoctor.data.PushMessage4Video;
import com.rendaro.netdoctor.data.PushMessage4VideoHangUp;
import com.rendaro.netdoctor.data.PushMessageRenderInfo;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.service.ReceiverService;
import com.rendaro.netdoctor.util.LogController;

import java.util.List;

public class PushReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
        LogController.logInfo("PushReceiver", "onReceive() action=" + bundle.getInt("action"));
        // Only codes 10001 and 10002 are handled; any other action is ignored.
        switch (bundle.getInt("action")) {
        	case 10001:
        		// 获取透传（payload）数据
        		byte[] payload = bundle.getByteArray("payload");
        		// A null or empty payload is dropped before any parsing.
        		if (payload != null && payload.length != 0) {
        			// Bytes are decoded with the platform default charset, which is UTF-8 on
        			// Android.
        			String data = new String(payload);
        			LogController.logInfo("PushReceiver", "透传数据 " + data);
        			// PushData maps only extInfo, so this parse serves just to find the type; each
        			// handler receives the full JSON string rather than this object.
        			PushData pushData = new BaseRequest().fromJson(data, PushData.class);
        			// getPushType returns an empty string rather than null, so a missing extInfo
        			// list or a blank first entry stops here; a type matching no case is also
        			// ignored.
        			if (null != pushData && !TextUtils.isEmpty(pushData.getPushType())) {
        				switch(pushData.getPushType()) {
        					case "remind":
        						handleRemind(context, data);
        						break;
        					case "message":	//普通消息处理
    							handleMessage(context, data);
    							break;
    						case "refreshTeamReversion":	//刷新群组
    							handleRefreshTeamVersion(context, data);
    							break;
    						case "refreshMessage":	//刷新消息，不通知手机用户
    							handleRefreshMessage(context, data);
    							break;
    						case "videoRoom":	//建立视频房间，不通知手机用户
    							handleVideoRoom(context, data);
    							break;
    						case "videoHangUp":	//视频挂断，不通知手机用户
    							handleVideoHangUp(context, data);
    							break;
    						case "videoSwitch":	//视频流和音频流切换
    							handleVideoSwitch(context, data);
    							break;
    					}
        			}
        		}
        		break;

        	case 10002:
	        	// 收到 clientId 后交给 ReceiverService 处理
	            String cid = bundle.getString("clientid");
	            LogController.logInfo("PushReceiver", "ClientID " + cid);
	            // The client ID is forwarded only when checkLogin(false) passes and the ID is
	            // non-empty; otherwise this receiver does nothing with it.
	            if (MyApplication.checkLogin(false) && !TextUtils.isEmpty(cid)) {
					Intent serviceIntent = new Intent(context, ReceiverService.class);
					serviceIntent.putExtra("clientId", cid);
					context.startService(serviceIntent);
				}
	            break;

	        default:
	            break;        	
        }
	}
	
	//处理普通消息通知
	private void handleMessage(Context context, String json) {
		PushMessage pushMessage = new Gson().fromJson(json, new TypeToken<PushMessage>(){}.getType());
		PushMessageRenderInfo renderInfo = pushMessage.getRenderInfo();
		// Falls back to DoctorHomeActivity both when renderInfo is missing and when IntentRouter
		// returns null for its jump type and value.
		Intent intent = renderInfo == null ? null : IntentRouter.buildIntentByJumpType(context, renderInfo.getJumpType(), renderInfo.getJumpValue());
		if(null == intent) {
			intent = new Intent(context, DoctorHomeActivity.class);
		}
		// setFlags replaces any flags IntentRouter already set; NEW_TASK is required for an
		// activity started from outside an activity context, such as this receiver.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		NotificationHelper notifier = new NotificationHelper();
		notifier.showNotification("远程诊室通知", pushMessage.getMsgContent(), null, intent);
	}
	
	//处理刷新群组
	private void handleRefreshTeamVersion(Context context, String json) {
		PushMessage pushMessage = new Gson().fromJson(json, new TypeToken<PushMessage>(){}.getType());
		// Each guard returns silently, so a message lacking extInfo, renderInfo or a team ID sends
		// no broadcast; extInfo itself is only checked for being non-empty.
		if(null == pushMessage) return;
		List<String> extInfo = pushMessage.getExtInfo();
		if(extInfo == null || extInfo.isEmpty()) return;
		PushMessageRenderInfo renderInfo = pushMessage.getRenderInfo();
		if(renderInfo == null) return;
		// The jump value of renderInfo is used as the team ID carried by the group-chat refresh
		// broadcast.
		String teamId = renderInfo.getJumpValue();
		if(!TextUtils.isEmpty(teamId)) {
			Intent intent = new Intent("action_groupchat_new");
			intent.putExtra("teamId", teamId);
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		}
	}
	
	//处理刷新消息
	private void handleRefreshMessage(Context context, String json) {
		PushMessage pushMessage = new Gson().fromJson(json, new TypeToken<PushMessage>(){}.getType());
		if(null == pushMessage) return;
		List<String> extInfo = pushMessage.getExtInfo();
		if(extInfo == null || extInfo.isEmpty()) return;
		// The broadcast only signals a refresh and carries no extras.
		Intent intent = new Intent("action_imagetext");
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	
	//处理视频房间
	private void handleVideoRoom(Context context, String json) {
		PushMessage4Video pushMessage = new Gson().fromJson(json, new TypeToken<PushMessage4Video>(){}.getType());
		Intent videoIntent = new Intent(context, ReceiverService.class);
		// The parsed object travels as an Intent extra, so PushMessage4Video has to be Parcelable
		// or Serializable for this putExtra call to compile.
		videoIntent.putExtra("pushMessage4Video", pushMessage);
		context.startService(videoIntent);
	}
	
	//处理视频退房
	private void handleVideoHangUp(Context context, String json) {
		PushMessage4VideoHangUp pushMessage = new Gson().fromJson(json, new TypeToken<PushMessage4VideoHangUp>(){}.getType());
		LogController.logInfo(getClass().getSimpleName(), "对方已挂断视频");
		Intent intent = new Intent("action_videostatus_hangup");
		intent.putExtra("msg", "对方已经挂断了视频");
		// The room ID lets receivers match the hang-up to a particular video room alongside the
		// display message.
		intent.putExtra("roomId", pushMessage.getRoomId());
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	
	//处理音视频切换
	private void handleVideoSwitch(Context context, String json) {
		PushMessage pushMessage = new Gson().fromJson(json, new TypeToken<PushMessage>(){}.getType());
		if(null == pushMessage) return;
		List<String> extInfo = pushMessage.getExtInfo();
		// At least six entries are needed because the switch type sits at index 5; for example, a
		// five-element extInfo returns here with no broadcast.
		if(extInfo == null || extInfo.isEmpty() || extInfo.size() < 6) return;
		String videoSwitvhType = extInfo.get(5);
		Intent intent = new Intent("action_videoSwitch");
		intent.putExtra("videoSwitvhType", videoSwitvhType);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	//处理消息提醒
	private void handleRemind(Context context, String json) {
		// Unlike the Gson-based handlers above, this one parses through BaseRequest.fromJson, the
		// same parser used for PushData in onReceive.
		PushMessage4Remind pushMessage = new BaseRequest().fromJson(json, PushMessage4Remind.class);
		if (null != pushMessage) {
			LogController.logInfo("PushReceiver", "handlePushMessage4Remind");
			Intent intent = new Intent("action_push_remind");
			intent.putExtra("remindContent", pushMessage.getRemindContent());
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		}
	}
	
	//推送消息基础DTO
	private class PushData implements NoProguard {
		/**
		 * Only extInfo is mapped from the payload; its first element names the push type that
		 * onReceive dispatches on.
		 */
		private List<String> extInfo;
		
		public List<String> getExtInfo() {
			return extInfo;
		}
		public void setExtInfo(List<String> extInfo) {
			this.extInfo = extInfo;
		}
		
		public String getPushType() {
			// Example: extInfo ["message", ...] gives "message"; a null list, an empty list, or an
			// empty first element all give "".
			if(extInfo == null || extInfo.isEmpty()) return "";
			String pushType = extInfo.get(0);
			return (TextUtils.isEmpty(pushType) ? "" : pushType);
		}
	}
}
