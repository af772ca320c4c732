// Stand-in for the Tencent AV SDK's GL view (a renderer, not rebuilt): a rectangle laid out inside
// a GLRootView; nothing is drawn, so its visibility and colour have no effect.
package com.tencent.av.opengl.ui;

import android.graphics.Rect;

public class GLView {

    protected GLRootView mRootView;
    GLViewGroup mParent;
    private final Rect mBounds = new Rect();

    public void layout(int left, int top, int right, int bottom) {
        boolean changed = !mBounds.equals(new Rect(left, top, right, bottom));
        mBounds.set(left, top, right, bottom);
        onLayout(changed, left, top, right, bottom);
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }

    public Rect getBounds() {
        return mBounds;
    }

    public int getWidth() {
        return mBounds.width();
    }

    public int getHeight() {
        return mBounds.height();
    }

    public void setVisibility(int visibility) {
    }

    public void setBackgroundColor(int color) {
    }

    public void invalidate() {
        if (mRootView != null) {
            mRootView.invalidate();
        } else if (mParent != null) {
            mParent.invalidate();
        }
    }
}
