/*
 * Draws each day cell of the month grid for the MonthView base class, taking x and y as the cell's
 * left and top edges. The day number sits above the lunar text. A filled circle sits behind the
 * selected day and today, and a small dot appears near the bottom of cells whose scheme is not -1.
 * Colours come from theme attributes and resources, but the dot's colour and its on/off switch
 * come from SharedPre. The base class's shared text paints are recoloured on every onDrawText
 * call, so each call leaves them in the state of the last cell drawn.
 */
package com.calmezo.jmschedule.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.calmezo.jmschedule.R;
import com.calmezo.jmschedule.SharedPre;
import com.calmezo.jmschedule.util.ViewUtil;
import com.calmezo.jmschedule.widget.calendarview.Calendar;
import com.calmezo.jmschedule.widget.calendarview.MonthView;

public class TodoMonthView extends MonthView {

    private Paint mProgressPaint = new Paint();
    private Paint mNoneProgressPaint = new Paint();
    private int mRadius;

    private Paint mTextPaint = new Paint();
    private float mCircleRadius;
    /**
     * The dot colour is read once in the constructor, so a changed preference only affects views
     * created afterwards.
     */
    private Paint mPointPaint = new Paint();
    /**
     * The padding is 3 dp, and the dot's centre sits three paddings (9 dp) above the cell's bottom
     * edge.
     */
    private int mPadding;

    private float mPointRadius;

    private Paint mCurrentDayPaint = new Paint();

    public TodoMonthView(Context context) {
        super(context);

        mProgressPaint.setAntiAlias(true);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(dipToPx(context, 2));
        mProgressPaint.setColor(ViewUtil.getAttrColor(getContext(),R.attr.color_4));

        mNoneProgressPaint.setAntiAlias(true);
        mNoneProgressPaint.setStyle(Paint.Style.STROKE);
        mNoneProgressPaint.setStrokeWidth(dipToPx(context, 2));
        mNoneProgressPaint.setColor(ViewUtil.getAttrColor(getContext(), R.attr.color_5));

        mTextPaint.setTextSize(dipToPx(context, 8));
        mTextPaint.setColor(Color.YELLOW);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setFakeBoldText(true);

        mCurrentDayPaint.setAntiAlias(true);
        mCurrentDayPaint.setStyle(Paint.Style.FILL);
        mCurrentDayPaint.setColor(ViewUtil.getAttrColor(getContext(), R.attr.color_4));

        mPointPaint.setAntiAlias(true);
        mPointPaint.setStyle(Paint.Style.FILL);
        mPointPaint.setTextAlign(Paint.Align.CENTER);
        // The stored value must be a colour string that Color.parseColor accepts, or it throws
        // IllegalArgumentException.
        mPointPaint.setColor(Color.parseColor(
                SharedPre.instance().getString("set_month_point_color","#fff9fd2d")));

        mCircleRadius = dipToPx(getContext(), 7);
        mPadding = dipToPx(getContext(), 3);
        mPointRadius = dipToPx(context,2);
    }

    @Override
    protected void onPreviewHook() {
        // The integer division runs before the multiply. For a 100×80 cell, 80 / 11 = 7 and 7 * 5
        // = 35 px, just under half the smaller side.
        mRadius = Math.min(mItemWidth, mItemHeight) / 11 * 5;
    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        int cx = x + mItemWidth / 2;
        int cy = y + mItemHeight / 2;
        canvas.drawCircle(cx, cy, mRadius,
                mSelectedPaint);
        return true;
    }


    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {
        int cx = x + mItemWidth / 2;
        int cy = y + mItemHeight / 2;

        // The switch defaults to on. When it is off, no day gets a dot.
        if(!SharedPre.instance().getBooleanDefTrue("set_month_point_switch")) {
            return;
        }
        // The scheme must be a numeric string, or parseFloat throws NumberFormatException. The
        // value -1 marks a day with nothing to show.
        float norPercent = Float.parseFloat(calendar.getScheme());
        if(norPercent == -1) {
            return;
        }

        canvas.drawCircle(x + mItemWidth / 2, y+mItemHeight - mPadding * 3, mPointRadius, mPointPaint);
    }


    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        final int cx = x + mItemWidth / 2;
        final int cy = y + mItemHeight / 2;
        // top lifts the day number a sixth of the cell above the lunar line. For a 60 px cell, the
        // number is drawn at mTextBaseLine + y - 10 and the lunar text at mTextBaseLine + y + 6.
        final int top = y - mItemHeight / 6;

