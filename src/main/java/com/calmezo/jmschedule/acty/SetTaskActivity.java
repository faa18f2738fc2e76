package com.calmezo.jmschedule.acty;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.calmezo.jmschedule.Application;
import com.calmezo.jmschedule.R;
import com.calmezo.jmschedule.SharedPre;
import com.calmezo.jmschedule.util.ToastHelper;
import com.calmezo.jmschedule.util.Util;
import com.calmezo.jmschedule.widget.FontTextView;
import com.calmezo.jmschedule.widget.table.TodoListWidget;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.kyleduo.switchbutton.SwitchButton;
import com.tendcloud.tenddata.TCAgent;

public class SetTaskActivity extends Activity {

    /**
     * Text rows show a choice as a word rather than a switch, and their text is set in two places:
     * the starting block at the end of onCreate and the row's click handler.
     */
    private FontTextView setWeekStartText;
    private FontTextView setTaskTopText;
    private FontTextView setComTaskBotText;
    /**
     * Switches only mirror SharedPre. Taps are caught on the enclosing row layout, and the handler
     * calls setChecked itself.
     */
    private SwitchButton setDayProgressSwitch;
    private SwitchButton setDeleteLineSwitch;
    private SwitchButton setShowNumberSwitch;
    private FontTextView setTaskReminderMinutesText;
    private SwitchButton setAddTaskMoreSwitch;
    private SwitchButton setCategoryColorCheckSwitch;
    private SwitchButton setAutoSaveTaskSwitch;
    private SwitchButton setShowCompleteTaskSwitch;
    private SwitchButton setSpeechAddSwitch;
    private SwitchButton setSpeechRecognitionSwitch;
    private SwitchButton setMonthPointSwitch;
    /**
     * Tinted with the stored month point colour, so it shows the colour itself rather than an on
     * or off state.
     */
    private ImageView setMonthPoint;
    private SwitchButton setTaskComThenSubComSwitch;
    private SwitchButton setShowDescribeSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated layout takes its attributes
        // from Application.currentTheme.
        setTheme(Application.currentTheme);
        setContentView(R.layout.activity_set_task);

        Util.setStatusBarWhiteColor(this);
        Util.setNavigationBarColor(this);

