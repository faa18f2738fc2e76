package com.calmezo.jmschedule.net.api;

import com.alibaba.fastjson.JSONObject;
import com.calmezo.jmschedule.SharedPre;
import com.calmezo.jmschedule.model.AppConfig;

/**
 * The latest release (an AppConfig) and the feature flags the screens read, which are stored
 * under their own names: the switches when the server sends them, the texts as sent (a missing
 * one is removed, so its screen's default shows).
 */
public class ApiGetAppConfig extends ApiBase {

    private static final String[] SWITCHES = {"mediaOpen", "activity_101_open", "activity_gift_open"};
    private static final String[] TEXTS = {"vipSaleText", "desktopVersionUrl", "activity_gift_title",
            "activity_gift_subtitle", "activity_101_image_1"};

    public ApiGetAppConfig() {
        super("todoList/getAppConfig");
    }

    @Override
    public Object parse(Object data) {
        JSONObject config = (JSONObject) data;
        for (String key : SWITCHES) {
            if (config.containsKey(key)) SharedPre.instance().setBoolean(key, config.getBooleanValue(key));
        }
        for (String key : TEXTS) {
            SharedPre.instance().setString(key, config.getString(key));
        }
        return toObject(data, AppConfig.class);
    }
}
