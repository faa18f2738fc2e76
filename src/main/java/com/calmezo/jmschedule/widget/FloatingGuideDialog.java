/*
 * Shows a centred, one-time guide to the focus floating window. One button opens TomatoSetActivity
 * and the other just closes it. The seen flag is written in onCreate, so it is stored as soon as
 * the dialog is first shown, whichever way the user then leaves it.
 */
package com.calmezo.jmschedule.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.calmezo.jmschedule.R;
import com.calmezo.jmschedule.SharedPre;
import com.calmezo.jmschedule.acty.TomatoSetActivity;

/**
 * @Description 悬浮窗引导：介绍专注悬浮窗，可去番茄设置开启；只提示一次
 */
public class FloatingGuideDialog extends Dialog {

    /**
     * Kept so the go button can start TomatoSetActivity from the context the caller passed in.
     */
    private Context context;

    public FloatingGuideDialog(Context context) {
        super(context, R.style.dialog_grey_back);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_floating_guide);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        setCanceledOnTouchOutside(true);

        // Once seen, the guide is not shown again at the next start.
        SharedPre.instance().setBoolean("have_tomato_floating_guide", true);

        findViewById(R.id.go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The settings screen is started before the dialog is dismissed, so the guide
                // closes as the user moves on to switch the window on.
                context.startActivity(new Intent(context, TomatoSetActivity.class));
                dismiss();
            }
        });

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
