package com.calmezo.jmschedule.model;

/**
 * How a task repeats, as RepeatRuleDialog sets it. freq: 0 daily, 1 weekly (on the weekly_* days),
 * 2 monthly (on day monthly_num), 3 yearly (on the month and day of yearly_date, or on its lunar
 * date when lunar). count is the number of days, weeks, months or years the series spans.
 */
public class RepeatRule {

    private int freq = 0;
    private boolean weekly_mo;
    private boolean weekly_tu;
    private boolean weekly_we;
    private boolean weekly_th;
    private boolean weekly_fr;
    private boolean weekly_sa;
    private boolean weekly_su;
    private int monthly_num = 1;
    private boolean lunar;
    private long yearly_date;
    private int count;

    /**
     * A weekly rule needs at least one day and a yearly rule a date; daily and monthly rules are
     * always complete.
     */
    public boolean isRepeatSet() {
        if (freq == 1) {
            return weekly_mo || weekly_tu || weekly_we || weekly_th || weekly_fr || weekly_sa || weekly_su;
        } else if (freq == 3) {
            return yearly_date > 0;
        }
        return freq == 0 || freq == 2;
    }

    public int getFreq() {
        return freq;
    }

    public void setFreq(int freq) {
        this.freq = freq;
    }

    public boolean isWeekly_mo() {
        return weekly_mo;
    }

    public void setWeekly_mo(boolean weekly_mo) {
        this.weekly_mo = weekly_mo;
    }

    public boolean isWeekly_tu() {
        return weekly_tu;
    }

    public void setWeekly_tu(boolean weekly_tu) {
        this.weekly_tu = weekly_tu;
    }

    public boolean isWeekly_we() {
        return weekly_we;
    }

    public void setWeekly_we(boolean weekly_we) {
        this.weekly_we = weekly_we;
    }

    public boolean isWeekly_th() {
        return weekly_th;
    }

    public void setWeekly_th(boolean weekly_th) {
        this.weekly_th = weekly_th;
    }

    public boolean isWeekly_fr() {
        return weekly_fr;
    }

    public void setWeekly_fr(boolean weekly_fr) {
        this.weekly_fr = weekly_fr;
    }

    public boolean isWeekly_sa() {
        return weekly_sa;
    }

    public void setWeekly_sa(boolean weekly_sa) {
        this.weekly_sa = weekly_sa;
    }

    public boolean isWeekly_su() {
        return weekly_su;
    }

    public void setWeekly_su(boolean weekly_su) {
        this.weekly_su = weekly_su;
    }

    public int getMonthly_num() {
        return monthly_num;
    }

    public void setMonthly_num(int monthly_num) {
        this.monthly_num = monthly_num;
    }

    public boolean isLunar() {
        return lunar;
    }

    public void setLunar(boolean lunar) {
        this.lunar = lunar;
    }

    public long getYearly_date() {
        return yearly_date;
    }

    public void setYearly_date(long yearly_date) {
        this.yearly_date = yearly_date;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
