/*
 * Grid view that measures to the full height of its content, so it can sit inside a scrolling
 * container.
 */
package com.rendaro.netdoctor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 与ScroolView配合使用的GridView 对(android:layout_height="fill_parent")填充失败的问题
 */
public class NoScroolGridView extends GridView {

	public NoScroolGridView(Context context) {
		super(context);
	}

	public NoScroolGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoScroolGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The AT_MOST limit lets every row count toward the height; shifting right by 2 keeps the
		// size clear of the two mode bits of the spec.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
