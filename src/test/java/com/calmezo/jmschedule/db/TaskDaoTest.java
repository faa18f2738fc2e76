/*
 * Checks TaskDao's queries on an in-memory Room database built for each test and closed after it.
 * The add helper stores a task for user 7, using the content as its taskId, then reads the row
 * back so the test holds its generated id. Tests seed tasks that differ in day, sort value,
 * completion, deletion flag, category (standbyInt1) and repeat id (standbyStr1). Each query's
 * result is then compared as comma-joined contents, which fixes both which rows it returns and in
 * what order.
 */
package com.calmezo.jmschedule.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.room.Room;

import com.calmezo.jmschedule.model.ChartPoint;
import com.calmezo.jmschedule.model.RepeatGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The SQL of TaskDao_Impl on the tables AppDatabase_Impl creates.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskDaoTest {

    /**
     * The user all queries ask for; rows moved to USER + 1 must never appear.
     */
    private static final int USER = 7;
    private AppDatabase db;
    private TaskDao dao;

    @Before
    public void setUp() {
        // In memory, so every test starts empty; main-thread queries are allowed because the tests
        // call the DAO directly.
        db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase.class)
                .allowMainThreadQueries().build();
        dao = db.taskDao();
    }

    @After
    public void tearDown() {
        db.close();
    }

    /**
     * Local midnight of the given date; month is 1-based (day(2024, 3, 10) sets Calendar month 2),
     * and clear() zeroes the time fields.
     */
    static long day(int y, int m, int d) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(y, m - 1, d);
        return c.getTimeInMillis();
    }

    /**
     * The taskId equals the content, so get(0) finds this row provided contents are unique within
     * a test.
     */
    private Task add(String content, long todoTime, float sort, boolean complete) {
        Task t = new Task();
        t.setUserId(USER);
        t.setTaskId(content);
        t.setTaskContent(content);
        t.setTodoTime(todoTime);
        t.setTaskSort(sort);
        t.setComplete(complete);
        t.setStatus("add");
        dao.insertTask(t);
        return dao.queryTaskByTaskId(USER, content).get(0);
    }

    /**
     * Joins contents with commas; an empty list gives "".
     */
    private static String contents(List<Task> list) {
        List<String> out = new ArrayList<>();
        for (Task t : list) {
            out.add(t.getTaskContent());
        }
        return String.join(",", out);
    }

    @Test
    public void byDateQueriesOrderBySortWithTheirVariants() {
        long d = day(2024, 3, 10);
        // Sort values differ from time order, so the expected strings show ordering by sort.
        add("b", d + 3600_000, 200, false);
        add("a", d, 100, true);
        add("c", d + 7200_000, 300, false);
        add("next", day(2024, 3, 11), 50, false);
        // A row flagged as deleting must drop out of every date query.
        Task gone = add("gone", d, 150, false);
        dao.updateIsDeletingById(USER, gone.getId(), true);
        Task other = add("other", d, 1, false);
        // Moving the row to another user through updateTasks changes exactly one row.
        other.setUserId(USER + 1);
        assertEquals(1, dao.updateTasks(other));

        // Date queries take the day as a "yyyy-MM-dd" string.
        String date = "2024-03-10";
        // Ascending sort: a (100), b (200), c (300); gone (150) is filtered out.
        assertEquals("a,b,c", contents(dao.queryTasksByDate(USER, date)));
        assertEquals("c,b,a", contents(dao.queryTasksByDateDESC(USER, date)));
        // ComBot puts completed tasks last: b, c, then a.
        assertEquals("b,c,a", contents(dao.queryTasksByDate_ComBot(USER, date)));
        assertEquals("c,b,a", contents(dao.queryTasksByDateDESC_ComBot(USER, date)));
        // unCom leaves out the completed a.
        assertEquals("b,c", contents(dao.queryTasksByDate_unCom(USER, date)));
        assertEquals("c,b", contents(dao.queryTasksByDateDESC_ComBot_unCom(USER, date)));
        assertEquals(300, dao.queryTaskMaxSortByDate(USER, date));
        // A day with no tasks gives 0 rather than failing.
        assertEquals(0, dao.queryTaskMaxSortByDate(USER, "2024-03-12"));
    }

    @Test
    public void inboxAndRecentWindowKeepTheirTasks() {
        long today = day(2024, 5, 20);
        // The last millisecond of 29 May, so the window runs from 20 May to the end of the 29th.
        long end = day(2024, 5, 30) - 1;
        add("box", 0, 100, false);
        Task boxCat = add("boxCat", 0, 200, false);
        dao.updateTasks(withCategory(boxCat, 3));
        add("overdueOpen", day(2024, 5, 18), 100, false);
        add("overdueDone", day(2024, 5, 18), 200, true);
        add("today", today, 100, true);
        add("lastDay", day(2024, 5, 29), 100, false);
        add("beyond", day(2024, 5, 30), 100, false);
        Task cat = add("todayCat", today, 200, false);
        dao.updateTasks(withCategory(cat, 3));

        // boxCat (sort 200, added later) comes before box (sort 100).
        assertEquals("boxCat,box", contents(dao.queryTasksInBox(USER)));
        assertEquals("box", contents(dao.queryTasksInBox_missCategory(USER)));
        // Open overdue work is kept and done overdue work dropped; beyond, at midnight of the
        // 30th, is one past end.
        assertEquals("overdueOpen,today,todayCat,lastDay",
                contents(dao.queryTasksRecently(USER, today, end, today)));
        // The extra argument keeps only category 3.
        assertEquals("todayCat", contents(dao.queryTasksRecently(USER, today, end, today, 3)));
        assertEquals("boxCat", contents(dao.queryTasksRecentlyNoDate(USER, 3)));
        assertEquals("box", contents(dao.queryTasksNoDateNoCategory(USER)));
    }

    /**
     * Returns the same task so it can go straight into updateTasks.
     */
    private static Task withCategory(Task t, int categoryId) {
        t.setStandbyInt1(categoryId);
        return t;
    }

    @Test
    public void repeatGroupsSearchAndSnowAssessByRowId() {
        for (String s : new String[]{"g1", "g2", "g3"}) {
            // s.charAt(1) - '0' turns "g2" into 2, so the tasks fall on 1, 2 and 3 January; only
            // g1 is complete.
            Task t = add("run " + s, day(2024, 1, s.charAt(1) - '0'), 100, s.equals("g1"));
            t.setStandbyStr1("G");
            dao.updateTasks(t);
        }
        Task lone = add("read", day(2024, 1, 5), 100, false);
        // The literal "null" repeat id makes no group, as the group count of one shows.
        lone.setStandbyStr1("null");
        lone.setTaskDescribe("a RUN book");
        dao.updateTasks(lone);

        List<RepeatGroup> groups = dao.queryRepeatGroup(USER);
        assertEquals(1, groups.size());
        assertEquals("G", groups.get(0).getRepeatId());
        assertTrue(groups.get(0).getContent().startsWith("run "));
        assertEquals("run g1,run g2,run g3", contents(dao.queryRepeatTasks(USER, "G")));
        // With false the completed g1 is left out.
        assertEquals("run g2,run g3", contents(dao.queryRepeatTasks(USER, "G", false)));

        // LIKE matches content and description, case-insensitively for ASCII.
        assertEquals("read,run g3,run g2,run g1", contents(dao.searchTaskByLike(USER, "run")));
        // "book" appears only in the description.
        assertEquals("read", contents(dao.searchTaskByLike(USER, "book")));

        // The int of updateSnowAssessById is the row id.
        dao.updateSnowAssessById(USER, lone.getId(), 9);
        assertEquals(9, dao.queryTaskByTaskId(USER, "read").get(0).getSnowAssess());
    }

    @Test
    public void chartPointsCountPerDayWithinInclusiveBounds() {
        long d1 = day(2024, 2, 1);
        long d2 = day(2024, 2, 2);
        add("a", d1, 100, true);
        add("b", d1, 200, true);
        add("c", d1, 300, false);
        add("d", d2, 100, false);
        add("e", day(2024, 2, 3), 100, true);

        // Both bounds are inclusive: d2 is midnight of 2 February and the task at exactly d2
        // counts; 3 February does not.
        List<ChartPoint> all = dao.queryTaskNumPerDay(USER, d1, d2);
        assertEquals(2, all.size());
        // Labels are "yyyy-MM-dd"; 1 February has three tasks, two of them done.
        assertEquals("2024-02-01", all.get(0).getLabel());
        assertEquals(3f, all.get(0).getValue(), 0);
        assertEquals(1f, all.get(1).getValue(), 0);
        List<ChartPoint> done = dao.queryTaskCompleteNumPerDay(USER, d1, d2);
        // Days with no completed task give no point, so only 1 February appears.
        assertEquals(1, done.size());
        assertEquals(2f, done.get(0).getValue(), 0);
    }
}
