package com.calmezo.jmschedule.net.api;

import android.content.Context;

/**
 * Log-in by the code WeChat's authorisation handed back.
 */
public class ApiLoginByWechat extends ApiLogin {

    public ApiLoginByWechat(Context context, String code) {
        super("todoList/loginByWechat", context);
        put("code", code);
    }
}
