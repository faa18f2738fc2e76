package com.calmezo.jmschedule;

/** Window metrics, filled in by Application.onCreate. */
public class Global {
    public static int windowsWidth;
    public static int windowsHeight;
    public static float density = 1f;
}