        // All lookups run before any handler or the starting block touches these fields; moving
        // one below its first use would leave it null there.
        setWeekStartText = findViewById(R.id.set_week_start_text);
        setTaskTopText = findViewById(R.id.set_task_top_text);
        setComTaskBotText = findViewById(R.id.set_com_task_bot_text);
        setDayProgressSwitch = findViewById(R.id.set_show_day_progress_switch);
        setDeleteLineSwitch = findViewById(R.id.set_show_delete_line_switch);
        setShowNumberSwitch = findViewById(R.id.set_show_number_switch);
        setShowDescribeSwitch = findViewById(R.id.set_show_describe_switch);
        setMonthPoint = findViewById(R.id.set_month_point_color);
        setMonthPointSwitch = findViewById(R.id.set_month_point_switch);
        setTaskComThenSubComSwitch = findViewById(R.id.set_taskcom_when_subcom_switch);
        setTaskReminderMinutesText = findViewById(R.id.set_task_reminder_minutes_text);
        setAddTaskMoreSwitch = findViewById(R.id.set_show_add_task_more_switch);
        setCategoryColorCheckSwitch = findViewById(R.id.set_category_color_check_switch);
        setAutoSaveTaskSwitch = findViewById(R.id.set_auto_save_task_switch);
        setShowCompleteTaskSwitch = findViewById(R.id.set_show_complete_task_switch);
        setSpeechAddSwitch = findViewById(R.id.set_speech_add_switch);
        setSpeechRecognitionSwitch = findViewById(R.id.set_speech_recognition_switch);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The label shows the new state, so the old value picks the opposite string. For example,
        // a stored false is flipped to true and the text reads Sunday. This is the only handler
        // that sets tempNeedUpdateTaskCalender.
        findViewById(R.id.set_week_start_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean weekStartSun = SharedPre.instance().getBoolean("set_week_start_sun");
                SharedPre.instance().setBoolean("set_week_start_sun", !weekStartSun);
                setWeekStartText.setText(weekStartSun ? getString(R.string.monday) : getString(R.string.sunday));
                Application.tempNeedUpdateTaskCalender = true;
                ToastHelper.show(SetTaskActivity.this, R.string.reset_ok);
            }
        });

        // This key is read with getBooleanDefTrue here and in the starting block below. Both
        // places must use the same reader, or an unset key would be displayed as one state and
        // toggled from the other. Stored true becomes false and the label reads original_position.
        findViewById(R.id.set_com_task_bot_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean comTaskBot = SharedPre.instance().getBooleanDefTrue("set_com_task_bot");
                SharedPre.instance().setBoolean("set_com_task_bot", !comTaskBot);
                setComTaskBotText.setText(comTaskBot ? getString(R.string.original_position) : getString(R.string.bottom));
                Application.tempNeedUpdateTaskList = true;
                ToastHelper.show(SetTaskActivity.this, R.string.reset_ok);
            }
        });

        // Read with getBoolean, as in the starting block. For example, from an unset key the first
        // tap stores true and shows top.
        findViewById(R.id.set_task_top_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean newTaskTop = SharedPre.instance().getBoolean("set_new_task_top");
                SharedPre.instance().setBoolean("set_new_task_top", !newTaskTop);
                setTaskTopText.setText(newTaskTop ? getString(R.string.bottom) : getString(R.string.top));
                Application.tempNeedUpdateTaskList = true;
                ToastHelper.show(SetTaskActivity.this, R.string.reset_ok);
            }
        });

        // Switch rows share one pattern: read the key, store its negation and pass that same
        // negation to setChecked, which keeps the switch equal to the stored value. This one also
        // sets tempNeedUpdateTaskList and shows reset_ok.
        findViewById(R.id.set_show_day_progress_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean dayProgress = SharedPre.instance().getBooleanDefTrue("set_show_day_progress");
                SharedPre.instance().setBoolean("set_show_day_progress", !dayProgress);
                setDayProgressSwitch.setChecked(!dayProgress);
                Application.tempNeedUpdateTaskList = true;
                ToastHelper.show(SetTaskActivity.this, R.string.reset_ok);
            }
        });

        // Stores the switch and shows the toast, but sets no Application flag.
        findViewById(R.id.set_month_point_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean monthPoint = SharedPre.instance().getBooleanDefTrue("set_month_point_switch");
                SharedPre.instance().setBoolean("set_month_point_switch", !monthPoint);
                setMonthPointSwitch.setChecked(!monthPoint);
                ToastHelper.show(SetTaskActivity.this, R.string.reset_ok);
            }
        });

        // The toast depends on direction. Turning the option on (old value false) shows reset_ok,
        // and turning it off shows reset_open_next.
        findViewById(R.id.set_show_delete_line_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean deleteLine = SharedPre.instance().getBooleanDefTrue("set_show_delete_line");
                SharedPre.instance().setBoolean("set_show_delete_line", !deleteLine);
                setDeleteLineSwitch.setChecked(!deleteLine);
                Application.tempNeedUpdateTaskList = true;
                if (!deleteLine) {
                    ToastHelper.show(SetTaskActivity.this, R.string.reset_ok);
                } else {
                    ToastHelper.show(SetTaskActivity.this, R.string.reset_open_next);
                }
            }
        });

        // The number and description rows set tempNeedUpdateTaskList but show no toast.
        findViewById(R.id.set_show_number_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean showNumber = SharedPre.instance().getBooleanDefTrue("set_show_task_number");
                SharedPre.instance().setBoolean("set_show_task_number", !showNumber);
                setShowNumberSwitch.setChecked(!showNumber);
                Application.tempNeedUpdateTaskList = true;
            }
        });

        findViewById(R.id.set_show_describe_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean showDescribe = SharedPre.instance().getBooleanDefTrue("set_show_describe");
                SharedPre.instance().setBoolean("set_show_describe", !showDescribe);
                setShowDescribeSwitch.setChecked(!showDescribe);
                Application.tempNeedUpdateTaskList = true;
            }
        });

        // Stores the key only, with no flag and no toast.
        findViewById(R.id.set_taskcom_when_subcom_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean taskComThenSubCom = SharedPre.instance().getBooleanDefTrue("set_taskcom_when_subcom");
                SharedPre.instance().setBoolean("set_taskcom_when_subcom", !taskComThenSubCom);
                setTaskComThenSubComSwitch.setChecked(!taskComThenSubCom);
            }
        });

        // Uses getBoolean, the same reader as the starting block, so from an unset key the first
        // tap stores true. The auto save row below works the same way.
        findViewById(R.id.set_show_add_task_more_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean addTaskMore = SharedPre.instance().getBoolean("set_add_task_more");
                SharedPre.instance().setBoolean("set_add_task_more", !addTaskMore);
                setAddTaskMoreSwitch.setChecked(!addTaskMore);
            }
        });

        findViewById(R.id.set_category_color_check_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean categoryColorCheck = SharedPre.instance().getBooleanDefTrue("set_follow_category_color_check");
                SharedPre.instance().setBoolean("set_follow_category_color_check", !categoryColorCheck);
                setCategoryColorCheckSwitch.setChecked(!categoryColorCheck);
                Application.tempNeedUpdateTaskList = true;
            }
        });

        findViewById(R.id.set_auto_save_task_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean autoSaveTask = SharedPre.instance().getBoolean("set_auto_save_task");
                SharedPre.instance().setBoolean("set_auto_save_task", !autoSaveTask);
                setAutoSaveTaskSwitch.setChecked(!autoSaveTask);
            }
        });

        findViewById(R.id.set_show_complete_task_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean showCompleteTask = SharedPre.instance().getBooleanDefTrue("set_show_complete_task_in_widget");
                SharedPre.instance().setBoolean("set_show_complete_task_in_widget", !showCompleteTask);
                setShowCompleteTaskSwitch.setChecked(!showCompleteTask);
                TodoListWidget.updateAppWidget(SetTaskActivity.this, AppWidgetManager.getInstance(SetTaskActivity.this));
            }
        });

        findViewById(R.id.set_speech_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean speechAdd = SharedPre.instance().getBooleanDefTrue("set_speech_add");
                SharedPre.instance().setBoolean("set_speech_add", !speechAdd);
                setSpeechAddSwitch.setChecked(!speechAdd);
            }
        });

        // The key keeps its capital R, and it must be spelled identically in the starting block
        // for the switch to show the stored value.
        findViewById(R.id.set_speech_recognition_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean speechRecognition = SharedPre.instance().getBooleanDefTrue("set_speech_Recognition");
                SharedPre.instance().setBoolean("set_speech_Recognition", !speechRecognition);
                setSpeechRecognitionSwitch.setChecked(!speechRecognition);
            }
        });

        // The popup is anchored to the minutes text. Menu items item_0 to item_3 store 0, 5, 10
        // and 15 under task_reminder_minutes and set the matching string. The same value-to-string
        // mapping is repeated in the starting block, so a new menu item needs a branch there too.
        findViewById(R.id.set_task_reminder_minutes_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(SetTaskActivity.this, setTaskReminderMinutesText);
                popup.getMenuInflater().inflate(R.menu.menu_reminder_minutes, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.item_0:
                                SharedPre.instance().setInt("task_reminder_minutes", 0);
                                setTaskReminderMinutesText.setText(R.string.minutes_ago_0);
                                break;
                            case R.id.item_1:
                                SharedPre.instance().setInt("task_reminder_minutes", 5);
                                setTaskReminderMinutesText.setText(R.string.minutes_ago_5);
                                break;
                            case R.id.item_2:
                                SharedPre.instance().setInt("task_reminder_minutes", 10);
                                setTaskReminderMinutesText.setText(R.string.minutes_ago_10);
                                break;
                            case R.id.item_3:
                                SharedPre.instance().setInt("task_reminder_minutes", 15);
                                setTaskReminderMinutesText.setText(R.string.minutes_ago_15);
                                break;
                        }
                        return false;
                    }
                });
                popup.show();
            }
        });

        // The colour wheel is a circle with no alpha slider and density 8, and it opens on yellow
        // on every visit regardless of the stored colour. Only the positive button saves anything;
        // live selection and cancel take no action.
        findViewById(R.id.set_month_point_color_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorPickerDialogBuilder
                        .with(SetTaskActivity.this)
                        .setTitle(R.string.month_point_color)
                        .initialColor(Color.YELLOW)
                        .showAlphaSlider(false)
                        .wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE)
                        .density(8)
                        .setOnColorSelectedListener(new OnColorSelectedListener() {
                            @Override
                            public void onColorSelected(int selectedColor) {

                            }
                        })
                        .setPositiveButton(R.string.sure, new ColorPickerClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                                // The picked ARGB int is turned into a hex string, for example
                                // 0xFF112233 gives #ff112233. That string is stored, parsed
                                // straight back by Color.parseColor for the tint, and parsed again
                                // by onCreate on later visits.
                                String colorStr = "#" + Integer.toHexString(selectedColor);
                                SharedPre.instance().setString("set_month_point_color", colorStr);
                                setMonthPoint.setColorFilter(Color.parseColor(colorStr));
                                ToastHelper.show(SetTaskActivity.this, R.string.reset_open_next);
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .build()
                        .show();
            }
        });

        // Starting state: each block reads the same key with the same getter as its handler above
        // and only sets the view, writing nothing.
        boolean weekStartSun = SharedPre.instance().getBoolean("set_week_start_sun");
        // The mapping is the reverse of the handler's because this shows the current value: true
        // reads Sunday and false reads Monday.
        setWeekStartText.setText(getString(weekStartSun?R.string.sunday:R.string.monday ));

        boolean newTaskTop = SharedPre.instance().getBoolean("set_new_task_top");
        setTaskTopText.setText(newTaskTop?getString(R.string.top):getString(R.string.bottom));

        boolean comTaskBot = SharedPre.instance().getBooleanDefTrue("set_com_task_bot");
        // A stored true, or an unset key read through getBooleanDefTrue, shows bottom. This
        // matches the handler, which shows original_position after flipping true to false.
        setComTaskBotText.setText(comTaskBot?getString(R.string.bottom):getString(R.string.original_position));

        boolean dayProgress = SharedPre.instance().getBooleanDefTrue("set_show_day_progress");
        setDayProgressSwitch.setChecked(dayProgress);

        boolean monthPoint = SharedPre.instance().getBooleanDefTrue("set_month_point_switch");
        setMonthPointSwitch.setChecked(monthPoint);

        boolean deleteLine = SharedPre.instance().getBooleanDefTrue("set_show_delete_line");
        setDeleteLineSwitch.setChecked(deleteLine);

        boolean showNumber = SharedPre.instance().getBooleanDefTrue("set_show_task_number");
        setShowNumberSwitch.setChecked(showNumber);

        boolean showDescribe = SharedPre.instance().getBooleanDefTrue("set_show_describe");
        setShowDescribeSwitch.setChecked(showDescribe);

        boolean taskComThenSubCom = SharedPre.instance().getBooleanDefTrue("set_taskcom_when_subcom");
        setTaskComThenSubComSwitch.setChecked(taskComThenSubCom);

        boolean categoryColorCheck = SharedPre.instance().getBooleanDefTrue("set_follow_category_color_check");
        setCategoryColorCheckSwitch.setChecked(categoryColorCheck);

        boolean autoSaveTask = SharedPre.instance().getBoolean("set_auto_save_task");
        setAutoSaveTaskSwitch.setChecked(autoSaveTask);

        boolean showCompleteTask = SharedPre.instance().getBooleanDefTrue("set_show_complete_task_in_widget");
        setShowCompleteTaskSwitch.setChecked(showCompleteTask);

        boolean speechAdd = SharedPre.instance().getBooleanDefTrue("set_speech_add");
        setSpeechAddSwitch.setChecked(speechAdd);

        boolean speechRecognition = SharedPre.instance().getBooleanDefTrue("set_speech_Recognition");
        setSpeechRecognitionSwitch.setChecked(speechRecognition);

        // The literal default is used only while no colour has been picked. It is parsed the same
        // way as a stored pick.
        String monthPointColorStr = SharedPre.instance().getString("set_month_point_color", "#fff9fd2d");
        setMonthPoint.setColorFilter(Color.parseColor(monthPointColorStr));

        // An unset key reads as 5. Any stored value other than 0, 5, 10 or 15 leaves the text as
        // the layout set it.
        int reminderMinutes = SharedPre.instance().getInt("task_reminder_minutes", 5);
        if (reminderMinutes == 0) {
            setTaskReminderMinutesText.setText(R.string.minutes_ago_0);
        } else if (reminderMinutes == 5) {
            setTaskReminderMinutesText.setText(R.string.minutes_ago_5);
        } else if (reminderMinutes == 10) {
            setTaskReminderMinutesText.setText(R.string.minutes_ago_10);
        } else if (reminderMinutes == 15) {
            setTaskReminderMinutesText.setText(R.string.minutes_ago_15);
        }

        boolean addTaskMore = SharedPre.instance().getBoolean("set_add_task_more");
        setAddTaskMoreSwitch.setChecked(addTaskMore);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page start is keyed by the simple class name and is paired with the page end in
        // onPause.
        TCAgent.onPageStart(this, getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, getClass().getSimpleName());
    }

}
