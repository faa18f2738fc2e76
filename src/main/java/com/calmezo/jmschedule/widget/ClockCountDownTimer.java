package com.calmezo.jmschedule.widget;

import android.os.CountDownTimer;

/**
 * A CountDownTimer that hands its ticks and its end to a listener, so the pomodoro screen can
 * build its focus and rest countdowns without subclassing.
 */
public class ClockCountDownTimer extends CountDownTimer {

    private OnCountDownListener onCountDownListener;

    public ClockCountDownTimer(OnCountDownListener onCountDownListener, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.onCountDownListener = onCountDownListener;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        onCountDownListener.onTick(millisUntilFinished);
    }

    @Override
    public void onFinish() {
        onCountDownListener.onFinish();
    }

    public interface OnCountDownListener {
        void onTick(long millisUntilFinished);

        void onFinish();
    }
}
