/*
 * Shows one task in a bottom sheet, lets the user edit it, and saves, copies or deletes it through
 * TaskManager. Every database call passes dbHandler plus a request code, and the reply comes back
 * to handleMessage as msg.what with any result in msg.obj. Showing the dialog queries the task by
 * id. The reply stores it in the task field and fills the views via loadView. Edits then write
 * straight into that Task object, while a pending repeat rule and the reminder-change flag live in
 * separate fields. Saving chooses a single update, an update that also sets a repeat rule, or an
 * update of the whole repeat group. Each completed operation sets the refresh flags that dismiss
 * reports to the listener.
 */
package com.calmezo.jmschedule.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calmezo.jmschedule.R;
import com.calmezo.jmschedule.SharedPre;
import com.calmezo.jmschedule.adapter.SubTaskAdapter;
import com.calmezo.jmschedule.adapter.SubTaskItemTouchHelperCallback;
import com.calmezo.jmschedule.db.Task;
import com.calmezo.jmschedule.db.TaskManager;
import com.calmezo.jmschedule.model.CategoryList;
import com.calmezo.jmschedule.model.RepeatRule;
import com.calmezo.jmschedule.net.HttpRestClient;
import com.calmezo.jmschedule.net.api.ApiGetCategoryList;
import com.calmezo.jmschedule.util.DateUtil;
import com.calmezo.jmschedule.util.LogHelper;
import com.calmezo.jmschedule.util.SoundUtils;
import com.calmezo.jmschedule.util.SubtaskUtil;
import com.calmezo.jmschedule.util.ToastHelper;
import com.calmezo.jmschedule.util.Util;
import com.calmezo.jmschedule.util.ViewUtil;
import com.calmezo.jmschedule.widget.timepicker.LinearTimePickerDialog;

import java.text.ParseException;
import java.util.Date;

/**
 * 待办事项详情对话框
 */
public class TaskDetailDialog extends Dialog {

    /**
     * Used for resources, toasts and child dialogs, and cast to Activity for the clipboard copy
     * and the subtask swipe callback, so those paths need an Activity here.
     */
    private Context context;

    /**
     * Null until the DB_QUERY_TASK reply arrives; most listeners below call methods on it, and
     * every edit is written into this object before it is handed to TaskManager.
     */
    private Task task;
    /**
     * Fixed at construction and queried again on every show, so re-showing this instance reloads
     * the task from the database.
     */
    private String taskId;
    /**
     * When true, the box-list refresh flag follows every copy, single delete and single update,
     * the date picker hides its no-date option, and setting a repeat rule is refused.
     */
    private boolean openFromBox;
    /**
     * Passed to every TaskManager update call. It is only ever set to true in this class: by text
     * edits, a changed or cleared reminder, or a date change while a reminder exists.
     */
    private boolean hasChangeReminderTime;
    /**
     * Repeat rule chosen for a task that is not yet in a repeat group; it is only saved when the
     * save path for non-group tasks runs, and while it is set the task cannot be moved to the
     * no-date box.
     */
    private RepeatRule repeatRule;

    /**
     * These three flags are only ever set to true here, so once an operation sets them they stay
     * set for this instance and are reported on every later dismiss.
     */
    private boolean tempNeedUpdateTaskList;
    private boolean tempNeedSync;
    /**
     * Copied from openFromBox rather than forced true, so operations on repeat groups leave it
     * untouched.
     */
    private boolean tempNeedUpdateBoxList;

    private View btnSaveTask;  // 保存待办事项
    private View taskMoreOp;   // 更多操作
    private FontEdit taskContentInput; // 输入任务内容
    private FontEdit taskDescribeInput;  // 输入任务描述
    /**
     * Visible only while the description input holds at least one character.
     */
    private View taskDescribeDelete;

    private View categoryListLayout;  // 选择任务清单
    private ImageView categoryListIcon;
    private FontTextView categoryListName;
    private ImageView categoryListArrow;

    /**
     * The three priority segments write snowAssess values 2, 5 and 9, which configPriority maps
     * back to a highlighted segment.
     */
    private FontTextView priorityLevel1;
    private FontTextView priorityLevel2;
    private FontTextView priorityLevel3;

    private View todoTimeLayout;
    private FontTextView todoTimeText;  // 显示选择的日期

    /**
     * Opens the time picker; reminderDelete beside it is shown only when a reminder time is set.
     */
    private View reminderView;
    private FontTextView reminderText;
    private ImageView reminderDelete;

    /**
     * Has three display states set in initTaskView: repeat group member, pending rule, or no
     * repeat.
     */
    private View repeatView;
    private FontTextView repeatText;
    private ImageView repeatDelete;
    private ImageView repeatArrow;

    /**
     * The adapter is created in loadView, not onCreate, so it exists only after the first query
     * reply.
     */
    private RecyclerView subtaskRecyclerView;
    private SubTaskAdapter subTaskAdapter;
    private View subTaskLayout;
    private FontEdit taskSubEdit;   // 子任务输入
    /**
     * Shown only while the subtask input is non-empty; the editor action also routes through its
     * click.
     */
    private FontTextView subEnterAdd;

