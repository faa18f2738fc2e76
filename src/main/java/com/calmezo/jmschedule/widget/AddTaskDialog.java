/*
 * Bottom-sheet dialog that collects a new task and hands it to an OnAddTaskListener. onCreate
 * binds the views, applies any preset text, date and reminder, and wires every control; the click
 * handlers change shared fields (selectTime, reminderTime, repeatRule, currentSnow, category) and
 * then redraw through configDateSelect, initTaskView or configPriority. Child dialogs for date,
 * time, repeat and category write back into those fields through callbacks, then reopen the
 * keyboard with showSoftKeyBoard. The add button reads those fields at the moment it is tapped and
 * passes them, with the packed subtasks, to onAdd.
 */
package com.calmezo.jmschedule.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calmezo.jmschedule.R;
import com.calmezo.jmschedule.SharedPre;
import com.calmezo.jmschedule.adapter.SubTaskAdapter;
import com.calmezo.jmschedule.adapter.SubTaskItemTouchHelperCallback;
import com.calmezo.jmschedule.model.CategoryList;
import com.calmezo.jmschedule.model.RepeatRule;
import com.calmezo.jmschedule.net.HttpRestClient;
import com.calmezo.jmschedule.net.api.ApiGetCategoryList;
import com.calmezo.jmschedule.util.DateUtil;
import com.calmezo.jmschedule.util.LogHelper;
import com.calmezo.jmschedule.util.SubtaskUtil;
import com.calmezo.jmschedule.util.ToastHelper;
import com.calmezo.jmschedule.util.Util;
import com.calmezo.jmschedule.util.ViewUtil;
import com.calmezo.jmschedule.widget.timepicker.LinearTimePickerDialog;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

/**
 * 新建任务
 */

public class AddTaskDialog extends Dialog {

    /**
     * Used for resources, toasts and child dialogs. The ItemTouchHelper setup casts it to
     * Activity, so it must be an Activity.
     */
    private Context context;

    /**
     * Only receiver of the finished task. While it is null, the add button validates the input but
     * neither reports nor dismisses.
     */
    private OnAddTaskListener onAddTaskListener;

    private FontEdit taskContentInput;
    private FontEdit taskDescribeInput;
    private View taskDescribeDelete;

    private View todoTimeLayout;
    private FontTextView todoTimeText;

    private View reminderView;
    private FontTextView reminderText;
    private ImageView reminderIcon;
    private ImageView reminderDelete;

    private View repeatView;
    private ImageView repeatDelete;
    private FontTextView repeatText;

    private View btnAddTask;

    private ImageView listIcon;

    /**
     * 优先级
     * */
    private FontTextView priorityLevel1;
    private FontTextView priorityLevel2;
    private FontTextView priorityLevel3;

    /**
     * 设置相关
     * */
    private int currentSnow = 3;
    /**
     * Planned date in epoch milliseconds, where 0 means no date. Reminders and repeat rules both
     * refuse to open while it is 0.
     */
    private long selectTime;
    /**
     * Reminder instant in epoch milliseconds, where 0 means no reminder. configDateSelect keeps it
     * in step with selectTime whenever the date changes.
     */
    private long reminderTime = 0;
    /**
     * Null means the task does not repeat. While it is set, the date cannot be cleared.
     */
    private RepeatRule repeatRule;

    /**
     * 子任务相关
     * */
    private SubTaskAdapter subTaskAdapter;
    private RecyclerView subtaskRecyclerView;
    private View subTaskLayout;
    private FontEdit taskSubEdit;
    private FontTextView subEnterAdd;

    /**
     * Holds the open date dialog. Its dismiss listener sets it back to null, and each tap on the
     * date row builds a fresh one.
     */
    private DateSelectDialog dateSelectDialog;
    private RepeatRuleDialog repeatRuleDialog;
    /**
     * Optional preset text for the content field. Text beyond 80 characters is also copied into
     * the description.
     */
    private String preinstallContent;
    /**
     * Chosen list, or null for none. Submitting with null sends categoryId 0.
     */
    private CategoryList category;

    /**
     * No preset text and no reminder, so reminderTime stays 0.
     */
    public AddTaskDialog(Context context, long selectTime) {
        super(context, R.style.dialog_grey_back);
        this.context = context;
        this.selectTime = selectTime;
    }

