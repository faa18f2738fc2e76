/*
 * Draws each day cell of a one-row week strip for the WeekView base class. Every shape is centred
 * at half the cell height because the hooks get only the cell's left edge. Days whose scheme is a
 * percentage other than -1 get a two-colour progress ring. The selected day gets a filled circle,
 * today an accent circle, and other days a transparent one. The base class's text paints are fully
 * restyled on each draw because both branches share them.
 */
package com.calmezo.jmschedule.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.calmezo.jmschedule.Global;
import com.calmezo.jmschedule.R;
import com.calmezo.jmschedule.util.ViewUtil;
import com.calmezo.jmschedule.widget.calendarview.Calendar;
import com.calmezo.jmschedule.widget.calendarview.WeekView;

public class TodoWeekView extends WeekView {

    protected Paint mUnSelectedTodayPaint = new Paint();//未选中今日
    protected Paint mUnSelectedNotTodayPaint = new Paint();//未选中非今日
    protected Paint mUnCoTaskNumPaint = new Paint();

    private Paint mProgressPaint = new Paint();
    private Paint mNoneProgressPaint = new Paint();
    private int mRadius;

    public TodoWeekView(Context context) {
        super(context);

        mProgressPaint.setAntiAlias(true);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(dipToPx(context, 2));
        mProgressPaint.setColor(ViewUtil.getAttrColor(getContext(), R.attr.color_4));

        mNoneProgressPaint.setAntiAlias(true);
        mNoneProgressPaint.setStyle(Paint.Style.STROKE);
        mNoneProgressPaint.setStrokeWidth(dipToPx(context, 2));
        mNoneProgressPaint.setColor(ViewUtil.getAttrColor(getContext(),R.attr.color_5));
    }

    @Override
    protected void onPreviewHook() {
        // The radius is four elevenths of the smaller side, with division before multiply. A
        // 100×80 cell gives 80 / 11 = 7 and 7 * 4 = 28 px.
        mRadius = Math.min(mItemWidth, mItemHeight) / 11 * 4;
    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean hasScheme) {
        canvas.drawCircle(x + mItemWidth / 2, mItemHeight / 2, mRadius, mSelectedPaint);
        return false;
    }

    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x) {

        int cx =x + mItemWidth / 2;
        int cy = mItemHeight / 2;
        int r = mRadius;

        // The scheme must parse as a float, or parseFloat throws. The value -1 means no ring.
        float norPercent = Float.parseFloat(calendar.getScheme());
        if(norPercent == -1) {
            return;
        }
        // scheme holds a completion percentage
        int angle = (int) (Float.parseFloat(calendar.getScheme())/100*360);
        // Because the angle is truncated, percentages below about 0.28 give zero and no ring: 0.2
        // / 100 * 360 = 0.72, which becomes 0.
        if(angle == 0){
            return;
        }

        RectF rectF = new RectF(cx-r,cy-r,cx+r,cy+r);
        // Android measures angles clockwise from three o'clock, so -90 starts at twelve. For a
        // scheme of "25", the progress arc sweeps 90 degrees to three o'clock and the other 270
        // degrees use mNoneProgressPaint.
        canvas.drawArc(rectF, -90,angle,false,mProgressPaint);
        canvas.drawArc(rectF, -90+angle,360-angle,false,mNoneProgressPaint);


    }

    @Override
    protected void onDrawText(Canvas canvas,Calendar calendar, int x, boolean hasScheme, boolean isSelected) {
        final float cx = x + mItemWidth / 2;
        final int cy = mItemHeight / 2;

        // The text baseline sits 5 × Global.density below the circle centre. All text paints here
        // are centre-aligned, so cx is the middle of the digits.
        final float baselineY = cy + 5 * Global.density;

        if (isSelected) {
            // The selected day and today both use mCurDayTextPaint with different colour and
            // weight, so each branch sets every property it relies on.
            mCurDayTextPaint.setAntiAlias(true);
            mCurDayTextPaint.setStyle(Paint.Style.FILL);
            mCurDayTextPaint.setTextAlign(Paint.Align.CENTER);
            mCurDayTextPaint.setColor(ViewUtil.getAttrColor(getContext(),R.attr.color_5));
            mCurDayTextPaint.setFakeBoldText(true);
            mCurDayTextPaint.setTextSize(ViewUtil.dip2px(getContext(),14));

            mSelectedPaint.setAntiAlias(true);
            mSelectedPaint.setStyle(Paint.Style.FILL);
            mSelectedPaint.setStrokeWidth(2);
            mSelectedPaint.setColor(ViewUtil.getAttrColor(getContext(), R.attr.color_2));

            canvas.drawCircle(cx, cy, mRadius, mSelectedPaint);

            canvas.drawText(String.valueOf(calendar.getDay()), cx, baselineY, mCurDayTextPaint);
        } else {
            mCurDayTextPaint.setAntiAlias(true);
            mCurDayTextPaint.setStyle(Paint.Style.FILL);
            mCurDayTextPaint.setTextAlign(Paint.Align.CENTER);
            mCurDayTextPaint.setColor(ViewUtil.getColor(getContext(),R.color.white));//字体颜色
            mCurDayTextPaint.setFakeBoldText(false);
            mCurDayTextPaint.setTextSize(ViewUtil.dip2px(getContext(),14));//字号

            //未选中时日历“今日”的背景样式
            mUnSelectedTodayPaint.setAntiAlias(true);
            mUnSelectedTodayPaint.setStyle(Paint.Style.FILL);
            mUnSelectedTodayPaint.setStrokeWidth(0);
            mUnSelectedTodayPaint.setColor(ViewUtil.getAttrColor(getContext(), R.attr.color_4));

            //非当前月
            mOtherMonthTextPaint.setAntiAlias(true);
            mOtherMonthTextPaint.setStyle(Paint.Style.FILL);
            mOtherMonthTextPaint.setTextAlign(Paint.Align.CENTER);
            mOtherMonthTextPaint.setColor(ViewUtil.getColor(getContext(),R.color.grey_1));//字体颜色

            mOtherMonthTextPaint.setFakeBoldText(false);
            mOtherMonthTextPaint.setTextSize(ViewUtil.dip2px(getContext(),14));//字号

            //未选中时日历的背景样式
            mUnSelectedNotTodayPaint.setAntiAlias(true);
            mUnSelectedNotTodayPaint.setStyle(Paint.Style.FILL);
            mUnSelectedNotTodayPaint.setStrokeWidth(2);
            mUnSelectedNotTodayPaint.setColor(ViewUtil.getColor(getContext(),R.color.transparent));

            // Only today gets a visible circle. Every other unselected day draws a transparent
            // one.
            canvas.drawCircle(cx, cy, mRadius,
                    calendar.isCurrentDay()? mUnSelectedTodayPaint:mUnSelectedNotTodayPaint);

            // Unselected days other than today use the grey mOtherMonthTextPaint, whether or not
            // they fall in the current month.
            canvas.drawText(String.valueOf(calendar.getDay()), cx, baselineY,
                    calendar.isCurrentDay() ? mCurDayTextPaint :
                       mOtherMonthTextPaint );
        }
    }

    private static int dipToPx(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

}
