/*
 * Lets the user pick a duration of 1 to 120 minutes on a seek bar and reports it on confirm. The
 * constructor clamps the starting value, and onCreate shows it in the label and on the bar. Each
 * bar change rewrites minute and the label. The sure button passes the current minute to the
 * listener, if one is set, and then closes the dialog. Closing it any other way reports nothing.
 */
package com.calmezo.jmschedule.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.SeekBar;

import com.calmezo.jmschedule.R;

/**
 * @Description 调整时长（分钟）：拖动选 1 到 120 分钟，确定后交给监听者
 */
public class TimeAdjusterDialog extends Dialog {

    private static final int MIN_MINUTES = 1;
    private static final int MAX_MINUTES = 120;

    private int minute;
    private OnTimeSelectListener onTimeSelectListener;

    public TimeAdjusterDialog(Context context, int defaultMinutes) {
        super(context, R.style.dialog_grey_back);
        // Clamps the value into range, so 0 becomes 1 and 150 becomes 120, and the bar position
        // set in onCreate always fits the bar.
        this.minute = Math.max(MIN_MINUTES, Math.min(MAX_MINUTES, defaultMinutes));
    }

    /**
     * Can be set at any time before sure is pressed; without a listener the choice is dropped.
     */
    public void setOnTimeSelectListener(OnTimeSelectListener onTimeSelectListener) {
        this.onTimeSelectListener = onTimeSelectListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_time_adjuster);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        setCanceledOnTouchOutside(true);

        final FontTextView minuteText = findViewById(R.id.minute);
        // minutes_ is a format string that takes the minute count.
        minuteText.setText(getContext().getString(R.string.minutes_, minute));
        SeekBar seekBar = findViewById(R.id.seek_bar);
        // The bar counts from 0, so it holds minute - 1.
        seekBar.setMax(MAX_MINUTES - MIN_MINUTES);
        seekBar.setProgress(minute - MIN_MINUTES);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // For example, progress 24 gives 25 minutes. With the bar's maximum at 119, minute
                // stays between 1 and 120.
                minute = progress + MIN_MINUTES;
                minuteText.setText(getContext().getString(R.string.minutes_, minute));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onTimeSelectListener != null) onTimeSelectListener.onSelect(minute);
                dismiss();
            }
        });
    }

    public interface OnTimeSelectListener {
        void onSelect(int minute);
    }
}
