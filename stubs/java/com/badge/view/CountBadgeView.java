// Stand-in for a badge-view library: a small red count label over the top-right corner of a target
// view. The target's place in its parent is taken by a frame holding the target and the badge.
package com.badge.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class CountBadgeView extends TextView {

    public CountBadgeView(Context context, View target) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setTypeface(Typeface.DEFAULT_BOLD);
        setGravity(Gravity.CENTER);
        int size = (int) (18 * density);
        setMinWidth(size);
        setMinHeight(size);
        setPadding(size / 4, 0, size / 4, 0);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.rgb(0xe5, 0x39, 0x35));
        background.setCornerRadius(size / 2f);
        setBackground(background);
        setVisibility(View.GONE);

        ViewGroup parent = (ViewGroup) target.getParent();
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams params = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout frame = new FrameLayout(context);
        // the frame takes the target's place; a weighted (0dp) side fills the frame instead
        frame.addView(target, new FrameLayout.LayoutParams(
                params.width == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : params.width,
                params.height == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : params.height));
        frame.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        parent.addView(frame, index, params);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
