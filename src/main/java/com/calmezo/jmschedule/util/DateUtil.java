/*
 * Converts millisecond times to and from local calendar days and formats them, all in the device's
 * default time zone. Day steps go through Calendar so month ends and daylight-saving shifts come
 * out right, and several helpers snap to midnight with getZeroTime before setting a clock time.
 * Most formats use Locale.getDefault, which Util.setLanguage changes; getWeekStr and getDateStrMd2
 * take the locale from the context instead.
 */
package com.calmezo.jmschedule.util;

import android.content.Context;
import android.text.format.DateFormat;

import com.calmezo.jmschedule.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers, all in the device's time zone. A time of 0 stands for "no date" (the inbox), so
 * getZeroTime(0) stays 0.
 */
public class DateUtil {

    /** VIP deadlines beyond this are lifelong (the same bound SetVipActivity uses). */
    private static final long LIFELONG_TIME = 4107042493000L;

    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    private static Locale getLocale(Context context) {
        return context.getResources().getConfiguration().locale;
    }

    // 当天零点
    public static long getZeroTime(long time) {
        // 无日期（收集箱）保持 0
        if (time == 0) {
            return 0;
        }
        // Keeps the local date and zeroes the clock, e.g. 14:35:20.500 becomes 00:00:00.000 of
        // that day.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static boolean isSameDay(long time1, long time2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(time1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(time2);
        // Both year and day-of-year must match, so the same date in different years is not the
        // same day.
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    // 前后 n 天的同一时刻
    public static long getFrontTime(long time, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // Calendar.add rolls over month and year ends and keeps the wall-clock time across
        // daylight-saving changes; e.g. the 31st plus 1 is the 1st of the next month, and negative
        // days go back.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTimeInMillis();
    }

    public static long getTimeMinutes(long time, int minutes) {
        return time + minutes * 60 * 1000L;
    }

    // n 天后的凌晨 2 点
    public static long getNextDay0200Time(long time, int days) {
        Calendar calendar = Calendar.getInstance();
        // Starting from midnight leaves minutes and seconds at zero; e.g. 15:30 with days = 1
        // gives 02:00 the next day.
        calendar.setTimeInMillis(getZeroTime(time));
        calendar.add(Calendar.DAY_OF_MONTH, days);
        calendar.set(Calendar.HOUR_OF_DAY, 2);
        return calendar.getTimeInMillis();
    }

    /** Days from time1's date to time2's date; negative when time2 is the earlier day. */
    public static int daysBetween(long time1, long time2) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Format then parse drops the time of day, giving each date's local midnight; e.g. 23:00
        // and 01:00 the next day are 1 day apart.
        long day1 = sdf.parse(sdf.format(new Date(time1))).getTime();
        long day2 = sdf.parse(sdf.format(new Date(time2))).getTime();
        // 四舍五入，夏令时的日子不是 24 小时
        return (int) Math.round((day2 - day1) / (24 * 3600 * 1000d));
    }

    /** The day of todoTime at hms, "H:m:s" without zero padding (e.g. "9:5:00"). */
    public static long getReminderTime(long todoTime, String hms) {
        // Needs hours and minutes; fewer parts throw ArrayIndexOutOfBoundsException, non-numbers
        // NumberFormatException. Seconds default to 0, and milliseconds stay 0 from getZeroTime.
        String[] parts = hms.split(":");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getZeroTime(todoTime));
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0].trim()));
        calendar.set(Calendar.MINUTE, Integer.parseInt(parts[1].trim()));
        calendar.set(Calendar.SECOND, parts.length > 2 ? Integer.parseInt(parts[2].trim()) : 0);
        return calendar.getTimeInMillis();
    }

    /** The new date at the old reminder's time of day; no date (0) has no reminder, so 0. */
    public static long mergeTodo_Reminder(long todoTime, long reminderTime) {
        if (todoTime == 0 || reminderTime == 0) {
            return 0;
        }
        Calendar old = Calendar.getInstance();
        old.setTimeInMillis(reminderTime);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getZeroTime(todoTime));
        calendar.set(Calendar.HOUR_OF_DAY, old.get(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, old.get(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, old.get(Calendar.SECOND));
        return calendar.getTimeInMillis();
    }

    /** Quiet hours of the no-disturb setting: 22:00 to 7:00. */
    public static boolean isInDisturbTime() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Quiet from 22:00 through 06:59; 07:00 is already outside.
        return hour >= 22 || hour < 7;
    }

    /** "overdue", "lifelong" (the exact strings SetFragment compares) or the deadline's date. */
    public static String getVipDeadTimeStr(Context context, long now, long deadTime) {
        // Checked before the overdue test, so a lifelong deadline never reads as overdue; a
        // deadline equal to now still shows its date.
        if (deadTime > LIFELONG_TIME) {
            return context.getString(R.string.lifelong);
        }
        if (deadTime < now) {
            return context.getString(R.string.overdue);
        }
        return getDateStrYmd(deadTime);
    }

    /** This month's span, the period the sync count covers. */
    public static String getSyncTimeStr() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        String first = format("yyyy/MM/dd", calendar.getTimeInMillis());
        // getActualMaximum gives this month's last day, 28 to 31 with leap years handled; only the
        // date is printed, so the clock time left in the calendar does not matter.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return first + " - " + format("yyyy/MM/dd", calendar.getTimeInMillis());
    }

    // 星期几
    public static String getWeekStr(Context context, long time) {
        // Short weekday name in the interface language, e.g. "Mon" in English.
        return new SimpleDateFormat("EEE", getLocale(context)).format(new Date(time));
    }

    // 月日，按界面语言
    public static String getDateStrMd2(Context context, long time) {
        Locale locale = getLocale(context);
        return new SimpleDateFormat(DateFormat.getBestDateTimePattern(locale, "MMMd"), locale).format(new Date(time));
    }

    public static String getDateStrMd(long time) {
        return format("MM/dd", time);
    }

    public static String getDateStrHmm(long time) {
        return format("H:mm", time);
    }

    public static String getDateStrYmd(long time) {
        return format("yyyy-MM-dd", time);
    }

    public static String getDateStrYmd2(long time) {
        return format("yyyy/MM/dd", time);
    }

    public static String getDateStryyyyMMddHHmmss(long time) {
        return format("yyyy-MM-dd HH:mm:ss", time);
    }

    public static String getDateStrHHmmss(long time) {
        return format("HH:mm:ss", time);
    }
}
