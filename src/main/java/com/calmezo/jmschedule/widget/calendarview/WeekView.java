package com.calmezo.jmschedule.widget.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;

import java.util.List;

/**
 * The week (from its first day) of the selected day as one row, 48 dp high. A tap selects a
 * day. Used like MonthView (see the note there); setSelectedTime turns to another week.
 */
public abstract class WeekView extends BaseView {

    public WeekView(Context context) {
        super(context, 48);
    }

    @Override
    List<Calendar> buildItems(java.util.Calendar date) {
        java.util.Calendar first = (java.util.Calendar) date.clone();
        first.add(java.util.Calendar.DAY_OF_MONTH, -daysFromWeekStart(first));
        return days(first, 7, -1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        onPreviewHook();
        for (int i = 0; i < mItems.size(); i++) {
            Calendar calendar = mItems.get(i);
            int x = i * mItemWidth;
            boolean isSelected = calendar.isSameDay(mSelectedCalendar);
            boolean hasScheme = !TextUtils.isEmpty(calendar.getScheme());
            // The selected day shows its scheme only when onDrawSelected returns true.
            boolean drawScheme = !isSelected || onDrawSelected(canvas, calendar, x, hasScheme);
            if (hasScheme && drawScheme) {
                onDrawScheme(canvas, calendar, x);
            }
            onDrawText(canvas, calendar, x, hasScheme, isSelected);
        }
    }

    protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean hasScheme);

    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x);

    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected);
}
