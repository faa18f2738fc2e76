/*
 * Callbacks a task list page implements to act on taps, signs, sorting and deletes.
 */
package com.calmezo.jmschedule.adapter;

import android.widget.TextView;

import com.calmezo.jmschedule.db.Task;
import com.calmezo.jmschedule.widget.SmoothCheckBox;

/**
 * 任务列表的回调，由列表页实现
 */
public interface OnTaskListListener {

    //拖动排序后的新日期和sort；task 为 null 时表示拒绝，需要刷新列表
    void onTaskSortChange(long todoTime, float sort, Task task);

    /**
     * Called to delete the given task.
     */
    void onDelete(Task task);

    //签到（完成/取消完成）
    void onTaskSign(Task task, TextView signNumber, SmoothCheckBox smoothCheckBox);

    /**
     * Called with the id of the tapped task.
     */
    void onTaskClick(String taskId);

    void onTaskSearchClick(String taskId, long todoTime);

    /**
     * Called to link the task to a pomodoro.
     */
    void onTomatoLink(Task task);

    //子任务签到，setTaskComplete 为 true 时同时完成任务
    void onSubTaskSign(Task task, String subtask, boolean setTaskComplete);
}
