/*
 * Renders one chat message row from a ChatRecord. The constructor inflates the layout a subclass
 * names and looks up the shared child views, and bindRecord then fills them in a fixed sequence:
 * date, sender, content, send state and cutoff line. Content binding first hides every content
 * view, then shows only the one picked by the record's type and msgType. Click listeners are
 * stored through setters and attached to views during binding, so they must be set before
 * bindRecord to reach the views.
 */
package com.rendaro.netdoctor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendaro.common.helper.SpanUtils;
import com.rendaro.netdoctor.MyApplication;
import com.rendaro.netdoctor.R;
import com.rendaro.netdoctor.cache.BaseRequest;
import com.rendaro.netdoctor.data.ChatRecord;
import com.rendaro.netdoctor.util.CommonUtil;
import com.rendaro.netdoctor.util.DateUtil;

/**
 * Abstract so each subclass chooses the row layout and the voice icon drawables; that layout must
 * contain every view that bindDate and bindContent use without a null check.
 */
public abstract class ChatRecordItemView extends LinearLayout {

    protected TextView dateText;// 日期
    protected TextView systemMsgText;// 提示信息
    protected TextView userNameText;
    /**
     * userIconView, sendingView, sendFailView and cutoffLineView are not assigned in this class;
     * they stay null unless a subclass assigns them, and the binding methods then skip them.
     */
    protected ImageView userIconView;
    protected TextView chatContentText;// 文字消息

    protected ImageView imageMsgView;

    protected LinearLayout voiceLayout; // 语音消息所在的布局
    protected ImageView voiceDotView; // 语音未播放点
    protected TextView voiceTimeText; // 语音时长的文本
    protected LinearLayout voiceBackgroundLayout;
    protected ImageView voicePlayView; // 语音播放按钮
    protected View sendingView; // 发送中View
    protected View sendFailView; // 发送失败View
    protected View cutoffLineView;

    private Context context;
    private OnClickListener voiceClickListener;
    private OnClickListener reSendClickListener;
    private OnClickListener headImageClickListener;
    private OnLongClickListener textMsgLongClickListener;
    private OnClickListener imageMsgClickListener;

    private ViewGroup videoOrEmrLayout;
    private ImageView videoOrEmrIconView;
    private TextView videoOrEmrText0;
    private TextView videoOrEmrText1;
    private OnClickListener videoTipsClickListener;

