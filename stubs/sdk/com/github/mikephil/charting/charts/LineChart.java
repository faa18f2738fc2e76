// Stand-in for MPAndroidChart 3.1.0 (com.github.mikephil.charting), which no registry serves: a
// plain view that keeps its LineData and draws it plainly, as straight segments between the
// entries in the data sets' colours, with the enabled axes' lines, grid lines and labels (texts
// from their ValueFormatter). It does not animate, drag, zoom, or draw the description or legend.
// A tap selects the nearest point (see ChartTouchListener).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public class LineChart extends View {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final Legend legend = new Legend();
    private final ChartTouchListener touchListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF content = new RectF();
    private final float density;
    private float offsetLeft, offsetTop, offsetRight, offsetBottom;
    private float xMin, xMax;
    private boolean highlightPerTap = true;
    private String noDataText = "No chart data available.";
    private int noDataTextColor = Color.rgb(247, 189, 51);
    private LineData data;
    private Highlight highlighted;
    private OnChartValueSelectedListener selectionListener;
    private OnChartGestureListener gestureListener;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        // The plot offsets stay at 15 dp until setViewPortOffsets is called, while the library
        // fits them to the axis labels and legend and uses 15 dp only as the least.
        offsetLeft = offsetTop = offsetRight = offsetBottom = 15 * density;
        touchListener = new ChartTouchListener(this);
    }

    /**
     * Pixel distances between the view's edges and the plot area.
     */
    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        offsetLeft = left;
        offsetTop = top;
        offsetRight = right;
        offsetBottom = bottom;
        invalidate();
    }

    /**
     * The grid background is not drawn (it is off by default in the library too).
     */
    public void setGridBackgroundColor(int color) {
    }

    /**
     * The stand-in never drags.
     */
    public void setDragEnabled(boolean enabled) {
    }

    /**
     * The stand-in never zooms.
     */
    public void setScaleEnabled(boolean enabled) {
    }

    /**
     * The stand-in draws at once, without animation.
     */
    public void animateY(int durationMillis) {
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTap = enabled;
    }

    public boolean isHighlightPerTapEnabled() {
        return highlightPerTap;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setNoDataTextColor(int color) {
        noDataTextColor = color;
    }

    /**
     * The stand-in does not draw the description.
     */
    public void setDescription(Description description) {
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectionListener = listener;
    }

    public void setOnChartGestureListener(OnChartGestureListener listener) {
        gestureListener = listener;
    }

    public OnChartGestureListener getOnChartGestureListener() {
        return gestureListener;
    }

    /**
     * New data clears the selection; invalidate() draws it.
     */
    public void setData(LineData data) {
        this.data = data;
        highlighted = null;
    }

    public Highlight getHighlighted() {
        return highlighted;
    }

    /**
     * Selects the point h names (null clears the selection) and tells the selection listener.
     */
    public void highlightValue(Highlight h) {
        // This overload tells the selection listener here, while in the library
        // highlightValue(Highlight) passes callListener as false, so there the listener hears only
        // of taps.
        Entry e = h == null ? null : entryFor(h);
        highlighted = e == null ? null : h;
        if (selectionListener != null) {
            if (e == null) selectionListener.onNothingSelected();
            else selectionListener.onValueSelected(e, h);
        }
        invalidate();
    }

    /**
     * The point nearest in x to the touch (then nearest in y) among the data sets that allow
     * highlighting, or null.
     */
    public Highlight getHighlightByTouchPoint(float x, float y) {
        if (data == null) return null;
        prepare();
        Highlight best = null;
        float bestDx = Float.MAX_VALUE, bestDy = Float.MAX_VALUE;
        for (int i = 0; i < data.getDataSetCount(); i++) {
            ILineDataSet set = data.getDataSetByIndex(i);
            if (!set.isHighlightEnabled()) continue;
            float[] range = yRange(axisFor(set));
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                float dx = Math.abs(px(e.getX()) - x);
                float dy = Math.abs(py(e.getY(), range) - y);
                if (dx < bestDx || (dx == bestDx && dy < bestDy)) {
                    best = new Highlight(e.getX(), e.getY(), i);
                    bestDx = dx;
                    bestDy = dy;
                }
            }
        }
        return best;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data == null) return false;
        return touchListener.onTouch(this, event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null) {
            if (!TextUtils.isEmpty(noDataText)) {
                textPaint(noDataTextColor, 12, Paint.Align.CENTER);
                canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            }
            return;
        }
        prepare();
        float[] leftRange = yRange(axisLeft);
        float[] rightRange = yRange(axisRight);
        drawYAxis(canvas, axisLeft, leftRange);
        drawYAxis(canvas, axisRight, rightRange);
        drawXAxis(canvas);
        for (int i = 0; i < data.getDataSetCount(); i++) {
            ILineDataSet set = data.getDataSetByIndex(i);
            drawDataSet(canvas, set, set.getAxisDependency() == YAxis.AxisDependency.LEFT ? leftRange : rightRange, i);
        }
    }

    private void prepare() {
        content.set(offsetLeft, offsetTop, getWidth() - offsetRight, getHeight() - offsetBottom);
        // Fixed bounds set on the x axis are not read here, though the library honours them. A
        // single x value gives a span one unit wide here, while the library widens it by one on
        // each side.
        xMin = Float.MAX_VALUE;
        xMax = -Float.MAX_VALUE;
        for (int i = 0; i < data.getDataSetCount(); i++) {
            ILineDataSet set = data.getDataSetByIndex(i);
            for (int j = 0; j < set.getEntryCount(); j++) {
                xMin = Math.min(xMin, set.getEntryForIndex(j).getX());
                xMax = Math.max(xMax, set.getEntryForIndex(j).getX());
            }
        }
        if (xMin > xMax) xMin = xMax = 0;
        if (xMin == xMax) {
            xMin -= 0.5f;
            xMax += 0.5f;
        }
    }

    private YAxis axisFor(ILineDataSet set) {
        return set.getAxisDependency() == YAxis.AxisDependency.LEFT ? axisLeft : axisRight;
    }

    /**
     * {min, max} of the axis: its fixed bounds, else the bounds of the data sets drawn against it.
     */
    private float[] yRange(YAxis axis) {
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (int i = 0; i < data.getDataSetCount(); i++) {
            ILineDataSet set = data.getDataSetByIndex(i);
            if (set.getAxisDependency() != axis.getAxisDependency()) continue;
            for (int j = 0; j < set.getEntryCount(); j++) {
                min = Math.min(min, set.getEntryForIndex(j).getY());
                max = Math.max(max, set.getEntryForIndex(j).getY());
            }
        }
        if (min > max) min = max = 0;
        // The library pads each bound that is not fixed by 10% of the range. Here the range ends
        // at the extreme values, so the highest and lowest points sit on the plot's edges.
        min = axis.getAxisMinimum(min);
        max = axis.getAxisMaximum(max);
        if (max <= min) {
            min -= 1;
            max = min + 2;
        }
        return new float[]{min, max};
    }

    private float px(float x) {
        return content.left + (x - xMin) / (xMax - xMin) * content.width();
    }

    private float py(float y, float[] range) {
        return content.bottom - (y - range[0]) / (range[1] - range[0]) * content.height();
    }

    private void linePaint(int color, float widthDp, PathEffect effect) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(widthDp * density);
        paint.setPathEffect(effect);
    }

    private void textPaint(int color, float sizeDp, Paint.Align align) {
        paint.setStyle(Paint.Style.FILL);
        paint.setPathEffect(null);
        paint.setColor(color);
        paint.setTextSize(sizeDp * density);
        paint.setTextAlign(align);
    }

    private void drawXAxis(Canvas canvas) {
        if (!xAxis.isEnabled()) return;
        XAxis.XAxisPosition position = xAxis.getPosition();
        boolean top = position != XAxis.XAxisPosition.BOTTOM && position != XAxis.XAxisPosition.BOTTOM_INSIDE;
        boolean bottom = position != XAxis.XAxisPosition.TOP && position != XAxis.XAxisPosition.TOP_INSIDE;
        boolean inside = position == XAxis.XAxisPosition.TOP_INSIDE || position == XAxis.XAxisPosition.BOTTOM_INSIDE;
        float gap = 4 * density;
        float textHeight = xAxis.getTextSize() * density;
        // Here the label step is max(granularity, ceil(span / 5)), counted from the first multiple
        // of the step, so x from 0 to 12 gives labels at 0, 3, 6, 9 and 12. The library aims at
        // six labels with rounded steps.
        float step = Math.max(xAxis.getGranularity(), (float) Math.ceil((xMax - xMin) / 5));
        float first = (float) Math.ceil(xMin / step) * step;
        for (int i = 0; first + i * step <= xMax; i++) {
            float value = first + i * step;
            float x = px(value);
            if (xAxis.isDrawGridLinesEnabled()) {
                linePaint(xAxis.getGridColor(), xAxis.getGridLineWidth(), xAxis.getGridDashPathEffect());
                canvas.drawLine(x, content.top, x, content.bottom, paint);
            }
            if (xAxis.isDrawLabelsEnabled()) {
                String label = xAxis.getValueFormatter().getAxisLabel(value, xAxis);
                textPaint(xAxis.getTextColor(), xAxis.getTextSize(), Paint.Align.CENTER);
                float half = paint.measureText(label) / 2;
                // Every label is pulled inside the view here, while the library moves only the
                // first and last.
                if (xAxis.isAvoidFirstLastClippingEnabled()) x = Math.max(half, Math.min(getWidth() - half, x));
                if (bottom) canvas.drawText(label, x, inside ? content.bottom - gap : content.bottom + gap + textHeight, paint);
                if (top) canvas.drawText(label, x, inside ? content.top + gap + textHeight : content.top - gap, paint);
            }
        }
        if (xAxis.isDrawAxisLineEnabled()) {
            linePaint(xAxis.getAxisLineColor(), xAxis.getAxisLineWidth(), null);
            if (bottom) canvas.drawLine(content.left, content.bottom, content.right, content.bottom, paint);
            if (top) canvas.drawLine(content.left, content.top, content.right, content.top, paint);
        }
    }

    private void drawYAxis(Canvas canvas, YAxis axis, float[] range) {
        if (!axis.isEnabled()) return;
        boolean left = axis.getAxisDependency() == YAxis.AxisDependency.LEFT;
        float edge = left ? content.left : content.right;
        float step = Math.max(axis.getGranularity(), (range[1] - range[0]) / 5);
        float first = (float) Math.ceil(range[0] / step) * step;
        for (int i = 0; first + i * step <= range[1]; i++) {
            float value = first + i * step;
            float y = py(value, range);
            if (axis.isDrawGridLinesEnabled()) {
                linePaint(axis.getGridColor(), axis.getGridLineWidth(), axis.getGridDashPathEffect());
                canvas.drawLine(content.left, y, content.right, y, paint);
            }
            if (axis.isDrawLabelsEnabled()) {
                textPaint(axis.getTextColor(), axis.getTextSize(), left ? Paint.Align.RIGHT : Paint.Align.LEFT);
                canvas.drawText(axis.getValueFormatter().getAxisLabel(value, axis),
                        left ? edge - 4 * density : edge + 4 * density, y + paint.getTextSize() / 3, paint);
            }
        }
        if (axis.isDrawZeroLineEnabled() && range[0] <= 0 && range[1] >= 0) {
            linePaint(Color.GRAY, 1f, null);
            canvas.drawLine(content.left, py(0, range), content.right, py(0, range), paint);
        }
        if (axis.isDrawAxisLineEnabled()) {
            linePaint(axis.getAxisLineColor(), axis.getAxisLineWidth(), null);
            canvas.drawLine(edge, content.top, edge, content.bottom, paint);
        }
    }

    private void drawDataSet(Canvas canvas, ILineDataSet set, float[] range, int index) {
        int count = set.getEntryCount();
        if (count == 0) return;
        Path path = new Path();
        for (int i = 0; i < count; i++) {
            Entry e = set.getEntryForIndex(i);
            if (i == 0) path.moveTo(px(e.getX()), py(e.getY(), range));
            else path.lineTo(px(e.getX()), py(e.getY(), range));
        }
        if (set.isDrawFilledEnabled()) {
            Path fill = new Path(path);
            fill.lineTo(px(set.getEntryForIndex(count - 1).getX()), content.bottom);
            fill.lineTo(px(set.getEntryForIndex(0).getX()), content.bottom);
            fill.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setPathEffect(null);
            paint.setColor(set.getFillColor());
            paint.setAlpha(85);
            canvas.drawPath(fill, paint);
        }
        linePaint(set.getColor(), set.getLineWidth(), null);
        canvas.drawPath(path, paint);

        if (highlighted != null && highlighted.getDataSetIndex() == index && set.isHighlightEnabled()) {
            float x = px(highlighted.getX());
            float y = py(highlighted.getY(), range);
            linePaint(set.getHighLightColor(), 0.5f, null);
            canvas.drawLine(x, content.top, x, content.bottom, paint);
            canvas.drawLine(content.left, y, content.right, y, paint);
        }

        for (int i = 0; i < count; i++) {
            Entry e = set.getEntryForIndex(i);
            float x = px(e.getX());
            float y = py(e.getY(), range);
            if (set.isDrawCirclesEnabled()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getCircleColor());
                canvas.drawCircle(x, y, set.getCircleRadius() * density, paint);
                if (set.isDrawCircleHoleEnabled() && set.getCircleHoleRadius() < set.getCircleRadius()) {
                    paint.setColor(set.getCircleHoleColor());
                    canvas.drawCircle(x, y, set.getCircleHoleRadius() * density, paint);
                }
            }
            if (set.isDrawValuesEnabled()) {
                textPaint(set.getValueTextColor(), set.getValueTextSize(), Paint.Align.CENTER);
                // The value is printed with String.valueOf, so 3 shows as 3.0, while the library
                // formats it with the data set's value formatter.
                canvas.drawText(String.valueOf(e.getY()), x, y - (set.getCircleRadius() + 4) * density, paint);
            }
        }
    }

    private Entry entryFor(Highlight h) {
        if (data == null || h.getDataSetIndex() < 0 || h.getDataSetIndex() >= data.getDataSetCount()) return null;
        ILineDataSet set = data.getDataSetByIndex(h.getDataSetIndex());
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            if (e.getX() == h.getX() && e.getY() == h.getY()) return e;
        }
        return null;
    }
}
