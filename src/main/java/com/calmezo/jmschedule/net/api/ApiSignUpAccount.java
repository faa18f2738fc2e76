package com.calmezo.jmschedule.net.api;

import android.content.Context;

/**
 * Creates the account and logs it in.
 */
public class ApiSignUpAccount extends ApiLogin {

    public ApiSignUpAccount(Context context, String account, String password) {
        super("todoList/signUpAccount", context);
        put("account", account);
        put("password", password);
    }
}
