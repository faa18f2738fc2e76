package com.calmezo.jmschedule.db;

/**
 * A to-do item, a row of table_task.
 */
public class Task {

    /** Local row id, 0 until inserted. */
    private int id;
    /**
     * Owner's user id; most DAO queries filter on it, so a row saved under another userId drops
     * out of this user's lists.
     */
    private int userId;
    /** Id of the task across devices. */
    private String taskId;
    private String taskContent;
    private String taskDescribe;
    /**
     * Stored as 1 or 0; on read, any nonzero value counts as complete.
     */
    private boolean isComplete;
    /** Deleted locally; kept until the deletion is synced. */
    private boolean isDeleting;
    /** Midnight of the task's day; 0 = no date (the inbox). */
    private long todoTime;
    /** 0 = no reminder. */
    private long reminderTime;
    /**
     * Order key of the task within its day; lists sort by it and then by id, so tasks with equal
     * values still keep a fixed order.
     */
    private float taskSort;
    /**
     * Creation time in epoch milliseconds; the DAO's monthly count of unsynced rows compares its
     * local year and month with the current ones.
     */
    private long createLocalTime;
    /** Priority: 2, 5 or 9. */
    private int snowAssess;
    /** "add", "update" or "delete" until synced, then "sync". */
    private String status;
    /**
     * Written together with status by the four-argument updateTaskStatus; no query in the DAO
     * filters on it.
     */
    private int syncStatus;
    /**
     * The DAO reads its largest value per user or per category; no query there orders by it.
     */
    private int anchor;
    /** Id of the reminder's calendar event, or null. */
    private String eventId;
    /** Repeat-group id; empty, null or "null" = no group. */
    private String standbyStr1;
    /** Subtasks, packed by SubtaskUtil. */
    private String standbyStr2;
    /** Category id; 0 = none. */
    private int standbyInt1;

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

    public String getTaskDescribe() {
        return taskDescribe;
    }

    public void setTaskDescribe(String taskDescribe) {
        this.taskDescribe = taskDescribe;
    }

    public boolean isComplete() {
        return isComplete;
    }

    public void setComplete(boolean isComplete) {
        this.isComplete = isComplete;
    }

    public boolean isDeleting() {
        return isDeleting;
    }

    public void setDeleting(boolean isDeleting) {
        this.isDeleting = isDeleting;
    }

    public long getTodoTime() {
        return todoTime;
    }

    public void setTodoTime(long todoTime) {
        this.todoTime = todoTime;
    }

    public long getReminderTime() {
        return reminderTime;
    }

    public void setReminderTime(long reminderTime) {
        this.reminderTime = reminderTime;
    }

    public float getTaskSort() {
        return taskSort;
    }

    public void setTaskSort(float taskSort) {
        this.taskSort = taskSort;
    }

    public long getCreateLocalTime() {
        return createLocalTime;
    }

    public void setCreateLocalTime(long createLocalTime) {
        this.createLocalTime = createLocalTime;
    }

    public int getSnowAssess() {
        return snowAssess;
    }

    public void setSnowAssess(int snowAssess) {
        this.snowAssess = snowAssess;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(int syncStatus) {
        this.syncStatus = syncStatus;
    }

    public int getAnchor() {
        return anchor;
    }

    public void setAnchor(int anchor) {
        this.anchor = anchor;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getStandbyStr1() {
        return standbyStr1;
    }

    public void setStandbyStr1(String standbyStr1) {
        this.standbyStr1 = standbyStr1;
    }

    public String getStandbyStr2() {
        return standbyStr2;
    }

    public void setStandbyStr2(String standbyStr2) {
        this.standbyStr2 = standbyStr2;
    }

    public int getStandbyInt1() {
        return standbyInt1;
    }

    public void setStandbyInt1(int standbyInt1) {
        this.standbyInt1 = standbyInt1;
    }

    /**
     * Prints only the identity, text, time, completion and sort fields; description, status, sync
     * fields, event id and the standby fields are left out.
     */
    @Override
    public String toString() {
        return "Task{id=" + id + ", taskId=" + taskId + ", taskContent=" + taskContent + ", todoTime=" + todoTime
                + ", reminderTime=" + reminderTime + ", isComplete=" + isComplete + ", taskSort=" + taskSort + "}";
    }
}
