package com.calmezo.jmschedule.net.api;

import android.content.Context;

/**
 * Log-in by phone number and the SMS code of getSmsCodeByLogin; a new number gets a new account.
 */
public class ApiLoginByPhoneNumber extends ApiLogin {

    public ApiLoginByPhoneNumber(Context context, String phone, String smsCode) {
        super("todoList/loginByPhoneNumber", context);
        put("phone", phone);
        put("smsCode", smsCode);
    }
}
