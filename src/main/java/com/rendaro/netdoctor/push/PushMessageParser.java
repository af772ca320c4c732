/*
 * Routes pass-through push payloads, given as JSON strings, to handlers by push type, which is the
 * first entry of the payload's extInfo list. dispatchPushMessage parses just enough, into
 * PushData, to read that type. Each handler then parses the whole string again into its own
 * message class with Gson or BaseRequest.fromJson. Most handlers turn the message into a
 * LocalBroadcastManager broadcast with a fixed action for in-app listeners. "message" posts a
 * status-bar notification through NotificationHelper, and "videoRoom" starts ReceiverService with
 * the parsed message. Types with no matching case are dropped without any action.
 */
package com.rendaro.netdoctor.push;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rendaro.netdoctor.NoProguard;
import com.rendaro.netdoctor.data.NextIntent;
import com.rendaro.netdoctor.data.PushMessage;
import com.rendaro.netdoctor.data.PushMessage4Remind;
import com.rendaro.netdoctor.data.PushMessage4Video;
import com.rendaro.netdoctor.data.PushMessage4VideoHangUp;
import com.rendaro.netdoctor.data.PushMessageRenderInfo;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.receiver.MainReceiver;
import com.rendaro.netdoctor.service.ReceiverService;
import com.rendaro.netdoctor.util.Logger;

import java.util.List;

/**
 * 透传消息解析
 */
public class PushMessageParser {

    /**
     * The type match is exact and case-sensitive. For example, extInfo ["videoHangUpRapid", ...]
     * reaches handleVideoHangUp, while "VideoHangUp" matches no case and is ignored.
     */
    public void dispatchPushMessage(Context context, String msg) {
        Logger.logDebug("PushMessageParser", "透传数据 " + msg);
        BaseRequest request = new BaseRequest();
        PushData pushData = request.fromJson(msg, PushData.class);
        // getPushType never returns null, so this check only filters out a failed parse and a
        // missing or empty first extInfo entry.
        if (pushData != null && !TextUtils.isEmpty(pushData.getPushType())) {
            // Paired labels share one handler, and there is no default branch.
            switch (pushData.getPushType()) {
                case "message":
                    handleMessage(context, msg);
                    break;
                case "videoRoom":
                    handleVideoRoom(context, msg);
                    break;
                case "videoSwitch":
                    handleVideoSwitch(context, msg);
                    break;
                case "videoHangUp":
                case "videoHangUpRapid":
                    handleVideoHangUp(context, msg);
                    break;
                case "refreshMessage":
                case "refreshDetailMessage":
                    handleRefreshMessage(context, msg);
                    break;
                case "chatDetail":
                case "rapidConsultDetail":
                    handleChatDetail(context, msg);
                    break;
                case "refreshTeamReversion":
                    handleTeamRefresh(context, msg);
                    break;
                case "remind":
                    handleRemind(context, msg);
                    break;
                case "customerDetailRefresh":
                    handleCustomerDetailRefresh(context, msg);
                    break;
                case "quitMunualService":
                    handleQuitManualService(context, msg);
                    break;
                case "refreshRapidConsultNum":
                    handleRefreshRapidConsultNum(context, msg);
                    break;
            }
        }
    }

    /**
     * 图文消息刷新
     */
    private void handleRefreshMessage(Context context, String msg) {
        // The full message is parsed again because PushData keeps only extInfo, while handlers
        // need renderInfo and other fields.
        TypeToken<PushMessage> typeToken = new TypeToken<PushMessage>() {
        };
        PushMessage pushMessage = new Gson().fromJson(msg, typeToken.getType());
        if (pushMessage != null) {
            List<String> extInfo = pushMessage.getExtInfo();
            // The broadcast is sent only when the parsed message carries a non-empty extInfo list.
            if (extInfo != null && !extInfo.isEmpty()) {
                // Carries no extras; listeners must reload their own data when they receive it.
                Intent intent = new Intent("action_imagetext");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                // 图文的本地推送，有时候会带上刷新接口的事件，这时候这里也发送一下广播
                PushMessageRenderInfo renderInfo = pushMessage.getRenderInfo();
                if (renderInfo != null) {
                    // The match ignores case, so "refreshrapidconsultnum" also triggers this
                    // second broadcast. Its action is the same one handleRefreshRapidConsultNum
                    // sends.
                    if ("refreshRapidConsultNum".equalsIgnoreCase(renderInfo.getJumpType())) {
                        LocalBroadcastManager.getInstance(context)
                                .sendBroadcast(new Intent("refreshRapidConsultNum"));
                    }
                }
            }
        }
    }

