package com.rendaro.netdoctor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.rendaro.netdoctor.data.AverageLog;
import com.rendaro.netdoctor.util.DateUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.xclcharts.chart.CustomLineData;
import org.xclcharts.chart.LineChart;
import org.xclcharts.chart.LineData;
import org.xclcharts.common.DensityUtil;
import org.xclcharts.common.IFormatterDoubleCallBack;
import org.xclcharts.common.IFormatterTextCallBack;
import org.xclcharts.renderer.XChart;
import org.xclcharts.renderer.XEnum;
import org.xclcharts.renderer.axis.Axis;

/**
 * Line chart of up to seven daily averages. Each setter clears dates and series, refills them,
 * configures the axis, then starts a thread that reveals the series one at a time.
 */
public class LineChartView extends NetChartView implements Runnable {

	/**
	 * log tag
	 */
	private String tag = "LineChart02View";

	/**
	 * chart object
	 */
	private LineChart chart = new LineChart();

	/**
	 * chart parameters - categories
	 */
	private LinkedList<String> dates = new LinkedList<String>();

	/**
	 * chart parameters - series
	 */
	private LinkedList<LineData> series = new LinkedList<LineData>();

	/**
	 * chart parameters - set after the last series has been added
	 */
	private List<CustomLineData> highlights = new LinkedList<CustomLineData>();

	List<Axis> chartList = new ArrayList<Axis>();

	/**
	 * copy of the series for the latest animation
	 */
	private volatile LinkedList<LineData> animatedSeries = new LinkedList<LineData>();

	public LineChartView(Context context) {
		super(context);
		init();
	}

	public LineChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LineChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {

	}

	private void startAnimation() {
		synchronized (this) {
			animatedSeries = new LinkedList<LineData>(series);
		}
		new Thread(this).start();
	}

	/**
	 * 心率
	 */
	public void setHeartRate(List<AverageLog.HeartRate> dailyReadings) {
		dates.clear();
		series.clear();
		LinkedList<Double> heartrate = new LinkedList<Double>();
		// Only the first seven readings are used, in list order. Double.parseDouble throws on a
		// null, empty or non-numeric average. The exception reaches the caller and leaves dates
		// partly refilled and series empty.
		for (int i = 0; i < dailyReadings.size() && i < 7; i++) {
			String day = DateUtil.formatDateString(dailyReadings.get(i).getDay(), "MM-dd");
			dates.add(day);
			heartrate.add(Double.parseDouble(dailyReadings.get(i).getHeartRateAvg()));
		}
		// add line series - color constructor
		LineData lineSeries = new LineData("心率", heartrate, Color.rgb(0x00, 0x92, 0x62));
		lineSeries.setDotStyle(XEnum.DotStyle.DOT);
		series.add(lineSeries);
		// setup plot - YaxisMaxValue,YaxisMinValue,YaxisValueGap,YaxisLabelGap
		setupChart(200d, 0d, 10d, 4d);

		// animation
		startAnimation();
	}

	/**
	 * 血压
	 */
	public void setBloodPressure(List<AverageLog.BloodPressure> dailyReadings) {
		dates.clear();
		series.clear();
		LinkedList<Double> systolicBloodPressure = new LinkedList<Double>();
		LinkedList<Double> diastolicBloodPressure = new LinkedList<Double>();
		// Both averages of a day are parsed before the next day. One bad value aborts the call
		// before any series is added.
		for (int i = 0; i < dailyReadings.size() && i < 7; i++) {
			String day = DateUtil.formatDateString(dailyReadings.get(i).getDay(), "MM-dd");
			dates.add(day);
			String diastolicBloodPressureHigh = dailyReadings.get(i).getDiastolicBloodPressureAvg();
			systolicBloodPressure.add(Double.parseDouble(dailyReadings.get(i).getSystolicBloodPressureAvg()));
			diastolicBloodPressure.add(Double.parseDouble(diastolicBloodPressureHigh));
		}
		// add line series - color constructor
		LineData lineSeries_high = new LineData("收缩压", systolicBloodPressure, Color.rgb(0xff, 0xc1, 0x00));
		lineSeries_high.setDotStyle(XEnum.DotStyle.DOT);
		LineData lineSeries_high1 = new LineData("舒张压", diastolicBloodPressure, Color.rgb(0x00, 0x92, 0x62));
		lineSeries_high1.setDotStyle(XEnum.DotStyle.DOT);
		series.add(lineSeries_high);
		series.add(lineSeries_high1);
		// setup plot - YaxisMaxValue,YaxisMinValue,YaxisValueGap,YaxisLabelGap
		setupChart(300d, 0d, 10d, 6d);
		// animation
		startAnimation();
	}

