/*
 * Shows an AlertDialog with two NumberPickers, hours 0 to 23 and minutes 0 to 59, both preset from
 * the current local time when the dialog is built. Both pickers are kept in fields, so the OK
 * listener reads whatever values they show at the moment of the click. The negative button and the
 * cancel listener both call the callback's onNegative, so a caller hears of a refusal whichever
 * way the user gives it.
 */
package com.calmezo.jmschedule.widget.timepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.calmezo.jmschedule.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * Hour and minute side by side, starting at the current time. OK hands the pick to
 * onPositive; cancel, back or a tap outside is onNegative.
 */
public class LinearTimePickerDialog extends AlertDialog {

    /**
     * The hour given to onPositive is in 24-hour form, 0 to 23, matching the hour picker's range.
     */
    public interface ButtonCallback {
        void onPositive(DialogInterface dialog, int hourOfDay, int minute);

        void onNegative(DialogInterface dialog);
    }

    private final NumberPicker hourPicker;
    private final NumberPicker minutePicker;

    public LinearTimePickerDialog(Context context, final ButtonCallback callback) {
        super(context);
        Calendar now = Calendar.getInstance();
        // HOUR_OF_DAY is the 24-hour field, so 9:05 in the evening presets the pickers to 21 and
        // 5.
        hourPicker = createPicker(context, 23, now.get(Calendar.HOUR_OF_DAY));
        minutePicker = createPicker(context, 59, now.get(Calendar.MINUTE));

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        layout.addView(hourPicker);
        layout.addView(minutePicker);
        setView(layout);

        setButton(BUTTON_POSITIVE, context.getString(R.string.sure), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onPositive(dialog, hourPicker.getValue(), minutePicker.getValue());
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onNegative(dialog);
            }
        });
        // Back and a tap outside cancel the dialog. A button click dismisses it instead, so the
        // negative button does not reach onNegative a second time through here.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                callback.onNegative(dialog);
            }
        });
    }

    /**
     * The minimum and maximum are set before the value, so the preset lands inside the picker's 0
     * to max range.
     */
    private static NumberPicker createPicker(Context context, int max, int value) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(0);
        picker.setMaxValue(max);
        picker.setValue(value);
        picker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                // Locale.US keeps the digits ASCII and pads to two places, so 7 shows as "07".
                // Only the display changes; getValue still returns the int.
                return String.format(Locale.US, "%02d", value);
            }
        });
        return picker;
    }
}
