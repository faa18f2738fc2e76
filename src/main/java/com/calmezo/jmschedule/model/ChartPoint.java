package com.calmezo.jmschedule.model;

/**
 * One point of a per-day chart: label is the day ("yyyy-MM-dd") and value its count or sum. The
 * DAOs write the fields directly.
 */
public class ChartPoint {

    public String label;
    public float value;

    public String getLabel() {
        return label;
    }

    public float getValue() {
        return value;
    }
}
