package com.calmezo.jmschedule.model;

/**
 * The answer to getBadge. The settings page reads none of its fields.
 */
public class Badge {
}
