// Stand-in for the colour picker library's view (com.flask.colorpicker.ColorPickerView), which no
// registry serves. Instead of a colour wheel it shows a small palette of round swatches: "density"
// hues in full and in light tone, led by the initial colour; a tap selects a swatch.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ColorPickerView extends View {

    /**
     * This stub declares only CIRCLE, unlike the library, whose wheel type enum also has FLOWER.
     */
    public enum WHEEL_TYPE {
        CIRCLE
    }

    private final List<Integer> palette = new ArrayList<>();
    private final List<OnColorSelectedListener> listeners = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int columns = 1;
    private int selectedColor;

    public ColorPickerView(Context context) {
        super(context);
    }

    /**
     * Rebuilds the palette with density columns (2 to 12) and selects initialColor.
     */
    public void setPalette(int density, int initialColor) {
        columns = Math.max(2, Math.min(12, density));
        palette.clear();
        palette.add(initialColor);
        for (float saturation : new float[]{1f, 0.4f}) {
            for (int i = 0; i < columns; i++) {
                int color = Color.HSVToColor(new float[]{i * 360f / columns, saturation, 1f});
                if (color != initialColor) palette.add(color);
            }
        }
        selectedColor = initialColor;
        requestLayout();
        invalidate();
    }

    public void addOnColorSelectedListener(OnColorSelectedListener listener) {
        listeners.add(listener);
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    /**
     * This stub returns a one-element array holding just the selected colour, unlike the library,
     * which returns its array of initial colours.
     */
    public Integer[] getAllColors() {
        return new Integer[]{selectedColor};
    }

    private int rows() {
        return (palette.size() + columns - 1) / columns;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int padding = getPaddingLeft() + getPaddingRight();
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? (int) (48 * getResources().getDisplayMetrics().density) * columns + padding
                : MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, (width - padding) / columns * rows() + getPaddingTop() + getPaddingBottom());
    }

    private float cellSize() {
        return (float) (getWidth() - getPaddingLeft() - getPaddingRight()) / columns;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = cellSize();
        for (int i = 0; i < palette.size(); i++) {
            float cx = getPaddingLeft() + (i % columns + 0.5f) * cell;
            float cy = getPaddingTop() + (i / columns + 0.5f) * cell;
            int color = palette.get(i);
            if (color == selectedColor) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(cell * 0.06f);
                paint.setColor(Color.DKGRAY);
                canvas.drawCircle(cx, cy, cell * 0.44f, paint);
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);
            canvas.drawCircle(cx, cy, cell * 0.35f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float cell = cellSize();
            float x = event.getX() - getPaddingLeft();
            float y = event.getY() - getPaddingTop();
            int column = (int) (x / cell);
            int index = (int) (y / cell) * columns + column;
            if (x >= 0 && y >= 0 && column < columns && index < palette.size()) {
                selectedColor = palette.get(index);
                invalidate();
                for (OnColorSelectedListener listener : listeners) listener.onColorSelected(selectedColor);
            }
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