    /**
     * 通知刷新聊天详情
     */
    private void handleChatDetail(Context context, String msg) {
        TypeToken<PushMessage> typeToken = new TypeToken<PushMessage>() {
        };
        PushMessage pushMessage = new Gson().fromJson(msg, typeToken.getType());
        if (pushMessage != null) {
            List<String> extInfo = pushMessage.getExtInfo();
            if (extInfo != null && !extInfo.isEmpty()) {
                // Carries no extras; it only tells listeners to refresh.
                Intent intent = new Intent("action_chat_refresh_detail");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        }
    }

    /**
     * 刷新群组
     */
    private void handleTeamRefresh(Context context, String msg) {
        TypeToken<PushMessage> typeToken = new TypeToken<PushMessage>() {
        };
        PushMessage pushMessage = new Gson().fromJson(msg, typeToken.getType());
        if (pushMessage != null) {
            List<String> extInfo = pushMessage.getExtInfo();
            if (extInfo != null && !extInfo.isEmpty()) {
                PushMessageRenderInfo renderInfo = pushMessage.getRenderInfo();
                if (renderInfo != null) {
                    // jumpValue is passed on as the teamId extra. A null or empty value sends
                    // nothing, so listeners always get a team id.
                    String jumpValue = renderInfo.getJumpValue();
                    if (!TextUtils.isEmpty(jumpValue)) {
                        Intent intent = new Intent("action_groupchat_new");
                        intent.putExtra("teamId", jumpValue);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    }
                }
            }
        }
    }

    /**
     * 在线服务刷新推送
     */
    private void handleCustomerDetailRefresh(Context context, String msg) {
        TypeToken<PushMessage> typeToken = new TypeToken<PushMessage>() {
        };
        PushMessage pushMessage = new Gson().fromJson(msg, typeToken.getType());
        if (pushMessage != null) {
            List<String> extInfo = pushMessage.getExtInfo();
            if (extInfo != null && !extInfo.isEmpty()) {
                // A bare broadcast with no extras.
                Intent intent = new Intent("action_service_online");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        }
    }

    /**
     * Handles the "quitMunualService" type. When extInfo is non-empty it sends
     * action_exit_service_online with no extras.
     */
    private void handleQuitManualService(Context context, String msg) {
        TypeToken<PushMessage> typeToken = new TypeToken<PushMessage>() {
        };
        PushMessage pushMessage = new Gson().fromJson(msg, typeToken.getType());
        if (pushMessage != null) {
            List<String> extInfo = pushMessage.getExtInfo();
            if (extInfo != null && !extInfo.isEmpty()) {
                Intent intent = new Intent("action_exit_service_online");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        }
    }

    /**
     * 处理普通消息推送
     */
    private void handleMessage(Context context, String msg) {
        // Parses through BaseRequest.fromJson, unlike the Gson-based handlers around it.
        BaseRequest request = new BaseRequest();
        TypeToken<PushMessage> typeToken = new TypeToken<PushMessage>() {
        };
        PushMessage pushMessage = request.fromJson(msg, typeToken.getType());
        if (pushMessage != null) {
            PushMessageRenderInfo renderInfo = pushMessage.getRenderInfo();
            // Without renderInfo nothing is shown. Its jumpType and jumpValue become the
            // NextIntent carried by the broadcast intent that fires on tap.
            if (renderInfo != null) {
                String title = "云帆通知";
                String content = pushMessage.getMsgContent();
                int category = 1000;
                Intent intent = MainReceiver.buildIntent(category, new NextIntent(renderInfo.getJumpType(),
                        renderInfo.getJumpValue()));
                // The title is a fixed non-empty string, so a notification is always posted here.
                // It uses untagged id 0, so each new message replaces the previous one.
                new NotificationHelper().showBroadcastNotification(title, content, intent);
            }
        }
    }

    /**
     * 处理视频房间推送
     */
    private void handleVideoRoom(Context context, String msg) {
        TypeToken<PushMessage4Video> typeToken = new TypeToken<PushMessage4Video>() {
        };
        // Unlike the other handlers there is no null or extInfo check. The service is started for
        // every videoRoom push, with the parsed object as the pushMessage4Video extra.
        PushMessage4Video pushMessage = new Gson().fromJson(msg, typeToken.getType());

        Intent intent = new Intent(context, ReceiverService.class);
        intent.putExtra("pushMessage4Video", pushMessage);
        context.startService(intent);
    }

    /**
     * 处理视频挂断推送
     */
    private void handleVideoHangUp(Context context, String msg) {
        TypeToken<PushMessage4VideoHangUp> typeToken = new TypeToken<PushMessage4VideoHangUp>() {
        };
        PushMessage4VideoHangUp pushMessage = new Gson().fromJson(msg, typeToken.getType());
        Logger.logDebug(getClass().getSimpleName(), "对方已挂断视频");
        // The user-facing text is fixed, and roomId lets listeners ignore hang-ups for rooms they
        // are not showing.
        Intent intent = new Intent("action_videostatus_hangup");
        intent.putExtra("msg", "对方已经挂断了视频");
        intent.putExtra("roomId", pushMessage.getRoomId());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 处理视频切换推送
     */
    private void handleVideoSwitch(Context context, String msg) {
        TypeToken<PushMessage> typeToken = new TypeToken<PushMessage>() {
        };
        PushMessage pushMessage = new Gson().fromJson(msg, typeToken.getType());
        if (pushMessage != null) {
            List<String> extInfo = pushMessage.getExtInfo();
            // Needs at least six entries because the switch type is read from index 5. Example: a
            // six-item list whose last item is "x" sends videoSwitvhType "x"; a five-item list
            // sends nothing.
            if (extInfo != null && extInfo.size() >= 6) {
                String videoSwitvhType = extInfo.get(5);
                Intent intent = new Intent("action_videoSwitch");
                intent.putExtra("videoSwitvhType", videoSwitvhType);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        }
    }

    /**
     * 处理提醒推送
     */
    private void handleRemind(Context context, String msg) {
        BaseRequest request = new BaseRequest();
        // Parsed by class through BaseRequest, and only remindContent is forwarded.
        PushMessage4Remind pushMessage = request.fromJson(msg, PushMessage4Remind.class);
        if (pushMessage != null) {
            Logger.logDebug("PushMessageParser", "handlePushMessage4Remind");
            Intent intent = new Intent("action_push_remind");
            intent.putExtra("remindContent", pushMessage.getRemindContent());
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    /**
     * 通知刷新快速咨询数量
     */
    private void handleRefreshRapidConsultNum(Context context, String msg) {
        TypeToken<PushMessage> typeToken = new TypeToken<PushMessage>() {
        };
        PushMessage pushMessage = new Gson().fromJson(msg, typeToken.getType());
        if (pushMessage != null) {
            List<String> extInfo = pushMessage.getExtInfo();
            if (extInfo != null && !extInfo.isEmpty()) {
                // Same action as the extra broadcast sent from handleRefreshMessage, so one
                // listener serves both paths.
                Intent intent = new Intent("refreshRapidConsultNum");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        }
    }

    /**
     * A minimal view of the payload, used only to read the push type before the real handler
     * parses the full message.
     */
    private class PushData implements NoProguard {
        /**
         * 扩展字段，第一项为推送类型
         */
        private List<String> extInfo;

        public List<String> getExtInfo() {
            return extInfo;
        }

        public void setExtInfo(List<String> extInfo) {
            this.extInfo = extInfo;
        }

        /**
         * Returns "" for a null list, an empty list, or a null or empty first item, otherwise the
         * first item. Example: ["remind", "a"] gives "remind", and [null] gives "".
         */
        public String getPushType() {
            if (extInfo != null && !extInfo.isEmpty()) {
                String pushType = extInfo.get(0);
                if (TextUtils.isEmpty(pushType)) {
                    pushType = "";
                }
                return pushType;
            }
            return "";
        }
    }
}
