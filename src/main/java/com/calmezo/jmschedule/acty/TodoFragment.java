/*
 * Shows the user's tasks either as a month or week calendar with the selected day's list, or as
 * one of three flat lists (recent, inbox, one category). All database work runs off the main
 * thread, through TaskManager or the thread pool, and comes back as messages to dbHandler on the
 * main looper, where the message code decides which adapter gets the result. Every write reports
 * DB_UPDATE_TASK, which re-runs loadData, so the screen always reloads after a change. loadData
 * branches on viewMode: day mode queries the selected date and the calendar percentages, other
 * modes query the recent-task list.
 */
package com.calmezo.jmschedule.acty;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calmezo.jmschedule.Application;
import com.calmezo.jmschedule.R;
import com.calmezo.jmschedule.SharedPre;
import com.calmezo.jmschedule.adapter.ListTodoTaskAdapter;
import com.calmezo.jmschedule.adapter.OnTaskListListener;
import com.calmezo.jmschedule.adapter.SearchTaskAdapter;
import com.calmezo.jmschedule.adapter.TodoBoxAdapter;
import com.calmezo.jmschedule.adapter.TodoItemTouchHelperCallback;
import com.calmezo.jmschedule.adapter.TodoTaskAdapter;
import com.calmezo.jmschedule.db.AppDatabase;
import com.calmezo.jmschedule.db.Task;
import com.calmezo.jmschedule.db.TaskDao;
import com.calmezo.jmschedule.db.TaskManager;
import com.calmezo.jmschedule.model.CategoryList;
import com.calmezo.jmschedule.model.ChartPoint;
import com.calmezo.jmschedule.model.RepeatRule;
import com.calmezo.jmschedule.net.HttpRestClient;
import com.calmezo.jmschedule.net.api.ApiGetCategoryList;
import com.calmezo.jmschedule.util.DateUtil;
import com.calmezo.jmschedule.util.SoundUtils;
import com.calmezo.jmschedule.util.ToastHelper;
import com.calmezo.jmschedule.util.ViewUtil;
import com.calmezo.jmschedule.widget.AddTaskDialog;
import com.calmezo.jmschedule.widget.CategoryAddDialog;
import com.calmezo.jmschedule.widget.CategorySelectDialog;
import com.calmezo.jmschedule.widget.FontEdit;
import com.calmezo.jmschedule.widget.FontTextView;
import com.calmezo.jmschedule.widget.SmoothCheckBox;
import com.calmezo.jmschedule.widget.TaskDetailDialog;
import com.calmezo.jmschedule.widget.TodoChromeMenu;
import com.calmezo.jmschedule.widget.TodoMonthView;
import com.calmezo.jmschedule.widget.TodoWeekView;
import com.calmezo.jmschedule.widget.calendarview.BaseView;
import com.calmezo.jmschedule.widget.calendarview.Calendar;
import com.geek.thread.GeekThreadPools;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 待办页：上方月/周日历（每天的完成百分比，无任务为 "-1"），下方选中日期的任务列表。
 */
public class TodoFragment extends Fragment implements OnTaskListListener {

    /**
     * Message codes sent back to dbHandler; each one tells handleMessage how to cast and route
     * msg.obj.
     */
    private static final int DB_QUERY_TASKS = 0;
    private static final int DB_UPDATE_TASK = 1;
    private static final int DB_QUERY_SCHEME = 2;
    private static final int DB_QUERY_RECENTLY = 3;
    private static final int DB_SEARCH = 4;

    /**
     * Built once and kept, so later onCreateView calls return the same tree with all adapters and
     * listeners intact.
     */
    protected View mRootView;
    private FontTextView titleText, viewModeText;
    private FrameLayout calendarLayout;
    private TodoMonthView monthView;
    private TodoWeekView weekView;
    private TodoTaskAdapter todoTaskAdapter;
    private RecyclerView listRecycler, boxRecycler;
    private View listEmpty, searchLayout;
    private FontEdit searchInput;
    private ListTodoTaskAdapter listTodoTaskAdapter;
    private TodoBoxAdapter todoBoxAdapter;
    private SearchTaskAdapter searchTaskAdapter;
    private TodoChromeMenu todoChromeMenu;

