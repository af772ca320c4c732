// Stand-in for the pull-to-refresh library's list: wraps a ListView whose first row (a header)
// holds the pull-down label, so the adapter's rows start at position 1.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context, attrs);
        FrameLayout header = new FrameLayout(context);
        header.addView(startLabel);
        listView.addHeaderView(header, null, false);
        return listView;
    }
}