	/**
	 * 血糖
	 */
	public void setBloodGlucose(List<AverageLog.BloodGlucose> dailyReadings) {
		dates.clear();
		series.clear();
		LinkedList<Double> BloodGlucoseLow = new LinkedList<Double>();
		LinkedList<Double> BloodGlucoseHigh = new LinkedList<Double>();
		for (int i = 0; i < dailyReadings.size() && i < 7; i++) {
			String day = DateUtil.formatDateString(dailyReadings.get(i).getDay(), "MM-dd");
			dates.add(day);
			String bloodGlucoseHigh = dailyReadings.get(i).getBeforeDinnerBGAvg();
			String bloodGlucoseLow = dailyReadings.get(i).getAfterDinnerBGAvg();
			BloodGlucoseLow.add(Double.parseDouble(bloodGlucoseHigh));
			BloodGlucoseHigh.add(Double.parseDouble(bloodGlucoseLow));
		}
		// add line series - color constructor
		LineData lineSeries_high = new LineData("餐前", BloodGlucoseLow, Color.rgb(0xff, 0xc1, 0x00));
		lineSeries_high.setDotStyle(XEnum.DotStyle.DOT);
		LineData lineSeries_high1 = new LineData("餐后", BloodGlucoseHigh, Color.rgb(0x00, 0x92, 0x62));
		lineSeries_high1.setDotStyle(XEnum.DotStyle.DOT);
		series.add(lineSeries_high);
		series.add(lineSeries_high1);
		// setup plot - YaxisMaxValue,YaxisMinValue,YaxisValueGap,YaxisLabelGap
		setupChart(20d, 0d, 1d, 4d);
		// animation
		startAnimation();
	}

	/**
	 * 体温
	 */
	public void setAnimalHeat(List<AverageLog.BodyTemperature> dailyReadings) {
		LinkedList<Double> animalHeat = new LinkedList<Double>();
		dates.clear();
		series.clear();
		for (int i = 0; i < dailyReadings.size() && i < 7; i++) {
			String day = DateUtil.formatDateString(dailyReadings.get(i).getDay(), "MM-dd");
			dates.add(day);
			animalHeat.add(Double.parseDouble(dailyReadings.get(i).getBodyTemperatureAvg()));
		}
		// add line series - color constructor
		LineData lineSeries = new LineData("体温", animalHeat, Color.rgb(0x00, 0x92, 0x62));
		lineSeries.setDotStyle(XEnum.DotStyle.DOT);
		// The axis runs from 35 to 41.
		series.add(lineSeries);
		// setup plot - YaxisMaxValue,YaxisMinValue,YaxisValueGap,YaxisLabelGap
		setupChart(41d, 35.0d, 1d, 6d);
		// animation
		startAnimation();
	}

	/**
	 * 体重
	 */
	public void setWeight(List<AverageLog.BodyWeight> dailyReadings) {
		dates.clear();
		series.clear();
		LinkedList<Double> weight = new LinkedList<Double>();
		for (int i = 0; i < dailyReadings.size() && i < 7; i++) {
			String day = DateUtil.formatDateString(dailyReadings.get(i).getDay(), "MM-dd");
			String heartRateHighBP = dailyReadings.get(i).getBodyWeightAvg();
			// A day with an empty weight average adds neither its date nor a point, so each value
			// stays under its own date.
			if (!TextUtils.isEmpty(heartRateHighBP)) {
				dates.add(day);
				weight.add(Double.parseDouble(heartRateHighBP));
			}
		}
		// add line series - color constructor
		LineData lineSeries_low = new LineData("体重", weight, Color.rgb(0x00, 0x92, 0x62));
		lineSeries_low.setDotStyle(XEnum.DotStyle.DOT);
		series.add(lineSeries_low);
		// setup plot - YaxisMaxValue,YaxisMinValue,YaxisValueGap,YaxisLabelGap
		setupChart(100d, 40d, 1d, 12d);
		// animation
		startAnimation();
	}

	/**
	 * 睡眠
	 */
	public void setSleep(List<AverageLog.Sleeping> dailyReadings) {
		dates.clear();
		series.clear();
		LinkedList<Double> sleeping = new LinkedList<Double>();
		for (int i = 0; i < dailyReadings.size() && i < 7; i++) {
			String day = DateUtil.formatDateString(dailyReadings.get(i).getDay(), "MM-dd");
			dates.add(day);
			sleeping.add(Double.parseDouble(dailyReadings.get(i).getSleepDurationAvg()));
		}
		// add line series - color constructor
		LineData lineSeries_low = new LineData("睡眠时间", sleeping, Color.rgb(0x00, 0x92, 0x62));
		lineSeries_low.setDotStyle(XEnum.DotStyle.DOT);
		series.add(lineSeries_low);
		// setup plot - YaxisMaxValue,YaxisMinValue,YaxisValueGap,YaxisLabelGap
		setupChart(12d, 0d, 1d, 12d);
		// animation
		startAnimation();
	}

