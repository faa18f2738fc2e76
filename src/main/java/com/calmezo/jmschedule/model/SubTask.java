package com.calmezo.jmschedule.model;

/**
 * One subtask of a task; SubtaskUtil packs a list of them into the task's standbyStr2.
 */
public class SubTask {

    private boolean complete;
    private String subtaskContent;

    public SubTask(boolean complete, String subtaskContent) {
        this.complete = complete;
        this.subtaskContent = subtaskContent;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public String getSubtaskContent() {
        return subtaskContent;
    }

    @Override
    public String toString() {
        return (complete ? "[x]" : "[ ]") + subtaskContent;
    }
}
