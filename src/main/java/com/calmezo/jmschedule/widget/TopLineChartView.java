/*
 * Wraps an MPAndroidChart LineChart and styles it as a bare white curve with no axes, legend,
 * description or labels. A caller runs resetData, then addLineData once for each line, then
 * invalidate to push the data to the chart. addLineData indexes entries by each point's position
 * and takes x labels from the first line only. It also widens the shared maxY/minY range and
 * reapplies the left axis bounds. Taps on a point and flings across the chart go to an
 * OnTopLineChartListener as a point index or a direction.
 */
package com.calmezo.jmschedule.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.calmezo.jmschedule.Global;
import com.calmezo.jmschedule.R;
import com.calmezo.jmschedule.model.ChartPoint;
import com.calmezo.jmschedule.util.ViewUtil;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * @Description 上方的线形图
 */
public class TopLineChartView extends RelativeLayout {

    // data
    private List<LineDataSet> dataSets;
    /**
     * X labels taken from the first line added since the last reset; the axis formatter reads them
     * by entry x.
     */
    private ArrayList<String> labelList;
    /**
     * Set after the first addLineData so later lines don't append their labels again; resetData
     * clears it.
     */
    private boolean isLabelListLoad;
    /**
     * Entry lists keyed by line label in insertion order; a repeated label replaces the map entry,
     * while dataSets still gains a second set.
     */
    private LinkedHashMap<String, ArrayList<Entry>> pointListMap;

    // view
    private LineChart lineChart;
    /**
     * Rebuilt from dataSets on each invalidate, or set to null.
     */
    private LineData lineData;

    /**
     * Running extremes over every line added since dataSets was last empty; initY turns them into
     * the axis bounds.
     */
    private float maxY;
    private float minY;
    /**
     * May stay null; each callback checks for it before use.
     */
    private OnTopLineChartListener onTopLineChartListener;