    public AddTaskDialog(Context context, long selectTime, String preinstallContent) {
        super(context, R.style.dialog_grey_back);
        this.context = context;
        this.selectTime = selectTime;
        this.preinstallContent = preinstallContent;
    }

    /**
     * Preset reminder. A positive value also makes onCreate expand the extra options at start.
     */
    public AddTaskDialog(Context context, long selectTime, long reminderTime, String preinstallContent) {
        super(context, R.style.dialog_grey_back);
        this.context = context;
        this.selectTime = selectTime;
        this.reminderTime = reminderTime;
        this.preinstallContent = preinstallContent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are looked up after setContentView. Every later handler depends on these fields
        // being non-null.
        setContentView(R.layout.dialog_add_task);
        Window window = getWindow();
        // Anchors the dialog to the bottom of the screen. show() then stretches it to full width.
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.from_bot_anim);
        setCanceledOnTouchOutside(true);

        /**
         * 文本相关
         * */
        taskContentInput = findViewById(R.id.task_content_input);
        taskDescribeInput = findViewById(R.id.task_describe_input);
        taskDescribeDelete = findViewById(R.id.task_delete_describe);

        todoTimeLayout = findViewById(R.id.todo_time_layout);
        todoTimeText = findViewById(R.id.todo_time);

        /**
         * 提醒相关
         * */
        reminderView = findViewById(R.id.task_reminder);
        reminderText = findViewById(R.id.task_reminder_text);
        reminderIcon = findViewById(R.id.task_reminder_icon);
        reminderDelete = findViewById(R.id.task_reminder_delete);
        /**
         * 重复相关
         * */
        repeatView = findViewById(R.id.task_repeat);
        repeatText = findViewById(R.id.task_repeat_text);
        repeatDelete = findViewById(R.id.task_repeat_delete);
        /**
         * 添加任务
         * */
        btnAddTask = findViewById(R.id.btn_sure);
        /**
         * 清单标签
         * */
        listIcon = findViewById(R.id.list_icon);
        /**
         * 优先级
         * */
        priorityLevel1 = findViewById(R.id.priority_1);
        priorityLevel2 = findViewById(R.id.priority_2);
        priorityLevel3 = findViewById(R.id.priority_3);

        /**
         * 子任务相关
         * */
        subtaskRecyclerView = findViewById(R.id.subtask_recycler);
        subTaskLayout = findViewById(R.id.task_sub_layout);
        taskSubEdit = findViewById(R.id.task_sub_edit);
        subEnterAdd = findViewById(R.id.enter_add);

        // Focus goes to the content field first, so the keyboard opened by the show listener types
        // into it.
        taskContentInput.setFocusableInTouchMode(true);
        taskContentInput.requestFocus();

        if (!TextUtils.isEmpty(preinstallContent)) {
            taskContentInput.setText(preinstallContent);
            taskContentInput.setSelection(taskContentInput.length());
            // The content field keeps the whole preset. For a 100-character preset, characters 80
            // to 99 also fill the description.
            if (preinstallContent.length() > 80) {
                taskDescribeInput.setText(preinstallContent.substring(80));
            }
        }

        // A stored category id greater than 0 preselects that list. A value of 0 or less leaves
        // category null.
        int categoryId = SharedPre.instance().getInt("category_list_mode_2020217");
        if (categoryId > 0) {
            category = ViewUtil.getCategoryList(categoryId);
        }

        // Draws the initial date label, hides the list icon and draws the reminder and repeat rows
        // before any listener is attached.
        configDateSelect(selectTime);
        configCategory();
        initTaskView();
        /**
         * 初始化子任务的listView
         * */
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        subtaskRecyclerView.setLayoutManager(layoutManager);
        // The adapter receives the layout it sits in, along with the RecyclerView.
        subTaskAdapter = new SubTaskAdapter(context, subtaskRecyclerView, subTaskLayout);
        subtaskRecyclerView.setAdapter(subTaskAdapter);

