/*
 * Holds one server-side focus round as a bean; each setter stores its value and the matching
 * getter returns it unchanged.
 */
package com.calmezo.jmschedule.model;

/**
 * One focus tomato the server holds, an item of getTomatoRecord (newest first).
 */
public class TomatoRecord {

    private long startTime;
    /**
     * Nothing here checks that endTime is not before startTime, or that focusDuration matches the
     * gap between them.
     */
    private long endTime;
    /**
     * Seconds of focus.
     */
    private long focusDuration;
    private String taskContent;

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

    public String getTaskContent() {
        return taskContent;
    }

    public void setTaskContent(String taskContent) {
        this.taskContent = taskContent;
    }
}
