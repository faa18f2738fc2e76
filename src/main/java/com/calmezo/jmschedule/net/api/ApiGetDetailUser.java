package com.calmezo.jmschedule.net.api;

import com.calmezo.jmschedule.model.User;

/**
 * The logged-in user's profile, VIP state, snow and device count.
 */
public class ApiGetDetailUser extends ApiBase {

    public ApiGetDetailUser() {
        super("todoList/getDetailUser");
    }

    @Override
    public Object parse(Object data) {
        return toObject(data, User.class);
    }
}
