package com.calmezo.jmschedule.db;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.calmezo.jmschedule.Application;
import com.calmezo.jmschedule.SharedPre;
import com.calmezo.jmschedule.model.RepeatRule;
import com.calmezo.jmschedule.util.CalendarEventUtils;
import com.calmezo.jmschedule.util.DateUtil;
import com.calmezo.jmschedule.util.LogHelper;
import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The screens' way to the tasks of the signed-in user (SharedPre "userId"). Each call with a
 * Handler runs on one background thread, in the order of the calls, and then sends a Message with
 * the given what and the result as obj to that Handler; a call that fails sends nothing. A task
 * with a reminder time still to come gets an event in the system calendar when the app may write
 * it.
 */
public class TaskManager {

    private static TaskManager instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static synchronized TaskManager instance() {
        if (instance == null) {
            instance = new TaskManager();
        }
        return instance;
    }

    private TaskDao dao() {
        return AppDatabase.getInstance(Application.sContext).taskDao();
    }

    private int userId() {
        return SharedPre.instance().getInt("userId");
    }

    private void execute(final Handler handler, final int what, final Callable<Object> job) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Object obj = job.call();
                    handler.sendMessage(Message.obtain(handler, what, obj));
                } catch (Exception e) {
                    LogHelper.i(TaskManager.class, "db job " + what + " failed: " + e);
                }
            }
        });
    }

    /* obj = the Task, or null when the user has no such task */
    public void queryTaskByTaskId(Handler handler, int what, final String taskId) {
        execute(handler, what, new Callable<Object>() {
            @Override
            public Object call() {
                List<Task> list = dao().queryTaskByTaskId(userId(), taskId);
                return list.size() > 0 ? list.get(0) : null;
            }
        });
    }

    /**
     * Adds a new task at the end of its day's sort order; with a repeat rule and a date it starts a
     * repeat group. obj = the task as stored.
     */
    public void addTask(Handler handler, int what, final Task task, final RepeatRule repeatRule) {
        execute(handler, what, new Callable<Object>() {
            @Override
            public Object call() {
                if (repeatRule != null && task.getTodoTime() > 0) {
                    task.setStandbyStr1(UUID.randomUUID().toString());
                }
                insertNew(task);
                if (repeatRule != null && task.getTodoTime() > 0) {
                    addRepeatTasks(task, repeatRule);
                }
                return dao().queryTaskByTaskId(userId(), task.getTaskId()).get(0);
            }
        });
    }

    /**
     * Copies a task as a new open task outside any repeat group, on the same day or tomorrow.
     */
    public void copyTask(Handler handler, int what, final Task origin, final boolean copyToTomorrow) {
        execute(handler, what, new Callable<Object>() {
            @Override
            public Object call() {
                long todoTime = origin.getTodoTime();
                if (copyToTomorrow) {
                    todoTime = DateUtil.getFrontTime(DateUtil.getZeroTime(new Date().getTime()), 1);
                }
                Task copy = copyOf(origin, todoTime);
                copy.setStandbyStr1(null);
                insertNew(copy);
                return null;
            }
        });
    }

    public void deleteTask(Handler handler, int what, final Task task) {
        execute(handler, what, new Callable<Object>() {
            @Override
            public Object call() {
                delete(task);
                return null;
            }
        });
    }

    /* obj = the number of rows changed */
    public void updateTask(Handler handler, int what, final Task task, final boolean hasChangeReminderTime) {
        execute(handler, what, new Callable<Object>() {
            @Override
            public Object call() {
                if (hasChangeReminderTime) {
                    setReminder(task);
                }
                return dao().updateTasks(task);
            }
        });
    }

    /**
     * Saves the task and makes it the first of a new repeat group, adding the other tasks of the
     * rule.
     */
    public void updateTaskAndSetRepeat(Handler handler, int what, final Task task, final RepeatRule repeatRule,
                                       final boolean hasChangeReminderTime) {
        execute(handler, what, new Callable<Object>() {
            @Override
            public Object call() {
                task.setStandbyStr1(UUID.randomUUID().toString());
                if (hasChangeReminderTime) {
                    setReminder(task);
                }
                dao().updateTasks(task);
                addRepeatTasks(task, repeatRule);
                return null;
            }
        });
    }

    /**
     * Saves the task and gives every task of its group its content, description, priority,
     * category and subtasks, and, when changed, its reminder's time of day. obj = the number of
     * tasks changed.
     */
    public void updateRepeatTasks(Handler handler, int what, final Task task, final boolean hasChangeReminderTime) {
        execute(handler, what, new Callable<Object>() {
            @Override
            public Object call() {
                List<Task> group = dao().queryRepeatTasks(userId(), task.getStandbyStr1());
                List<Task> changed = new ArrayList<>();
                changed.add(task);
                for (Task t : group) {
                    if (t.getId() == task.getId()) {
                        continue;
                    }
                    t.setTaskContent(task.getTaskContent());
                    t.setTaskDescribe(task.getTaskDescribe());
                    t.setSnowAssess(task.getSnowAssess());
                    t.setStandbyInt1(task.getStandbyInt1());
                    t.setStandbyStr2(task.getStandbyStr2());
                    if (hasChangeReminderTime) {
                        t.setReminderTime(DateUtil.mergeTodo_Reminder(t.getTodoTime(), task.getReminderTime()));
                    }
                    changed.add(t);
                }
                if (hasChangeReminderTime) {
                    for (Task t : changed) {
                        setReminder(t);
                    }
                }
                return dao().updateTasks(changed.toArray(new Task[0]));
            }
        });
    }

    /* onlyUncompleted keeps the group's completed tasks */
    public void deleteRepeatTasks(Handler handler, int what, final String repeatId, final boolean onlyUncompleted) {
        execute(handler, what, new Callable<Object>() {
            @Override
            public Object call() {
                List<Task> list = onlyUncompleted ? dao().queryRepeatTasks(userId(), repeatId, false)
                        : dao().queryRepeatTasks(userId(), repeatId);
                for (Task t : list) {
                    delete(t);
                }
                return list.size();
            }
        });
    }

    /* obj = List<Task> of the group, by date */
    public void queryRepeatTasks(Handler handler, int what, final String repeatId) {
        execute(handler, what, new Callable<Object>() {
            @Override
            public Object call() {
                return dao().queryRepeatTasks(userId(), repeatId);
            }
        });
    }

    /* obj = List<RepeatGroup> */
    public void queryRepeatGroup(Handler handler, int what) {
        execute(handler, what, new Callable<Object>() {
            @Override
            public Object call() {
                return dao().queryRepeatGroup(userId());
            }
        });
    }

    /**
     * Rebuilds the calendar events: clears the app's calendar, then adds one for every open task
     * whose reminder is still to come.
     */
    public void calendarReminderCorrect(Handler handler, int what) {
        execute(handler, what, new Callable<Object>() {
            @Override
            public Object call() {
                if (canWriteCalendar()) {
                    calendarReminderViewRestore();
                }
                List<Task> list = dao().queryTaskHaveReminder(userId());
                for (Task t : list) {
                    t.setEventId(null);
                    setReminder(t);
                }
                return dao().updateTasks(list.toArray(new Task[0]));
            }
        });
    }

    /**
     * Removes every event of the app's calendar, so the system calendar shows no task reminders.
     */
    public void calendarReminderViewRestore() {
        try {
            CalendarEventUtils.deleteAllEvent();
        } catch (Exception e) {
            LogHelper.i(TaskManager.class, "calendarReminder deleteAllEvent failed: " + e);
        }
    }

    /**
     * Stores this month's count of tasks waiting for sync in SharedPre "current_mouth_sync_num".
     */
    public void querySyncData(Handler handler, int what) {
        execute(handler, what, new Callable<Object>() {
            @Override
            public Object call() {
                int num = dao().queryCurrentMonthSyncNum(userId());
                SharedPre.instance().setInt("current_mouth_sync_num", num);
                return num;
            }
        });
    }

    /* obj = List<Task> of that day; see queryTasksBySelectDate2 */
    public void queryTasksBySelectDate(Handler handler, int what, final long date, final boolean isWidget) {
        execute(handler, what, new Callable<Object>() {
            @Override
            public Object call() {
                return queryTasksBySelectDate2(date, isWidget);
            }
        });
    }

    /**
     * The tasks of date's day, synchronously (not on the main thread): newest on top when
     * set_new_task_top, completed at the bottom when set_com_task_bot; for the widget without the
     * completed ones unless set_show_complete_task_in_widget.
     */
    public List<Task> queryTasksBySelectDate2(long date, boolean isWidget) {
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(date));
        boolean desc = SharedPre.instance().getBoolean("set_new_task_top");
        boolean comBot = SharedPre.instance().getBooleanDefTrue("set_com_task_bot");
        boolean unCom = isWidget && !SharedPre.instance().getBooleanDefTrue("set_show_complete_task_in_widget");
        TaskDao dao = dao();
        int userId = userId();
        if (comBot) {
            if (unCom) {
                return desc ? dao.queryTasksByDateDESC_ComBot_unCom(userId, day) : dao.queryTasksByDate_ComBot_unCom(userId, day);
            }
            return desc ? dao.queryTasksByDateDESC_ComBot(userId, day) : dao.queryTasksByDate_ComBot(userId, day);
        }
        if (unCom) {
            return desc ? dao.queryTasksByDateDESC_unCom(userId, day) : dao.queryTasksByDate_unCom(userId, day);
        }
        return desc ? dao.queryTasksByDateDESC(userId, day) : dao.queryTasksByDate(userId, day);
    }

    /**
     * obj = List<Task> of the list mode todo_view_mode_2020217: 2 the inbox (with the tasks of a
     * category only when set_box_show_have_category_no_date_task); 3 with a category
     * (category_list_mode_2020217) that category's; otherwise all. Modes 1 and 3 hold the next 10
     * days and the open overdue tasks by day, then the tasks without a date.
     */
    public void queryTasksRecently(Handler handler, int what, final boolean isWidget) {
        execute(handler, what, new Callable<Object>() {
            @Override
            public Object call() {
                int mode = SharedPre.instance().getInt("todo_view_mode_2020217");
                int categoryId = SharedPre.instance().getInt("category_list_mode_2020217");
                long start = DateUtil.getZeroTime(new Date().getTime());
                long end = DateUtil.getFrontTime(start, 10) - 1;
                TaskDao dao = dao();
                int userId = userId();
                List<Task> list;
                if (mode == 2) {
                    list = SharedPre.instance().getBoolean("set_box_show_have_category_no_date_task")
                            ? dao.queryTasksInBox(userId) : dao.queryTasksInBox_missCategory(userId);
                } else if (mode == 3 && categoryId > 0) {
                    list = dao.queryTasksRecently(userId, start, end, start, categoryId);
                    list.addAll(dao.queryTasksRecentlyNoDate(userId, categoryId));
                } else {
                    list = dao.queryTasksRecently(userId, start, end, start);
                    list.addAll(dao.queryTasksNoDateNoCategory(userId));
                }
                if (isWidget && !SharedPre.instance().getBooleanDefTrue("set_show_complete_task_in_widget")) {
                    for (Iterator<Task> it = list.iterator(); it.hasNext(); ) {
                        if (it.next().isComplete()) {
                            it.remove();
                        }
                    }
                }
                return list;
            }
        });
    }

    /* obj = the task, or null when the user has no such task */
    public void updateIsCompleteById(Handler handler, int what, final String taskId, final boolean isComplete) {
        execute(handler, what, new Callable<Object>() {
            @Override
            public Object call() {
                List<Task> list = dao().queryTaskByTaskId(userId(), taskId);
                if (list.size() == 0) {
                    return null;
                }
                Task task = list.get(0);
                dao().updateIsCompleteById(userId(), task.getId(), isComplete);
                task.setComplete(isComplete);
                // A completed task needs no reminder; reopening it brings the reminder back.
                if (task.getReminderTime() > 0) {
                    setReminder(task);
                    dao().updateTasks(task);
                }
                return task;
            }
        });
    }

    /**
     * Moves a task to todoTime's day (0 = the inbox) at sort, or after that day's tasks when sort
     * is negative; its reminder keeps its time of day (none in the inbox). obj = the task.
     */
    public void moveTask(Handler handler, int what, final Task task, final long todoTime, final float sort) {
        execute(handler, what, new Callable<Object>() {
            @Override
            public Object call() {
                long newTodoTime = DateUtil.getZeroTime(todoTime);
                float newSort = sort < 0 ? nextSort(newTodoTime) : sort;
                boolean hadReminder = task.getReminderTime() > 0;
                task.setTodoTime(newTodoTime);
                task.setReminderTime(DateUtil.mergeTodo_Reminder(newTodoTime, task.getReminderTime()));
                task.setTaskSort(newSort);
                dao().changeNewSortAndTodoTime(userId(), task.getId(), newTodoTime, task.getReminderTime(), newSort);
                if (hadReminder) {
                    setReminder(task);
                    dao().updateTasks(task);
                }
                return task;
            }
        });
    }

    private void insertNew(Task task) {
        task.setUserId(userId());
        task.setTaskId(UUID.randomUUID().toString());
        task.setCreateLocalTime(new Date().getTime());
        task.setStatus("add");
        task.setTaskSort(nextSort(task.getTodoTime()));
        setReminder(task);
        dao().insertTask(task);
    }

    /* 100 past the highest sort of that day (or of the inbox), as the lists' drag steps */
    private float nextSort(long todoTime) {
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(todoTime));
        return dao().queryTaskMaxSortByDate(userId(), day) + 100;
    }

    private Task copyOf(Task origin, long todoTime) {
        Task task = new Task();
        task.setTaskContent(origin.getTaskContent());
        task.setTaskDescribe(origin.getTaskDescribe());
        task.setSnowAssess(origin.getSnowAssess());
        task.setStandbyStr1(origin.getStandbyStr1());
        task.setStandbyStr2(origin.getStandbyStr2());
        task.setStandbyInt1(origin.getStandbyInt1());
        task.setTodoTime(todoTime);
        task.setReminderTime(DateUtil.mergeTodo_Reminder(todoTime, origin.getReminderTime()));
        return task;
    }

    private void delete(Task task) {
        if (!TextUtils.isEmpty(task.getEventId()) && canWriteCalendar()) {
            try {
                CalendarEventUtils.deleteEvent(task.getEventId());
            } catch (Exception e) {
                LogHelper.i(TaskManager.class, "calendarReminder deleteEvent failed: " + e);
            }
        }
        // The row stays, marked, until its deletion is synced.
        dao().updateIsDeletingById(userId(), task.getId(), true);
        dao().updateTaskStatus(userId(), task.getTaskId(), "delete");
    }

    /**
     * Adds the group's other tasks: those on the days of the rule after the first task's day,
     * within count days, weeks, months or years from it.
     */
    private void addRepeatTasks(Task first, RepeatRule rule) {
        long start = first.getTodoTime();
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(start);
        int[] fields = {Calendar.DAY_OF_MONTH, Calendar.WEEK_OF_YEAR, Calendar.MONTH, Calendar.YEAR};
        end.add(fields[rule.getFreq()], rule.getCount());
        List<Long> dates = new ArrayList<>();
        if (rule.getFreq() == 3) {
            Calendar date = Calendar.getInstance();
            date.setTimeInMillis(rule.getYearly_date());
            int month = date.get(Calendar.MONTH) + 1;
            int day = date.get(Calendar.DAY_OF_MONTH);
            Lunar lunar = Solar.fromDate(date.getTime()).getLunar();
            Calendar startDate = Calendar.getInstance();
            startDate.setTimeInMillis(start);
            int lunarYear = Solar.fromDate(startDate.getTime()).getLunar().getYear();
            for (int i = 0; i <= rule.getCount(); i++) {
                Calendar c = Calendar.getInstance();
                if (rule.isLunar()) {
                    // A leap month repeats in the plain month of that name.
                    Solar solar = lunarToSolar(lunarYear + i, Math.abs(lunar.getMonth()), lunar.getDay());
                    c.set(solar.getYear(), solar.getMonth() - 1, solar.getDay(), 0, 0, 0);
                } else {
                    c.set(startDate.get(Calendar.YEAR) + i, month - 1, 1, 0, 0, 0);
                    // February 29th only comes in leap years.
                    if (day > c.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                        continue;
                    }
                    c.set(Calendar.DAY_OF_MONTH, day);
                }
                c.set(Calendar.MILLISECOND, 0);
                if (c.getTimeInMillis() > start && c.before(end)) {
                    dates.add(c.getTimeInMillis());
                }
            }
        } else {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(start);
            c.add(Calendar.DAY_OF_MONTH, 1);
            for (; c.before(end); c.add(Calendar.DAY_OF_MONTH, 1)) {
                if (isRepeatDay(c, rule)) {
                    dates.add(c.getTimeInMillis());
                }
            }
        }
        for (long date : dates) {
            Task task = copyOf(first, date);
            insertNew(task);
        }
    }

    private boolean isRepeatDay(Calendar c, RepeatRule rule) {
        if (rule.getFreq() == 2) {
            return c.get(Calendar.DAY_OF_MONTH) == rule.getMonthly_num();
        } else if (rule.getFreq() == 1) {
            switch (c.get(Calendar.DAY_OF_WEEK)) {
                case Calendar.MONDAY: return rule.isWeekly_mo();
                case Calendar.TUESDAY: return rule.isWeekly_tu();
                case Calendar.WEDNESDAY: return rule.isWeekly_we();
                case Calendar.THURSDAY: return rule.isWeekly_th();
                case Calendar.FRIDAY: return rule.isWeekly_fr();
                case Calendar.SATURDAY: return rule.isWeekly_sa();
                default: return rule.isWeekly_su();
            }
        }
        return true;
    }

    /* A 30th of a lunar month that has only 29 days falls on the 29th. */
    private Solar lunarToSolar(int year, int month, int day) {
        try {
            return Lunar.fromYmd(year, month, day).getSolar();
        } catch (IllegalArgumentException e) {
            return Lunar.fromYmd(year, month, day - 1).getSolar();
        }
    }

    private boolean canWriteCalendar() {
        return ContextCompat.checkSelfPermission(Application.sContext, Manifest.permission.WRITE_CALENDAR)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Replaces the task's calendar event: the old one goes, and an open task whose reminder is
     * still to come gets a new one, its alert task_reminder_minutes before. The caller saves the
     * task's eventId.
     */
    private void setReminder(Task task) {
        if (!canWriteCalendar()) {
            return;
        }
        try {
            if (!TextUtils.isEmpty(task.getEventId())) {
                CalendarEventUtils.deleteEvent(task.getEventId());
            }
            task.setEventId(null);
            if (task.getReminderTime() > new Date().getTime() && !task.isComplete()) {
                CalenderEvent event = new CalenderEvent();
                event.setTaskContent(task.getTaskContent());
                event.setTaskDescribe(task.getTaskDescribe());
                event.setStartTime(task.getReminderTime());
                event.setMinutes(SharedPre.instance().getInt("task_reminder_minutes", 5));
                task.setEventId(CalendarEventUtils.insertEvent(event));
            }
        } catch (Exception e) {
            LogHelper.i(TaskManager.class, "calendarReminder failed: " + e);
        }
    }
}
