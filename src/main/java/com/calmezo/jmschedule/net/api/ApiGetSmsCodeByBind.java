package com.calmezo.jmschedule.net.api;

/**
 * Asks the server to send a code for binding the phone to this account by SMS.
 */
public class ApiGetSmsCodeByBind extends ApiBase {

    public ApiGetSmsCodeByBind(String phone) {
        super("todoList/getSmsCodeByBind");
        put("phone", phone);
    }
}
