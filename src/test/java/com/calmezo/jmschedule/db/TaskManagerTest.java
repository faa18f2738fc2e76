/*
 * Drives TaskManager's asynchronous calls over the app's shared database. Each call takes a
 * Handler and a message code, and the result comes back as a Message whose obj is stored in
 * answers under its what. await idles the main looper until that code appears, so each test runs
 * its add, update and query steps strictly in order. Covers day sorting and display preferences,
 * moving and deleting tasks, repeat rules that create groups, and a ContentProvider at the
 * calendar authority that records events made for reminders.
 */
package com.calmezo.jmschedule.db;

import static com.calmezo.jmschedule.TestBackend.off;
import static com.calmezo.jmschedule.db.TaskDaoTest.day;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.CalendarContract;

import com.calmezo.jmschedule.Application;
import com.calmezo.jmschedule.SharedPre;
import com.calmezo.jmschedule.model.RepeatRule;
import com.calmezo.jmschedule.util.DateUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * TaskManager's calls, answered on a Handler, over the app's database.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskManagerTest {

    /**
     * Keyed by message code; await removes an entry, so the same code can be reused by later
     * calls.
     */
    private final Map<Integer, Object> answers = new HashMap<>();
    /**
     * handleMessage runs only when the main looper is idled, which await does.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            answers.put(msg.what, msg.obj);
        }
    };
    private final TaskManager manager = TaskManager.instance();
    private TaskDao dao;

    @Before
    public void setUp() {
        // The manager's user, and the 7 passed to direct DAO calls below.
        SharedPre.instance().setInt("userId", 7);
        // The same database the manager writes to, for reading rows back.
        dao = AppDatabase.getInstance(Application.sContext).taskDao();
    }

    /**
     * Up to 1000 rounds of idling and a 5 ms sleep, at least 5 s in all, then fails. containsKey
     * tells a null answer apart from no answer.
     */
    private Object await(int what) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (answers.containsKey(what)) {
                return answers.remove(what);
            }
            Thread.sleep(5);
        }
        fail("no answer " + what);
        // Not reached, since fail throws.
        return null;
    }


    /**
     * Uses code 1 and returns the task the manager hands back after saving.
     */
    private Task add(String content, long todoTime, long reminderTime, RepeatRule rule) throws InterruptedException {
        Task task = new Task();
        task.setTaskContent(content);
        task.setTodoTime(todoTime);
        task.setReminderTime(reminderTime);
        manager.addTask(handler, 1, task, rule);
        return (Task) await(1);
    }

    /**
     * A "+" marks a completed task; names are separated by spaces.
     */
    private String names(List<Task> list) {
        StringBuilder sb = new StringBuilder();
        for (Task t : list) {
            sb.append(t.getTaskContent()).append(t.isComplete() ? "+" : "").append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void addedTasksFollowTheDayOrderAndCompleteByTaskId() throws Exception {
        // Midnight today, the key the day's tasks share.
        long today = DateUtil.getZeroTime(new Date().getTime());
        Task a = add("a", today, 0, null);
        Task b = add("b", today, 0, null);
        // Each new task gets 100 above the day's highest sort: 100, then 200.
        assertEquals(100f, a.getTaskSort(), 0);
        assertEquals(200f, b.getTaskSort(), 0);

        manager.updateIsCompleteById(handler, 2, a.getTaskId(), true);
        assertEquals(a.getTaskId(), ((Task) await(2)).getTaskId());
        manager.updateIsCompleteById(handler, 2, "missing", true);
        // An unknown taskId answers null.
        assertNull(await(2));

        // A time inside the day (5 s past midnight) still selects that day.
        manager.queryTasksBySelectDate(handler, 3, today + 5000, false);
        assertEquals("b a+", names((List<Task>) await(3)));
        // These preferences steer ordering: new tasks on top gives "b a+", off gives "a+ b".
        SharedPre.instance().setBoolean("set_com_task_bot", false);
        SharedPre.instance().setBoolean("set_new_task_top", true);
        assertEquals("b a+", names(off(() -> manager.queryTasksBySelectDate2(today, true))));
        SharedPre.instance().setBoolean("set_new_task_top", false);
        assertEquals("a+ b", names(off(() -> manager.queryTasksBySelectDate2(today, true))));
        SharedPre.instance().setBoolean("set_show_complete_task_in_widget", false);
        // Hiding completed tasks applies only when the second argument is true; with false "a+" is
        // shown again.
        assertEquals("b", names(off(() -> manager.queryTasksBySelectDate2(today, true))));
        assertEquals("a+ b", names(off(() -> manager.queryTasksBySelectDate2(today, false))));

        manager.querySyncData(handler, 4);
        // The count is also stored in preferences.
        assertEquals(2, await(4));
        assertEquals(2, SharedPre.instance().getInt("current_mouth_sync_num"));
    }

    @Test
    public void moveKeepsTheReminderTimeAndDeleteMarksTheRow() throws Exception {
        long today = DateUtil.getZeroTime(new Date().getTime());
        long tomorrow = DateUtil.getFrontTime(today, 1);
        Task task = add("a", today, today + 9 * 3600_000L, null);
        add("b", tomorrow, 0, null);

        // The target 4 s past midnight is stored as midnight, and the reminder keeps its 9-hour
        // offset on the new day. The sort is 200 because b already holds 100.
        manager.moveTask(handler, 2, task, tomorrow + 4000, -1);
        await(2);
        Task moved = off(() -> dao.queryTaskByTaskId(7, task.getTaskId()).get(0));
        assertEquals(tomorrow, moved.getTodoTime());
        assertEquals(tomorrow + 9 * 3600_000L, moved.getReminderTime());
        assertEquals(200f, moved.getTaskSort(), 0);

        manager.moveTask(handler, 2, moved, 0, 50);
        await(2);
        moved = off(() -> dao.queryTaskByTaskId(7, task.getTaskId()).get(0));
        assertEquals(0, moved.getReminderTime());
        assertEquals("a", names(off(() -> dao.queryTasksInBox(7))));

        // Deleting hides the task from queries but keeps the row, marked "delete", for syncing.
        manager.deleteTask(handler, 3, moved);
        await(3);
        manager.queryTaskByTaskId(handler, 4, task.getTaskId());
        assertNull(await(4));
        assertEquals(0, off(() -> dao.queryTasksInBox(7)).size());
        assertEquals("delete", off(() -> dao.queryNeedSyncTask(7).get(0).getStatus()));
    }

    private List<Task> group(Task first) throws InterruptedException {
        // The group is found by the repeat id in standbyStr1.
        manager.queryRepeatTasks(handler, 5, first.getStandbyStr1());
        return (List<Task>) await(5);
    }

    @Test
    public void repeatRulesMakeAGroupThatIsEditedAndDeletedTogether() throws Exception {
        RepeatRule weekly = new RepeatRule();
        weekly.setFreq(1);
        weekly.setWeekly_mo(true);
        weekly.setWeekly_we(true);
        weekly.setCount(2);
        // 7 January 2030 is a Monday; Monday and Wednesday for count 2 gives the 7th, 9th, 14th
        // and 16th, four tasks.
        Task monday = add("gym", day(2030, 1, 7), 0, weekly);
        List<Task> tasks = group(monday);
        assertEquals(4, tasks.size());
        assertEquals(day(2030, 1, 16), tasks.get(3).getTodoTime());

        tasks.get(0).setTaskContent("swim");
        // With false every task in the group is rewritten and the answer is the count, 4.
        manager.updateRepeatTasks(handler, 6, tasks.get(0), false);
        assertEquals(4, await(6));
        assertEquals("swim swim swim swim", names(group(monday)));

        manager.updateIsCompleteById(handler, 2, tasks.get(1).getTaskId(), true);
        await(2);
        // With true the completed task survives, so three of four are removed.
        manager.deleteRepeatTasks(handler, 7, monday.getStandbyStr1(), true);
        assertEquals(3, await(7));
        assertEquals("swim+", names(group(monday)));

        RepeatRule monthly = new RepeatRule();
        monthly.setFreq(2);
        monthly.setMonthly_num(31);
        monthly.setCount(4);
        // There is no 31 February, so the second payment falls on 31 March.
        assertEquals(day(2030, 3, 31), group(add("pay", day(2030, 1, 31), 0, monthly)).get(1).getTodoTime());

        RepeatRule yearly = new RepeatRule();
        yearly.setFreq(3);
        yearly.setYearly_date(day(2028, 2, 29));
        yearly.setCount(5);
        // 29 February exists only in leap years, so count 5 (2028 to 2032) yields just 2028 and
        // 2032.
        tasks = group(add("leap", day(2028, 2, 29), 0, yearly));
        assertEquals(2, tasks.size());
        assertEquals(day(2032, 2, 29), tasks.get(1).getTodoTime());

        yearly.setYearly_date(day(2030, 2, 3));
        // Lunar: the same lunar date falls on 23 January the next year.
        yearly.setLunar(true);
        yearly.setCount(2);
        tasks = group(add("new year", day(2030, 2, 3), 0, yearly));
        assertEquals(day(2031, 1, 23), tasks.get(1).getTodoTime());

        manager.queryRepeatGroup(handler, 8);
        // gym (one task left), pay, leap and new year make four groups.
        assertEquals(4, ((List) await(8)).size());
    }

    /** A calendar provider that keeps its calendars and events in memory. */
    public static class FakeCalendar extends ContentProvider {
        /**
         * Calendar ids, returned for every query.
         */
        final List<Long> calendars = new ArrayList<>();
        /**
         * Event id to title; public so tests can check titles.
         */
        public final Map<Long, String> events = new HashMap<>();
        /**
         * Event ids that got a reminder.
         */
        final List<Long> reminders = new ArrayList<>();
        /** Refuses new calendars and events, as a provider that rejects the insert. */
        boolean refuse;
        /**
         * One counter for every table, so ids are unique across calendars, events and reminders.
         */
        long nextId = 1;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The uri and selection are ignored: every query lists all calendars.
            MatrixCursor cursor = new MatrixCursor(new String[]{CalendarContract.Calendars._ID});
            for (long id : calendars) {
                cursor.addRow(new Object[]{id});
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            long id = nextId++;
            // The first path segment names the table, such as "events".
            String table = uri.getPathSegments().get(0);
            if (table.equals("reminders")) {
                reminders.add(values.getAsLong(CalendarContract.Reminders.EVENT_ID));
            } else if (refuse) {
                // A null Uri is how the provider reports a failed insert.
                return null;
            } else if (table.equals("calendars")) {
                calendars.add(id);
            } else if (table.equals("events")) {
                events.put(id, values.getAsString(CalendarContract.Events.TITLE));
            }
            return ContentUris.withAppendedId(uri, id);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // A selection on _ID removes that one event; any other selection clears all. The count
            // removed is returned.
            int n = events.size();
            if (selection.startsWith(CalendarContract.Events._ID)) {
                events.remove(Long.valueOf(args[0]));
            } else {
                events.clear();
            }
            return n - events.size();
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void tasksWithAReminderToComeGetACalendarEvent() throws Exception {
        // Registered at CalendarContract.AUTHORITY, so the manager's calendar calls reach it.
        FakeCalendar calendar = Robolectric.setupContentProvider(FakeCalendar.class, CalendarContract.AUTHORITY);
        long tomorrow = DateUtil.getFrontTime(DateUtil.getZeroTime(new Date().getTime()), 1);
        // Without WRITE_CALENDAR no event is made.
        Task none = add("no permission", tomorrow, tomorrow + 3600_000L, null);
        assertNull(none.getEventId());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CALENDAR);
        // The first insert creates the calendar and still hands back the event's id.
        Task task = add("call", tomorrow, tomorrow + 3600_000L, null);
        assertNotNull(task.getEventId());
        // The event's title is the task's content, and eventId parses as the provider's id.
        assertEquals("call", calendar.events.get(Long.valueOf(task.getEventId())));
        // A reminder already in the past makes no event, so the count stays 1.
        add("past", DateUtil.getZeroTime(new Date().getTime()) - 86400_000L, tomorrow - 2 * 86400_000L, null);
        assertEquals(1, calendar.events.size());
        // A refused event gets no reminder; a calendar that can't be made is not tried for ever.
        calendar.refuse = true;
        // A refused insert leaves eventId null.
        assertNull(add("refused", tomorrow, tomorrow + 3600_000L, null).getEventId());
        // With no calendar left, creating one is refused too, and the task still saves without an
        // event.
        calendar.calendars.clear();
        assertNull(add("no calendar", tomorrow, tomorrow + 3600_000L, null).getEventId());
        // Only the first event ever got a reminder.
        assertEquals(1, calendar.reminders.size());
        calendar.refuse = false;

        // Deleting the task also deletes its calendar event.
        manager.deleteTask(handler, 3, off(() -> dao.queryTaskByTaskId(7, task.getTaskId()).get(0)));
        await(3);
        assertEquals(0, calendar.events.size());
    }
}
