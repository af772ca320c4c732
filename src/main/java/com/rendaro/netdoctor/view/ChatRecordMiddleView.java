/*
 * Gives ChatRecordItemView the middle row's layout and the same voice drawables as the left row.
 * It does not override bindViews, so no avatar is looked up.
 */
package com.rendaro.netdoctor.view;

import android.content.Context;
import android.util.AttributeSet;

import com.rendaro.netdoctor.R;

/**
 * Chat row in the middle: notices and tips, without an avatar.
 */
public class ChatRecordMiddleView extends ChatRecordItemView {

    public ChatRecordMiddleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_chat_record_middle;
    }

    @Override
    protected int getAnimationDrawableId() {
        return R.drawable.chat_voice_playing;
    }

    @Override
    protected int getDefaultDrawableId() {
        return R.drawable.chat_voice_left;
    }
}
