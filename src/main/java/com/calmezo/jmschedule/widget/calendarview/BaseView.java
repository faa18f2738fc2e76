package com.calmezo.jmschedule.widget.calendarview;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.calmezo.jmschedule.R;
import com.calmezo.jmschedule.SharedPre;
import com.calmezo.jmschedule.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * What MonthView and WeekView share: the days shown (rows of seven, see daysFromWeekStart),
 * the selected day, the paints and cell sizes their subclasses draw with, and the tap that
 * selects a day. The paints come with their sizes and centred alignment; the subclasses set their colours.
 */
public abstract class BaseView extends View {

    /**
     * Told when a tap selects a day.
     */
    public interface OnCalendarSelectListener {
        void onCalendarSelect(Calendar calendar);
    }

    protected Paint mCurMonthTextPaint = new Paint();
    protected Paint mCurMonthLunarTextPaint = new Paint();
    protected Paint mOtherMonthTextPaint = new Paint();
    protected Paint mOtherMonthLunarTextPaint = new Paint();
    protected Paint mCurDayTextPaint = new Paint();
    protected Paint mCurDayLunarTextPaint = new Paint();
    protected Paint mSelectTextPaint = new Paint();
    protected Paint mSelectedLunarTextPaint = new Paint();
    protected Paint mSelectedPaint = new Paint();

    protected int mItemWidth;
    protected int mItemHeight;
    /**
     * Baseline that centres the day number vertically in a cell, counted from the cell's top.
     */
    protected float mTextBaseLine;

    List<Calendar> mItems = new ArrayList<>();
    Calendar mSelectedCalendar;
    private OnCalendarSelectListener onCalendarSelectListener;

    BaseView(Context context, int itemHeightDp) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        mItemHeight = (int) (itemHeightDp * density);
        for (Paint paint : new Paint[]{mCurMonthTextPaint, mOtherMonthTextPaint, mCurDayTextPaint, mSelectTextPaint}) {
            initTextPaint(paint, 14 * density);
        }
        for (Paint paint : new Paint[]{mCurMonthLunarTextPaint, mOtherMonthLunarTextPaint, mCurDayLunarTextPaint, mSelectedLunarTextPaint}) {
            initTextPaint(paint, 9 * density);
        }
        mSelectedPaint.setAntiAlias(true);
        mSelectedPaint.setStyle(Paint.Style.FILL);
        mSelectedPaint.setColor(ViewUtil.getAttrColor(context, R.attr.color_2));

        Paint.FontMetrics metrics = mCurMonthTextPaint.getFontMetrics();
        mTextBaseLine = mItemHeight / 2f - metrics.descent + (metrics.bottom - metrics.top) / 2;

        setSelectedTime(System.currentTimeMillis());
    }

    private static void initTextPaint(Paint paint, float size) {
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(size);
    }

    /**
     * How many days date is past the first day of its row: Sunday when the setting
     * set_week_start_sun is on, else Monday.
     */
    static int daysFromWeekStart(java.util.Calendar date) {
        int first = SharedPre.instance().getBoolean("set_week_start_sun") ? java.util.Calendar.SUNDAY : java.util.Calendar.MONDAY;
        return (date.get(java.util.Calendar.DAY_OF_WEEK) - first + 7) % 7;
    }

    /**
     * The days to show around date (midnight), in rows of seven.
     */
    abstract List<Calendar> buildItems(java.util.Calendar date);

    /**
     * Consecutive days from start; today gets isCurrentDay, days in currentMonth (0 to 11, -1
     * for any) isCurrentMonth.
     */
    static List<Calendar> days(java.util.Calendar start, int count, int currentMonth) {
        java.util.Calendar today = java.util.Calendar.getInstance();
        List<Calendar> list = new ArrayList<>();
        java.util.Calendar date = (java.util.Calendar) start.clone();
        for (int i = 0; i < count; i++) {
            boolean isToday = date.get(java.util.Calendar.YEAR) == today.get(java.util.Calendar.YEAR)
                    && date.get(java.util.Calendar.DAY_OF_YEAR) == today.get(java.util.Calendar.DAY_OF_YEAR);
            boolean isCurrentMonth = currentMonth == -1 || date.get(java.util.Calendar.MONTH) == currentMonth;
            list.add(new Calendar(date, isCurrentMonth, isToday));
            date.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        return list;
    }

    /**
     * Shows the month (or week) holding time and selects that day, without telling the
     * listener. The days are built anew, so their schemes must be set again.
     */
    public void setSelectedTime(long time) {
        java.util.Calendar date = java.util.Calendar.getInstance();
        date.setTimeInMillis(time);
        date.set(java.util.Calendar.HOUR_OF_DAY, 0);
        date.set(java.util.Calendar.MINUTE, 0);
        date.set(java.util.Calendar.SECOND, 0);
        date.set(java.util.Calendar.MILLISECOND, 0);
        mItems = buildItems(date);
        for (Calendar calendar : mItems) {
            if (calendar.getTimeInMillis() == date.getTimeInMillis()) {
                mSelectedCalendar = calendar;
            }
        }
        requestLayout();
        invalidate();
    }

    /**
     * The days shown, first to last; the host sets their schemes and then calls invalidate().
     */
    public List<Calendar> getItems() {
        return mItems;
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        onCalendarSelectListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        mItemWidth = width / 7;
        setMeasuredDimension(width, (mItems.size() + 6) / 7 * mItemHeight);
    }

    /**
     * Called once per draw, before the days are drawn.
     */
    protected void onPreviewHook() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && mItemWidth > 0) {
            int column = (int) (event.getX() / mItemWidth);
            int index = (int) (event.getY() / mItemHeight) * 7 + column;
            if (column < 7 && index >= 0 && index < mItems.size()) {
                Calendar calendar = mItems.get(index);
                if (calendar.isCurrentMonth()) {
                    mSelectedCalendar = calendar;
                    invalidate();
                } else {
                    // A day of the next or previous month turns the view to that month.
                    setSelectedTime(calendar.getTimeInMillis());
                }
                if (onCalendarSelectListener != null) {
                    onCalendarSelectListener.onCalendarSelect(mSelectedCalendar);
                }
            }
        }
        return true;
    }
}
