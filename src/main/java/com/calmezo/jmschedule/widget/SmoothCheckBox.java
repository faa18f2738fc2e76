/*
 * Draws a round check box whose look follows a fraction from 0 to 1. The grey ring is always
 * drawn; above 0, a filled disc grows with the fraction and a white tick fades in. setChecked
 * stores the state and either animates the fraction from its current value to the target over 250
 * ms or jumps straight there, redrawing each time. onDraw reads only the fraction. The size
 * defaults to 20 dp unless the layout fixes it.
 */
package com.calmezo.jmschedule.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.calmezo.jmschedule.R;

/**
 * A round check mark: a grey ring when unchecked, a disc in the theme colour (color_5) with a
 * tick when checked, growing in when set with animation. A click does not flip it by itself; the
 * caller decides and calls setChecked.
 */
public class SmoothCheckBox extends View {

    /**
     * Length of the fill animation in milliseconds.
     */
    private static final int ANIM_DURATION = 250;

    private boolean checked;
    // 0 未选中 ~ 1 选中，动画时渐变
    private float fraction;
    private ValueAnimator animator;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path tickPath = new Path();

    public SmoothCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // The disc colour is read from the theme's color_5 attribute, with grey_5 when the theme
        // has none.
        TypedArray a = context.obtainStyledAttributes(new int[]{R.attr.color_5});
        fillPaint.setColor(a.getColor(0, ContextCompat.getColor(context, R.color.grey_5)));
        a.recycle();
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(1.5f * density);
        ringPaint.setColor(ContextCompat.getColor(context, R.color.grey_3));
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setStrokeWidth(2f * density);
        tickPaint.setStrokeCap(Paint.Cap.ROUND);
        tickPaint.setColor(ContextCompat.getColor(context, R.color.white));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 20 dp is 60 px at density 3; resolveSize lets an exact spec, or a smaller at-most spec,
        // override it.
        int size = (int) (20 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked, boolean animate) {
        // A running animation is cancelled first so its update listener cannot overwrite the new
        // fraction; cancel leaves the fraction where it had reached.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        this.checked = checked;
        float target = checked ? 1f : 0f;
        // Starting from the current fraction means a reversal mid-animation continues from where
        // the last one stopped. When the fraction is already at the target there is nothing to
        // animate.
        if (animate && fraction != target) {
            animator = ValueAnimator.ofFloat(fraction, target);
            animator.setDuration(ANIM_DURATION);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    fraction = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        } else {
            fraction = target;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius leaves room for the stroke. A 60 px view at density 3 has a 4.5 px stroke, so
        // the radius is 25.5 px.
        float radius = Math.min(cx, cy) - ringPaint.getStrokeWidth();
        canvas.drawCircle(cx, cy, radius, ringPaint);
        if (fraction > 0) {
            // The disc grows from the centre; at fraction 0.5 its radius is half the ring's.
            canvas.drawCircle(cx, cy, radius * fraction, fillPaint);
            tickPath.reset();
            // The tick's points are set as fractions of the radius, so the tick scales with the
            // view.
            tickPath.moveTo(cx - radius * 0.45f, cy);
            tickPath.lineTo(cx - radius * 0.1f, cy + radius * 0.35f);
            tickPath.lineTo(cx + radius * 0.45f, cy - radius * 0.3f);
            // The tick's alpha runs from 0 to 255 with the fraction; at 0.5 it is 127.
            tickPaint.setAlpha((int) (255 * fraction));
            canvas.drawPath(tickPath, tickPaint);
        }
    }
}
