package com.calmezo.jmschedule.net.api;

import com.alibaba.fastjson.util.TypeUtils;

/**
 * Binds the phone to this account; answers the bound number (Long). A number bound to another
 * account fails with 114.
 */
public class ApiBindPhoneNumber extends ApiBase {

    public ApiBindPhoneNumber(String phone, String code) {
        super("todoList/bindPhoneNumber");
        put("phone", phone);
        put("code", code);
    }

    @Override
    public Object parse(Object data) {
        return TypeUtils.castToLong(data);
    }
}