    public ChatRecordItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // getLayoutId runs inside this superclass constructor, before subclass fields are
        // initialized, so implementations must not depend on their own instance fields.
        LayoutInflater.from(context).inflate(getLayoutId(), this, true);
        bindViews(this);
    }

    protected abstract int getLayoutId();

    protected abstract int getAnimationDrawableId();

    protected abstract int getDefaultDrawableId();

    protected void bindViews(View convertView) {
        dateText = (TextView) convertView.findViewById(R.id.tv_netconsultdetails_date);
        systemMsgText = (TextView) convertView.findViewById(R.id.tv_netconsultdetails_system_msg);
        userNameText = (TextView) convertView.findViewById(R.id.tv_netconsultdetails_username);
        chatContentText = (TextView) convertView.findViewById(R.id.tv_netconsultdetails_chatcontent);
        imageMsgView = (ImageView) convertView.findViewById(R.id.iv_netconsultdetails_image);
        voiceLayout = (LinearLayout) convertView.findViewById(R.id.ll_netconsultdetails_voice);
        voiceDotView = (ImageView) convertView.findViewById(R.id.iv_netconsultdetails_voice_xiaodian);
        voiceTimeText = (TextView) convertView.findViewById(R.id.tv_netconsultdetails_voice_time);
        voiceBackgroundLayout = (LinearLayout) convertView.findViewById(R.id.ll_netconsultdetails_voice_background);
        voicePlayView = (ImageView) convertView.findViewById(R.id.iv_netconsultdetails_voice_play);

        videoOrEmrLayout = (ViewGroup) SpanUtils.findViewById(convertView, R.id.ll_netconsultdetails_msgtype_video_or_emr);
        videoOrEmrIconView = (ImageView) SpanUtils.findViewById(convertView, R.id.iv_chat_record_msgtype_video_or_emr);
        videoOrEmrText0 = (TextView) SpanUtils.findViewById(convertView, R.id.tv_chat_record_msgtype_video_or_emr_text0);
        videoOrEmrText1 = (TextView) SpanUtils.findViewById(convertView, R.id.tv_chat_record_msgtype_video_or_emr_text1);
    }

    /**
     * Each call rebinds every part of the row, so the same view can show a different record later;
     * no step reads what another step wrote.
     */
    public void bindRecord(ChatRecord record) {
        bindDate(record);
        bindUserInfo(record);
        bindContent(record);
        bindSendState(record);
        bindCutoffLine(record);
    }

    private void bindDate(ChatRecord record) {
        String date = DateUtil.formatChatTime(record.getRequestTime());
        dateText.setText(date);
    }

    private void bindUserInfo(ChatRecord record) {
        if (userNameText != null) {
            userNameText.setText(record.getUserName());
        }
        if (userIconView != null) {
            // Type "4" rows are prompt-only, so the avatar is hidden; the same type makes
            // bindContent return early.
            if ("4".equals(record.getType())) {
                userIconView.setVisibility(View.GONE);
            } else {
                userIconView.setVisibility(View.VISIBLE);
                // The record's default icon id serves as both placeholder and error image; the
                // icon URL passes through CommonUtil.nullToEmpty first.
                new BaseRequest().loadImage(MyApplication.getAppContext(), CommonUtil.nullToEmpty(record.getUserIcon()), userIconView,
                        record.getDefaultUserIconResId(), record.getDefaultUserIconResId());
                // Attached on each bind, so a head-image listener set after bindRecord only takes
                // effect on the next bind.
                userIconView.setOnClickListener(headImageClickListener);
            }
        }
    }

    private void bindContent(ChatRecord record) {
        // Hide all content views first because a reused row may still show the previous record's
        // content; each branch below turns on only its own view.
        systemMsgText.setVisibility(View.GONE);
        chatContentText.setVisibility(View.GONE);

        videoOrEmrLayout.setVisibility(View.GONE);

        imageMsgView.setVisibility(View.GONE);
        voiceLayout.setVisibility(View.GONE);

        @DrawableRes int drawableResId;
        // type：4＝只显示提示消息
        String type = record.getType();
        // Picks the icon for the access-prompt row: type "1" uses ico_shipintonghua_record, "3"
        // and any other type use ico_shipintonghua, and the icon is only used when msgType is "6".
        // Type "4" shows just the system text and skips msgType handling.
        switch (type) {
            case "1":
                drawableResId = R.drawable.ico_shipintonghua_record;
                break;
            case "3":
                drawableResId = R.drawable.ico_shipintonghua;
                break;
            case "4":
                systemMsgText.setText(record.getRequestContent());
                systemMsgText.setVisibility(View.VISIBLE);
                return;
            default:
                drawableResId = R.drawable.ico_shipintonghua;
                break;
        }

        String msgType = record.getMsgType();
        // An unknown msgType keeps -1, which matches no case below, so a record with msgType "5"
        // leaves every content view hidden.
        int msgTypeIndex = -1;
        switch (msgType) {
            case "1":// 文本消息
                msgTypeIndex = 0;
                break;
            case "2":// 图片消息
                msgTypeIndex = 1;
                break;
            case "3":// 语音消息
                msgTypeIndex = 2;
                break;
            case "6":// 接入提示
                msgTypeIndex = 3;
                break;
        }
        switch (msgTypeIndex) {
            case 0://文本消息
                chatContentText.setVisibility(View.VISIBLE);
                chatContentText.setText(record.getRequestContent());
                chatContentText.setOnLongClickListener(textMsgLongClickListener);
                break;
            case 1://图片消息
                imageMsgView.setVisibility(View.VISIBLE);

                // The white placeholder clears any bitmap left from a previous record before the
                // new image is set.
                imageMsgView.setImageResource(R.color.white);
                final String imagePath = record.getRequestContent();
                if (!TextUtils.isEmpty(imagePath)) {
                    // Paths starting with "http" load remotely with no placeholder or error image
                    // (0, 0); any other path is decoded as a local file on the calling thread, and
                    // only local paths are stored in the view's tag. An empty path leaves the
                    // white placeholder.
                    if (imagePath.startsWith("http")) {
                        new BaseRequest().loadImage(MyApplication.getAppContext(), imagePath, imageMsgView, 0, 0);
                    } else {
                        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                        imageMsgView.setImageBitmap(bitmap);
                        imageMsgView.setTag(imagePath);
                    }
                }
                imageMsgView.setOnClickListener(imageMsgClickListener);
                break;
            case 2://语音消息
                voiceLayout.setVisibility(View.VISIBLE);
                // Appends two single quotes to the duration, so a duration of 12 displays as 12''.
                voiceTimeText.setText(String.format("%s''", record.getAudioDuration()));
                voiceBackgroundLayout.setOnClickListener(voiceClickListener);

                if (record.isPlaying()) {
                    // The cast below requires getAnimationDrawableId to name an animation-list
                    // drawable; any other kind throws ClassCastException there.
                    voicePlayView.setBackgroundResource(getAnimationDrawableId());
                    AnimationDrawable animationDrawable = (AnimationDrawable) voicePlayView.getBackground();
                    animationDrawable.start();
                } else {
                    voicePlayView.setBackgroundResource(getDefaultDrawableId());
                }
                // 是否未播放
                if (record.isUnread()) {
                    voiceDotView.setVisibility(View.VISIBLE);
                } else {
                    voiceDotView.setVisibility(View.GONE);
                }
                break;
            case 3://接入提示
                videoOrEmrLayout.setVisibility(View.VISIBLE);
                // Text and handlers are cleared so that nothing from a text record bound earlier
                // stays on the hidden text view.
                chatContentText.setText("");
                chatContentText.setOnClickListener(null);
                chatContentText.setOnLongClickListener(null);
                videoOrEmrLayout.setOnClickListener(videoTipsClickListener);
                showVideoOrEmr(record.getRequestContent(), drawableResId);
                break;
        }

    }

    /**
     * Shows the prompt text with the chosen icon; the second text line is always emptied and
     * hidden.
     */
    private void showVideoOrEmr(String text0, @DrawableRes int videoOrEmrDrawableId) {
        videoOrEmrIconView.setImageResource(videoOrEmrDrawableId);
        videoOrEmrText0.setText(text0);

        videoOrEmrText1.setText("");
        videoOrEmrText1.setVisibility(View.GONE);
    }

    private void bindSendState(ChatRecord record) {
        // Visibility is set in both branches so a reused row never keeps the previous record's
        // sending or failed indicator.
        if (sendingView != null) {
            if (record.isSending()) {
                sendingView.setVisibility(View.VISIBLE);
            } else {
                sendingView.setVisibility(View.GONE);
            }
        }
        if (sendFailView != null) {
            if (record.isSendfail()) {
                sendFailView.setVisibility(View.VISIBLE);
                // The resend listener is attached only when the send failed.
                sendFailView.setOnClickListener(reSendClickListener);
            } else {
                sendFailView.setVisibility(View.GONE);
            }
        }
    }

    private void bindCutoffLine(ChatRecord record) {
        if (cutoffLineView != null) {
            if (record.isShowCutoffLine()) {
                cutoffLineView.setVisibility(View.VISIBLE);
            } else {
                cutoffLineView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Listener setters only store the value; it reaches a view on the next bindRecord.
     */
    public void setOnVoiceClick(OnClickListener l) {
        voiceClickListener = l;
    }

    public void setOnVideoTipsClick(OnClickListener l) {
        this.videoTipsClickListener = l;
    }

    public void setOnHeadImageClick(OnClickListener headImageClickListener) {
        this.headImageClickListener = headImageClickListener;
    }

    public void setOnReSendClick(OnClickListener reSendClickListener) {
        this.reSendClickListener = reSendClickListener;
    }

    public void setOnTextMsgLongClick(OnLongClickListener textMsgLongClickListener) {
        this.textMsgLongClickListener = textMsgLongClickListener;
    }

    public void setOnImageMsgClick(OnClickListener imageMsgClickListener) {
        this.imageMsgClickListener = imageMsgClickListener;
    }
}
