package com.calmezo.jmschedule.net.api;

import com.calmezo.jmschedule.model.TodayTomato;

/**
 * How many focus tomatoes the server holds for today.
 */
public class ApiGetTodayTomato extends ApiBase {

    public ApiGetTodayTomato() {
        super("todoList/getTodayTomato");
    }

    @Override
    public Object parse(Object data) {
        return toObject(data, TodayTomato.class);
    }
}
