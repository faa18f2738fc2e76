package com.calmezo.jmschedule.net.api;

import android.content.Context;

/**
 * Log-in by the QQ openid, with the QQ profile's nickname and picture for a new account.
 */
public class ApiLoginByQq extends ApiLogin {

    public ApiLoginByQq(Context context, String openId, String nickname, String figureUrl) {
        super("todoList/loginByQq", context);
        put("openId", openId);
        put("nickname", nickname);
        put("figureUrl", figureUrl);
    }
}
