package com.calmezo.jmschedule.model;

/**
 * One item of the answer to syncTomato: whether the server took the tomato of that id.
 */
public class TomatoSyncResult {

    private String tomatoId;
    private boolean succeed;

    public String getTomatoId() {
        return tomatoId;
    }

    public void setTomatoId(String tomatoId) {
        this.tomatoId = tomatoId;
    }

    public boolean isSucceed() {
        return succeed;
    }

    public void setSucceed(boolean succeed) {
        this.succeed = succeed;
    }

    @Override
    public String toString() {
        return tomatoId + ":" + succeed;
    }
}
