/*
 * Chart view built on the XCL-Charts ChartView that keeps its three constructors and supplies two
 * default padding arrays, given in dp and converted to pixels.
 */
package com.rendaro.netdoctor.view;

import android.content.Context;
import android.util.AttributeSet;

import java.util.List;

import org.xclcharts.common.DensityUtil;
import org.xclcharts.renderer.XChart;
import org.xclcharts.view.ChartView;

public class NetChartView extends ChartView {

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
     * DensityUtil.dip2px with this view's context.
     */
    protected int[] getBarLnDefaultSpadding() {
        return new int[]{DensityUtil.dip2px(getContext(), 40.0F), DensityUtil.dip2px(getContext(), 60.0F),
                DensityUtil.dip2px(getContext(), 20.0F), DensityUtil.dip2px(getContext(), 40.0F)};
    }

    /**
     * A fresh four-element array built from 20, 65, 20 and 20 dp through dip2px with this view's
     * context, so the pixel values grow with screen density.
     */
    protected int[] getPieDefaultSpadding() {
        return new int[]{DensityUtil.dip2px(getContext(), 20.0F), DensityUtil.dip2px(getContext(), 65.0F),
                DensityUtil.dip2px(getContext(), 20.0F), DensityUtil.dip2px(getContext(), 20.0F)};
    }

    @Override
    public List<XChart> bindChart() {
        return null;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

}
