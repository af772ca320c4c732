/*
 * Gives ChatRecordItemView the left row's layout, the left voice bubble drawable shown at rest and
 * the shared playing animation, and binds the sender's avatar after the base binding.
 */
package com.rendaro.netdoctor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.rendaro.netdoctor.R;

/**
 * Chat row on the left: the other side's messages, with the sender's avatar.
 */
public class ChatRecordLeftView extends ChatRecordItemView {

    public ChatRecordLeftView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_chat_record_left;
    }

    @Override
    protected int getAnimationDrawableId() {
        return R.drawable.chat_voice_playing;
    }

    @Override
    protected int getDefaultDrawableId() {
        return R.drawable.chat_voice_left;
    }

    @Override
    protected void bindViews(View convertView) {
        // The base views are bound first; then the inherited userIconView is filled from this
        // row's layout.
        super.bindViews(convertView);
        userIconView = (ImageView) convertView.findViewById(R.id.iv_chat_record_user_icon);
    }
}
