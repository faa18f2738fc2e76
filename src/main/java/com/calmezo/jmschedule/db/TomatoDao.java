/*
 * Declares Tomato storage: list all records or one user's unsynced ones, count by date string,
 * insert, set status, and chart per-day counts.
 */
package com.calmezo.jmschedule.db;

import com.calmezo.jmschedule.model.ChartPoint;

import java.util.List;

public interface TomatoDao {

    List<Tomato> queryAllLocalTomatos();

    List<Tomato> queryNeedSyncTomato(int userId);

    //本地番茄查询
    int queryTomatoGetByDate(int userId, String completeDate);


    void insertTomato(Tomato newTomato);

    void updateTomatoStatus(int userId, String tomatoId, String status);

    List<ChartPoint> queryCompleteNumPerDay(int userId, long startTime, long endTime);


}
