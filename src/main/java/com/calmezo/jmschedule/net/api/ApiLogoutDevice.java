package com.calmezo.jmschedule.net.api;

/**
 * Logs the account out on one of its devices; that device's token stops working.
 */
public class ApiLogoutDevice extends ApiBase {

    public ApiLogoutDevice(String deviceId) {
        super("todoList/logoutDevice");
        put("deviceId", deviceId);
    }
}
