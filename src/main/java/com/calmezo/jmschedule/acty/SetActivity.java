/*
 * Runs the settings screen: it shows the user's profile and app preferences, lets each row open
 * another screen or flip a preference, and refreshes the profile from the server. onCreate wires
 * every row's click handler and then requests the user's details; onResume draws the screen from
 * SharedPre. When the request answers, Success writes the profile into SharedPre and calls
 * updateView again. SharedPre is the shared state. Each toggle handler and updateView read the
 * same key with the same getter, so a switch or label shown on screen matches the stored value.
 */
package com.calmezo.jmschedule.acty;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.calmezo.jmschedule.Application;
import com.calmezo.jmschedule.R;
import com.calmezo.jmschedule.SharedPre;
import com.calmezo.jmschedule.model.User;
import com.calmezo.jmschedule.net.HttpRestClient;
import com.calmezo.jmschedule.net.OnApiListener;
import com.calmezo.jmschedule.net.api.ApiGetDetailUser;
import com.calmezo.jmschedule.util.ToastHelper;
import com.calmezo.jmschedule.util.Util;
import com.calmezo.jmschedule.util.ViewUtil;
import com.calmezo.jmschedule.widget.FontTextView;
import com.kyleduo.switchbutton.SwitchButton;
import com.squareup.picasso.Picasso;
import com.tendcloud.tenddata.TCAgent;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Acts as the OnApiListener for its own profile request, so network answers come back through
 * Success and Failed on this activity.
 */
public class SetActivity extends Activity implements OnApiListener {
    /**
     * Avatar, name and sex icon all open the same user-detail screen through toUserBasicLr.
     */
    private CircleImageView userHead;
    /**
     * Text rows whose content updateView fills from SharedPre, and which the toggle handlers
     * relabel straight after each write.
     */
    private FontTextView userName, setVipText, userPhoneNumber, loginDeviceNum, updateDeviceNum, setThemeText,
            setWeekStartText, setTaskTopText, setComTaskBotText;
    /**
     * Switches that mirror boolean preferences. Their row layouts take the clicks, so checked
     * state here changes only through setChecked.
     */
    private SwitchButton setVoiceSwitch, setVibratorSwitch, setDayProgressSwitch, setShowNumberSwitch, setShowDescribeSwitch,
            setDeleteLineSwitch;
    private ImageView userSex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView, so the inflated layout and later lookups
        // such as R.attr.color_5 resolve against the chosen theme.
        setTheme(Application.currentTheme);
        setContentView(R.layout.activity_set);
        Util.setStatusBarWhiteColor(this);
        userHead = findViewById(R.id.head);
        userName = findViewById(R.id.name);
        userSex = findViewById(R.id.sex);
        userPhoneNumber = findViewById(R.id.phone);
        loginDeviceNum = findViewById(R.id.login_device_num);
        updateDeviceNum = findViewById(R.id.update_device_num);
        setVipText = findViewById(R.id.set_vip_btn);
        setThemeText = findViewById(R.id.set_theme_text);

        setVoiceSwitch = findViewById(R.id.set_voice_switch);
        setVibratorSwitch = findViewById(R.id.set_vibrator_switch);
        setWeekStartText = findViewById(R.id.set_week_start_text);
        setTaskTopText = findViewById(R.id.set_task_top_text);
        setComTaskBotText = findViewById(R.id.set_com_task_bot_text);
        setDayProgressSwitch = findViewById(R.id.set_show_day_progress_switch);
        setDeleteLineSwitch = findViewById(R.id.set_show_delete_line_switch);
        setShowNumberSwitch = findViewById(R.id.set_show_number_switch);
        setShowDescribeSwitch = findViewById(R.id.set_show_describe_switch);