        // Drag and swipe handling comes from SubTaskItemTouchHelperCallback. The cast requires an
        // Activity context.
        ItemTouchHelper.Callback callback = new SubTaskItemTouchHelperCallback((Activity) context, subTaskAdapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(subtaskRecyclerView);
        // Starts with an empty subtask list, so a new task has no subtasks until some are entered.
        subTaskAdapter.addList(new ArrayList<>());


        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Submits the task. Content that is empty after trimming shakes the field and shows a
        // toast instead of submitting.
        btnAddTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(taskContentInput.getText().toString().trim())) {
                    ViewUtil.shakeView(context, taskContentInput);
                    ToastHelper.show(context, R.string.tip_edit_plz);
                } else {
                    String taskContent = taskContentInput.getText().toString().trim();
                    String describe = null;
                    // Description stays null when the field is empty. Otherwise it is sent
                    // trimmed.
                    if (!TextUtils.isEmpty(taskDescribeInput.getText()))
                        describe = taskDescribeInput.getText().toString().trim();
                    /**
                    * 将输入框中的内容加到subtask最后一栏
                    * */
                    if (!TextUtils.isEmpty(taskSubEdit.getText())) {
                        String subTaskContent = taskSubEdit.getText().toString();
                        subTaskAdapter.addNewSubTask(subTaskContent);
                    }
                    // Packs every adapter item, including the one just appended, into the single
                    // string passed to onAdd.
                    String subtasks = SubtaskUtil.packageSubtasks(subTaskAdapter.getList());
                    int categoryId = 0;
                    if (null != category) {
                        categoryId = category.getCategoryId();
                    }

                    if (null != onAddTaskListener) {
                        // Sends the current field values: selectTime and reminderTime may be 0,
                        // repeatRule may be null, and currentSnow is the priority.
                        onAddTaskListener.onAdd(taskContent, describe, selectTime, reminderTime, currentSnow, repeatRule, subtasks, categoryId);
                        dismiss();
                    }

                }
            }
        });



        // Opens the category picker with the current id, or 0 when none is chosen. Each outcome
        // returns the keyboard to the content field.
        listIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selectId = category == null ? 0 : category.getCategoryId();
                CategorySelectDialog categorySelectDialog = new CategorySelectDialog(context, selectId, new CategorySelectDialog.onCategorySelectListener() {

                    @Override
                    public void onSelect(CategoryList c) {
                        // Stores the picked list and redraws the category area.
                        category = c;
                        configCategory();
                        showSoftKeyBoard();
                    }

                    @Override
                    public void onGoAdd() {
                        // Creating a list happens in a separate dialog. On success it shows a
                        // toast and refreshes the category list through ApiGetCategoryList with no
                        // callback.
                        CategoryAddDialog dialog = new CategoryAddDialog(context, new CategoryAddDialog.OnCategoryAddListener() {
                            @Override
                            public void onAddSuccess() {
                                ToastHelper.show(context, R.string.tip_add_success);
                                HttpRestClient.api(new ApiGetCategoryList(), null);
                            }
                        });
                        dialog.show();
                    }

                    @Override
                    public void onNotSelect() {
                        // Clears the choice, so the task is submitted with categoryId 0.
                        category = null;
                        configCategory();
                        showSoftKeyBoard();
                    }

                    @Override
                    public void onCancel() {
                        showSoftKeyBoard();
                    }
                });
                categorySelectDialog.show();
            }
        });

        // Any editor action on the content field, such as the enter key, behaves like tapping add.
        // Returning false leaves the event unconsumed.
        taskContentInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                btnAddTask.callOnClick();
                return false;
            }
        });


        taskDescribeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button for the description shows only while the description has text.
                taskDescribeDelete.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });

        taskDescribeDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                taskDescribeInput.setText(null);
            }
        });
        // Clears the date. This is refused while a repeat rule exists, because repeats need a
        // date.
        findViewById(R.id.todo_time_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (repeatRule != null) {
                    ToastHelper.show(context, R.string.tip_repeat_cannot_set_box);
                    return;
                }
                configDateSelect(0);
            }
        });
        todoTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh DateSelectDialog is built with the current date on every tap, so the
                // isShowing check below is always true for it.
                dateSelectDialog = new DateSelectDialog(context, selectTime,true);
                if (!dateSelectDialog.isShowing()) {
                    dateSelectDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Drops the reference and brings the keyboard back whenever the date
                            // dialog closes.
                            dateSelectDialog = null;
                            showSoftKeyBoard();
                        }
                    });

                    dateSelectDialog.setOnDateSelectListener(new DateSelectDialog.OnDateSelectListener() {
                        @Override
                        public void onSelect(final long todoTime) {
                            // range keeps 0 if DateUtil.daysBetween throws, so in that case the
                            // date is applied without asking.
                            int range = 0;
                            try {
                                range = DateUtil.daysBetween(todoTime, new Date().getTime());
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            // Dates five or more days from today, in either direction, need
                            // confirmation. A pick 7 days ahead shows the warning and applies only
                            // on confirm, while a pick 3 days ahead applies at once.
                            if (Math.abs(range) >= 5) {
                                ViewUtil.showConfirmDialog(context, context.getString(R.string.warn_select_date_far_from_today), context.getString(R.string.sure), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        configDateSelect(todoTime);
                                    }
                                });
                            } else {
                                configDateSelect(todoTime);
                            }
                        }

                        @Override
                        public void onRepeat() {
                            // Expands the extra options first, then opens the repeat dialog
                            // through the repeat row's click handler. That handler still refuses
                            // when selectTime is 0.
                            unfoldView(true);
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

        // The confirm button for a subtask is visible only while the subtask field has text.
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
        /**
         * 监听键盘回车
         * */
        taskSubEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                subEnterAdd.callOnClick();
                return true;
            }
        });
        subEnterAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(taskSubEdit.getText())) {
                    // Adding by enter or button stops at 15 subtasks and shows a toast instead.
                    if (subTaskAdapter.getItemCount() >= 15) {
                        ToastHelper.show(context, R.string.warn_max_subtasks_added);
                        return;
                    }
                    String subTaskContent = taskSubEdit.getText().toString();
                    LogHelper.i(SubtaskUtil.class, "subtask subEnterAdd add " + subTaskContent);
                    subTaskAdapter.addNewSubTask(subTaskContent);
                    // Clears the field after adding, which also hides the confirm button through
                    // the text watcher.
                    taskSubEdit.setText(null);
                }
            }
        });

        reminderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without calendar permission the tap does nothing further.
                if (!Util.verifyCalenderPermission(context)) {
                    return;
                }
                /*
                 * 没有日期时，需先确认设置为今天，再选择提醒时间
                 * */
                if (selectTime == 0) {
                    String tip = context.getString(R.string.warn_cannot_set_box_after_set_reminder);
                    String sure = context.getString(R.string.sure);
                    ViewUtil.showConfirmDialog(context, tip, sure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            configDateSelect(new Date().getTime());
                            reminderView.callOnClick();
                        }
                    });
                    return;
                }
                ViewUtil.showLinearTimePickerDialog(context, new LinearTimePickerDialog.ButtonCallback() {
                    @Override
                    public void onPositive(DialogInterface dialog, int hourOfDay, int minute) {
                        // The time is built without zero padding, so 9:05 becomes "9:5:00".
                        // DateUtil.getReminderTime combines this time with selectTime into epoch
                        // milliseconds.
                        String hms = hourOfDay + ":" + minute + ":00";
                        long newReminderTime = DateUtil.getReminderTime(selectTime, hms);
                        LogHelper.i(AddTaskDialog.this.getClass(), "提醒时间选择：hourOfDay " + hourOfDay + "  minute " + minute + "  -> newReminderTime = " + newReminderTime);
                        if (newReminderTime != reminderTime) {
                            reminderTime = newReminderTime;
                        }
                        // Redraws the reminder row whether or not the time changed.
                        initTaskView();
                        showSoftKeyBoard();
                    }

                    @Override
                    public void onNegative(DialogInterface dialog) {
                        showSoftKeyBoard();
                    }
                });
            }
        });
        reminderDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogHelper.i(AddTaskDialog.this.getClass(), "取消提醒");
                // A value of 0 marks no reminder, and initTaskView switches the row back to its
                // add state.
                reminderTime = 0;
                initTaskView();
            }
        });
        // Repeat needs a date. With a date, it opens a new RepeatRuleDialog seeded with the
        // current rule and date.
        repeatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectTime == 0) {
                    ToastHelper.show(context, R.string.warn_box_cannot_set_repeat);
                    return;
                }
                repeatRuleDialog = new RepeatRuleDialog(context, repeatRule,selectTime);
                if (!repeatRuleDialog.isShowing()) {
                    repeatRuleDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            repeatRuleDialog = null;
                            showSoftKeyBoard();
                        }
                    });
                    repeatRuleDialog.setOnRepeatListener(new RepeatRuleDialog.OnRepeatListener() {
                        @Override
                        public void onRepeat(RepeatRule repeatRule) {
                            // Stores the rule chosen in the dialog. It shadows the parameter of
                            // the same name, hence the qualified field access.
                            AddTaskDialog.this.repeatRule = repeatRule;
                            initTaskView();
                        }

                        @Override
                        public void onCancel() {
                            // Cancel also clears the reference and reopens the keyboard, as the
                            // dismiss listener does.
                            repeatRuleDialog = null;
                            showSoftKeyBoard();
                        }
                    });

                    repeatRuleDialog.show();
                }
            }
        });
        repeatDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing the rule makes the date clearable again.
                repeatRule = null;
                initTaskView();
            }
        });
        // The three buttons set currentSnow to 2, 5 or 9. configPriority maps those values to the
        // left, middle and right highlighted segment.
        priorityLevel1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentSnow = 2;
                configPriority(currentSnow);
            }
        });
        priorityLevel2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentSnow = 5;
                configPriority(currentSnow);
            }
        });
        priorityLevel3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentSnow = 9;
                configPriority(currentSnow);
            }
        });
        // Tapping the fold row expands the extra options. It is hidden while they are shown, so
        // there is no tap to collapse them.
        findViewById(R.id.unfold_more_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unfoldView(true);
            }
        });

        /**
         * 子任务、提醒、重复、优先级默认隐藏，点击显示。
         * 但是如果本来就使用了，则进入时显示出来
         * */
        boolean setAddTaskMore = SharedPre.instance().getBoolean("set_add_task_more");
        boolean showMore = reminderTime > 0 || setAddTaskMore;
        unfoldView(showMore);

        // Opens the keyboard once the dialog is visible, so the focused content field receives
        // typing at once.
        this.setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                showSoftKeyBoard();
            }
        });
    }

    /**
     * 展开更多或隐藏更多
     */
    private void unfoldView(boolean flag) {
        // true shows subtasks, reminder, repeat and priority and hides the fold row, while false
        // does the reverse. The two branches always leave exactly one of these two groups visible.
        if (flag) {
            findViewById(R.id.unfold_more_layout).setVisibility(View.GONE);
            findViewById(R.id.add_sub_layout).setVisibility(View.VISIBLE);
            reminderView.setVisibility(View.VISIBLE);
            repeatView.setVisibility(View.VISIBLE);
            findViewById(R.id.priority_layout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.unfold_more_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.add_sub_layout).setVisibility(View.GONE);
            reminderView.setVisibility(View.GONE);
            repeatView.setVisibility(View.GONE);
            findViewById(R.id.priority_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Redraws the reminder and repeat rows from reminderTime and repeatRule. Call it after either
     * field changes.
     */
    private void initTaskView() {
        // With a reminder, the row shows its time, the theme color and a delete button. Without
        // one, it shows the add text in grey.
        if (reminderTime > 0) {
            reminderDelete.setVisibility(View.VISIBLE);
            String reminder = context.getString(R.string.reminder_time) + "  " + DateUtil.getDateStrHmm(reminderTime);
            reminderText.setText(reminder);
            int color = ViewUtil.getAttrColor(context, R.attr.color_5);
            reminderText.setTextColor(color);
        } else {
            reminderIcon.setVisibility(View.VISIBLE);
            reminderDelete.setVisibility(View.GONE);
            reminderText.setText(R.string.add_reminder);
            int color = ViewUtil.getColor(context, R.color.grey_3);
            reminderText.setTextColor(color);
        }
        // Repeat text does not describe the rule itself, only whether one is set.
        if (repeatRule != null) {
            repeatDelete.setVisibility(View.VISIBLE);
            repeatText.setText(R.string.repeat_task);
            int color = ViewUtil.getAttrColor(context, R.attr.color_5);
            repeatText.setTextColor(color);
        } else {
            repeatDelete.setVisibility(View.GONE);
            repeatText.setText(R.string.set_repeat);
            int color = ViewUtil.getColor(context, R.color.grey_3);
            repeatText.setTextColor(color);
        }
    }

    /**
     * Any value below 5 highlights the left button, values from 5 to 8 the middle one, and 9 or
     * more the right one. For example, 2 lights the left, 5 the middle and 9 the right.
     */
    private void configPriority(int snowLevel) {
        if (snowLevel < 5) {
            priorityLevel1.setBackgroundResource(R.drawable.priority_left_select);
            priorityLevel2.setBackgroundResource(R.drawable.priority_mid_unselect);
            priorityLevel3.setBackgroundResource(R.drawable.priority_right_unselect);
            priorityLevel1.setTextColor(context.getResources().getColor(R.color.white));
            priorityLevel2.setTextColor(context.getResources().getColor(R.color.grey_4));
            priorityLevel3.setTextColor(context.getResources().getColor(R.color.grey_4));
        } else if (snowLevel < 9) {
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
     * The list icon is hidden on every call, whatever category holds.
     */
    private void configCategory() {
        listIcon.setVisibility(View.GONE);
    }

    /**
     * The keyboard request is posted on the content field with a 100 ms delay. It therefore runs
     * after the current event, such as a child dialog closing, has finished.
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
     * The listener must be set before the user taps add, or submitting has no effect.
     */
    public void setOnAddTaskListener(OnAddTaskListener onAddTaskListener) {
        this.onAddTaskListener = onAddTaskListener;
    }

    /**
     * 添加新的 Todo 回调
     */
    public interface OnAddTaskListener {
        /**
         * @param content    任务内容
         * @param describe   描述
         * @param selectTime 计划日期
         */
        void onAdd(String content, String describe, long selectTime, long reminderTime, int priority, RepeatRule repeatRule, String subtask, int categoryId);
    }


    /**
     * 选择截至日期时，根据选择的日期，显示对应文字
     */
    private void configDateSelect(long date) {
        // Every date change goes through here, so selectTime and its label stay in step.
        selectTime = date;
        // An existing reminder is recomputed by DateUtil.mergeTodo_Reminder against the new date,
        // so it follows the task to the new day.
        if (reminderTime > 0) {
            reminderTime = DateUtil.mergeTodo_Reminder(date, reminderTime);
        }
        // Date 0 shows the no-date text and hides the clear button.
        if (date == 0) {
            todoTimeText.setText(R.string.set_no_date);
            findViewById(R.id.todo_time_delete).setVisibility(View.GONE);
        } else {
            long now = new Date().getTime();

            findViewById(R.id.todo_time_delete).setVisibility(View.VISIBLE);
            // Today is checked first, then the day DateUtil.getFrontTime(now, 1) returns is
            // labelled tomorrow, and any other day is formatted by DateUtil.getDateStrMd2.
            if (DateUtil.isSameDay(now, selectTime)) {
                todoTimeText.setText(R.string.today);
            } else if (DateUtil.isSameDay(date, DateUtil.getFrontTime(now, 1))) {
                todoTimeText.setText(R.string.tomorrow);
            } else {
                todoTimeText.setText(DateUtil.getDateStrMd2(context, selectTime));
            }
        }
    }

    /**
     * Switches a date button between the selected green background with white text and the
     * unselected background with grey text. The position argument does not affect the result.
     */
    private void colorTodoTimeBtn(FontTextView textView, int position, boolean isSelected) {
        if (isSelected) {
            textView.setBackgroundDrawable(context.getDrawable(R.drawable.green_date_selected_45));
            textView.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            textView.setBackgroundDrawable(context.getDrawable(R.drawable.shape_date_unselected));
            textView.setTextColor(context.getResources().getColor(R.color.grey_3));
        }
    }

    @Override
    public void show() {
        // Window sizing is applied after super.show(). The sheet spans the full width, takes the
        // height of its content and has no decor padding.
        super.show();
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(layoutParams);
    }
}
