/*
 * Declares the task storage calls as bare signatures, with no SQL or logic in this type. Most
 * updates address one task by a local_id plus _id pair. Listings take a user_id with a date
 * string, a category, or a startTime/endTime window. Chart methods return per-day ChartPoint
 * lists. Several names come as overloads that differ only by one trailing argument.
 */
package com.calmezo.jmschedule.db;

import com.calmezo.jmschedule.model.ChartPoint;
import com.calmezo.jmschedule.model.RepeatGroup;

import java.util.List;

public interface TaskDao {


    void changeNewSortAndTodoTime(int local_id, int _id, long newTodoTime, long newReminderTime, float newSort);

    void changeNewSort(int local_id, int _id, float newSort);


    /**
     * Returns an int keyed by local_id. querySyncTaskMaxAnchor below is keyed by categoryId
     * instead.
     */
    int queryMaxAnchor(int local_id);


    int querySyncTaskMaxAnchor(int categoryId);


    List<Task> queryNeedSyncTask(int local_id);

    int querySyncNum(int userId);

    //查询出本月待同步的任务相关数量
    int queryCurrentMonthSyncNum(int userId);




    void updateTaskStatus(int userId, String taskId, String status);

    /**
     * Same as the three-argument form, plus an int syncStatus.
     */
    void updateTaskStatus(int userId, String taskId, String status, int syncStatus);

    //修改内容
    void updateContentById(int local_id, int _id, String newContent);

    //状态改变
    void updateIsCompleteById(int local_id, int _id, boolean isComplete);

    void updateIsDeletingById(int local_id, int _id, boolean isDeleting);

    //到期时间
    void updateTodoTimeById(int local_id, int _id, long newTodoTime);



    //重复任务组查询
    List<RepeatGroup> queryRepeatGroup(int local_id);

    //按照组ID查询
    List<Task> queryRepeatTasks(int local_id, String all_in_one_id);


    /**
     * Overload of queryRepeatTasks with an extra isComplete flag.
     */
    List<Task> queryRepeatTasks(int local_id, String all_in_one_id, boolean isComplete);


    /**
     * Varargs, so it can be called with any number of Task objects, including none. It returns an
     * int.
     */
    int updateTasks(Task... tasks);


    /**
     * The date is a String here, while the Recently and chart methods below take long times.
     */
    List<Task> queryTasksByDateDESC(int user_id, String date);

    List<Task> queryTasksByDate(int user_id, String date);

    int queryTaskMaxSortByDate(int user_id, String date);

    List<Task> queryTasksByDate_unCom(int user_id, String date);
    List<Task> queryTasksByDateDESC_unCom(int user_id, String date);

    int queryUncompleteTaskByDate(int user_id, String date);

    List<Task> queryUncompleteTaskListByDate(int user_id, String date);

    List<Task> queryTasksByDate_ComBot(int user_id, String date);

    List<Task> queryTasksByDateDESC_ComBot(int user_id, String date);

    List<Task> queryTasksByDate_ComBot_unCom(int user_id, String date);

    List<Task> queryTasksByDateDESC_ComBot_unCom(int user_id, String date);

    //闲杂箱
    List<Task> queryTasksInBox(int user_id);

    int queryTasksInBoxNum(int user_id);

    List<Task> queryTasksInBox_missCategory(int user_id);

    int queryTasksInBoxNum_missCategory(int user_id);

    /**
     * Takes a startTime/endTime window plus a separate now value. The overload with a trailing
     * categoryId follows.
     */
    List<Task> queryTasksRecently_none_category(int user_id, long startTime, long endTime, long now);

    List<Task> queryTasksRecently(int user_id, long startTime, long endTime, long now);

    List<Task> queryTasksRecently(int user_id, long startTime, long endTime, long now, int categoryId);

    List<Task> queryTasksRecentlyNoDate(int user_id, int categoryId);

    List<Task> queryTasksNoDateNoCategory(int user_id);


    List<Task> queryTasksByTodoTime(int user_id, long time);

    List<Task> queryAllTasks(int user_id);

    List<Task> queryTasksByCategoryId(int user_id, int categoryId);

    List<Task> queryTaskByTaskId(int local_id, String taskId);

    List<Task> queryTaskHaveReminder(int local_id);

    List<ChartPoint> queryTaskNumPerDay(int user_id, long startTime, long endTime);

    /**
     * Same as the overload above, with an added categoryId.
     */
    List<ChartPoint> queryTaskNumPerDay(int user_id, long startTime, long endTime, int categoryId);

    List<ChartPoint> queryTaskCompleteNumPerDay(int user_id, long startTime, long endTime);

    List<ChartPoint> queryTaskCompleteNumPerDay(int user_id, long startTime, long endTime, int categoryId);

    /**
     * Takes only startTime. The next overload adds endTime.
     */
    List<ChartPoint> queryCompleteNumPerDay(int user_id, long startTime);

    List<ChartPoint> queryCompleteNumPerDay(int user_id, long startTime, long endTime);


    List<ChartPoint> queryCompleteSnowSumPerDay(int user_id, long startTime, long endTime);

    /**
     * Same as the overload above, with an added categoryId.
     */
    List<ChartPoint> queryCompleteSnowSumPerDay(int user_id, long startTime, long endTime, int categoryId);

    void insertTask(Task task);


    void updateSnowAssessById(int userId, int _id, int snowAssess);

    void updateReminderTimeById(int local_id, int _id, long reminderTime);

    void updateDescribeById(int local_id, int _id, String newDescribe);

    void updateSubTask(int local_id, int _id, String newSubTask);

    void updateSubTaskCom(int local_id, int _id, String newSubTask, boolean isComplete);


    /**
     * Takes a user_id and a String keyword.
     */
    List<Task> searchTaskByLike(int user_id, String keyword);

}
