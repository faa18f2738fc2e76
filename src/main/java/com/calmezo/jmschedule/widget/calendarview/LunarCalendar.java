package com.calmezo.jmschedule.widget.calendarview;

import android.text.TextUtils;

import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;

import java.util.List;

/**
 * Lunar texts of a solar date (month 1 to 12), from cn.6tail:lunar.
 */
public class LunarCalendar {

    /**
     * The text under a day of the calendar: a lunar festival or a solar term when the day has
     * one, otherwise the lunar day, or the lunar month on its first day.
     */
    static String getLunarText(int year, int month, int day) {
        Lunar lunar = Solar.fromYmd(year, month, day).getLunar();
        List<String> festivals = lunar.getFestivals();
        if (!festivals.isEmpty()) {
            return festivals.get(0);
        }
        if (!TextUtils.isEmpty(lunar.getJieQi())) {
            return lunar.getJieQi();
        }
        return lunar.getDay() == 1 ? lunar.getMonthInChinese() + "月" : lunar.getDayInChinese();
    }

    /**
     * The plain lunar month and day, e.g. "正月初一", with no festival or solar term.
     */
    public static String getLunarTextNoFestival(int year, int month, int day) {
        Lunar lunar = Solar.fromYmd(year, month, day).getLunar();
        return lunar.getMonthInChinese() + "月" + lunar.getDayInChinese();
    }
}
