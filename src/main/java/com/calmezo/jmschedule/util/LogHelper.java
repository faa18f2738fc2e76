/*
 * Writes Android log lines only when Application.DEBUG is set, tagging each with the caller
 * class's simple name and putting the shared prefix before the message. A null message returns
 * before the debug check. The five methods differ only in the Log level they call.
 */
package com.calmezo.jmschedule.util;

import android.util.Log;

import com.calmezo.jmschedule.Application;

public class LogHelper {

    /**
     * This is added in front of every message, so all of this helper's lines can be filtered by
     * one search string across tags.
     */
    private static String prefix = "marlo ";

    /**
     * clazz must not be null while DEBUG is on, because its simple name becomes the log tag.
     */
    public static void i(Class clazz, String msg) {
        if (null == msg) {
            return;
        }

        if (Application.DEBUG) {
            Log.i(clazz.getSimpleName(), prefix + msg);
        }
    }

    public static void v(Class clazz, String msg) {
        if (null == msg) {
            return;
        }

        if (Application.DEBUG) {
            Log.v(clazz.getSimpleName(), prefix + msg);
        }
    }

    public static void d(Class clazz, String msg) {
        if (null == msg) {
            return;
        }

        if (Application.DEBUG) {
            Log.d(clazz.getSimpleName(), prefix + msg);
        }
    }

    public static void e(Class clazz, String msg) {

        if (null == msg) {
            return;
        }

        if (Application.DEBUG) {
            Log.e(clazz.getSimpleName(), prefix + msg);
        }
    }

    public static void w(Class clazz, String msg) {
        if (null == msg) {
            return;
        }

        if (Application.DEBUG) {
            Log.w(clazz.getSimpleName(), prefix + msg);
        }
    }
}
