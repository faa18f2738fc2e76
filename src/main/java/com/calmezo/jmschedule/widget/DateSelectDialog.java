/*
 * Dialog around a DatePicker that opens on the given day, or on today when given 0. Confirm reads
 * year, month and day from the picker and reports that day's midnight through onSelect. With
 * showBoxOption two more buttons appear: one reports 0 through onSelect, and the other calls
 * onRepeat. Every callback is null-checked, so the listener is optional. onCancel fires only
 * through the cancel listener, from the cancel button, back or a touch outside.
 */
package com.calmezo.jmschedule.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;

import com.calmezo.jmschedule.R;
import com.calmezo.jmschedule.util.DateUtil;

import java.util.Calendar;
import java.util.Date;

/**
 * 选择日期。onSelect gets midnight of the chosen day. With showBoxOption it also offers "no
 * date" (onSelect(0), the box) and "set repeat" (onRepeat); back, a touch outside and cancel
 * give onCancel.
 */
public class DateSelectDialog extends Dialog {

    /**
     * Only sets the picker's starting date; the chosen date is read back from the picker.
     */
    private long time;
    private boolean showBoxOption;
    private OnDateSelectListener onDateSelectListener;

    public interface OnDateSelectListener {
        void onSelect(long time);

        void onRepeat();

        void onCancel();
    }

    /**
     * time 0 (no date) opens on today.
     */
    public DateSelectDialog(Context context, long time) {
        // Without the box option, the extra buttons stay hidden.
        this(context, time, false);
    }

    public DateSelectDialog(Context context, long time, boolean showBoxOption) {
        super(context, R.style.dialog_grey_back);
        this.time = time == 0 ? new Date().getTime() : time;
        this.showBoxOption = showBoxOption;
    }

    public void setOnDateSelectListener(OnDateSelectListener onDateSelectListener) {
        this.onDateSelectListener = onDateSelectListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_date_select);
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        setCanceledOnTouchOutside(true);

        final DatePicker datePicker = findViewById(R.id.date_picker);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // Calendar.MONTH is zero-based, like the picker's month, so it passes through unchanged.
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        // GONE rather than INVISIBLE, so hidden buttons take no space.
        findViewById(R.id.date_no_date).setVisibility(showBoxOption ? View.VISIBLE : View.GONE);
        findViewById(R.id.date_repeat).setVisibility(showBoxOption ? View.VISIBLE : View.GONE);

        findViewById(R.id.date_no_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // 0 stands for no date; passing it back into the constructor opens the picker on
                // today.
                if (onDateSelectListener != null) onDateSelectListener.onSelect(0);
            }
        });
        findViewById(R.id.date_repeat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onDateSelectListener != null) onDateSelectListener.onRepeat();
            }
        });
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() runs the cancel listener, so the caller hears onCancel; the other
                // buttons use dismiss() and do not.
                cancel();
            }
        });
        findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar selected = Calendar.getInstance();
                // set() keeps the current time of day from getInstance, so getZeroTime brings the
                // result to midnight.
                selected.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                dismiss();
                if (onDateSelectListener != null) {
                    onDateSelectListener.onSelect(DateUtil.getZeroTime(selected.getTimeInMillis()));
                }
            }
        });
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (onDateSelectListener != null) onDateSelectListener.onCancel();
            }
        });
    }
}
