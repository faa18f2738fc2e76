/*
 * Requests the settings page's badge and turns the answer's JSON object into a Badge through
 * fastjson.
 */
package com.calmezo.jmschedule.net.api;

import com.calmezo.jmschedule.model.Badge;

/**
 * The settings page's badge.
 */
public class ApiGetBadge extends ApiBase {

    public ApiGetBadge() {
        super("todoList/getBadge");
    }

    @Override
    public Object parse(Object data) {
        return toObject(data, Badge.class);
    }
}
