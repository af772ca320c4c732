// Stand-in for the pull-to-refresh library's base view: a vertical LinearLayout around a list or
// grid (the refreshable view). A drag past a threshold at the top (pull down) or bottom (pull up),
// as the Mode allows, calls the OnRefreshListener2 and shows the refreshing label until
// onRefreshComplete.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout {

    public enum Mode {
        /**
         * Only three modes exist here: the library's PULL_FROM_END and MANUAL_REFRESH_ONLY are
         * missing, so a pull up is possible only with BOTH.
         */
        DISABLED, PULL_FROM_START, BOTH
    }

    /** Called on a pull down (onPullDownToRefresh) or a pull up (onPullUpToRefresh). */
    public interface OnRefreshListener2<V extends AbsListView> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    protected final TextView startLabel;
    private final TextView endLabel;
    private final T refreshableView;
    private final int touchSlop;
    private final float pullThreshold;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> listener;
    private CharSequence pullLabel = "拉动刷新";
    private CharSequence releaseLabel = "松开刷新";
    private CharSequence refreshingLabel = "正在刷新…";
    private boolean refreshing;
    private float downY;
    // 1 while the start is pulled, -1 while the end is pulled, 0 otherwise.
    private int pull;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullThreshold = 60 * context.getResources().getDisplayMetrics().density;
        startLabel = newLabel(context);
        endLabel = newLabel(context);
        refreshableView = createRefreshableView(context, attrs);
        refreshableView.setId(android.R.id.list);
        refreshableView.setVisibility(VISIBLE);
        if (startLabel.getParent() == null) {
            addView(startLabel);
        }
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(endLabel);
    }

    /** Makes the list or grid; it may place startLabel itself (a list header). */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    private static TextView newLabel(Context context) {
        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.DKGRAY);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        label.setPadding(padding, padding, padding, padding);
        label.setVisibility(GONE);
        return label;
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    public void setPullLabel(CharSequence label) {
        pullLabel = label;
    }

    public void setReleaseLabel(CharSequence label) {
        releaseLabel = label;
    }

    public void setRefreshingLabel(CharSequence label) {
        refreshingLabel = label;
    }

    public void setAdapter(ListAdapter adapter) {
        refreshableView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        refreshableView.setOnItemClickListener(listener);
    }

    public void setEmptyView(View emptyView) {
        refreshableView.setEmptyView(emptyView);
    }

    /** Ends the refresh that a pull started, so the next pull can start another. */
    public void onRefreshComplete() {
        refreshing = false;
        startLabel.setVisibility(GONE);
        endLabel.setVisibility(GONE);
    }

    private int pullOf(float dy) {
        if (refreshing) {
            return 0;
        }
        if (dy > touchSlop && mode != Mode.DISABLED && !refreshableView.canScrollVertically(-1)) {
            return 1;
        }
        if (dy < -touchSlop && mode == Mode.BOTH && !refreshableView.canScrollVertically(1)) {
            return -1;
        }
        return 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            pull = 0;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && pull == 0) {
            pull = pullOf(event.getY() - downY);
        }
        return pull != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dy = event.getY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                pull = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (pull == 0) {
                    pull = pullOf(dy);
                }
                if (pull != 0) {
                    // Only the label's text changes during a drag and nothing moves with the
                    // finger, unlike the library, which scrolls its header or footer into view as
                    // the pull goes on.
                    show(pull > 0 ? startLabel : endLabel,
                            dy * pull >= pullThreshold ? releaseLabel : pullLabel);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The threshold is a fixed 60dp of finger travel, for example 180 px at density 3,
                // while the library compares the scrolled header's offset, which moves at half the
                // finger's pace, with the header's size.
                if (pull != 0 && dy * pull >= pullThreshold
                        && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    startRefresh(pull > 0);
                } else if (!refreshing) {
                    onRefreshComplete();
                }
                pull = 0;
                break;
            default:
                break;
        }
        return true;
    }

    private void show(TextView label, CharSequence text) {
        label.setText(text);
        label.setVisibility(VISIBLE);
    }

    private void startRefresh(boolean fromStart) {
        refreshing = true;
        show(fromStart ? startLabel : endLabel, refreshingLabel);
        if (listener == null) {
            return;
        }
        if (fromStart) {
            listener.onPullDownToRefresh(this);
        } else {
            listener.onPullUpToRefresh(this);
        }
    }
}