        if (isSelected) {

            // The unselected branches share mCurrentDayPaint, so each branch sets its colour
            // before drawing.
            mCurrentDayPaint.setColor(ViewUtil.getAttrColor(getContext(),R.attr.color_2));
            canvas.drawCircle(cx, cy, mRadius, mCurrentDayPaint);

            mSelectTextPaint.setColor(ViewUtil.getAttrColor(getContext(),R.attr.color_5));
            mSelectTextPaint.setFakeBoldText(true);
            canvas.drawText(String.valueOf(calendar.getDay()),
                    cx,
                    mTextBaseLine + top,
                    mSelectTextPaint);

            mSelectedLunarTextPaint.setColor(ViewUtil.getAttrColor(getContext(),R.attr.color_5));

            canvas.drawText(calendar.getLunar(),
                    cx,
                    mTextBaseLine + y + mItemHeight / 10,
                    mSelectedLunarTextPaint);
        } else {
            if(calendar.isCurrentDay()) {
                mCurDayTextPaint.setColor(ViewUtil.getColor(getContext(),R.color.white));
                mCurDayTextPaint.setFakeBoldText(true);

                mCurDayLunarTextPaint.setColor(ViewUtil.getColor(getContext(),R.color.white));

                mCurrentDayPaint.setColor(ViewUtil.getAttrColor(getContext(),R.attr.color_4));

                mCurMonthTextPaint.setColor(ViewUtil.getColor(getContext(),R.color.white));
                mCurMonthTextPaint.setFakeBoldText(true);
                mCurMonthLunarTextPaint.setColor(ViewUtil.getColor(getContext(),R.color.white));

                mOtherMonthTextPaint.setColor(ViewUtil.getColor(getContext(),R.color.grey_2));//非当前月颜色
                mOtherMonthTextPaint.setFakeBoldText(false);
                mOtherMonthLunarTextPaint.setColor(ViewUtil.getColor(getContext(),R.color.white));//非当前月农历
            } else {
                // A transparent fill makes the circle drawn below invisible on ordinary days, so
                // one drawCircle call serves both today and other days.
                mCurrentDayPaint.setColor(ViewUtil.getColor(getContext(),R.color.transparent));

                mCurMonthTextPaint.setColor(ViewUtil.getColor(getContext(),R.color.white));
                mCurMonthTextPaint.setFakeBoldText(false);
                mCurMonthLunarTextPaint.setColor(ViewUtil.getAttrColor(getContext(),R.attr.color_2));

                mOtherMonthTextPaint.setColor(ViewUtil.getAttrColor(getContext(),R.attr.color_7));
                mOtherMonthTextPaint.setFakeBoldText(false);
                mOtherMonthLunarTextPaint.setColor(ViewUtil.getAttrColor(getContext(),R.attr.color_7));
            }

            canvas.drawCircle(cx, cy, mRadius, mCurrentDayPaint);

            // Today's paint takes priority, then the current-month paint, then the other-month
            // paint. The lunar text below chooses the same way.
            canvas.drawText(String.valueOf(calendar.getDay()),
                    cx,
                    mTextBaseLine + top ,
                    calendar.isCurrentDay() ? mCurDayTextPaint :
                            calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint);

            canvas.drawText(calendar.getLunar(),
                    cx,
                    mTextBaseLine + y +  mItemHeight / 10,
                    calendar.isCurrentDay() ? mCurDayLunarTextPaint :
                            calendar.isCurrentMonth() ? mCurMonthLunarTextPaint : mOtherMonthLunarTextPaint);
        }

    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 2 dp at density 2.75 gives 5.5 +
     * 0.5 = 6 px.
     */
    private static int dipToPx(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

}
