/*
 * Shows and edits the pomodoro preferences kept in SharedPre. onCreate fills the two length
 * labels, then wires one clickable row per setting through setTimeRow or setSwitchRow. A time row
 * opens TimeAdjusterDialog unless a round is running, and a switch row flips its boolean key. Both
 * helpers save to SharedPre at once, and some changes also raise a flag in Application so other
 * screens pick them up.
 */
package com.calmezo.jmschedule.acty;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.calmezo.jmschedule.Application;
import com.calmezo.jmschedule.R;
import com.calmezo.jmschedule.SharedPre;
import com.calmezo.jmschedule.util.ToastHelper;
import com.calmezo.jmschedule.util.Util;
import com.calmezo.jmschedule.widget.FontTextView;
import com.calmezo.jmschedule.widget.TimeAdjusterDialog;
import com.kyleduo.switchbutton.SwitchButton;

/**
 * Settings of the pomodoro: focus and rest minutes and the switches TomatoFragment and
 * FloatingTomatoService read. The lengths and the screen light reach the pomodoro screen through
 * Application.tempNeedUpdateTomato, the floating window through tempTomatoFloatingSwitch.
 */
public class TomatoSetActivity extends Activity {

    /**
     * Labels for the focus and rest lengths; setTimeRow rewrites them after each pick, so they
     * track the saved value without reloading.
     */
    private FontTextView focusTimeText;
    private FontTextView restTimeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated layout resolves its
        // attributes from the current theme.
        setTheme(Application.currentTheme);
        setContentView(R.layout.activity_tomato_set);

        Util.setStatusBarWhiteColor(this);
        Util.setNavigationBarColor(this);

        focusTimeText = findViewById(R.id.set_tomato_focus_time_text);
        restTimeText = findViewById(R.id.set_tomato_rest_time_text);
        // The defaults 25 and 5 must match those passed to setTimeRow below, or the label and the
        // dialog's starting value would differ on a fresh install.
        focusTimeText.setText(getString(R.string.minutes_, SharedPre.instance().getInt("set_tomato_focus_time", 25)));
        restTimeText.setText(getString(R.string.minutes_, SharedPre.instance().getInt("set_tomato_rest_time", 5)));

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Each row gets its key, default and label, so one helper serves both lengths.
        setTimeRow(R.id.set_tomato_focus_time_layout, "set_tomato_focus_time", 25, focusTimeText);
        setTimeRow(R.id.set_tomato_rest_time_layout, "set_tomato_rest_time", 5, restTimeText);

        // The keys read with getBooleanDefTrue elsewhere are on until first switched.
        setSwitchRow(R.id.set_tomato_screen_light_layout, R.id.set_tomato_screen_light_switch, "set_tomato_screen_light", true);
        setSwitchRow(R.id.set_tomato_notify_layout, R.id.set_tomato_notify_switch, "set_tomato_notify", true);
        setSwitchRow(R.id.set_tomato_sound_layout, R.id.set_tomato_sound_switch, "set_tomato_sound", true);
        // These two keys default to off: setSwitchRow reads them with getBoolean.
        setSwitchRow(R.id.set_tomato_floating_layout, R.id.set_tomato_floating_switch, "set_tomato_floating", false);
        setSwitchRow(R.id.set_tomato_prevent_burn_screen_layout, R.id.set_tomato_prevent_burn_screen_switch, "set_tomatoPreventBurnScreen", false);
        setSwitchRow(R.id.set_last_floating_location_layout, R.id.set_last_floating_location_switch, "set_last_floating_location", true);
    }

    /**
     * The lengths cannot change while a round runs: its timer and progress use the old length.
     */
    private void setTimeRow(int layoutId, final String key, final int def, final FontTextView text) {
        findViewById(layoutId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check runs on each tap, not once at creation, so it follows a round started
                // or stopped while this screen is open.
                if (Application.isTomatoRun) {
                    ToastHelper.show(TomatoSetActivity.this, R.string.warn_tomato_focusing_cannot_edit_time);
                    return;
                }
                // The dialog opens at the saved minutes, or at def when the key was never set.
                TimeAdjusterDialog dialog = new TimeAdjusterDialog(TomatoSetActivity.this, SharedPre.instance().getInt(key, def));
                dialog.setOnTimeSelectListener(new TimeAdjusterDialog.OnTimeSelectListener() {
                    @Override
                    public void onSelect(int minute) {
                        // The value is saved before the label and the flag change, so a reader
                        // acting on the flag finds the new length.
                        SharedPre.instance().setInt(key, minute);
                        text.setText(getString(R.string.minutes_, minute));
                        // Only a confirmed pick raises the flag; a dismissed dialog leaves the
                        // pomodoro untouched.
                        Application.tempNeedUpdateTomato = true;
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * def only picks the getter: true reads through getBooleanDefTrue, false through getBoolean.
     * It must agree with the default the setting's readers use, or the switch shows a state they
     * don't apply.
     */
    private void setSwitchRow(int layoutId, int switchId, final String key, final boolean def) {
        final SwitchButton switchButton = findViewById(switchId);
        switchButton.setChecked(def ? SharedPre.instance().getBooleanDefTrue(key) : SharedPre.instance().getBoolean(key));
        findViewById(layoutId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state is taken from the switch itself, so a tap anywhere on the row
                // toggles it. For example, a checked switch saves false and unchecks.
                boolean open = !switchButton.isChecked();
                SharedPre.instance().setBoolean(key, open);
                switchButton.setChecked(open);
                // Only the screen-light and floating keys raise a flag here; the other switches
                // only save their value.
                if (key.equals("set_tomato_screen_light")) {
                    Application.tempNeedUpdateTomato = true;
                } else if (key.equals("set_tomato_floating") && open) {
                    // Without the overlay permission this opens the system page to grant it; the
                    // pomodoro screen starts the window on return if a round runs.
                    Util.havePermissionFloating(TomatoSetActivity.this);
                    // The flag is raised whether or not the overlay permission was granted.
                    Application.tempTomatoFloatingSwitch = true;
                }
            }
        });
    }
}
