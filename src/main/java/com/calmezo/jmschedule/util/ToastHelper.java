/*
 * Shows toasts from a plain string, styled text or a string resource. The short length is the
 * default, and there are variants for long or caller-chosen duration. Each method wraps makeText
 * and show in its own try-catch that prints the stack trace, so an exception thrown by the toast
 * calls, such as calling from a thread without a Looper, does not reach the caller.
 */
package com.calmezo.jmschedule.util;

import android.content.Context;
import android.text.SpannableString;
import android.widget.Toast;

public class ToastHelper {

    public static void show(Context context, SpannableString text) {
        try {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void show(Context context, String text) {
        try {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showLong(Context context, String text) {
        try {
            Toast.makeText(context, text, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The Toast resolves resId through the context's resources. An unknown id throws, and the
     * catch below absorbs it.
     */
    public static void show(Context context, int resId) {
        try {
            Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The duration is passed through unchanged, so callers should give Toast.LENGTH_SHORT or
     * Toast.LENGTH_LONG.
     */
    public static void show(Context context, String text, int duration) {
        try {
            Toast.makeText(context, text, duration).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void show(Context context, int resId, int duration) {
        try {
            Toast.makeText(context, resId, duration).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
