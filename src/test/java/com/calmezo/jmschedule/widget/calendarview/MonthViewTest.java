/*
 * Builds the month and week calendar views for February 2024 and checks their day grids under both
 * week-start preferences. Each grid is read through getItems in row order, seven per week. The
 * test also measures and draws the month view, taps cells through tap, and records listener
 * callbacks in selected. The week-start preference in SharedPre is read when setSelectedTime
 * builds the items, so it must be set before that call.
 */
package com.calmezo.jmschedule.widget.calendarview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.calmezo.jmschedule.SharedPre;
import com.calmezo.jmschedule.widget.TodoMonthView;
import com.calmezo.jmschedule.widget.TodoWeekView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MonthViewTest {

    /**
     * Receives every Calendar passed to the select listener, in tap order.
     */
    private final List<Calendar> selected = new ArrayList<>();

    /**
     * month is 1-based here and shifted to Calendar's 0-based month. The time is fixed at 15:30
     * local, so the day never depends on the current time of day.
     */
    private static long time(int year, int month, int day) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.set(year, month - 1, day, 15, 30);
        return c.getTimeInMillis();
    }

    /**
     * Taps the centre of cell index in a 7-column grid. For example, index 18 is column 4, row 2,
     * giving x = 4.5 item widths and y = 2.5 item heights.
     */
    private void tap(View view, int index) {
        MonthView monthView = (MonthView) view;
        float x = index % 7 * monthView.mItemWidth + monthView.mItemWidth / 2f;
        float y = index / 7 * monthView.mItemHeight + monthView.mItemHeight / 2f;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void monthLaysOutItsWeeksAndATapSelectsADay() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TodoMonthView view = new TodoMonthView(activity);
        view.setOnCalendarSelectListener(new BaseView.OnCalendarSelectListener() {
            @Override
            public void onCalendarSelect(Calendar calendar) {
                selected.add(calendar);
            }
        });
        // Weeks start on Sunday: February 2024 starts on a Thursday and has 29 days: 5 weeks,
        // Jan 28 to Mar 2.
        SharedPre.instance().setBoolean("set_week_start_sun", true);
        view.setSelectedTime(time(2024, 2, 10));
        List<Calendar> items = view.getItems();
        assertEquals(35, items.size());
        assertEquals(28, items.get(0).getDay());
        assertFalse(items.get(0).isCurrentMonth());
        assertEquals(1, items.get(4).getDay());
        assertTrue(items.get(4).isCurrentMonth());
        assertEquals(2, items.get(34).getDay());
        assertEquals(10, ((BaseView) view).mSelectedCalendar.getDay());
        // Index 13 is Feb 10 (Feb 1 sits at index 4). Its grid item carries the festival text,
        // while getLunarTextNoFestival for the same date gives the plain lunar-day text.
        assertEquals("春节", items.get(13).getLunar());
        assertEquals("正月初一", LunarCalendar.getLunarTextNoFestival(2024, 2, 10));
        // setSelectedTime selects without calling the listener.
        assertTrue(selected.isEmpty());

        // Exact width of 700 with unspecified height; the view picks its own height, checked to be
        // five rows.
        view.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, 700, view.getMeasuredHeight());
        assertEquals(5 * view.mItemHeight, view.getMeasuredHeight());
        for (Calendar calendar : items) {
            // Alternates the schemes "50" and "-1" by day parity, so the draw below covers both
            // kinds. The draw only has to finish without throwing.
            calendar.setScheme(calendar.getDay() % 2 == 0 ? "50" : "-1");
        }
        view.draw(new Canvas(Bitmap.createBitmap(700, view.getMeasuredHeight(), Bitmap.Config.ARGB_8888)));

        // Index 18 is Feb 15 (4 + 14), a current-month day, so the grid stays the same list.
        tap(view, 18);
        assertEquals(15, selected.get(0).getDay());
        assertEquals(items, view.getItems());

        // A day of the next month turns the view to March 2024 (Friday the 1st: Feb 25 to Apr 6).
        tap(view, 33);
        assertEquals(1, selected.get(1).getDay());
        assertTrue(selected.get(1).isCurrentMonth());
        assertEquals(25, view.getItems().get(0).getDay());
        assertEquals(42, view.getItems().size());

        // Weeks start on Monday (the default): Jan 29 to Mar 3; the week of Feb 10 is Feb 5 to 11.
        SharedPre.instance().setBoolean("set_week_start_sun", false);
        // A new setSelectedTime rebuilds the grid with the changed preference.
        view.setSelectedTime(time(2024, 2, 10));
        assertEquals(29, view.getItems().get(0).getDay());
        assertEquals(3, view.getItems().get(34).getDay());
        // Feb 10 2024 is a Saturday, so its Monday-start week begins on Monday Feb 5.
        TodoWeekView week = new TodoWeekView(activity);
        week.setSelectedTime(time(2024, 2, 10));
        assertEquals(5, week.getItems().get(0).getDay());
        assertEquals(10, ((BaseView) week).mSelectedCalendar.getDay());
    }
}
