package com.rendaro.netdoctor.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A grid that shows every row inside a scrolling page: NoScroolGridView under the name the
 * layouts use.
 */
public class ExpandedGridView extends NoScroolGridView {

	public ExpandedGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
