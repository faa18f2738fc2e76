package com.calmezo.jmschedule.net.api;

import android.content.Context;

import com.calmezo.jmschedule.model.TomatoSyncResult;

/**
 * Pushes the unsynced tomatoes (a JSON array of db.Tomato); answers a List of TomatoSyncResult,
 * one per tomato.
 */
public class ApiSyncPushTomato extends ApiBase {

    public ApiSyncPushTomato(Context context, String tomatoList) {
        super("todoList/syncTomato");
        put("tomatoList", tomatoList);
    }

    @Override
    public Object parse(Object data) {
        return toList(data, TomatoSyncResult.class);
    }
}
