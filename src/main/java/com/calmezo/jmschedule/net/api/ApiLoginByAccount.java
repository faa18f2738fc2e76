package com.calmezo.jmschedule.net.api;

import android.content.Context;

/**
 * Log-in by account and password; an unknown account fails with 204.
 */
public class ApiLoginByAccount extends ApiLogin {

    public ApiLoginByAccount(Context context, String account, String password) {
        super("todoList/loginByAccount", context);
        put("account", account);
        put("password", password);
    }
}
