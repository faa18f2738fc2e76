package com.calmezo.jmschedule.model;

/**
 * The VIP upgrade offer the server answers to getVipUpdateStatus: whether the member may upgrade,
 * the offer's type (15, 16 or 17) and when it ends (epoch ms).
 */
public class VipUpdate {

    private boolean canUpdate;
    private int updateType;
    private long updateDeadTime;

    public boolean isCanUpdate() {
        return canUpdate;
    }

    public void setCanUpdate(boolean canUpdate) {
        this.canUpdate = canUpdate;
    }

    public int getUpdateType() {
        return updateType;
    }

    public void setUpdateType(int updateType) {
        this.updateType = updateType;
    }

    public long getUpdateDeadTime() {
        return updateDeadTime;
    }

    public void setUpdateDeadTime(long updateDeadTime) {
        this.updateDeadTime = updateDeadTime;
    }
}
