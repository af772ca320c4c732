// Stand-in for the Tencent AV SDK's GL view group (a renderer, not rebuilt): holds its child views.
package com.tencent.av.opengl.ui;

import java.util.ArrayList;
import java.util.List;

public class GLViewGroup extends GLView {

    private final List<GLView> mChildren = new ArrayList<GLView>();

    public void addView(GLView child) {
        child.mParent = this;
        mChildren.add(child);
    }

    public void removeAllView() {
        for (GLView child : mChildren) {
            child.mParent = null;
        }
        mChildren.clear();
    }
}
