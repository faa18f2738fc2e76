package com.calmezo.jmschedule.net.api;

/**
 * Asks the server to send a log-in code to the phone by SMS.
 */
public class ApiGetSmsCodeByLogin extends ApiBase {

    public ApiGetSmsCodeByLogin(String phone) {
        super("todoList/getSmsCodeByLogin");
        put("phone", phone);
    }

    @Override
    public boolean needToken() {
        return false;
    }
}
