package com.calmezo.jmschedule.net.api;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.calmezo.jmschedule.model.User;

/**
 * A log-in or sign-up: sent without a token, with this device's id and name, so that the account
 * lists the device; answers the User with a new token.
 */
public abstract class ApiLogin extends ApiBase {

    protected ApiLogin(String api, Context context) {
        super(api);
        put("deviceId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        put("deviceName", Build.MANUFACTURER + " " + Build.MODEL);
    }

    @Override
    public boolean needToken() {
        return false;
    }

    @Override
    public Object parse(Object data) {
        return toObject(data, User.class);
    }
}