    /**
     * todo_view_mode_2020217：0 按日期，1 最近10天，2 收集箱，3 一个清单（category_list_mode_2020217）
     */
    private int viewMode = SharedPre.instance().getInt("todo_view_mode_2020217");

    /**
     * 选中日期的零点
     */
    private long currentDate = DateUtil.getZeroTime(new Date().getTime());
    /**
     * Set by selectDate when the chosen day differs from the previous one, handed to the adapter
     * with the next task result, then cleared.
     */
    private boolean isDateChange;
    /**
     * Not persisted; it chooses which calendar view is attached, which view querySchemes and
     * loadScheme read, and whether turnPage moves by week or month.
     */
    private boolean isWeekMode;

    /**
     * Bound to the main looper so adapter updates happen on the UI thread whichever worker posts
     * the result.
     */
    private Handler dbHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Results that arrive before the view tree exists are dropped, since the adapters
            // below are still null.
            if (mRootView == null) {
                return;
            }
            switch (msg.what) {
                case DB_QUERY_TASKS:
                    // isDateChange applies only to the first result after a day change; later
                    // reloads of the same day pass false.
                    todoTaskAdapter.addList((List<Task>) msg.obj, isDateChange);
                    isDateChange = false;
                    break;
                case DB_UPDATE_TASK:
                    loadData();
                    break;
                case DB_QUERY_SCHEME:
                    loadScheme((Map<String, String>) msg.obj);
                    break;
                case DB_QUERY_RECENTLY:
                    List<Task> list = (List<Task>) msg.obj;
                    // Inbox results go to the box adapter; recent and category modes share the
                    // list adapter.
                    if (viewMode == 2) {
                        todoBoxAdapter.addList(list);
                    } else {
                        listTodoTaskAdapter.addList(list, false);
                    }
                    // The empty hint only appears in the list modes; day mode never shows it.
                    listEmpty.setVisibility(list.isEmpty() && viewMode != 0 ? View.VISIBLE : View.GONE);
                    break;
                case DB_SEARCH:
                    searchTaskAdapter.addList((List<Task>) msg.obj, false);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_todo, container, false);
            titleText = mRootView.findViewById(R.id.todo_title);
            viewModeText = mRootView.findViewById(R.id.todo_view_mode);
            calendarLayout = mRootView.findViewById(R.id.todo_calendar_layout);

            BaseView.OnCalendarSelectListener onCalendarSelectListener = new BaseView.OnCalendarSelectListener() {
                @Override
                public void onCalendarSelect(Calendar calendar) {
                    selectDate(calendar.getTimeInMillis());
                }
            };
            // Both calendar views are created up front and share one select listener, but only one
            // is attached to calendarLayout at a time.
            monthView = new TodoMonthView(getActivity());
            monthView.setOnCalendarSelectListener(onCalendarSelectListener);
            weekView = new TodoWeekView(getActivity());
            weekView.setOnCalendarSelectListener(onCalendarSelectListener);
            calendarLayout.addView(monthView);

            RecyclerView recyclerView = mRootView.findViewById(R.id.todo_recycler);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            todoTaskAdapter = new TodoTaskAdapter(getActivity());
            todoTaskAdapter.setOnTaskListListener(this);
            recyclerView.setAdapter(todoTaskAdapter);
            // Swipe and drag on the day list are handled by the callback, which reports back
            // through onTaskSortChange and onDelete.
            new ItemTouchHelper(new TodoItemTouchHelperCallback(getActivity(), todoTaskAdapter)).attachToRecyclerView(recyclerView);

