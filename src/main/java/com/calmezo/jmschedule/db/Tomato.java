/*
 * Holds one round's values as a mutable bean with no constructor or defaults, so each object field
 * stays null and each number or flag stays zero or false until a setter runs. Each getter returns
 * what its setter stored, unchanged, and toString writes all twelve fields in declaration order
 * for logs.
 */
package com.calmezo.jmschedule.db;

/**
 * One focus or rest round, a row of table_tomato. id is the local row id (0 before insert);
 * status is "add" until the round is synced, then "sync".
 */
public class Tomato {

    private int id;
    private int userId;
    /**
     * A text key kept apart from the int id; the syncTomato answer names tomatoes by this value
     * through TomatoSyncResult.getTomatoId, not by the local row id.
     */
    private String tomatoId;
    /**
     * Null on a new object until a caller sets it.
     */
    private String status;
    private long startTime;
    private long endTime;
    private long focusDuration;
    private long restDuration;
    /**
     * isFocus and isRest are stored independently, and no method here sets one from the other.
     */
    private boolean isFocus;
    private boolean isRest;
    private String taskId;
    private String taskContent;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getTomatoId() {
        return tomatoId;
    }

    public void setTomatoId(String tomatoId) {
        this.tomatoId = tomatoId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getFocusDuration() {
        return focusDuration;
    }

    public void setFocusDuration(long focusDuration) {
        this.focusDuration = focusDuration;
    }

    public long getRestDuration() {
        return restDuration;
    }

    public void setRestDuration(long restDuration) {
        this.restDuration = restDuration;
    }

    public boolean isFocus() {
        return isFocus;
    }

    /**
     * The setter drops the "is" prefix to pair with the boolean getter isFocus(); setRest pairs
     * with isRest() the same way.
     */
    public void setFocus(boolean focus) {
        isFocus = focus;
    }

    public boolean isRest() {
        return isRest;
    }

    public void setRest(boolean rest) {
        isRest = rest;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskContent() {
        return taskContent;
    }

    public void setTaskContent(String taskContent) {
        this.taskContent = taskContent;
    }

    @Override
    public String toString() {
        // Plain string concatenation, so a null tomatoId, status, taskId or taskContent prints as
        // the word null instead of throwing.
        return "Tomato{id=" + id + ", userId=" + userId + ", tomatoId=" + tomatoId + ", status=" + status
                + ", startTime=" + startTime + ", endTime=" + endTime + ", focusDuration=" + focusDuration
                + ", restDuration=" + restDuration + ", isFocus=" + isFocus + ", isRest=" + isRest
                + ", taskId=" + taskId + ", taskContent=" + taskContent + "}";
    }
}
