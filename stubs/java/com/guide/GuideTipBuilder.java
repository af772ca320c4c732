// Stand-in for a show-case (guide tip) library's tip: a dimmed layer over the whole window that
// leaves its target lit, with a hint and a dismiss button beside the target.
package com.guide;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class GuideTipBuilder extends FrameLayout {

    private final Activity activity;
    private View target;
    private boolean dismissOnTouch = true;
    private final LinearLayout panel;
    private final TextView contentView;
    private final TextView dismissView;
    private final Paint dimPaint = new Paint();
    private final Rect hole = new Rect();
    private Runnable onDismissed;

    protected GuideTipBuilder(Activity activity) {
        super(activity);
        this.activity = activity;
        setWillNotDraw(false);
        dimPaint.setColor(0xB3000000);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setPadding(padding, padding, padding, padding);
        contentView = new TextView(activity);
        contentView.setTextColor(Color.WHITE);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        dismissView = new TextView(activity);
        dismissView.setTextColor(Color.rgb(0xff, 0xc1, 0x07));
        dismissView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        dismissView.setTypeface(Typeface.DEFAULT_BOLD);
        dismissView.setPadding(0, padding, 0, 0);
        dismissView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        panel.addView(contentView);
        panel.addView(dismissView);
        addView(panel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Adds the tip over the activity's window after the delay; onDismissed runs once it is closed. */
    void show(long delay, Runnable onDismissed) {
        this.onDismissed = onDismissed;
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.postDelayed(new Runnable() {
            @Override
            public void run() {
                decor.addView(GuideTipBuilder.this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
        }, delay);
    }

    void dismiss() {
        ((ViewGroup) getParent()).removeView(this);
        onDismissed.run();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int[] mine = new int[2];
        int[] theirs = new int[2];
        getLocationInWindow(mine);
        target.getLocationInWindow(theirs);
        hole.set(theirs[0] - mine[0], theirs[1] - mine[1], theirs[0] - mine[0] + target.getWidth(),
                theirs[1] - mine[1] + target.getHeight());
        // The hint goes below the target where it fits, else above it.
        int height = panel.getMeasuredHeight();
        int panelTop = hole.bottom + height <= getHeight() ? hole.bottom : Math.max(0, hole.top - height);
        panel.layout(0, panelTop, getWidth(), panelTop + height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        canvas.drawRect(0, 0, width, hole.top, dimPaint);
        canvas.drawRect(0, hole.bottom, width, getHeight(), dimPaint);
        canvas.drawRect(0, hole.top, hole.left, hole.bottom, dimPaint);
        canvas.drawRect(hole.right, hole.top, width, hole.bottom, dimPaint);
    }

    /** The layer takes every touch; one outside the button closes the tip only if dismissOnTouch. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dismissOnTouch && event.getAction() == MotionEvent.ACTION_UP) {
            dismiss();
        }
        return true;
    }

    public static class Builder {

        private final GuideTipBuilder tip;

        public Builder(Activity activity) {
            this(new GuideTipBuilder(activity));
        }

        protected Builder(GuideTipBuilder tip) {
            this.tip = tip;
        }

        public Builder setTarget(View target) {
            tip.target = target;
            return this;
        }

        public Builder setDismissOnTouch(boolean dismissOnTouch) {
            tip.dismissOnTouch = dismissOnTouch;
            return this;
        }

        public Builder setContentText(CharSequence text) {
            tip.contentView.setText(text);
            return this;
        }

        public Builder setDismissText(CharSequence text) {
            tip.dismissView.setText(text);
            return this;
        }

        public GuideTipBuilder build() {
            return tip;
        }
    }
}