            mRootView.findViewById(R.id.todo_add).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAddTask();
                }
            });
            mRootView.findViewById(R.id.todo_today).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectToday();
                }
            });
            //上一月/周，下一月/周
            mRootView.findViewById(R.id.todo_prev).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    turnPage(-1);
                }
            });
            mRootView.findViewById(R.id.todo_next).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    turnPage(1);
                }
            });
            viewModeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Re-selecting currentDate after the swap lets the newly attached view get the
                    // selection, the mode label and percentages for its own visible range.
                    isWeekMode = !isWeekMode;
                    calendarLayout.removeAllViews();
                    calendarLayout.addView(isWeekMode ? weekView : monthView);
                    selectDate(currentDate);
                }
            });
            // Must run before setViewMode, because showViewMode touches listRecycler, boxRecycler
            // and listEmpty, which are only assigned here.
            initListModes();
            setViewMode(viewMode);
        }
        return mRootView;
    }

    /**
     * 列表模式、收集箱、搜索和右上角菜单
     */
    private void initListModes() {
        listRecycler = mRootView.findViewById(R.id.todo_list_recycler);
        listRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        listTodoTaskAdapter = new ListTodoTaskAdapter(getActivity());
        listTodoTaskAdapter.setOnTaskListListener(this);
        listRecycler.setAdapter(listTodoTaskAdapter);
        new ItemTouchHelper(new TodoItemTouchHelperCallback(getActivity(), listTodoTaskAdapter)).attachToRecyclerView(listRecycler);

        boxRecycler = mRootView.findViewById(R.id.todo_box_recycler);
        boxRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        todoBoxAdapter = new TodoBoxAdapter(getActivity());
        todoBoxAdapter.setOnBoxListListener(new TodoBoxAdapter.OnBoxListListener() {
            @Override
            public void onBoxClick(Task task) {
                new TaskDetailDialog(getActivity(), task.getTaskId(), true, new TaskDetailDialog.OnTaskDetailListener() {
                    @Override
                    public void onDismiss(boolean tempNeedUpdateTaskList, boolean tempNeedSync, boolean tempNeedUpdateBoxList) {
                        // Either the task-list or the box flag triggers a reload here, unlike
                        // onTaskClick, which only checks the task-list flag.
                        if (tempNeedUpdateTaskList || tempNeedUpdateBoxList) {
                            loadData();
                        }
                    }
                }).show();
            }

            @Override
            public void onBoxRefresh() {
                loadData();
            }

            @Override
            public void onMoveDate(Task task, long todoTime) {
                //移到那一天的最后，提醒保留原来的时刻
                TaskManager.instance().moveTask(dbHandler, DB_UPDATE_TASK, task, todoTime, -1);
            }

            @Override
            public void onBoxSetCategory(Task task, int categoryId) {
                // The category id is kept in standbyInt1, the same field showAddTask fills from
                // the add dialog.
                task.setStandbyInt1(categoryId);
                TaskManager.instance().updateTask(dbHandler, DB_UPDATE_TASK, task, false);
            }
        });
        boxRecycler.setAdapter(todoBoxAdapter);
        listEmpty = mRootView.findViewById(R.id.todo_list_empty);

        searchLayout = mRootView.findViewById(R.id.todo_search_layout);
        searchInput = mRootView.findViewById(R.id.todo_search_input);
        RecyclerView searchRecycler = mRootView.findViewById(R.id.todo_search_recycler);
        searchRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        searchTaskAdapter = new SearchTaskAdapter(getActivity());
        searchTaskAdapter.setOnTaskListListener(this);
        searchRecycler.setAdapter(searchTaskAdapter);
        // Every edit, including the clear done by showSearch, runs a new search.
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search();
            }
        });
        mRootView.findViewById(R.id.todo_search_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearch(false);
            }
        });

        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showModeMenu();
            }
        });

        View menuView = mRootView.findViewById(R.id.todo_menu);
        todoChromeMenu = new TodoChromeMenu(getActivity(), menuView, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 1 switches to the inbox and 2 to 4 open other screens; any other
                // position does nothing here.
                switch (position) {
                    case 1:
                        setViewMode(2);
                        break;
                    case 2:
                        startActivity(new Intent(getActivity(), RepeatManageActivity.class));
                        break;
                    case 3:
                        startActivity(new Intent(getActivity(), SetTaskActivity.class));
                        break;
                    case 4:
                        // Passes the selected day as its midnight time.
                        startActivity(new Intent(getActivity(), ShareTaskListActivity.class).putExtra("currentDate", currentDate));
                        break;
                    default:
                        break;
                }
            }
        });
        todoChromeMenu.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearch(true);
            }
        });
        todoChromeMenu.setOnFeedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), FeedbackActivity.class));
            }
        });
        menuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                todoChromeMenu.show();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The menu exists only if onCreateView ran, hence the null check.
        if (todoChromeMenu != null) {
            todoChromeMenu.destroy();
        }
    }

    private void setViewMode(int mode) {
        showViewMode(mode);
        // Day mode goes through selectDate so the calendar, title and percentages are set too;
        // other modes only need a list load.
        if (mode == 0) {
            selectDate(currentDate);
        } else {
            loadData();
        }
    }

    /**
     * 按模式显示日历或列表；离开清单模式时清掉 category_list_mode_2020217，新建任务不再归入那个清单
     */
    private void showViewMode(int mode) {
        viewMode = mode;
        // Persisted so the field initializer restores the same mode the next time the fragment is
        // created.
        SharedPre.instance().setInt("todo_view_mode_2020217", mode);
        if (mode != 3) {
            SharedPre.instance().setInt("category_list_mode_2020217", 0);
        }
        // All day-only controls share one visibility so they hide and show together.
        int dayVisibility = mode == 0 ? View.VISIBLE : View.GONE;
        calendarLayout.setVisibility(dayVisibility);
        viewModeText.setVisibility(dayVisibility);
        mRootView.findViewById(R.id.todo_prev).setVisibility(dayVisibility);
        mRootView.findViewById(R.id.todo_next).setVisibility(dayVisibility);
        mRootView.findViewById(R.id.todo_recycler).setVisibility(dayVisibility);
        listRecycler.setVisibility(mode == 1 || mode == 3 ? View.VISIBLE : View.GONE);
        boxRecycler.setVisibility(mode == 2 ? View.VISIBLE : View.GONE);
        // Hidden until the next DB_QUERY_RECENTLY result decides whether the list is empty.
        listEmpty.setVisibility(View.GONE);
        // Mode 0 sets no title here; selectDate writes the date as the title instead.
        if (mode == 1) {
            titleText.setText(R.string.recently_10day);
        } else if (mode == 2) {
            titleText.setText(R.string.inbox);
        } else if (mode == 3) {
            CategoryList category = ViewUtil.getCategoryList(SharedPre.instance().getInt("category_list_mode_2020217"));
            // Falls back to the generic category title when the stored id matches no list, such as
            // the 0 written when leaving mode 3.
            titleText.setText(category == null ? getString(R.string.category) : category.getCategoryName());
        }
    }

    private void showModeMenu() {
        // Items 0 to 2 match view modes 0 to 2, so which can go straight to setViewMode; item 3
        // goes through the category picker first.
        String[] items = {getString(R.string.day_list), getString(R.string.recently_10day),
                getString(R.string.inbox), getString(R.string.category)};
        ViewUtil.showMenuDialog(getActivity(), items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 3) {
                    selectCategory();
                } else {
                    setViewMode(which);
                }
            }
        });
    }

    private void selectCategory() {
        new CategorySelectDialog(getActivity(), SharedPre.instance().getInt("category_list_mode_2020217"), new CategorySelectDialog.onCategorySelectListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onSelect(CategoryList categoryList) {
                // Stored before setViewMode(3) so showViewMode can read this id to set the title.
                SharedPre.instance().setInt("category_list_mode_2020217", categoryList.getCategoryId());
                setViewMode(3);
            }

            @Override
            public void onNotSelect() {
                // Choosing no category falls back to the recent-tasks mode.
                setViewMode(1);
            }

            @Override
            public void onGoAdd() {
                new CategoryAddDialog(getActivity(), new CategoryAddDialog.OnCategoryAddListener() {
                    @Override
                    public void onAddSuccess() {
                        ToastHelper.show(getActivity(), R.string.tip_add_success);
                        // After an add, the category list is requested again from the server, with
                        // no callback.
                        HttpRestClient.api(new ApiGetCategoryList(), null);
                    }
                }).show();
            }
        }).show();
    }

    private void showSearch(boolean show) {
        searchLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        // The calendar is hidden while searching and only comes back on close if the screen is in
        // day mode.
        calendarLayout.setVisibility(show || viewMode != 0 ? View.GONE : View.VISIBLE);
        if (show) {
            // Clearing the text fires afterTextChanged, so the previous results are emptied
            // through search().
            searchInput.setText("");
            searchInput.requestFocus();
        }
    }

    /**
     * 按内容或描述搜索，空的关键字不搜
     */
    private void search() {
        // Trimmed, so a keyword of only spaces counts as empty and clears the list without
        // querying.
        final String keyword = searchInput.getText().toString().trim();
        if (keyword.isEmpty()) {
            searchTaskAdapter.addList(new ArrayList<Task>(), false);
            return;
        }
        // The user id is read on the calling thread and captured for the worker.
        final int userId = SharedPre.instance().getInt("userId");
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                List<Task> list = AppDatabase.getInstance(Application.sContext).taskDao().searchTaskByLike(userId, keyword);
                // Results go back as DB_SEARCH, so the adapter is only touched on the main thread.
                dbHandler.sendMessage(Message.obtain(dbHandler, DB_SEARCH, list));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        //其他页面改动了任务
        if (Application.tempNeedUpdateTaskList) {
            // Each flag is cleared before the reload so one change elsewhere causes only one
            // reload here.
            Application.tempNeedUpdateTaskList = false;
            loadData();
        }
        //设置里改了一周的第一天
        if (Application.tempNeedUpdateTaskCalender) {
            Application.tempNeedUpdateTaskCalender = false;
            (isWeekMode ? weekView : monthView).setSelectedTime(currentDate);
            loadData();
        }
    }

    public void selectToday() {
        selectDate(new Date().getTime());
    }

    /**
     * 选中某天：日历翻到那一天，刷新标题、日历百分比和任务列表
     */
    private void selectDate(long time) {
        // Picking any date forces day mode, even from a list mode or from a search result.
        if (viewMode != 0) {
            showViewMode(0);
        }
        // Compared before currentDate is overwritten; picking the same day again gives false, so
        // the adapter is told the day did not change.
        isDateChange = currentDate != DateUtil.getZeroTime(time);
        currentDate = DateUtil.getZeroTime(time);
        // Only the attached view is updated; the other keeps its old selection until the mode
        // toggle re-selects currentDate.
        BaseView calendarView = isWeekMode ? weekView : monthView;
        calendarView.setSelectedTime(currentDate);
        titleText.setText(DateUtil.getDateStrYmd2(currentDate));
        viewModeText.setText(isWeekMode ? R.string.week_view : R.string.month_view);
        loadData();
    }

    private void turnPage(int step) {
        java.util.Calendar date = java.util.Calendar.getInstance();
        date.setTimeInMillis(currentDate);
        // Calendar.add clamps the day of month, so one month on from 31 January lands on the last
        // day of February, which then becomes the selected date.
        date.add(isWeekMode ? java.util.Calendar.WEEK_OF_YEAR : java.util.Calendar.MONTH, step);
        selectDate(date.getTimeInMillis());
    }

    private void loadData() {
        // An open search is refreshed too, so edits made from its results appear in the list.
        if (searchLayout.getVisibility() == View.VISIBLE) {
            search();
        }
        if (viewMode != 0) {
            // The list modes ignore currentDate and return early, so no calendar percentages are
            // queried.
            TaskManager.instance().queryTasksRecently(dbHandler, DB_QUERY_RECENTLY, false);
            return;
        }
        TaskManager.instance().queryTasksBySelectDate(dbHandler, DB_QUERY_TASKS, currentDate, false);
        querySchemes();
    }

    /**
     * 日历上显示的每一天：完成数 * 100 / 任务数，没有任务的为 "-1"
     */
    private void querySchemes() {
        // The date range comes from the items the attached view shows; with none, nothing is
        // queried and the old marks stay.
        final List<Calendar> items = (isWeekMode ? weekView : monthView).getItems();
        if (items.isEmpty()) {
            return;
        }
        final long startTime = items.get(0).getTimeInMillis();
        // The range runs from the first shown item up to one millisecond before
        // DateUtil.getFrontTime of the last item.
        final long endTime = DateUtil.getFrontTime(items.get(items.size() - 1).getTimeInMillis(), 1) - 1;
        final int userId = SharedPre.instance().getInt("userId");
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                TaskDao taskDao = AppDatabase.getInstance(Application.sContext).taskDao();
                Map<String, Float> completeNum = new HashMap<>();
                // Completed counts are keyed by the same day label the total query returns, so the
                // two can be joined below.
                for (ChartPoint point : taskDao.queryTaskCompleteNumPerDay(userId, startTime, endTime)) {
                    completeNum.put(point.getLabel(), point.getValue());
                }
                Map<String, String> schemes = new HashMap<>();
                for (ChartPoint point : taskDao.queryTaskNumPerDay(userId, startTime, endTime)) {
                    Float complete = completeNum.get(point.getLabel());
                    // With 3 of 4 tasks done the day gets "75"; a day with tasks but no completed
                    // entry gets "0"; a day missing from the totals gets no key here.
                    int percent = complete == null ? 0 : (int) (complete * 100 / point.getValue());
                    schemes.put(point.getLabel(), String.valueOf(percent));
                }
                dbHandler.sendMessage(Message.obtain(dbHandler, DB_QUERY_SCHEME, schemes));
            }
        });
    }

    private void loadScheme(Map<String, String> schemes) {
        BaseView calendarView = isWeekMode ? weekView : monthView;
        for (Calendar calendar : calendarView.getItems()) {
            // Lookup uses DateUtil.getDateStrYmd, so only DAO labels in that format match; any
            // shown day without a match is marked "-1".
            String scheme = schemes.get(DateUtil.getDateStrYmd(calendar.getTimeInMillis()));
            calendar.setScheme(scheme == null ? "-1" : scheme);
        }
        // Invalidated so the view redraws with the new marks.
        calendarView.invalidate();
    }

    public void showAddTask() {
        //收集箱里新建的任务没有日期
        AddTaskDialog addTaskDialog = new AddTaskDialog(getActivity(), viewMode == 2 ? 0 : currentDate);
        addTaskDialog.setOnAddTaskListener(new AddTaskDialog.OnAddTaskListener() {
            @Override
            public void onAdd(String content, String describe, long selectTime, long reminderTime, int priority,
                              RepeatRule repeatRule, String subtask, int categoryId) {
                Task task = new Task();
                task.setTaskContent(content);
                task.setTaskDescribe(describe);
                // The date is normalised to midnight, the same form currentDate and the day query
                // use.
                task.setTodoTime(DateUtil.getZeroTime(selectTime));
                task.setReminderTime(reminderTime);
                task.setSnowAssess(priority);
                task.setStandbyStr2(subtask);
                task.setStandbyInt1(categoryId);
                // The repeat rule goes to TaskManager with the task; the DB_UPDATE_TASK reply
                // reloads the list.
                TaskManager.instance().addTask(dbHandler, DB_UPDATE_TASK, task, repeatRule);
            }
        });
        addTaskDialog.show();
    }

    /************************ OnTaskListListener ************************/

    @Override
    public void onTaskSortChange(long todoTime, float sort, Task task) {
        //拖动被拒绝，刷新列表恢复原位
        if (task == null) {
            loadData();
            return;
        }
        //列表模式里可以拖到别的日子，提醒保留原来的时刻
        long reminderTime = DateUtil.mergeTodo_Reminder(todoTime, task.getReminderTime());
        // Flags whether moving the day changed the reminder, and that flag is passed on to
        // updateTask.
        boolean hasChangeReminderTime = reminderTime != task.getReminderTime();
        task.setTodoTime(todoTime);
        task.setReminderTime(reminderTime);
        task.setTaskSort(sort);
        TaskManager.instance().updateTask(dbHandler, DB_UPDATE_TASK, task, hasChangeReminderTime);
    }

    @Override
    public void onDelete(Task task) {
        TaskManager.instance().deleteTask(dbHandler, DB_UPDATE_TASK, task);
    }

    @Override
    public void onTaskSign(Task task, TextView signNumber, SmoothCheckBox smoothCheckBox) {
        // The checkbox animates to the new state at once, before the database write finishes;
        // callers may pass null for it.
        boolean isComplete = !task.isComplete();
        if (smoothCheckBox != null) {
            smoothCheckBox.setChecked(isComplete, true);
        }
        // The sound plays only when marking complete, and the voice setting is on unless it has
        // been set to false.
        if (isComplete && SharedPre.instance().getBooleanDefTrue("set_voice_open")) {
            SoundUtils.playSignSound(getActivity(), R.raw.ok);
        }
        TaskManager.instance().updateIsCompleteById(dbHandler, DB_UPDATE_TASK, task.getTaskId(), isComplete);
    }

    @Override
    public void onTaskClick(String taskId) {
        new TaskDetailDialog(getActivity(), taskId, false, new TaskDetailDialog.OnTaskDetailListener() {
            @Override
            public void onDismiss(boolean tempNeedUpdateTaskList, boolean tempNeedSync, boolean tempNeedUpdateBoxList) {
                // Only the task-list flag triggers a reload here; the box flag is ignored on this
                // path.
                if (tempNeedUpdateTaskList) {
                    loadData();
                }
            }
        }).show();
    }

    @Override
    public void onTaskSearchClick(String taskId, long todoTime) {
        showSearch(false);
        if (todoTime > 0) {
            selectDate(todoTime);
        }
        onTaskClick(taskId);
    }

    @Override
    public void onTomatoLink(Task task) {
        //番茄页在 onResume 里关联这个任务
        Application.tempSwitchTomatoNeedLink = true;
        // The host activity must be MainActivity for this cast to work.
        Application.tempSwitchTomatoLinkTask = task;
        ((MainActivity) getActivity()).switchTab(MainActivity.TAB_TOMATO);
    }

    @Override
    public void onSubTaskSign(Task task, String subtask, boolean setTaskComplete) {
        // The subtask string is replaced as a whole; setTaskComplete can only mark the task
        // complete, never clear it.
        task.setStandbyStr2(subtask);
        if (setTaskComplete) {
            task.setComplete(true);
            if (SharedPre.instance().getBooleanDefTrue("set_voice_open")) {
                SoundUtils.playSignSound(getActivity(), R.raw.ok);
            }
        }
        //完成任务时一并去掉它的日历提醒
        TaskManager.instance().updateTask(dbHandler, DB_UPDATE_TASK, task, setTaskComplete);
    }
}
