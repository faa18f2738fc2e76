package com.calmezo.jmschedule.widget.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;

import java.util.List;

/**
 * A month as rows of seven days (from the first day of the week, with the days of the
 * neighbour months that fill the first and last week), 56 dp a row. A tap selects a day; a tap
 * on a neighbour month's day turns to that month.
 * <p>
 * How a host uses it (e.g. with TodoMonthView; WeekView works the same way, one week):
 * <pre>
 * TodoMonthView monthView = new TodoMonthView(activity);    // starts on today
 * monthView.setSelectedTime(time);                          // shows time's month, selects it
 * for (Calendar day : monthView.getItems()) {               // days shown, midnight each
 *     day.setScheme(percentDone(day.getTimeInMillis()));    // "-1" when the day has no task
 * }
 * monthView.invalidate();
 * monthView.setOnCalendarSelectListener(day -> ...);        // a tap selected day
 * </pre>
 * setSelectedTime and a tap that turns the month build the days anew: set their schemes again.
 */
public abstract class MonthView extends BaseView {

    public MonthView(Context context) {
        super(context, 56);
    }

    @Override
    List<Calendar> buildItems(java.util.Calendar date) {
        java.util.Calendar first = (java.util.Calendar) date.clone();
        first.set(java.util.Calendar.DAY_OF_MONTH, 1);
        int offset = daysFromWeekStart(first);
        int rows = (offset + first.getActualMaximum(java.util.Calendar.DAY_OF_MONTH) + 6) / 7;
        int month = first.get(java.util.Calendar.MONTH);
        first.add(java.util.Calendar.DAY_OF_MONTH, -offset);
        return days(first, rows * 7, month);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        onPreviewHook();
        for (int i = 0; i < mItems.size(); i++) {
            Calendar calendar = mItems.get(i);
            int x = i % 7 * mItemWidth;
            int y = i / 7 * mItemHeight;
            boolean isSelected = calendar.isSameDay(mSelectedCalendar);
            boolean hasScheme = !TextUtils.isEmpty(calendar.getScheme());
            // The selected day shows its scheme only when onDrawSelected returns true.
            boolean drawScheme = !isSelected || onDrawSelected(canvas, calendar, x, y, hasScheme);
            if (hasScheme && drawScheme) {
                onDrawScheme(canvas, calendar, x, y);
            }
            onDrawText(canvas, calendar, x, y, hasScheme, isSelected);
        }
    }

    /**
     * Draws the selected day's background; true lets its scheme be drawn too.
     */
    protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme);

    /**
     * Draws the scheme of a day that has one.
     */
    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y);

    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected);
}
