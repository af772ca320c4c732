// Stand-in for the pull-to-refresh base view under its obfuscated names, the same view as
// PullToRefreshBase: b holds the Mode values, f is the refresh listener with a (pull down) and
// b (pull up), and j() is onRefreshComplete().
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

public abstract class e<T extends AbsListView> extends PullToRefreshBase<T> {

    public static final class b {
        public static final Mode PULL_FROM_START = Mode.PULL_FROM_START;
        public static final Mode BOTH = Mode.BOTH;

        private b() {
        }
    }

    public interface f<V extends AbsListView> extends OnRefreshListener2<V> {
        void a(e<V> refreshView);

        void b(e<V> refreshView);

        @Override
        default void onPullDownToRefresh(PullToRefreshBase<V> refreshView) {
            a((e<V>) refreshView);
        }

        @Override
        default void onPullUpToRefresh(PullToRefreshBase<V> refreshView) {
            b((e<V>) refreshView);
        }
    }

    public e(Context context) {
        super(context);
    }

    public e(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void j() {
        onRefreshComplete();
    }
}
