/*
 * Plain holder for the values one calendar reminder needs: the task's text and description, a
 * start and an end time, the alert lead in minutes and the event's id. Setters store values as
 * given, with no checks between fields.
 */
package com.calmezo.jmschedule.db;

/**
 * A task's reminder as an event of the system calendar (see util.CalendarEventUtils): the alert
 * fires minutes before startTime.
 */
public class CalenderEvent {

    /**
     * Same kind of id as Task's eventId, which ties a task to its calendar event.
     */
    private String eventId;
    private String taskContent;
    private String taskDescribe;
    private long startTime;
    private long endTime;
    private int minutes;

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getTaskContent() {
        return taskContent;
    }

    public void setTaskContent(String taskContent) {
        this.taskContent = taskContent;
    }

    public String getTaskDescribe() {
        return taskDescribe;
    }

    public void setTaskDescribe(String taskDescribe) {
        this.taskDescribe = taskDescribe;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getMinutes() {
        return minutes;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }
}
