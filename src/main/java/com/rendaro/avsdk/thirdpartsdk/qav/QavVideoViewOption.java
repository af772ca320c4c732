/*
 * An immutable rectangle given as left, top, width and height. getRight and getBottom derive the
 * far edges; for example, left 10 and width 100 give a right edge of 110.
 * QavsdkControl.moveSmallView reuses left and top as move offsets.
 */
package com.rendaro.avsdk.thirdpartsdk.qav;

import com.rendaro.avsdk.data.VideoViewOption;

/**
 * 视频窗口的位置（左上角）和大小，单位 px
 */
public class QavVideoViewOption extends VideoViewOption {

    private final int left;
    private final int top;
    private final int width;
    private final int height;

    public QavVideoViewOption(int left, int top, int width, int height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getRight() {
        return left + width;
    }

    public int getBottom() {
        return top + height;
    }
}
