/*
 * Gives ChatRecordItemView the right row's layout, the right voice bubble shown at rest and the
 * shared playing animation. After the base binding it binds three more views: the avatar, the
 * sending progress view and the send-failed view.
 */
package com.rendaro.netdoctor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.rendaro.netdoctor.R;

/**
 * Chat row on the right: the doctor's own messages, with the avatar and the sending and
 * send-failed marks.
 */
public class ChatRecordRightView extends ChatRecordItemView {

    public ChatRecordRightView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_chat_record_right;
    }

    @Override
    protected int getAnimationDrawableId() {
        return R.drawable.chat_voice_playing;
    }

    @Override
    protected int getDefaultDrawableId() {
        return R.drawable.chat_voice_right;
    }

    @Override
    protected void bindViews(View convertView) {
        // The base views are bound before the inherited fields below are filled from this row's
        // layout.
        super.bindViews(convertView);
        userIconView = (ImageView) convertView.findViewById(R.id.iv_chat_record_user_icon);
        sendingView = convertView.findViewById(R.id.pb_chat_record_sending);
        sendFailView = convertView.findViewById(R.id.tv_chat_record_send_fail);
    }
}