	/**
	 * called when the view size changes
	 */
	@Override
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
		super.onSizeChanged(width, height, oldWidth, oldHeight);
		// The chart is handed the new view size on every size change.
		chart.setChartRange(width, height);
	}

	/**
	 * chart setup
	 */
	private void setupChart(double YaxisMaxValue, double YaxisMinValue, double YaxisValueGap, double YaxisLableGap) {
		// Any failure is logged and swallowed. Steps after the failing one are not applied.
		try {
			int[] mdspadding = getBarLnDefaultSpadding();
			chart.setPadding(DensityUtil.dip2px(getContext(), 45f), mdspadding[1],
					mdspadding[2], mdspadding[3]);
			chart.setCategories(dates);
			chart.getDataAxis().setAxisMax(YaxisMaxValue);
			chart.getDataAxis().setAxisMin(YaxisMinValue);
			chart.getDataAxis().setAxisSteps(YaxisValueGap);
			chart.getDataAxis().setDetailModeSteps(YaxisLableGap);
			chart.getPlotGrid().showHorizontalLines();
			// title
			chart.setTitle("近七日曲线（每日均值）");
			// stroke widths
			chart.getDataAxis().getAxisPaint().setStrokeWidth(2);
			chart.getDataAxis().getTickMarksPaint().setStrokeWidth(2);
			chart.getDataAxis().i();
			chart.getCategoryAxis().getAxisPaint().setStrokeWidth(2);
			chart.getCategoryAxis().hideTickMarks();
			// axis labels as whole numbers
			chart.getDataAxis().setLabelFormatter(new IFormatterTextCallBack() {
				@Override
				public String textFormatter(final String _str) {
					// Throws NumberFormatException for a label that is not a number.
					Double value = Double.parseDouble(_str);

					// "#0" drops the fraction using DecimalFormat's default half-even rounding:
					// 2.5 gives "2", 3.5 gives "4".
					return new DecimalFormat("#0").format(value).toString();
				}
			});
			// values with their decimal
			chart.setItemLabelFormatter(new IFormatterDoubleCallBack() {
				@Override
				public String doubleFormatter(final Double _double) {
					// 36.6 prints as 36.6 and 62.0 as 62. A null value makes DecimalFormat.format
					// throw IllegalArgumentException.
					return new DecimalFormat("#0.#").format(_double).toString();
				}
			});
			chart.setLineAxisIntersectVisible(false);
			chart.showDyLine();
			chart.setAxesClosed(false);
			chart.getClipExt().setExtRight(150f);

		} catch (Exception e) {
			Log.e(tag, e.toString());
		}
	}

	/**
	 * draw chart
	 */
	@Override
	public void drawChart(Canvas canvas) {
		try {

			// Exceptions from drawing are logged and not rethrown.
			chart.render(canvas);

		} catch (Exception e) {
			Log.e(tag, e.toString());
		}
	}

	@Override
	public List<XChart> getCharts() {
		// A new list holding the single chart is built on every call.
		List<XChart> list = new ArrayList<XChart>();
		list.add(chart);
		return list;
	}

	/**
	 * thread for animation
	 */
	@Override
	public void run() {
		try {
			// Runs on the thread started by each setter. Calling a setter again while an earlier
			// animation runs starts a second thread; the earlier one stops once a newer one begins.
			animateSeries();
		} catch (Exception e) {
			// Any exception ends the animation and sets the interrupt flag again.
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * animation
	 */
	private void animateSeries() {
		try {
			// draw series
			LinkedList<LineData> current = animatedSeries;
			int start = 0;
			int stop = current.size();
			// One more series is shown every 150 ms. With two series, the first appears after 150
			// ms and both after 300 ms. postInvalidate is used because this loop runs off the UI
			// thread.
			for (int i = start; i < stop; i++) {
				// thread sleep
				Thread.sleep(150);
				// allocate new linked list
				LinkedList<LineData> seriesSub = new LinkedList<LineData>();
				// add series one by one
				for (int j = 0; j <= i; j++) {
					// A fresh prefix list is built for each step instead of passing the shared
					// series list.
					seriesSub.add(current.get(j));
				}
				synchronized (this) {
					if (current != animatedSeries) {
						return;
					}
					// set subset of series
					chart.setDataSource(seriesSub);
					// after final series
					if (i == stop - 1) {

						// The highlights are passed only once the last series is shown.
						chart.getDataAxis().show();
						chart.getDataAxis().i();

						chart.setCustomLines(highlights);
					}
					// update chart
					postInvalidate();
				}
			}
		} catch (Exception e) {
			// An InterruptedException from sleep also lands here.
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * on touch event
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		// Only the finger-up event is examined. The method returns true for every event, so this
		// view consumes the whole gesture.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// check for click
			if (chart.getDyLineVisible()) {
				// x and y
				float x = event.getX();
				float y = event.getY();
				chart.getDyLine().setCurrentXY(x, y);
				boolean checkIfRedraw = chart.getDyLine().isInvalidate();
				// refresh chart if needed
				if (checkIfRedraw) {
					// Redraws only when the call above reports true. Touch events arrive on the UI
					// thread, so invalidate is usable here.
					invalidate();
				}
			}
		}
		return true;
	}

}
