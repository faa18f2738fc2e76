package com.calmezo.jmschedule.net.api;

import com.alibaba.fastjson.util.TypeUtils;

/**
 * Binds the phone to this account, taking it from the account that held it; answers the number.
 */
public class ApiBindPhoneNumberForce extends ApiBase {

    public ApiBindPhoneNumberForce(String phone, String code) {
        super("todoList/bindPhoneNumberForce");
        put("phone", phone);
        put("code", code);
    }

    @Override
    public Object parse(Object data) {
        return TypeUtils.castToLong(data);
    }
}
