package com.calmezo.jmschedule.net.api;

import com.calmezo.jmschedule.model.DeviceInfo;

/**
 * The devices logged in to the account, a List of DeviceInfo.
 */
public class ApiGetDeviceList extends ApiBase {

    public ApiGetDeviceList() {
        super("todoList/getDeviceList");
    }

    @Override
    public Object parse(Object data) {
        return toList(data, DeviceInfo.class);
    }
}