    /**
     * A new instance is created by each showLoading call, and its dismiss listener sets this field
     * back to null.
     */
    private LoadingDialog loadingDialog;

    /**
     * Request codes passed with dbHandler to TaskManager; each reply carries one as msg.what,
     * which selects the branch in handleMessage.
     */
    private final int DB_QUERY_TASK = 0;
    private final int DB_COPY_TASK = 5;
    private final int DB_UPDATE_TASK_AND_DISMISS = 10;
    private final int DB_UPDATE_REPEAT_TASK_AND_DISMISS = 11;
    private final int DB_UPDATE_AND_SET_REPEAT = 12;
    private final int DB_DELETE_TASK = 14;
    private final int DB_DELETE_REPEAT_TASK = 15;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the dialog, so replies
     * posted by TaskManager are handled on that thread.
     */
    private Handler dbHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A null reply only shows a toast, so the views stay empty and task stays null;
            // otherwise the task is stored before loadView reads it.
            if (msg.what == DB_QUERY_TASK) {
                if (msg.obj == null) {
                    ToastHelper.show(context, "Query task null");
                } else {
                    task = (Task) msg.obj;

                    loadView();
                }

            } else if (msg.what == DB_COPY_TASK) {
                // Copying leaves the dialog open and only marks the lists for refresh.
                tempNeedUpdateTaskList = true;
                tempNeedSync = true;
                tempNeedUpdateBoxList = openFromBox;
                ToastHelper.show(context, R.string.create_transcript);

            } else if (msg.what == DB_DELETE_TASK) {
                // Setting the flags before dismiss matters because dismiss hands their current
                // values to the listener.
                tempNeedUpdateTaskList = true;
                tempNeedSync = true;
                tempNeedUpdateBoxList = openFromBox;
                ToastHelper.show(context, R.string.have_delete);
                dismiss();

            } else if (msg.what == DB_DELETE_REPEAT_TASK) {
                // The loading dialog was shown before deleteRepeatTasks was called, so it is
                // closed here; the box flag is not set on this path.
                hideLoading();
                ToastHelper.show(context, R.string.tip_delete_repeat_success);
                tempNeedUpdateTaskList = true;
                tempNeedSync = true;
                dismiss();

            } else if (msg.what == DB_UPDATE_TASK_AND_DISMISS) {
                // Plain updates show no loading dialog, so this branch only sets flags and closes.
                tempNeedUpdateTaskList = true;
                tempNeedSync = true;
                tempNeedUpdateBoxList = openFromBox;
                dismiss();

                int changeNum = (int) msg.obj;

            } else if (msg.what == DB_UPDATE_REPEAT_TASK_AND_DISMISS) {
                // Flags are set before dismiss so the listener sees them.
                tempNeedUpdateTaskList = true;
                tempNeedSync = true;

                hideLoading();
                dismiss();

                int changeNum = (int) msg.obj;
                // The reply carries a count of changed tasks; for example 3 gives the success
                // toast, while 0 closes silently.
                if (changeNum > 0) {
                    ToastHelper.show(context, R.string.change_success);
                }

            } else if (msg.what == DB_UPDATE_AND_SET_REPEAT) {
                // Closes the loading dialog that updateTaskAndDismiss showed before it called
                // updateTaskAndSetRepeat.
                tempNeedUpdateTaskList = true;
                tempNeedSync = true;

                hideLoading();
                dismiss();
            }
        }
    };

    private DateSelectDialog dateSelectDialog;
    private RepeatRuleDialog repeatRuleDialog;
    /**
     * May be null; dismiss checks before notifying.
     */
    private OnTaskDetailListener onTaskDetailListener;

    /**
     * Called from dismiss, after the window closes, with the flags gathered from every operation
     * so far.
     */
    public interface OnTaskDetailListener {
        void onDismiss(boolean tempNeedUpdateTaskList, boolean tempNeedSync, boolean tempNeedUpdateBoxList);
    }

    /**
     * Only stores arguments; views are bound in onCreate and the task is loaded when the dialog is
     * shown.
     */
    public TaskDetailDialog(Context context, String taskId, boolean openFromBox,
                            OnTaskDetailListener onTaskDetailListener) {
        super(context, R.style.dialog_grey_back);
        this.context = context;
        this.openFromBox = openFromBox;
        this.taskId = taskId;
        this.onTaskDetailListener = onTaskDetailListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_task_detail);

        // Anchors the sheet to the bottom with a slide animation; its width and height are set in
        // show, because the window attributes are applied after super.show.
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.from_bot_anim);
        setCanceledOnTouchOutside(true);//触摸Dialog之外的地方取消Dialog

        taskContentInput = findViewById(R.id.task_content_input);
        taskMoreOp = findViewById(R.id.task_more_op);

        taskDescribeInput = findViewById(R.id.task_describe_input);
        taskDescribeDelete = findViewById(R.id.task_delete_describe);

        todoTimeLayout = findViewById(R.id.todo_time_layout);
        todoTimeText = findViewById(R.id.todo_time);

        reminderView = findViewById(R.id.task_reminder);
        reminderText = findViewById(R.id.task_reminder_text);
        reminderDelete = findViewById(R.id.task_reminder_delete);

        repeatView = findViewById(R.id.task_repeat);
        repeatText = findViewById(R.id.task_repeat_text);
        repeatDelete = findViewById(R.id.task_repeat_delete);
        repeatArrow = findViewById(R.id.task_repeat_arrow);

        priorityLevel1 = findViewById(R.id.priority_1);
        priorityLevel2 = findViewById(R.id.priority_2);
        priorityLevel3 = findViewById(R.id.priority_3);

        btnSaveTask = findViewById(R.id.btn_sure);

        categoryListLayout = findViewById(R.id.category_list_layout);
        categoryListIcon = findViewById(R.id.category_list_icon);
        categoryListName = findViewById(R.id.category_list_name);
        categoryListArrow = findViewById(R.id.category_list_arrow);

        subtaskRecyclerView = findViewById(R.id.subtask_recycler);
        subTaskLayout = findViewById(R.id.task_sub_layout);
        taskSubEdit = findViewById(R.id.task_sub_edit);
        subEnterAdd = findViewById(R.id.enter_add);

        // Focuses the content input so the keyboard opened on show and after each picker targets
        // it.
        taskContentInput.setFocusableInTouchMode(true);
        taskContentInput.requestFocus();

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        /* cancel的时候使用setOnCancelListener,而dismiss的时候使用.setOnDismissListener */
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                LogHelper.i(TaskDetailDialog.class, "TaskDetailDialog cancel");
                /* 是否点击返回自动保存待办事项 */
                if (SharedPre.instance().getBoolean("set_auto_save_task")) {
                    btnSaveTask.callOnClick();
                }
            }
        });

        /* 保存待办事项 */
        btnSaveTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Content is trimmed before the check, so "   " is rejected the same as an empty
                // field.
                if (TextUtils.isEmpty(taskContentInput.getText().toString().trim())) {
                    ViewUtil.shakeView(context, taskContentInput);
                    ToastHelper.show(context, R.string.tip_cannot_empty);
                    return;
                }

                /* 将输入中的子任务进行处理 */
                if (!TextUtils.isEmpty(taskSubEdit.getText())) {
                    String subText = taskSubEdit.getText().toString();
                    subTaskAdapter.addNewSubTask(subText);
                }
                // The adapter's current order is the saved order; loadView reverses this with
                // SubtaskUtil.splitSubtaskList.
                task.setStandbyStr2(SubtaskUtil.packageSubtasks(subTaskAdapter.getList()));

                // Repeat-group membership is marked by a non-empty standbyStr1; the literal string
                // "null" is treated as no group, here and in every other membership check in this
                // class.
                if (!TextUtils.isEmpty(task.getStandbyStr1()) && !task.getStandbyStr1().equals("null")) {
                    /* 该待办事项属于repeat组，更改属性则所有repeat task均被更改 */
                    String[] strGroup = new String[]{
                        context.getString(R.string.only_edit_this_task),
                        context.getString(R.string.edit_all_repeat_tasks),
                        context.getString(R.string.cancel)
                    };
                    // Index 0 saves only this task, 1 updates the whole group, and 2 (cancel) does
                    // nothing, leaving the dialog open.
                    ViewUtil.showMenuDialog(context, strGroup, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    /* 仅编辑该任务 */
                                    updateTaskAndDismiss(task, null, hasChangeReminderTime);
                                    break;
                                case 1:
                                    /* 编辑所有重复任务 */
                                    updateRepeatTaskAndDismiss(task, hasChangeReminderTime);
                                    break;
                                default:
                                    break;
                            }
                        }
                    });

                } else {
                    /* 该待办事项不属于repeat组 */
                    updateTaskAndDismiss(task, repeatRule, hasChangeReminderTime);
                }
            }
        });

        /* 选择任务清单 */
        categoryListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CategorySelectDialog dialog = new CategorySelectDialog(
                        context,
                        task.getStandbyInt1(),
                        new CategorySelectDialog.onCategorySelectListener() {
                            @Override
                            public void onSelect(CategoryList categoryList) {
                                task.setStandbyInt1(categoryList.getCategoryId());
                                // configCategory hides this row, both on load and after every
                                // choice made here.
                                configCategory();
                                showSoftKeyBoard();
                            }

                            @Override
                            public void onGoAdd() {
                                CategoryAddDialog dialog = new CategoryAddDialog(
                                        context,
                                        new CategoryAddDialog.OnCategoryAddListener() {
                                            @Override
                                            public void onAddSuccess() {
                                                ToastHelper.show(context, R.string.tip_add_success);
                                                /* 更新清单列表缓存 */
                                                HttpRestClient.api(new ApiGetCategoryList(), null);
                                            }
                                        }
                                );
                                dialog.show();
                            }

                            @Override
                            public void onNotSelect() {
                                task.setStandbyInt1(0);
                                configCategory();
                                showSoftKeyBoard();
                            }

                            @Override
                            public void onCancel() {
                                showSoftKeyBoard();
                            }
                        }
                );
                dialog.show();
            }
        });

        // Fires for every change, including the setText in initTaskView. Loading or refreshing the
        // views therefore also sets hasChangeReminderTime and rewrites taskContent with the
        // trimmed text.
        taskContentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                hasChangeReminderTime = true;
                task.setTaskContent(s.toString().trim());
            }
        });

        // Builds a new popup on each tap. Copy actions leave the dialog open, and delete actions
        // close it through the handler replies.
        taskMoreOp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final PopupMenu menu = new PopupMenu(context, taskMoreOp);
                menu.getMenuInflater().inflate(R.menu.menu_task_detail, menu.getMenu());

                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Unlike getBoolean, this read treats an unset preference as true, so
                        // vibration is on by default.
                        boolean vibratorOpen = SharedPre.instance().getBooleanDefTrue("set_vibrator_open");

                        switch (item.getItemId()) {
                            case R.id.item_copy:
                                if (vibratorOpen) {
                                    SoundUtils.vibrator(context, 50);
                                }
                                copyTask(task, false);
                                break;
                            case R.id.item_copy_to_tomorrow:
                                if (vibratorOpen) {
                                    SoundUtils.vibrator(context, 50);
                                }
                                copyTask(task, true);
                                break;
                            case R.id.item_copy_content:
                                // The copied text is the content plus a newline and the
                                // description when one exists; for example "Buy milk" and "2
                                // litres" give "Buy milk\n2 litres".
                                String content = task.getTaskContent();
                                if (!TextUtils.isEmpty(task.getTaskDescribe())) {
                                    content += "\n" + task.getTaskDescribe();
                                }

                                Util.addClipboard((Activity) context, content);
                                ToastHelper.show(context, R.string.copy_success);
                                break;
                            case R.id.item_delete:
                                // A task that is not in a group asks for confirmation, then
                                // deleteTask runs, and its reply closes the dialog.
                                if (TextUtils.isEmpty(task.getStandbyStr1()) || task.getStandbyStr1().equals("null")) {
                                    /* 非repeat任务 */
                                    ViewUtil.showConfirmDialog(
                                            context,
                                            context.getString(R.string.warn_delete_task_and_tip),
                                            context.getString(R.string.sure),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    deleteTask(task);
                                                }
                                            }
                                    );

                                } else {
                                    /* repeat task */
                                    String[] strGroup = new String[]{
                                        context.getString(R.string.only_delete_this_task),
                                        context.getString(R.string.delete_all_repeat_tasks),
                                        context.getString(R.string.delete_all_repeat_tasks_only_uncom),
                                        context.getString(R.string.cancel)
                                    };
                                    // Index 0 deletes this task only. Index 1 deletes the whole
                                    // group. Index 2 deletes only the group's unfinished tasks,
                                    // which is the true last argument. Index 3 cancels. Both group
                                    // deletes share DB_DELETE_REPEAT_TASK.
                                    ViewUtil.showMenuDialog(context, strGroup, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                                case 0:
                                                    /* 仅删除该repeat task */
                                                    deleteTask(task);
                                                    break;
                                                case 1:
                                                    /* 删除该组中所有task */
                                                    showLoading();
                                                    TaskManager.instance().deleteRepeatTasks(
                                                            dbHandler, DB_DELETE_REPEAT_TASK, task.getStandbyStr1(), false);
                                                    break;
                                                case 2:
                                                    /* 删除该组中所有未完成task */
                                                    showLoading();
                                                    TaskManager.instance().deleteRepeatTasks(
                                                            dbHandler, DB_DELETE_REPEAT_TASK, task.getStandbyStr1(), true);
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    });
                                }
                                break;
                            default:
                                break;
                        }
                        return false;
                    }
                });

                menu.show();
            }
        });

        // Like the content watcher, this also runs when initTaskView sets the text.
        taskDescribeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                hasChangeReminderTime = true;
                task.setTaskDescribe(s.toString().trim());
                // Visibility follows the untrimmed length, so "  " shows the clear button even
                // though the stored description becomes empty.
                taskDescribeDelete.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });

        taskDescribeDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting null text fires the watcher, which stores an empty description and hides
                // this button.
                taskDescribeInput.setText(null);
            }
        });

        // Moves the task to the no-date box by setting the date to 0. The move is refused while a
        // repeat rule is pending, because a rule is only applied to a task with a positive date.
        findViewById(R.id.todo_time_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /* 选择无日期收纳箱，设置为日期=0 */
                if (repeatRule != null) {
                    ToastHelper.show(context, R.string.tip_repeat_cannot_set_box);

                } else {
                    configDateSelect(0);
                }
            }
        });

        // The no-date box option is offered only when the dialog was not opened from the box and
        // the task is not in a repeat group.
        todoTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /* 是否显示无日期收纳箱选项 */
                boolean showBoxOption = openFromBox == false && (TextUtils.isEmpty(task.getStandbyStr1()) || task.getStandbyStr1().equals("null"));

                dateSelectDialog = new DateSelectDialog(
                        context,
                        task.getTodoTime(),
                        showBoxOption
                );
                if (!dateSelectDialog.isShowing()) {
                    // Clears the field and reopens the keyboard however the picker closes.
                    dateSelectDialog.setOnDismissListener(new OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            dateSelectDialog = null;
                            showSoftKeyBoard();
                        }
                    });

                    dateSelectDialog.setOnDateSelectListener(new DateSelectDialog.OnDateSelectListener() {
                        @Override
                        public void onSelect(long date) {

                            // If DateUtil.daysBetween throws, days stays 0 and the date is applied
                            // without the confirmation.
                            int days = 0;
                            try {
                                days = DateUtil.daysBetween(date, new Date().getTime());
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            // Math.abs covers past and future alike: a date 4 days away is applied
                            // directly, while one 5 or -5 days away asks for confirmation first.
                            if (Math.abs(days) >= 5) {
                                ViewUtil.showConfirmDialog(
                                        context,
                                        context.getString(R.string.warn_select_date_far_from_today),
                                        context.getString(R.string.sure),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                configDateSelect(date);
                                            }
                                        }
                                );
                            } else {
                                configDateSelect(date);
                            }
                        }

                        @Override
                        public void onRepeat() {
                            // Delegates to the repeat row so the box and group rules for repeats
                            // apply here too.
                            repeatView.callOnClick();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });

                    dateSelectDialog.show();
                }
            }
        });

        // The enter button appears only while there is text to add.
        taskSubEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    subEnterAdd.setVisibility(View.VISIBLE);
                } else {
                    subEnterAdd.setVisibility(View.GONE);
                }
            }
        });

        // Any editor action, such as the keyboard's done key, adds the subtask; returning true
        // marks the action as handled.
        taskSubEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                subEnterAdd.callOnClick();
                return true;
            }
        });

        // Empty input is ignored. With 15 subtasks already listed, a warning is shown and the
        // typed text stays in the field. Otherwise the text is added, and clearing the field hides
        // this button through the watcher.
        subEnterAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(taskSubEdit.getText())) {
                    if (subTaskAdapter.getItemCount() >= 15) {
                        ToastHelper.show(context, R.string.warn_max_subtasks_added);
                        return;
                    }

                    String subText = taskSubEdit.getText().toString();
                    LogHelper.i(SubtaskUtil.class, "subtask subEnterAdd add " + subText);

                    subTaskAdapter.addNewSubTask(subText);
                    taskSubEdit.setText(null);
                }
            }
        });

        /* 提醒 */
        reminderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Util.verifyCalenderPermission(context)) {
                    return;
                }

                if (task.getTodoTime() == 0) {
                    /* 设置提醒，没有确定日期，添加日期 */
                    ViewUtil.showConfirmDialog(
                        context,
                        context.getString(R.string.warn_set_reminder_box_will_delete),
                        context.getString(R.string.sure),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The full current timestamp is stored here; updateTaskAndDismiss
                                // truncates it with DateUtil.getZeroTime when saving.
                                long todayDate = new Date().getTime();
                                configDateSelect(todayDate);
                                reminderView.callOnClick();
                            }
                        }
                    );

                } else {
                    ViewUtil.showLinearTimePickerDialog(context, new LinearTimePickerDialog.ButtonCallback() {
                        @Override
                        public void onPositive(DialogInterface dialog, int hourOfDay, int minute) {
                            // Built without zero padding, so 9 and 5 give "9:5:00";
                            // DateUtil.getReminderTime combines it with the task's date.
                            String reminderDate = hourOfDay + ":" + minute + ":" + "00";
                            long reminderTime = DateUtil.getReminderTime(task.getTodoTime(), reminderDate);

                            LogHelper.i(TaskDetailDialog.this.getClass(), "提醒时间选择：hourOfDay " + hourOfDay + "  minute " + minute
                                    + "  -> reminderTime = " + reminderTime);
                            // The flag and field change only for a different time, but
                            // initTaskView below sets the content text again, and the content
                            // watcher sets the flag anyway.
                            if (reminderTime != task.getReminderTime()) {
                                hasChangeReminderTime = true;
                                task.setReminderTime(reminderTime);
                            }

                            initTaskView();
                        }

                        @Override
                        public void onNegative(DialogInterface dialog) {
                        }
                    });
                }
            }
        });

        // A reminder time of 0 means none; initTaskView then shows the add-reminder text and hides
        // this button.
        reminderDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogHelper.i(TaskDetailDialog.this.getClass(), "取消提醒");
                hasChangeReminderTime = true;
                task.setReminderTime(0);
                initTaskView();
            }
        });

        /* 重复 */
        repeatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(task.getStandbyStr1()) || task.getStandbyStr1().equals("null")) {
                    /* 非重复任务 */
                    if (openFromBox) {
                        ToastHelper.show(context, R.string.warn_box_cannot_set_repeat);

                    } else {
                        repeatRuleDialog = new RepeatRuleDialog(
                                context,
                                repeatRule,
                                task.getTodoTime()
                        );
                        if (!repeatRuleDialog.isShowing()) {
                            repeatRuleDialog.setOnDismissListener(new OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    repeatRuleDialog = null;
                                    showSoftKeyBoard();
                                }
                            });

                            repeatRuleDialog.setOnRepeatListener(new RepeatRuleDialog.OnRepeatListener() {
                                @Override
                                public void onRepeat(RepeatRule rule) {
                                    // Only the pending field changes here; nothing is written to
                                    // the database until save.
                                    repeatRule = rule;
                                    initTaskView();
                                }

                                @Override
                                public void onCancel() {
                                    // Mirrors the dismiss listener so both closing paths clear the
                                    // field and restore the keyboard.
                                    repeatRuleDialog = null;
                                    showSoftKeyBoard();
                                }
                            });

                            repeatRuleDialog.show();
                        }
                    }

                } else {
                    /* 重复任务，显示取消重复弹窗 */
                    RepeatTaskDialog dialog = new RepeatTaskDialog(
                            context,
                            task.getStandbyStr1(),
                            new RepeatTaskDialog.OnRepeatTaskListener() {
                                @Override
                                public void onDeleteStart() {
                                    showLoading();
                                }

                                @Override
                                public void onDeleteSuccess() {
                                    // As with the group delete in the menu, the box flag is left
                                    // unchanged here.
                                    hideLoading();
                                    ToastHelper.show(context, R.string.tip_delete_repeat_success);

                                    tempNeedUpdateTaskList = true;
                                    tempNeedSync = true;
                                    dismiss();
                                }
                            }
                    );
                    dialog.show();
                }
            }
        });

        // Visible only for a task outside a group with a pending rule, so this only drops that
        // unsaved rule.
        repeatDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /* 取消重复任务设置 */
                repeatRule = null;
                initTaskView();
            }
        });

        // Values 2, 5 and 9 fall in configPriority's three ranges (below 5, 5 to 8, 9 and up), so
        // each tap highlights its own segment.
        priorityLevel1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                task.setSnowAssess(2);
                configPriority(task.getSnowAssess());
            }
        });
        priorityLevel2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                task.setSnowAssess(5);
                configPriority(task.getSnowAssess());
            }
        });
        priorityLevel3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                task.setSnowAssess(9);
                configPriority(task.getSnowAssess());
            }
        });

        // The keyboard opens first and the query reply arrives later, so the fields stay blank
        // until loadView runs. Every show queries again and rebuilds the views and the subtask
        // adapter.
        this.setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                showSoftKeyBoard();
                queryTask(taskId);
            }
        });
    }


    /**
     * Posted through the content input with a 100 ms delay, so the keyboard request runs later on
     * the UI thread rather than during the current callback.
     */
    private void showSoftKeyBoard() {
        taskContentInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewUtil.openSoftKeyBoard(context);
            }
        }, 100);
    }

    /**
     * A new LoadingDialog is always shown; its dismiss listener clears the field, after which
     * hideLoading does nothing.
     */
    private void showLoading() {
        loadingDialog = new LoadingDialog(context);
        if (!loadingDialog.isShowing()) {
            loadingDialog.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    loadingDialog = null;
                }
            });
            loadingDialog.show();
        }
    }

    /**
     * Does nothing when no loading dialog exists or it is already closed, so replies that did not
     * show one can still call it.
     */
    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 载入task信息，并显示
     */
    private void loadView() {
        // Guards against a call before any task has been stored.
        if (task == null) {
            return;
        }

        // initTaskView runs first and renders the reminder row. configDateSelect then merges the
        // reminder with the same date and sets hasChangeReminderTime when a reminder exists.
        initTaskView();
        configDateSelect(task.getTodoTime());
        configCategory();

        // This runs after configDateSelect and overrides its visibility: the clear-date button is
        // hidden for group members and completed tasks, and shown for other tasks even when they
        // have no date.
        if (TextUtils.isEmpty(task.getStandbyStr1()) || task.getStandbyStr1().equals("null")) {
            if (task.isComplete()) {
                findViewById(R.id.todo_time_delete).setVisibility(View.GONE);
            } else {
                findViewById(R.id.todo_time_delete).setVisibility(View.VISIBLE);
            }
        } else {
            findViewById(R.id.todo_time_delete).setVisibility(View.GONE);
        }

        /* subtask recycler view init */
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        subtaskRecyclerView.setLayoutManager(layoutManager);
        subTaskAdapter = new SubTaskAdapter(context, subtaskRecyclerView, subTaskLayout);
        subtaskRecyclerView.setAdapter(subTaskAdapter);
        SubTaskItemTouchHelperCallback callback = new SubTaskItemTouchHelperCallback((Activity) context, subTaskAdapter);
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(subtaskRecyclerView);
        subTaskAdapter.addList(SubtaskUtil.splitSubtaskList(task.getStandbyStr2()));
    }

    /**
     * Pushes task fields into the inputs; the setText calls fire both text watchers. It then draws
     * the priority, reminder and repeat rows from the task and the pending rule.
     */
    private void initTaskView() {
        taskContentInput.setText(task.getTaskContent());
        taskContentInput.setSelection(taskContentInput.length());
        taskDescribeInput.setText(task.getTaskDescribe());
        configPriority(task.getSnowAssess());

        /* 显示提醒文字 */
        if (task.getReminderTime() > 0) {
            reminderDelete.setVisibility(View.VISIBLE);
            reminderText.setText(context.getString(R.string.reminder_time) + "  "
                    + DateUtil.getDateStrHmm(task.getReminderTime()));
            reminderText.setTextColor(ViewUtil.getAttrColor(context, R.attr.color_5));

        } else {
            reminderDelete.setVisibility(View.GONE);
            reminderText.setText(R.string.add_reminder);
            reminderText.setTextColor(ViewUtil.getColor(context, R.color.grey_3));
        }

        /* 显示重复文字 */
        repeatView.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(task.getStandbyStr1()) && !task.getStandbyStr1().equals("null")) {
            /* 该task属于重复任务组 */
            repeatText.setText(R.string.repeat_tasks);
            repeatText.setTextColor(ViewUtil.getAttrColor(context, R.attr.color_5));
            repeatDelete.setVisibility(View.GONE);
            repeatArrow.setVisibility(View.VISIBLE);
        } else {
            if (repeatRule != null) {
                /* 非重复task，重复规则已设置，重复图标亮起，可删除 */
                repeatText.setText(R.string.repeat_task);
                repeatText.setTextColor(ViewUtil.getAttrColor(context, R.attr.color_5));
                repeatDelete.setVisibility(View.VISIBLE);
                repeatArrow.setVisibility(View.GONE);
            } else {
                /* 非重复task，灰色 */
                repeatText.setText(R.string.set_repeat);
                repeatText.setTextColor(ViewUtil.getColor(context, R.color.grey_3));
                repeatDelete.setVisibility(View.GONE);
                repeatArrow.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 配置优先级显示
     */
    private void configPriority(int priority) {
        // Ranges, not exact values, choose the segment: 2 or 0 highlight the first, 5 or 7 the
        // second, and 9 or more the third.
        if (priority < 5) {
            priorityLevel1.setBackgroundResource(R.drawable.priority_left_select);
            priorityLevel2.setBackgroundResource(R.drawable.priority_mid_unselect);
            priorityLevel3.setBackgroundResource(R.drawable.priority_right_unselect);

            priorityLevel1.setTextColor(context.getResources().getColor(R.color.white));
            priorityLevel2.setTextColor(context.getResources().getColor(R.color.grey_4));
            priorityLevel3.setTextColor(context.getResources().getColor(R.color.grey_4));

        } else if (priority < 9) {
            priorityLevel1.setBackgroundResource(R.drawable.priority_left_unselect);
            priorityLevel2.setBackgroundResource(R.drawable.priority_mid_select);
            priorityLevel3.setBackgroundResource(R.drawable.priority_right_unselect);

            priorityLevel1.setTextColor(context.getResources().getColor(R.color.grey_4));
            priorityLevel2.setTextColor(context.getResources().getColor(R.color.white));
            priorityLevel3.setTextColor(context.getResources().getColor(R.color.grey_4));

        } else {
            priorityLevel1.setBackgroundResource(R.drawable.priority_left_unselect);
            priorityLevel2.setBackgroundResource(R.drawable.priority_mid_unselect);
            priorityLevel3.setBackgroundResource(R.drawable.priority_right_select);

            priorityLevel1.setTextColor(context.getResources().getColor(R.color.grey_4));
            priorityLevel2.setTextColor(context.getResources().getColor(R.color.grey_4));
            priorityLevel3.setTextColor(context.getResources().getColor(R.color.white));
        }
    }

    /**
     * 配置任务清单显示
     */
    private void configCategory() {
        // Hides the category row regardless of the task's category id.
        categoryListLayout.setVisibility(View.GONE);
    }

    /**
     * 配置日期选择显示
     */
    private void configDateSelect(long todoTime) {
        // Stores the date and merges any reminder onto it. It then picks the label: 0 shows the
        // no-date text and hides the clear button, the current day shows today, the day matching
        // DateUtil.getFrontTime(now, 1) shows tomorrow, and any other date gets a month-day
        // string.
        LogHelper.i(getClass(), "configDateSelect selectDate = " + DateUtil.getDateStrYmd(todoTime));
        task.setTodoTime(todoTime);

        if (task.getReminderTime() > 0) {
            task.setReminderTime(DateUtil.mergeTodo_Reminder(todoTime, task.getReminderTime()));
            hasChangeReminderTime = true;
        }

        if (todoTime == 0) {
            todoTimeText.setText(R.string.set_no_date);
            findViewById(R.id.todo_time_delete).setVisibility(View.GONE);

        } else {
            long currentTime = new Date().getTime();
            if (DateUtil.isSameDay(currentTime, task.getTodoTime())) {
                /* 今天 */
                todoTimeText.setText(R.string.today);

            } else if (DateUtil.isSameDay(todoTime, DateUtil.getFrontTime(currentTime, 1))) {
                /* 明天 */
                todoTimeText.setText(R.string.tomorrow);

            } else {
                todoTimeText.setText(DateUtil.getDateStrMd2(context, todoTime));
            }
        }
    }

    /**
     * 色彩化todoTimeBtn, isSelected true 选中
     */
    private void colorTodoTimeBtn(FontTextView textView, int color, boolean isSelected) {
        if (isSelected) {
            textView.setBackgroundDrawable(context.getDrawable(R.drawable.green_date_selected_45));
            textView.setTextColor(context.getResources().getColor(R.color.white));

        } else {
            textView.setBackgroundDrawable(context.getDrawable(R.drawable.shape_date_unselected));
            textView.setTextColor(context.getResources().getColor(R.color.grey_3));
        }
    }


    ////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////
    ///////////////////////////  DB ////////////////////////////////
    ////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////


    /**
     * 查询task
     */
    private void queryTask(String taskId) {
        // The reply is DB_QUERY_TASK carrying the Task, or null when it is not found.
        TaskManager.instance().queryTaskByTaskId(dbHandler, DB_QUERY_TASK, taskId);
    }

    /**
     * 复制task
     */
    private void copyTask(Task origin, boolean copyToTomorrow) {
        // copyToTomorrow comes from the menu item; the DB_COPY_TASK reply keeps the dialog open.
        TaskManager.instance().copyTask(dbHandler, DB_COPY_TASK, origin, copyToTomorrow);
    }

    /**
     * 删除task
     */
    private void deleteTask(Task task) {
        // The DB_DELETE_TASK reply sets the flags and closes the dialog.
        TaskManager.instance().deleteTask(dbHandler, DB_DELETE_TASK, task);
    }

    /**
     * 更新task，并退出
     */
    private void updateTaskAndDismiss(Task task, RepeatRule repeatRule, boolean hasChangeReminderTime) {
        // The date is truncated with DateUtil.getZeroTime before saving. A rule is applied only
        // when one is pending and the truncated date is positive; otherwise a plain update runs
        // even if a rule is pending.
        task.setTodoTime(DateUtil.getZeroTime(task.getTodoTime()));
        
        if (repeatRule != null && task.getTodoTime() > 0) {
            /* 显示加载动画 */
            showLoading();
            // A loading dialog is shown because the DB_UPDATE_AND_SET_REPEAT branch closes it.
            TaskManager.instance().updateTaskAndSetRepeat(dbHandler, DB_UPDATE_AND_SET_REPEAT, task, repeatRule, hasChangeReminderTime);

        } else {
            // No loading dialog is shown here, matching the DB_UPDATE_TASK_AND_DISMISS branch,
            // which does not hide one.
            TaskManager.instance().updateTask(dbHandler, DB_UPDATE_TASK_AND_DISMISS, task, hasChangeReminderTime);
        }
    }

    /**
     * 更新重复task，并退出
     */
    private void updateRepeatTaskAndDismiss(Task task, boolean hasChangeReminderTime) {
        /* 显示加载动画 */
        showLoading();
        // The whole group is updated from this task's fields, and the reply count decides whether
        // a success toast appears.
        TaskManager.instance().updateRepeatTasks(dbHandler, DB_UPDATE_REPEAT_TASK_AND_DISMISS, task, hasChangeReminderTime);
    }

    /**
     * 获取 task id
     */
    public String getTaskId() {
        // Lets callers tell which task this dialog instance was built for.
        return taskId;
    }


    @Override
    public void dismiss() {
        // The window closes first, then the listener gets the flags. Each call notifies the
        // listener again, even when several paths call dismiss.
        super.dismiss();

        if (onTaskDetailListener != null) {
            onTaskDetailListener.onDismiss(tempNeedUpdateTaskList, tempNeedSync, tempNeedUpdateBoxList);
        }
        if (dbHandler != null) {
            // Drops database replies still queued at this moment, so their branches do not run
            // against the closed dialog; the handler stays usable for a later show.
            dbHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void show() {
        // The pending rule is cleared so reshowing this instance does not carry over an unsaved
        // rule. Not at dismiss: a back press dismisses before the cancel listener auto-saves it.
        repeatRule = null;
        super.show();

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Full width, height fitted to content. These are set after super.show, once the window
        // exists.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Clears the decor view's padding so the content really spans the full width set above.
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(params);
    }
}
