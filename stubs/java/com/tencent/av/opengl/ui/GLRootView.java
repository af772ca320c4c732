// Stand-in for the Tencent AV SDK's GL surface (a renderer, not rebuilt): a plain View that draws
// only its background and lays its content pane out over its whole area.
package com.tencent.av.opengl.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class GLRootView extends View {

    private GLViewGroup mContentPane;

    public GLRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setContentPane(GLViewGroup contentPane) {
        mContentPane = contentPane;
        if (contentPane != null) {
            contentPane.mRootView = this;
            requestLayout();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (mContentPane != null) {
            mContentPane.layout(0, 0, right - left, bottom - top);
        }
    }

    public void onResume() {
    }

    public void onPause() {
    }
}
