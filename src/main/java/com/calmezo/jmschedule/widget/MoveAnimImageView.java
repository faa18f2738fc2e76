/*
 * Pans a scaled image back and forth inside the view on a main-thread timer. The constructor
 * schedules a runnable that calls step every 40 ms and then reposts itself, so panning goes on
 * until removeHandler clears the handler. onSizeChanged calls step once, so the first frame is
 * placed as soon as the view has a size. step keeps offset and direction between ticks and builds
 * a fresh matrix each time.
 */
package com.calmezo.jmschedule.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that slowly pans its image from side to side: the image fills the view's height
 * (a little enlarged) and moves one pixel a tick. The owner stops it with removeHandler().
 */
public class MoveAnimImageView extends ImageView {

    private static final int TICK = 40;
    private static final float ZOOM = 1.2f;
    private float offset;
    private int direction = 1;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable move = new Runnable() {
        @Override
        public void run() {
            step();
            handler.postDelayed(this, TICK);
        }
    };

    public MoveAnimImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        handler.postDelayed(move, TICK);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        step();
    }

    private void step() {
        Drawable drawable = getDrawable();
        // The tick is skipped until there is an image with a real size and the view is laid out;
        // offset and direction keep their values.
        if (drawable == null || getWidth() == 0 || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        // The scale covers the view on both axes and then adds 1.2. For example, a 400x200 image
        // in a 300x300 view gives max(0.75, 1.5) * 1.2 = 1.8, so the image is 720 px wide and
        // range is 420 px.
        float scale = Math.max((float) getWidth() / drawable.getIntrinsicWidth(), (float) getHeight() / drawable.getIntrinsicHeight()) * ZOOM;
        float range = drawable.getIntrinsicWidth() * scale - getWidth();
        offset += direction;
        if (offset >= range) {
            offset = range;
            direction = -1;
        } else if (offset <= 0) {
            offset = 0;
            direction = 1;
        }
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // Shifts the image left by offset and centres it vertically. With the numbers above the
        // image is 360 px tall in a 300 px view, so it moves up 30 px.
        matrix.postTranslate(-offset, (getHeight() - drawable.getIntrinsicHeight() * scale) / 2);
        setImageMatrix(matrix);
    }

    public void removeHandler() {
        handler.removeCallbacksAndMessages(null);
    }
}
