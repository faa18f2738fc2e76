/*
 * Mirrors app tasks as events in the system calendar provider, all under one local calendar named
 * by ACCOUNT_NAME. insertEvent looks that calendar up with queryCalendarId and, when it is
 * missing, creates it through addAccount and retries. It then stores the event and an alert
 * reminder. queryEvents lists the events of that account, updateEvent and deleteEvent work on one
 * event id, and deleteAllEvent clears the whole calendar. Every call goes through the content
 * resolver of Application.sContext, so the calendar permissions must already be granted.
 */
package com.calmezo.jmschedule.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.calmezo.jmschedule.Application;
import com.calmezo.jmschedule.db.CalenderEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class CalendarEventUtils {
    private static final String ACCOUNT_NAME = "Schedule.Assistant";

    private static Uri calendarsUri = CalendarContract.Calendars.CONTENT_URI;
    private static Uri eventsUri = CalendarContract.Events.CONTENT_URI;
    private static Uri remindersUri = CalendarContract.Reminders.CONTENT_URI;

    /**
     * queryEvents reads columns by position in this array (0 id, 2 title, 3 description, 5 start,
     * 6 end), so reordering it breaks that mapping.
     */
    public static final String[] EVENTS_COLUMNS = new String[]{
            CalendarContract.Events._ID,
            CalendarContract.Events.CALENDAR_ID,
            CalendarContract.Events.TITLE,
            CalendarContract.Events.DESCRIPTION,
            CalendarContract.Events.EVENT_LOCATION,
            CalendarContract.Events.DTSTART,
            CalendarContract.Events.DTEND,
            CalendarContract.Events.EVENT_TIMEZONE,
            CalendarContract.Events.HAS_ALARM,
            CalendarContract.Events.ALL_DAY,
            CalendarContract.Events.AVAILABILITY,
            CalendarContract.Events.ACCESS_LEVEL,
            CalendarContract.Events.STATUS
    };

    /**
     * Inserts an event and an alert reminder, returning the new event id. When no calendar is
     * found it creates one and inserts again, returning that insert's id; null when no calendar
     * can be made or the provider refuses the event.
     */
    public static String insertEvent(CalenderEvent calenderEvent) {
        String calId = queryCalendarId();
        if (TextUtils.isEmpty(calId)) {
            addAccount();
            // The retry runs at most once more in practice, because a calendar that still cannot
            // be found after addAccount returns null instead of recursing.
            return TextUtils.isEmpty(queryCalendarId()) ? null : insertEvent(calenderEvent);
        }
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.CALENDAR_ID, calId);
        values.put(CalendarContract.Events.TITLE, calenderEvent.getTaskContent());
        values.put(CalendarContract.Events.DESCRIPTION, calenderEvent.getTaskDescribe());
        values.put(CalendarContract.Events.EVENT_LOCATION, "");
        values.put(CalendarContract.Events.DTSTART, calenderEvent.getStartTime());
        // The end time is derived from the start with DateUtil.getTimeMinutes(start, 5);
        // updateEvent uses the same rule so both stay consistent.
        values.put(CalendarContract.Events.DTEND, DateUtil.getTimeMinutes(calenderEvent.getStartTime(), 5));
        values.put(CalendarContract.Events.STATUS, CalendarContract.Events.STATUS_CONFIRMED);
        // The calendar provider refuses events that are not all-day without a time zone, so the
        // device default is stored.
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        values.put(CalendarContract.Events.EVENT_END_TIMEZONE, TimeZone.getDefault().getID());
        values.put(CalendarContract.Events.HAS_ATTENDEE_DATA, 1);
        values.put(CalendarContract.Events.HAS_ALARM, 1);

        Uri uri = Application.sContext.getContentResolver().insert(eventsUri, values);
        if (uri == null) return null;
        // The new event id is the last path segment of the returned URI, e.g. ".../events/42"
        // gives 42.
        long eventId = Long.parseLong(uri.getLastPathSegment());
        ContentValues eveAlarm = new ContentValues();
        eveAlarm.put(CalendarContract.Reminders.EVENT_ID, eventId);
        // The event's minutes value sets how long before the start the alert fires.
        eveAlarm.put(CalendarContract.Reminders.MINUTES, calenderEvent.getMinutes());
        eveAlarm.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        Uri reminderUri = Application.sContext.getContentResolver().insert(remindersUri, eveAlarm);
        String newEvent = uri.getLastPathSegment();
        String newReminder = reminderUri != null ? reminderUri.getLastPathSegment() : null;
        LogHelper.i(CalendarEventUtils.class,"calendarReminder insertEvent newEvent = " + newEvent + "  newEvent2 = " + newReminder);
        // A failed reminder insert is only logged; the event id is still returned.
        return uri.getLastPathSegment();
    }

    public static List<CalenderEvent> queryEvents() {
        List<CalenderEvent> events = new ArrayList<>();
        Cursor cursor = Application.sContext.getContentResolver().query(eventsUri, EVENTS_COLUMNS,
                CalendarContract.Events.ACCOUNT_NAME + " = ? ", new String[]{ACCOUNT_NAME}, null);
        while (cursor != null && cursor.moveToNext()) {
            CalenderEvent calenderEvent = new CalenderEvent();
            calenderEvent.setEventId(cursor.getString(0));
            calenderEvent.setTaskContent(cursor.getString(2));
            calenderEvent.setTaskDescribe(cursor.getString(3));
            calenderEvent.setStartTime(Long.valueOf(cursor.getString(5)));
            calenderEvent.setEndTime(Long.valueOf(cursor.getString(6)));
            events.add(calenderEvent);
        }
        if (cursor != null) cursor.close();
        return events;
    }

    /**
     * Matches by event id and returns the number of rows changed, 0 for an unknown id. The
     * reminder and the other columns are left as they were.
     */
    public static int updateEvent(CalenderEvent calenderEvent) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.TITLE, calenderEvent.getTaskContent());
        values.put(CalendarContract.Events.DESCRIPTION, calenderEvent.getTaskDescribe());
        values.put(CalendarContract.Events.DTSTART, calenderEvent.getStartTime());
        values.put(CalendarContract.Events.DTEND, DateUtil.getTimeMinutes(calenderEvent.getStartTime(), 5));
        return Application.sContext.getContentResolver().update(eventsUri, values,
                CalendarContract.Events._ID + " =? ", new String[]{calenderEvent.getEventId()});
    }

    public static int deleteEvent(String eventId) {
        return Application.sContext.getContentResolver().delete(eventsUri,
                CalendarContract.Events._ID + " =? ", new String[]{eventId});
    }

    /**
     * Removes every event in the app's calendar but keeps the calendar itself.
     */
    public static int deleteAllEvent() {
        return Application.sContext.getContentResolver().delete(eventsUri,
                CalendarContract.Events.CALENDAR_ID + " =? ", new String[]{queryCalendarId()});
    }

    /**
     * Matches on the calendar NAME and takes the last row if several match. It returns null when
     * the query throws or yields no cursor, and "" when no calendar exists; insertEvent treats
     * both as missing.
     */
    private static String queryCalendarId() {

        Cursor cursor = null;
        try {
             cursor = Application.sContext.getContentResolver().query(calendarsUri, null,
                    CalendarContract.Calendars.NAME + "=?", new String[]{ACCOUNT_NAME}, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (cursor == null) return null;

        if (cursor.getCount() > 0) {
            cursor.moveToLast();
            String calId = cursor.getString(cursor.getColumnIndex(CalendarContract.Calendars._ID));
            cursor.close();
            return calId;
        } else {
            cursor.close();
            return "";
        }
    }

    /**
     * Creating a calendar is allowed only to a sync adapter, hence the CALLER_IS_SYNCADAPTER and
     * account query parameters; the local account type keeps it off any server sync.
     */
    private static void addAccount() {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME);
        values.put(CalendarContract.Calendars.ACCOUNT_TYPE,
                CalendarContract.ACCOUNT_TYPE_LOCAL);
        values.put(CalendarContract.Calendars._SYNC_ID, "1");
        values.put(CalendarContract.Calendars.DIRTY, "1");
        values.put(CalendarContract.Calendars.NAME, ACCOUNT_NAME);
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
                ACCOUNT_NAME);
        values.put(CalendarContract.Calendars.CALENDAR_COLOR,
                Color.RED);
        values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL,
                CalendarContract.Calendars.CAL_ACCESS_OWNER);
        values.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone
                .getDefault().getID());
        values.put(CalendarContract.Calendars.VISIBLE, "1");
        values.put(CalendarContract.Calendars.SYNC_EVENTS, "1");
        values.put(CalendarContract.Calendars.OWNER_ACCOUNT, ACCOUNT_NAME);
        values.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, "1");

        Uri calendarUri = CalendarContract.Calendars.CONTENT_URI;
        calendarUri = calendarUri
                .buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER,
                        "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME,
                        ACCOUNT_NAME)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE,
                        CalendarContract.ACCOUNT_TYPE_LOCAL).build();
        // The insert result is ignored; insertEvent re-queries to learn whether the calendar now
        // exists.
        Application.sContext.getContentResolver().insert(calendarUri, values);
    }


}