    public TopLineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates the layout into this view itself, so the chart is found among its own children.
        inflate(context, R.layout.widget_line_chart, this);
        lineChart = findViewById(R.id.chart);
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) lineChart.getLayoutParams();
        // 5 dp bottom margin in pixels; with density 2 this is 10 px.
        layoutParams.setMargins(0, 0, 0, (int)(5 * Global.density));
        lineChart.setLayoutParams(layoutParams);
        initChart();
        initX();
        // At this point maxY and minY are both 0, so the axis runs from -5 to 2 until a line is
        // added.
        initY();
    }

    public void setOnTopLineChartListener(OnTopLineChartListener onTopLineChartListener) {
        this.onTopLineChartListener = onTopLineChartListener;
    }

    /**
     * Leaves the chart's current data in place until the next invalidate. Because dataSets ends up
     * empty, the next addLineData restarts the range at 0 and reloads the labels.
     */
    public void resetData() {
        if (labelList != null) labelList.clear();
        if (pointListMap != null) pointListMap.clear();
        if (dataSets != null) dataSets.clear();
        isLabelListLoad = false;
    }

    /**
     * A null list is ignored. An empty list still adds an empty line and marks the labels as
     * loaded, so no later line supplies them.
     */
    public void addLineData(String label, List<ChartPoint> pointList) {
        if (pointList == null) return;
        if (labelList == null) labelList = new ArrayList<>();
        if (pointListMap == null) pointListMap = new LinkedHashMap<>();
        if (dataSets == null) dataSets = new ArrayList<>();

        // The range restarts at 0 with the first line, so it always includes 0 and covers every
        // line. For values 3 and 8 the axis runs from 0 - 5 = -5 to 8 + 2 = 10. For -4 and 6 it
        // runs from -9 to 8.
        if (dataSets.isEmpty()) {
            maxY = 0;
            minY = 0;
        }
        ArrayList<Entry> lineDataList = new ArrayList<>();
        for (int i = 0 ; i < pointList.size() ; i ++) {
            String xLabel = pointList.get(i).getLabel();
            float yValue = pointList.get(i).getValue();

            if (yValue > maxY) maxY = yValue;
            if (yValue < minY) minY = yValue;

            // X is the point's position in the list, not its label, so the index sent to onSelect
            // lines up with labelList.
            lineDataList.add(new Entry(i, yValue));
            if (!isLabelListLoad) labelList.add(xLabel);
        }
        isLabelListLoad = true;
        pointListMap.put(label, lineDataList);
        loadDataLine(label, lineDataList);
    }

    /**
     * Needs dataSets to exist, which addLineData ensures. Called directly, it leaves maxY, minY
     * and pointListMap unchanged.
     */
    public void loadDataLine(String label, ArrayList<Entry> lineDataList) {
        LineDataSet set = new LineDataSet(lineDataList, label);
        initDataLine(set);
        // Reapplies the axis bounds from the range that addLineData has just widened.
        initY();
        dataSets.add(set);
    }

    /**
     * Only the first data set is drawn, rebuilt into a fresh LineData on each call. After
     * resetData with no new line the chart is cleared; before any line this does nothing.
     */
    @Override
    public void invalidate() {
        if (dataSets != null) {
            lineData = dataSets.isEmpty() ? null : new LineData(dataSets.get(0));
            lineChart.setData(lineData);
            lineChart.invalidate();
        }
    }


    private void initChart() {
        // 25 dp padding on the left and right of the plot, none on the top or bottom.
        lineChart.setViewPortOffsets((int) (25 * Global.density), 0, (int) (25 * Global.density), 0);
        lineChart.setGridBackgroundColor(ViewUtil.getColor(getContext(), R.color.transparent));
        // With drag and scale off, touches reach the listeners below only as taps and flings.
        lineChart.setDragEnabled(false);
        lineChart.setScaleEnabled(false);
        lineChart.setHighlightPerTapEnabled(true);
        lineChart.animateY(1000);
        lineChart.setNoDataText("");
        lineChart.setNoDataTextColor(ViewUtil.getColor(getContext(), R.color.grey_1));

        Description chartDescription = new Description();
        chartDescription.setEnabled(false);
        chartDescription.setTextColor(getResources().getColor(R.color.grey_2));
        lineChart.setDescription(chartDescription);

        Legend chartLegend = lineChart.getLegend();
        chartLegend.setEnabled(false);
        chartLegend.setTextColor(ViewUtil.getColor(getContext(), R.color.transparent));
        chartLegend.setTextSize(10f);

        lineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // The entry's x is its position index, as set in addLineData.
                if (onTopLineChartListener != null) onTopLineChartListener.onSelect((int)e.getX());
            }

            @Override
            public void onNothingSelected() {
            }
        });

        lineChart.setOnChartGestureListener(new OnChartGestureListener() {
            @Override
            public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
            }
            @Override
            public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
            }

            @Override
            public void onChartLongPressed(MotionEvent me) {
            }
            @Override
            public void onChartDoubleTapped(MotionEvent me) {
            }
            @Override
            public void onChartSingleTapped(MotionEvent me) {
            }

            @Override
            public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
                // Thresholds are raw pixel deltas, tested in this order. dx 120, dy 130 is down,
                // not right, because down is tested first. dx 200, dy 50 is right; dx -200, dy 20
                // is left. dx 200, dy 150 matches none.
                if (me2.getX() - me1.getX() < 150 && me2.getY() - me1.getY() > 100) {
                    if (onTopLineChartListener != null) onTopLineChartListener.onMoveDown();
                }else if (me2.getX() - me1.getX() > 100 && me2.getY() - me1.getY() < 100) {
                    if (onTopLineChartListener != null) onTopLineChartListener.onMoveRight();
                }else if (me2.getX() - me1.getX() < -100 && me2.getY() - me1.getY() < 100) {
                    if (onTopLineChartListener != null) onTopLineChartListener.onMoveLeft();
                }
            }
            @Override
            public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
            }
            @Override
            public void onChartTranslate(MotionEvent me, float dX, float dY) {
            }
        });
    }


    /**
     * 初始化线条
     */
    private void initDataLine(LineDataSet set){
        // The highlight color is transparent, so a tap still selects an entry and fires
        // onValueSelected without drawing a marker.
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        set.setLineWidth(2f);
        set.setColor(ViewUtil.getColor(getContext(), R.color.white));
        set.setHighlightEnabled(true);
        set.setHighLightColor(ViewUtil.getColor(getContext(), R.color.transparent));

        set.setDrawCircles(true);
        set.setCircleColor(ViewUtil.getColor(getContext(), R.color.white));
        set.setCircleRadius(3f);
        set.setDrawCircleHole(false);
        set.setCircleHoleRadius(1f);
        set.setCircleHoleColor(ViewUtil.getAttrColor(getContext(), R.attr.color_5));

        set.setDrawFilled(false);
        set.setFillColor(ViewUtil.getAttrColor(getContext(), R.attr.color_2));

        set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        set.setCubicIntensity(0.2f);

        set.setDrawValues(false);
        set.setValueTextColor(getResources().getColor(R.color.grey_4));
        set.setValueTextSize(10f);
    }


    /**
     * 初始化x轴
     */
    private void initX() {
        // The whole x axis is disabled, so the styling below only takes effect if it is enabled
        // again.
        XAxis xAxis = lineChart.getXAxis();

        xAxis.setEnabled(false);

        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(false);
        xAxis.setAxisLineWidth(1f);
        xAxis.setAxisLineColor(ViewUtil.getColor(getContext(), R.color.transparent));
        xAxis.setDrawLabels(false);
        xAxis.setTextColor(ViewUtil.getColor(getContext(), R.color.grey_4));
        xAxis.setTextSize(10f);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                // Casts the x value to an index into labelList.
                return labelList.get((int)value);
            }
        });
        xAxis.setDrawGridLines(false);
        xAxis.setGridLineWidth(1f);
        xAxis.setGridColor(ViewUtil.getColor(getContext(), R.color.grey_0));
        xAxis.enableGridDashedLine(10f,10f,0f);
    }


    /**
     * 初始化y轴
     */
    private void initY(){
        // Runs at construction and again for each added line, so the bounds follow maxY and minY.
        YAxis rightAxis = lineChart.getAxisRight();
        rightAxis.setEnabled(false);

        YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.setDrawAxisLine(false);
        leftAxis.setAxisLineWidth(1f);
        leftAxis.setAxisLineColor(ViewUtil.getColor(getContext(), R.color.transparent));
        // Lines, labels, grid and zero line are all hidden; only the min and max bounds shape the
        // plot.
        leftAxis.setDrawLabels(false);
        leftAxis.setTextColor(ViewUtil.getColor(getContext(), R.color.grey_2));
        leftAxis.setTextSize(12f);
        leftAxis.setGranularity(1f);
        leftAxis.setAxisMaximum(maxY + 2);
        leftAxis.setAxisMinimum(minY - 5);
        leftAxis.setDrawGridLines(false);
        leftAxis.setGridLineWidth(1f);
        leftAxis.setGridColor(getResources().getColor(R.color.grey_0));
        leftAxis.setDrawZeroLine(false);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Asks the parent on every touch event not to intercept, so a scrolling container can't
        // take the flings this chart reports.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(event);
    }


    /**
     * onSelect receives the tapped entry's index; the three moves come from fling direction.
     */
    public interface OnTopLineChartListener {
        void onSelect(int index);
        void onMoveLeft();
        void onMoveRight();
        void onMoveDown();
    }
}
