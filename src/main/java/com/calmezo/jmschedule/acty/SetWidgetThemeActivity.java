package com.calmezo.jmschedule.acty;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import com.calmezo.jmschedule.Application;
import com.calmezo.jmschedule.R;
import com.calmezo.jmschedule.SharedPre;
import com.calmezo.jmschedule.util.Util;
import com.calmezo.jmschedule.widget.FontTextView;
import com.calmezo.jmschedule.widget.table.TodoListWidget;
import com.calmezo.jmschedule.widget.table.WidgetThemeUtil;
import com.kyleduo.switchbutton.SwitchButton;
import com.tendcloud.tenddata.TCAgent;

/**
 * The home-screen widget's look, opened from the settings tab and from the widget's settings
 * icon: the top and bottom background (WidgetThemeUtil's themes 0-6) with their alpha, the
 * text/icon colour of each part (0 grey, 1 white) and whether the widget shows that icon. Each
 * choice is saved in its widget_* key and redraws the widget at once.
 */
public class SetWidgetThemeActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private FontTextView topColorText;
    private FontTextView topTextIconColorText;
    private FontTextView bottomColorText;
    private FontTextView bottomTextColorText;
    private SwitchButton showWidgetThemeSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(Application.currentTheme);
        setContentView(R.layout.activity_set_widget_theme);
        Util.setStatusBarWhiteColor(this);

        topColorText = findViewById(R.id.widget_top_color_text);
        topTextIconColorText = findViewById(R.id.widget_top_text_icon_color_text);
        bottomColorText = findViewById(R.id.widget_bottom_color_text);
        bottomTextColorText = findViewById(R.id.widget_bottom_text_color_text);
        showWidgetThemeSwitch = findViewById(R.id.set_show_widget_theme_switch);
        SeekBar topAlpha = findViewById(R.id.widget_top_alpha);
        SeekBar bottomAlpha = findViewById(R.id.widget_bottom_alpha);
        // Defaults 100 for the top and 60 for the bottom when nothing is saved; the bar's range
        // comes from the layout.
        topAlpha.setProgress(SharedPre.instance().getInt("widget_top_alpha", 100));
        bottomAlpha.setProgress(SharedPre.instance().getInt("widget_bottom_alpha", 60));
        // Listeners are attached after setProgress, so the initial values do not trigger a save
        // and a widget redraw.
        topAlpha.setOnSeekBarChangeListener(this);
        bottomAlpha.setOnSeekBarChangeListener(this);
        int[] rows = {R.id.back, R.id.widget_top_color_layout, R.id.widget_top_text_icon_color_layout,
                R.id.widget_bottom_color_layout, R.id.widget_bottom_text_color_layout, R.id.set_show_widget_theme_layout};
        for (int row : rows) {
            findViewById(row).setOnClickListener(this);
        }
        showValues();
    }

    /**
     * Order matters: index 0 is grey and 1 is white, the values stored in the two text colour
     * keys.
     */
    private String[] textColors() {
        return new String[]{getString(R.string.grey), getString(R.string.white)};
    }

    private void showValues() {
        SharedPre pre = SharedPre.instance();
        topColorText.setText(WidgetThemeUtil.getBackTypeColorName(this, pre.getInt("widget_top_color", 0)));
        // Any stored value other than 0 shows as white, so only index 0 or 1 is ever read; for
        // example 3 shows white.
        topTextIconColorText.setText(textColors()[pre.getInt("widget_top_text_icon_color", 1) == 0 ? 0 : 1]);
        bottomColorText.setText(WidgetThemeUtil.getBackTypeColorName(this, pre.getInt("widget_bottom_color", 1)));
        bottomTextColorText.setText(textColors()[pre.getInt("widget_bottom_text_color", 0) == 0 ? 0 : 1]);
        showWidgetThemeSwitch.setChecked(pre.getBooleanDefTrue("set_show_widget_theme"));
    }

    private void updateWidget() {
        showValues();
        TodoListWidget.updateAppWidget(this, AppWidgetManager.getInstance(this));
    }

    private void choose(final String key, int def, String[] items) {
        // The dialog opens with the saved index checked (or def when none); a tap stores the new
        // index, closes the dialog and redraws.
        new AlertDialog.Builder(this).setSingleChoiceItems(items, SharedPre.instance().getInt(key, def), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPre.instance().setInt(key, which);
                dialog.dismiss();
                updateWidget();
            }
        }).show();
    }

    @Override
    public void onClick(View v) {
        // The seven background names, themes 0 to 6, are built on every click, including back, for
        // the two background dialogs.
        String[] themes = new String[7];
        for (int i = 0; i < themes.length; i++) {
            themes[i] = WidgetThemeUtil.getBackTypeColorName(this, i);
        }
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.widget_top_color_layout:
                choose("widget_top_color", 0, themes);
                break;
            case R.id.widget_top_text_icon_color_layout:
                choose("widget_top_text_icon_color", 1, textColors());
                break;
            case R.id.widget_bottom_color_layout:
                choose("widget_bottom_color", 1, themes);
                break;
            case R.id.widget_bottom_text_color_layout:
                choose("widget_bottom_text_color", 0, textColors());
                break;
            case R.id.set_show_widget_theme_layout:
                // Toggled from the getBooleanDefTrue value, so the first tap with nothing saved
                // stores false.
                SharedPre.instance().setBoolean("set_show_widget_theme", !SharedPre.instance().getBooleanDefTrue("set_show_widget_theme"));
                updateWidget();
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Any bar other than the top one is taken as the bottom. fromUser is not checked, so each
        // progress step, by the user or by code, saves and redraws the widget.
        SharedPre.instance().setInt(seekBar.getId() == R.id.widget_top_alpha ? "widget_top_alpha" : "widget_bottom_alpha", progress);
        updateWidget();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onResume() {
        super.onResume();
        TCAgent.onPageStart(this, getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, getClass().getSimpleName());
    }
}
