package com.rendaro.netdoctor.view;

import android.content.Context;
import android.util.AttributeSet;

import java.util.List;

import org.c.d.d_2;

public class NetChartView extends org.c.e.a_2 {

    public NetChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public NetChartView(Context context) {
        super(context);
    }

    /**
     * Builds a new four-element array on each call from 40, 60, 20 and 40, each passed through
     * org.c.b.a_2.a with this view's context.
     */
    protected int[] getBarLnDefaultSpadding() {
        return new int[]{org.c.b.a_2.a(getContext(), 40.0F), org.c.b.a_2.a(getContext(), 60.0F),
                org.c.b.a_2.a(getContext(), 20.0F), org.c.b.a_2.a(getContext(), 40.0F)};
    }

    /**
     * Same shape as the bar/line values; only the second entry is larger, 65, and the others are
     * 20.
     */
    protected int[] getPieDefaultSpadding() {
        return new int[]{org.c.b.a_2.a(getContext(), 20.0F), org.c.b.a_2.a(getContext(), 65.0F),
                org.c.b.a_2.a(getContext(), 20.0F), org.c.b.a_2.a(getContext(), 20.0F)};
    }

    @Override
    public List<d_2> a() {
        return null;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

}
