package com.calmezo.jmschedule.model;

/**
 * The answer to getTodayTomato: how many focus tomatoes the server holds for today.
 */
public class TodayTomato {

    private int tomatoNum;

    public int getTomatoNum() {
        return tomatoNum;
    }

    public void setTomatoNum(int tomatoNum) {
        this.tomatoNum = tomatoNum;
    }
}
