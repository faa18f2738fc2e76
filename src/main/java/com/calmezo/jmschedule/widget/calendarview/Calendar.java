package com.calmezo.jmschedule.widget.calendarview;

/**
 * One day of MonthView / WeekView (not java.util.Calendar). month is 1 to 12. scheme is the text
 * the host attaches to the day (the to-do page puts the percent of tasks done there, "-1" for
 * none); an empty scheme means the day has none and onDrawScheme is not called for it.
 */
public class Calendar {

    private int year;
    private int month;
    private int day;
    private long timeInMillis;
    private boolean currentMonth;
    private boolean currentDay;
    private String lunar;
    private String scheme;

    Calendar(java.util.Calendar date, boolean currentMonth, boolean currentDay) {
        this.year = date.get(java.util.Calendar.YEAR);
        this.month = date.get(java.util.Calendar.MONTH) + 1;
        this.day = date.get(java.util.Calendar.DAY_OF_MONTH);
        this.timeInMillis = date.getTimeInMillis();
        this.currentMonth = currentMonth;
        this.currentDay = currentDay;
        this.lunar = LunarCalendar.getLunarText(year, month, day);
    }

    public int getDay() {
        return day;
    }

    /**
     * Midnight of the day.
     */
    public long getTimeInMillis() {
        return timeInMillis;
    }

    /**
     * True when the day falls in the month shown (MonthView); every day of a WeekView.
     */
    public boolean isCurrentMonth() {
        return currentMonth;
    }

    /**
     * True for today.
     */
    public boolean isCurrentDay() {
        return currentDay;
    }

    public String getLunar() {
        return lunar;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    boolean isSameDay(Calendar other) {
        return other != null && year == other.year && month == other.month && day == other.day;
    }
}