        // Back simply defers to the system back behaviour, which finishes this activity.
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // One shared listener serves three views, so all of them lead to the same destination.
        userHead.setOnClickListener(toUserBasicLr);
        userName.setOnClickListener(toUserBasicLr);
        userSex.setOnClickListener(toUserBasicLr);
        findViewById(R.id.login_device_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SetActivity.this, SetDeviceActivity.class);
                startActivity(intent);
            }
        });

        // The account-and-safety row and the phone number both open SetSnowActivity.
        findViewById(R.id.account_and_safe).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SetActivity.this, SetSnowActivity.class);
                startActivity(intent);
            }
        });
        userPhoneNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SetActivity.this, SetSnowActivity.class);
                startActivity(intent);
            }
        });

        // The VIP row and the VIP text inside the profile card go to different screens:
        // SetVipActivity for the row, VipActivity for the text.
        findViewById(R.id.set_vip_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SetActivity.this, SetVipActivity.class);
                startActivity(intent);
            }
        });
        setVipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SetActivity.this, VipActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.set_sync_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SetActivity.this, SetSyncActivity.class);
                startActivity(intent);
            }
        });
        // Language has no screen behind it yet; the row only shows a toast.
        findViewById(R.id.set_language_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ToastHelper.show(SetActivity.this, "正在翻译中，敬请期待");
            }
        });
        findViewById(R.id.set_theme_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SetActivity.this, ThemeActivity.class);
                startActivity(intent);
            }
        });


        // Each switch toggle reads the current stored value, stores its inverse and sets the
        // switch to that inverse. If the stored value is true, it writes false and unchecks the
        // switch, so a repeated tap alternates.
        findViewById(R.id.set_voice_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean status = SharedPre.instance().getBooleanDefTrue("set_voice_open");
                SharedPre.instance().setBoolean("set_voice_open", !status);
                setVoiceSwitch.setChecked(!status);
            }
        });
        findViewById(R.id.set_vibrator_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean status = SharedPre.instance().getBooleanDefTrue("set_vibrator_open");
                SharedPre.instance().setBoolean("set_vibrator_open", !status);
                setVibratorSwitch.setChecked(!status);
            }
        });

        // The label is chosen from the old value, which is why the mapping looks reversed against
        // updateView. If status was true (week starts Sunday), the new value is false and the
        // label becomes the Monday text. tempNeedUpdateTaskCalender is set and nothing in this
        // class clears it.
        findViewById(R.id.set_week_start_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean status = SharedPre.instance().getBoolean("set_week_start_sun");
                SharedPre.instance().setBoolean("set_week_start_sun", !status);
                setWeekStartText.setText(status ? "周一" : "周日");
                Application.tempNeedUpdateTaskCalender = true;
                ToastHelper.show(SetActivity.this, "已修改设置");
            }
        });
        // Unlike the week row, this label is chosen from the new value !status, using the same
        // mapping updateView uses for the stored value.
        findViewById(R.id.set_com_task_bot_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean status = SharedPre.instance().getBooleanDefTrue("set_com_task_bot");
                SharedPre.instance().setBoolean("set_com_task_bot", !status);
                setComTaskBotText.setText(!status ? "底部" : "原位");
                Application.tempNeedUpdateTaskList = true;
                ToastHelper.show(SetActivity.this, "已修改设置");
            }
        });
        // This row reads with getBoolean while the completed-task row uses getBooleanDefTrue.
        // updateView uses the same getter per key, so the two stay consistent.
        findViewById(R.id.set_task_top_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean status = SharedPre.instance().getBoolean("set_new_task_top");
                SharedPre.instance().setBoolean("set_new_task_top", !status);
                setTaskTopText.setText(!status ? "顶部" : "底部");
                Application.tempNeedUpdateTaskList = true;
                ToastHelper.show(SetActivity.this, "已修改设置");
            }
        });
        // When the old value was true, meaning the option is being turned off, the toast adds that
        // the change applies on next open. Turning it on gets the plain confirmation.
        findViewById(R.id.set_show_day_progress_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean status = SharedPre.instance().getBooleanDefTrue("set_show_day_progress");
                SharedPre.instance().setBoolean("set_show_day_progress", !status);
                setDayProgressSwitch.setChecked(!status);
                Application.tempNeedUpdateTaskList = true;
                if (status) {
                    ToastHelper.show(SetActivity.this, "已修改设置，下次打开生效");
                } else {
                    ToastHelper.show(SetActivity.this, "已修改设置");
                }
            }
        });
        // Same on/off toast split as the day-progress row; both raise tempNeedUpdateTaskList.
        findViewById(R.id.set_show_delete_line_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean status = SharedPre.instance().getBooleanDefTrue("set_show_delete_line");
                SharedPre.instance().setBoolean("set_show_delete_line", !status);
                setDeleteLineSwitch.setChecked(!status);
                Application.tempNeedUpdateTaskList = true;
                if (status) {
                    ToastHelper.show(SetActivity.this, "已修改设置，下次打开生效");
                } else {
                    ToastHelper.show(SetActivity.this, "已修改设置");
                }
            }
        });
        // The number and description toggles raise tempNeedUpdateTaskList but show no toast,
        // unlike the rows above.
        findViewById(R.id.set_show_number_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean status = SharedPre.instance().getBooleanDefTrue("set_show_task_number");
                SharedPre.instance().setBoolean("set_show_task_number", !status);
                setShowNumberSwitch.setChecked(!status);
                Application.tempNeedUpdateTaskList = true;
            }
        });
        findViewById(R.id.set_show_describe_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean status = SharedPre.instance().getBooleanDefTrue("set_show_describe");
                SharedPre.instance().setBoolean("set_show_describe", !status);
                setShowDescribeSwitch.setChecked(!status);
                Application.tempNeedUpdateTaskList = true;
            }
        });

        findViewById(R.id.set_more_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SetActivity.this, SetMoreActivity.class);
                startActivity(intent);
            }
        });
        // Sends a plain-text ACTION_SEND wrapped in a chooser, so the user picks the target app
        // instead of a default being used silently.
        findViewById(R.id.set_share_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent textIntent = new Intent(Intent.ACTION_SEND);
                textIntent.putExtra(Intent.EXTRA_TEXT, "推荐一款超高颜值的日程管家待办事项APP。http://a.app.qq.com/o/simple.jsp?pkgname=com.calmezo.jmschedule");
                textIntent.setType("text/plain");
                startActivity(Intent.createChooser(textIntent, "分享3个目标"));
            }
        });
        findViewById(R.id.set_feecback_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SetActivity.this, FeedbackActivity.class);
                startActivity(intent);
            }
        });
        // Each guide row hands its page address to WebActivity through the static
        // Application.tempWebUrl rather than an Intent extra. The field is therefore assigned
        // before startActivity, and the last guide tapped wins.
        findViewById(R.id.guide_todo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Application.tempWebUrl = "https://www.app-maker.example/todoList/urlGuideTodo.html";
                Intent intent = new Intent(SetActivity.this, WebActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.guide_ivy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Application.tempWebUrl = "https://www.app-maker.example/todoList/urlGuideIvy.html";
                Intent intent = new Intent(SetActivity.this, WebActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.guide_tomato).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Application.tempWebUrl = "https://www.app-maker.example/todoList/guideTomato.html";
                Intent intent = new Intent(SetActivity.this, WebActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.guide_snow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Application.tempWebUrl = "https://www.app-maker.example/todoList/guideSnow.html";
                Intent intent = new Intent(SetActivity.this, WebActivity.class);
                startActivity(intent);
            }
        });
        // The request is sent once per creation, after all listeners are wired. Its answer may
        // land after onResume has already drawn the stored values.
        getDetailUser();

    }

    /**
     * Passes this activity as the listener, so the result arrives in Success or Failed below.
     */
    private void getDetailUser() {
        HttpRestClient.api(new ApiGetDetailUser(), this);
    }

    /**
     * Redraws every view from SharedPre alone and makes no network call. It is safe to run from
     * both onResume and Success.
     */
    private void updateView() {
        String headUri = SharedPre.instance().getString("head");
        String name = SharedPre.instance().getString("userName", "User");
        long phone = SharedPre.instance().getLong("phoneNumber");
        boolean isDoublemint = SharedPre.instance().getBoolean("isDoublemint");
        int sex = SharedPre.instance().getInt("userSex");
        int deviceNum = SharedPre.instance().getInt("loginDeviceNum");
        // With an empty or missing head URI, Picasso is not called and the avatar keeps whatever
        // image it already shows. A failed load falls back to the circle-user icon.
        if (!TextUtils.isEmpty(headUri)) {
            Picasso.get().load(headUri)
                    .placeholder(R.mipmap.icon_circle_user)
                    .error(R.mipmap.icon_circle_user)
                    .into(userHead);
        }
        userName.setText(name);
        // Only sex 0 gets icon_sex_0; every other stored value, including unexpected ones, shows
        // icon_sex_1.
        userSex.setImageResource(sex == 0 ? R.mipmap.icon_sex_0 : R.mipmap.icon_sex_1);
        // A phone of 0 means none is stored, and the field is hidden. The text is still set, so a
        // hidden view holds "0".
        userPhoneNumber.setVisibility(phone == 0 ? View.GONE : View.VISIBLE);
        userPhoneNumber.setText(phone + "");
        loginDeviceNum.setText("当前登录设备" + deviceNum + "台");
        // A true isDoublemint hides both the device-upgrade hint and the VIP text. False shows
        // them again, since this method can run repeatedly on the same views.
        if (isDoublemint) {
            updateDeviceNum.setVisibility(View.GONE);
            setVipText.setVisibility(View.GONE);
            setVipText.setTextColor(ViewUtil.getAttrColor(this, R.attr.color_5));
        } else {
            updateDeviceNum.setVisibility(View.VISIBLE);
            setVipText.setVisibility(View.VISIBLE);
        }
        // Theme indexes 0 to 5 each get a name. Any other value matches no case and leaves the
        // previous text in place.
        int curTheme = SharedPre.instance().getInt("current_theme", 0);
        switch (curTheme) {
            case 0:
                setThemeText.setText("马尔斯绿");
                break;
            case 1:
                setThemeText.setText("珊瑚红");
                break;
            case 2:
                setThemeText.setText("心想事橙");
                break;
            case 3:
                setThemeText.setText("桃桃粉");
                break;
            case 4:
                setThemeText.setText("静谧蓝");
                break;
            case 5:
                setThemeText.setText("高级灰");
                break;
        }

        // The remaining preferences are read with the same getters as their toggle handlers, so a
        // key never written on this device gives the same state here and in the handler's first
        // flip.
        boolean voiceOpen = SharedPre.instance().getBooleanDefTrue("set_voice_open");
        setVoiceSwitch.setChecked(voiceOpen);

        boolean vibratorOpen = SharedPre.instance().getBooleanDefTrue("set_vibrator_open");
        setVibratorSwitch.setChecked(vibratorOpen);

        boolean weekStartSun = SharedPre.instance().getBoolean("set_week_start_sun");
        setWeekStartText.setText(weekStartSun ? "周日" : "周一");

        boolean newTaskTop = SharedPre.instance().getBoolean("set_new_task_top");
        setTaskTopText.setText(newTaskTop ? "顶部" : "底部");

        boolean comTaskBot = SharedPre.instance().getBooleanDefTrue("set_com_task_bot");
        setComTaskBotText.setText(comTaskBot ? "底部" : "原位");

        boolean showDayProgress = SharedPre.instance().getBooleanDefTrue("set_show_day_progress");
        setDayProgressSwitch.setChecked(showDayProgress);

        boolean showDeleteLine = SharedPre.instance().getBooleanDefTrue("set_show_delete_line");
        setDeleteLineSwitch.setChecked(showDeleteLine);

        boolean showTaskNumber = SharedPre.instance().getBooleanDefTrue("set_show_task_number");
        setShowNumberSwitch.setChecked(showTaskNumber);

        boolean showDescribe = SharedPre.instance().getBooleanDefTrue("set_show_describe");
        setShowDescribeSwitch.setChecked(showDescribe);

    }

    /**
     * Declared as a field but assigned before onCreate runs, so it is ready when onCreate attaches
     * it to the avatar, name and sex views.
     */
    private View.OnClickListener toUserBasicLr = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(SetActivity.this, UserBasicActivity.class);
            startActivity(intent);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Page start and end are paired with onPause under the class's simple name, so each
        // visible period of this screen is tracked as one page view.
        TCAgent.onPageStart(this, this.getClass().getSimpleName());
        // Redraws on every resume, so changes made in screens opened from here, such as theme or
        // sync settings, show on return without another request.
        updateView();
    }

    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, this.getClass().getSimpleName());
    }

    /**
     * Stores the fetched profile and redraws the screen from it, as the answer can come after
     * onResume has drawn the stored values.
     */
    @Override
    public void Success(String api, Object data) {
        // Only the detail-user answer is handled; any other api name is ignored, and data is cast
        // to User without a type check.
        if (api.equals("todoList/getDetailUser")) {
            User user = (User) data;
            SharedPre.instance().setInt("userId", user.getUserId());
            SharedPre.instance().setLong("createTime", user.getCreateTime());
            SharedPre.instance().setString("userName", user.getUserName());
            SharedPre.instance().setString("head", user.getHead());
            SharedPre.instance().setInt("userSex", user.getSex());
            SharedPre.instance().setBoolean("isDoublemint", user.isDoublemint());
            SharedPre.instance().setLong("vipDeadTime", user.getVipDeadTime());
            SharedPre.instance().setLong("phoneNumber", user.getPhoneNumber());
            SharedPre.instance().setString("userAccount", user.getUserAccount());
            SharedPre.instance().setInt("taskCompleted", user.getTaskCompleted());
            SharedPre.instance().setInt("tomatoGain", user.getTomatoGain());
            SharedPre.instance().setInt("snow", user.getSnow());
            SharedPre.instance().setInt("usedSnow", user.getUsedSnow());
            SharedPre.instance().setInt("loginDeviceNum", user.getLoginDeviceNum());
            // The redraw runs after all keys are written, so the views reflect the full new
            // profile at once rather than a mix of old and new values.
            updateView();
        }
    }

    @Override
    public void Failed(String api, int code, String msg) {
        // A code of -1 shows only the message. Any other code is appended in brackets: message
        // "timeout" with code 500 shows "timeout (500)".
        if (code != -1) {
            ToastHelper.show(this, msg + " (" + code + ")");
        } else {
            ToastHelper.show(this, msg);
        }
    }
}
