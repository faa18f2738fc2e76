/*
 * Custom view that draws a ring inside its padding. A grey full-circle track is drawn first, then
 * an arc from 12 o'clock that sweeps clockwise in proportion to progress out of 100, shaded by a
 * sweep gradient between two settable colours. Each setter stores its value and calls invalidate.
 * onDraw then recomputes the geometry, the shader and the centred label from the current fields.
 */
package com.calmezo.jmschedule.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import com.calmezo.jmschedule.R;
import com.calmezo.jmschedule.util.ViewUtil;

/**
 * A ring that fills clockwise from the top, 0 to 100 percent, in a gradient from the start colour
 * to the end colour over a grey track. A formatter, when set, draws its text in the middle.
 */
public class CircleProgressBar extends View {

    private static final int MAX = 100;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    private int progress;
    private int progressStartColor = Color.GRAY;
    private int progressEndColor = Color.GRAY;
    private ProgressFormatter progressFormatter = new DefaultProgressFormatter();

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A 6dp stroke in pixels. The track and the progress arc share it, so the arc lies exactly
        // over the track.
        float stroke = 6 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(ViewUtil.getColor(context, R.color.grey_1));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(16 * getResources().getDisplayMetrics().density);
        textPaint.setColor(ViewUtil.getColor(context, R.color.grey_4));
    }

    /**
     * null draws no text, only the ring.
     */
    public void setProgressFormatter(ProgressFormatter progressFormatter) {
        this.progressFormatter = progressFormatter;
        invalidate();
    }

    public void setProgress(int progress) {
        // Clamped to 0..100: 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    public void setProgressStartColor(int progressStartColor) {
        this.progressStartColor = progressStartColor;
        invalidate();
    }

    public void setProgressEndColor(int progressEndColor) {
        this.progressEndColor = progressEndColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = trackPaint.getStrokeWidth() / 2;
        // Insetting by half the stroke keeps the stroke inside the padded area. For example, a
        // 12px stroke in a 200px view without padding gives a rect from 6 to 194.
        rect.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        canvas.drawOval(rect, trackPaint);

        // The gradient starts at 12 o'clock, where the arc starts.
        SweepGradient gradient = new SweepGradient(rect.centerX(), rect.centerY(),
                new int[]{progressStartColor, progressEndColor}, null);
        Matrix matrix = new Matrix();
        // A SweepGradient begins at 3 o'clock by default; this -90 degree rotation about the
        // centre is what moves its start.
        matrix.setRotate(-90, rect.centerX(), rect.centerY());
        gradient.setLocalMatrix(matrix);
        progressPaint.setShader(gradient);
        // The sweep angle is 360 * progress / 100, so a progress of 25 gives 90 degrees. The 360f
        // keeps the division in floats.
        canvas.drawArc(rect, -90, 360f * progress / MAX, false, progressPaint);

        if (progressFormatter != null) {
            CharSequence text = progressFormatter.format(progress, MAX);
            // Subtracting half of descent plus ascent (ascent is negative) centres the text
            // vertically. With ascent -30 and descent 8, the baseline sits 11px below the centre.
            canvas.drawText(text, 0, text.length(), rect.centerX(),
                    rect.centerY() - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        }
    }

    public interface ProgressFormatter {
        CharSequence format(int progress, int max);
    }

    private static final class DefaultProgressFormatter implements ProgressFormatter {
        @Override
        public CharSequence format(int progress, int max) {
            // Converts to float before dividing so the ratio is not truncated to 0: 37 of 100
            // gives "37%".
            return (int) ((float) progress / max * 100) + "%";
        }
    }
}
