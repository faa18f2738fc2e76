package com.calmezo.jmschedule.net.api;

import com.calmezo.jmschedule.model.TomatoRecord;

/**
 * The user's focus tomatoes, a List of TomatoRecord, newest first.
 */
public class ApiGetTomatoRecord extends ApiBase {

    public ApiGetTomatoRecord() {
        super("todoList/getTomatoRecord");
    }

    @Override
    public Object parse(Object data) {
        return toList(data, TomatoRecord.class);
    }
}
