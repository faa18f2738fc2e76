/*
 * Provides the basic settings screen, where each row toggles one value stored through SharedPre
 * and mirrors it on a switch that the code sets itself. onCreate wires the click handlers first
 * and then loads every stored value into the switches and the language label. Changing the
 * language or the tomato module saves the new value and then restarts MainActivity in a fresh
 * task, so the change reaches every screen. Both of these changes are refused while
 * Application.isSyncTask is set. TCAgent page tracking is started in onResume and ended in
 * onPause.
 */
package com.calmezo.jmschedule.acty;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.calmezo.jmschedule.Application;
import com.calmezo.jmschedule.R;
import com.calmezo.jmschedule.SharedPre;
import com.calmezo.jmschedule.util.ToastHelper;
import com.calmezo.jmschedule.util.Util;
import com.calmezo.jmschedule.util.ViewUtil;
import com.calmezo.jmschedule.widget.FontTextView;
import com.kyleduo.switchbutton.SwitchButton;
import com.tendcloud.tenddata.TCAgent;

import java.util.Locale;

public class SetBasicActivity extends Activity {

    /**
     * Only the surrounding layout rows have click listeners, so these switches change only through
     * setChecked calls made after a preference has been written.
     */
    private SwitchButton setFontSwitch;
    private SwitchButton setVoiceSwitch;
    private SwitchButton setVibratorSwitch;
    private SwitchButton setToolVoiceSwitch;
    private SwitchButton setNoDisturbSwitch;
    private SwitchButton setTomatoSwitch;
    private FontTextView setLanguageText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(Application.currentTheme);
        setContentView(R.layout.activity_set_basic);
        Util.setStatusBarWhiteColor(this);
        Util.setNavigationBarColor(this);
        setFontSwitch = findViewById(R.id.set_font_switch);
        setVoiceSwitch = findViewById(R.id.set_voice_switch);
        setToolVoiceSwitch = findViewById(R.id.set_tool_voice_switch);
        setVibratorSwitch = findViewById(R.id.set_vibrator_switch);
        setNoDisturbSwitch = findViewById(R.id.set_no_disturb_switch);
        setTomatoSwitch = findViewById(R.id.set_tomato_switch);
        setLanguageText = findViewById(R.id.set_language_text);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.set_language_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is anchored to the language label so that it opens next to the current
                // choice.
                PopupMenu popupMenu = new PopupMenu(SetBasicActivity.this, setLanguageText);
                popupMenu.getMenuInflater().inflate(R.menu.menu_language, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        int id = menuItem.getItemId();
                        switch (id) {
                            // item_zn stores 0 and item_en stores 1; any other item turns
                            // follow-system back on and leaves the stored language number
                            // unchanged.
                            case R.id.item_zn:
                                // The choice is saved before configLanguage checks for a running
                                // sync. During a sync, the new value is stored but the label is
                                // not updated and no restart happens.
                                SharedPre.instance().setBoolean("set_language_follow_sys", false);
                                SharedPre.instance().setInt("set_language", 0);
                                configLanguage();
                                break;
                            case R.id.item_en:
                                SharedPre.instance().setBoolean("set_language_follow_sys", false);
                                SharedPre.instance().setInt("set_language", 1);
                                configLanguage();
                                break;
                            default:
                                SharedPre.instance().setBoolean("set_language_follow_sys", true);
                                configLanguage();
                                break;
                        }
                        return false;
                    }
                });
                popupMenu.show();
            }
        });

        findViewById(R.id.set_font_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each toggle reads the current value, writes its inverse and shows that inverse
                // on the switch, so the preference and the switch move together.
                boolean isOpen = SharedPre.instance().getBooleanDefTrue("use_font");
                SharedPre.instance().setBoolean("use_font", !isOpen);
                setFontSwitch.setChecked(!isOpen);
                // Nothing is changed on screen apart from the switch, so a toast tells the user
                // when the new setting takes effect.
                ToastHelper.show(SetBasicActivity.this, R.string.reset_open_next);
            }
        });

        findViewById(R.id.set_voice_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isOpen = SharedPre.instance().getBooleanDefTrue("set_voice_open");
                SharedPre.instance().setBoolean("set_voice_open", !isOpen);
                setVoiceSwitch.setChecked(!isOpen);
            }
        });

        findViewById(R.id.set_tool_voice_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isOpen = SharedPre.instance().getBooleanDefTrue("set_tool_voice_open");
                SharedPre.instance().setBoolean("set_tool_voice_open", !isOpen);
                setToolVoiceSwitch.setChecked(!isOpen);
            }
        });

        findViewById(R.id.set_vibrator_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isOpen = SharedPre.instance().getBooleanDefTrue("set_vibrator_open");
                SharedPre.instance().setBoolean("set_vibrator_open", !isOpen);
                setVibratorSwitch.setChecked(!isOpen);
            }
        });

        findViewById(R.id.set_no_disturb_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No-disturb is the only toggle read with getBoolean rather than
                // getBooleanDefTrue. The read on the initial load uses the same call, so the two
                // reads must stay matched.
                boolean isOpen = SharedPre.instance().getBoolean("set_no_disturb_open");
                SharedPre.instance().setBoolean("set_no_disturb_open", !isOpen);
                setNoDisturbSwitch.setChecked(!isOpen);
            }
        });

        findViewById(R.id.set_tomato_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switching the module restarts the app, so it is blocked while a sync is running,
                // as language changes are.
                if (Application.isSyncTask) {
                    ToastHelper.show(SetBasicActivity.this, R.string.tip_syncing_plz_wait);
                    return;
                }

                // While a tomato session is running, a warning dialog with a single confirm button
                // is shown. Otherwise a restart prompt offers both confirm and "not yet". Either
                // confirm leads to the same restart.
                if (Application.isTomatoRun) {
                    ViewUtil.showConfirmDialog(SetBasicActivity.this,
                            getString(R.string.tomato_module_switch_tomato_tip),
                            getString(R.string.sure), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    reStartForTomatoSwitch();
                                }
                            });
                } else {
                    ViewUtil.showConfirmDialog(SetBasicActivity.this,
                            getString(R.string.tomato_module_switch_restart_tip),
                            getString(R.string.sure),
                            getString(R.string.not_yet),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    reStartForTomatoSwitch();
                                }
                            });
                }
            }
        });

        // Uses the same decision as reStartForLanguage: follow-system takes priority, and then any
        // stored number other than 0 shows English. For example, a stored 1 or 2 both show
        // English.
        boolean isFollowSys = SharedPre.instance().getBooleanDefTrue("set_language_follow_sys");
        int userLanguage = SharedPre.instance().getInt("set_language");
        if (isFollowSys) {
            setLanguageText.setText(R.string.follow_system);
        } else {
            if (userLanguage == 0)
                setLanguageText.setText(R.string.chinese);
            else
                setLanguageText.setText(R.string.english);
        }

        boolean isFontOpen = SharedPre.instance().getBooleanDefTrue("use_font");
        setFontSwitch.setChecked(isFontOpen);

        boolean isVoiceOpen = SharedPre.instance().getBooleanDefTrue("set_voice_open");
        setVoiceSwitch.setChecked(isVoiceOpen);

        boolean isToolVoiceOpen = SharedPre.instance().getBooleanDefTrue("set_tool_voice_open");
        setToolVoiceSwitch.setChecked(isToolVoiceOpen);

        boolean isVibratorOpen = SharedPre.instance().getBooleanDefTrue("set_vibrator_open");
        setVibratorSwitch.setChecked(isVibratorOpen);

        boolean isNoDisturb = SharedPre.instance().getBoolean("set_no_disturb_open");
        setNoDisturbSwitch.setChecked(isNoDisturb);

        // The tomato value is written only in reStartForTomatoSwitch, which restarts the app, so
        // this switch always shows the value this activity was created with.
        boolean isTomato = SharedPre.instance().getBooleanDefTrue("set_tomato_module");
        setTomatoSwitch.setChecked(isTomato);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name is the class's simple name. It must match the one passed to onPageEnd so
        // that the start and end of each visit pair up.
        TCAgent.onPageStart(this, getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, getClass().getSimpleName());
    }

    private void configLanguage() {
        // This guard is the only place a language restart is refused. Callers have already saved
        // the new preference by the time it runs.
        if (Application.isSyncTask) {
            ToastHelper.show(this, R.string.tip_syncing_plz_wait);
            return;
        }
        reStartForLanguage();
    }

    // 语言配置，重启升效
    private void reStartForLanguage() {
        // The locale is derived from the stored values. Follow-system picks Simplified Chinese
        // when Util.sysLanguageIsZh reports a Chinese system and English otherwise, so only these
        // two locales are ever applied.
        boolean isFollowSys = SharedPre.instance().getBooleanDefTrue("set_language_follow_sys");
        int userLanguage = SharedPre.instance().getInt("set_language");
        if (isFollowSys) {
            setLanguageText.setText(R.string.follow_system);
            if (Util.sysLanguageIsZh(this))
                Util.setLanguage(this, Locale.SIMPLIFIED_CHINESE);
            else
                Util.setLanguage(this, Locale.ENGLISH);
        } else {
            if (userLanguage == 0) {
                setLanguageText.setText(R.string.chinese);
                Util.setLanguage(this, Locale.SIMPLIFIED_CHINESE);
            } else {
                setLanguageText.setText(R.string.english);
                Util.setLanguage(this, Locale.ENGLISH);
            }
        }
        // NEW_TASK together with CLEAR_TASK drops every existing activity, so MainActivity and
        // everything opened after it are rebuilt with the new locale. This activity finishes after
        // a fade transition.
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        this.startActivity(intent);
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
        finish();
    }

    private void reStartForTomatoSwitch() {
        // The stored value is flipped only after the user confirms in the dialog. The restart that
        // follows uses the same task-clearing launch as a language change.
        boolean isOpen = SharedPre.instance().getBooleanDefTrue("set_tomato_module");
        SharedPre.instance().setBoolean("set_tomato_module", !isOpen);
        setTomatoSwitch.setChecked(!isOpen);

        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        this.startActivity(intent);
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
        finish();
    }
}
