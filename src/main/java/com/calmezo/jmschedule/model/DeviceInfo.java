package com.calmezo.jmschedule.model;

/**
 * One device logged in to the account, an item of getDeviceList.
 */
public class DeviceInfo {

    private String deviceId;
    private String deviceName;
    private long loginTime;
    /**
     * The device this request came from.
     */
    private boolean current;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public long getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }

    public boolean isCurrent() {
        return current;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }
}
