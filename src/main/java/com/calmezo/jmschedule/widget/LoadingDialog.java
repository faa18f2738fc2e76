package com.calmezo.jmschedule.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;

import com.calmezo.jmschedule.R;

/**
 * A spinner over a dimmed screen while a longer job runs; the caller dismisses it when the job
 * is done, the user cannot.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, R.style.dialog_grey_back);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ProgressBar(getContext()));
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
