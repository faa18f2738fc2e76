/*
 * Robolectric tests of MainActivity's day list for user 7: signing tasks and subtasks done,
 * sorting by drag, deleting by swipe, the month calendar's marks, and the extras a widget sends.
 * Tasks are inserted straight into the app database and read back with stored(), while waitFor()
 * idles the main looper and sleeps so that the page's database work can finish. list() lays the
 * recycler out at a fixed size so that its rows exist, and rows() and row() read them. The
 * ActivityController is kept so that a test can later deliver new intents to the same activity.
 */
package com.calmezo.jmschedule.acty;

import static com.calmezo.jmschedule.TestBackend.off;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.calmezo.jmschedule.Application;
import com.calmezo.jmschedule.R;
import com.calmezo.jmschedule.SharedPre;
import com.calmezo.jmschedule.adapter.TodoItemTouchHelperCallback;
import com.calmezo.jmschedule.adapter.TodoTaskAdapter;
import com.calmezo.jmschedule.db.AppDatabase;
import com.calmezo.jmschedule.db.Task;
import com.calmezo.jmschedule.db.TaskDao;
import com.calmezo.jmschedule.model.SubTask;
import com.calmezo.jmschedule.util.DateUtil;
import com.calmezo.jmschedule.util.SubtaskUtil;
import com.calmezo.jmschedule.widget.AddTaskDialog;
import com.calmezo.jmschedule.widget.TaskDetailDialog;
import com.calmezo.jmschedule.widget.TodoMonthView;
import com.calmezo.jmschedule.widget.calendarview.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The to-do page in MainActivity over the app's database: signing, dragging, swiping, the
 * calendar's marks and the widget's extras.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class TodoPageTest {

    private static final int USER = 7;
    private final long today = DateUtil.getZeroTime(System.currentTimeMillis());
    private TaskDao dao;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        SharedPre.instance().setInt("userId", USER);
        dao = AppDatabase.getInstance(Application.sContext).taskDao();
    }


    /**
     * The id is also the content; the sort decides the order on the day list, and subtasks is the
     * packed string stored in standbyStr2.
     */
    private void add(String id, long todoTime, float sort, boolean complete, String subtasks) throws Exception {
        Task t = new Task();
        t.setUserId(USER);
        t.setTaskId(id);
        t.setTaskContent(id);
        t.setTodoTime(todoTime);
        t.setTaskSort(sort);
        t.setComplete(complete);
        t.setStatus("add");
        t.setStandbyStr2(subtasks);
        off(() -> {
            dao.insertTask(t);
            return null;
        });
    }

    /** The task as stored, or null once deleted. */
    private Task stored(String id) throws Exception {
        List<Task> list = off(() -> dao.queryTaskByTaskId(USER, id));
        // An empty result means the task was deleted, so null is returned instead of failing.
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Each pass runs the main looper's pending work and then checks; after 1000 passes, with 5 ms
     * sleeps between them, the test fails.
     */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(5);
        }
        fail("condition not met");
    }

    private void start(Intent intent) {
        // The controller is kept so that widgetExtrasOpenATaskTodayAndTheAddDialog can pause the
        // activity, send new intents and resume it.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
    }

    private RecyclerView list() {
        RecyclerView rv = activity.findViewById(R.id.todo_recycler);
        // A fixed 800x4000 measure and layout binds every row without a window, so the child count
        // and holders exist.
        rv.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 800, 4000);
        return rv;
    }

    /** The contents of the rows shown, top to bottom. */
    private String rows() {
        RecyclerView rv = list();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View content = rv.getChildAt(i).findViewById(R.id.task_content);
            sb.append(content == null ? "-" : ((android.widget.TextView) content).getText()).append(' ');
        }
        return sb.toString().trim();
    }

    /** Waits until the stored task meets the condition (null once deleted). */
    private void waitStored(String id, java.util.function.Predicate<Task> condition) throws InterruptedException {
        waitFor(() -> {
            try {
                // A query that throws counts as not met, and the next pass tries again.
                return condition.test(stored(id));
            } catch (Exception e) {
                return false;
            }
        });
    }

    private void waitRows(String expected) throws InterruptedException {
        waitFor(() -> rows().equals(expected));
    }

    private View row(int position) {
        // Throws if the position was not laid out, since the holder is then null.
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void signCompletesATaskAndTheLastSubtaskCompletesItsTask() throws Exception {
        // Task a has s1 done and s2 open; sorts 100 and 200 put a above b.
        add("a", today, 100, false, SubtaskUtil.packageSubtasks(Arrays.asList(new SubTask(true, "s1"), new SubTask(false, "s2"))));
        add("b", today, 200, false, null);
        start(new Intent());
        waitRows("a b");

        // The sign area hands its row's number view to the listener.
        assertSame(row(1).findViewById(R.id.sign_number), row(1).findViewById(R.id.sign_layout).getTag(R.string.tag_sign_number));
        row(1).findViewById(R.id.sign_layout).performClick();
        waitStored("b", Task::isComplete);

        // sub_1 is a's second subtask view, which shows the still-open s2.
        ViewGroup sub = row(0).findViewById(R.id.sub_1);
        assertEquals("s2", ((android.widget.TextView) sub.findViewById(R.id.sub_content)).getText().toString());
        sub.findViewById(R.id.sub_checkbox).performClick();
        // Ticking the last open subtask marks the parent task done too, and every packed subtask
        // reads as complete.
        waitStored("a", Task::isComplete);
        assertTrue(SubtaskUtil.isSubtasksComplete(stored("a").getStandbyStr2()));
    }

    @Test
    public void dragToTheTopAndBetweenRowsSavesTheNewSort() throws Exception {
        add("x", today, 0, false, null);
        add("y", today, 50, false, null);
        add("z", today, 100, false, null);
        start(new Intent());
        waitRows("x y z");

        RecyclerView rv = list();
        // A callback built over the list's own adapter, called in the order a real drag uses:
        // select, move, then clear.
        TodoItemTouchHelperCallback callback = new TodoItemTouchHelperCallback(activity, (TodoTaskAdapter) rv.getAdapter());
        RecyclerView.ViewHolder dragged = rv.findViewHolderForAdapterPosition(2);
        callback.onSelectedChanged(dragged, ItemTouchHelper.ACTION_STATE_DRAG);
        callback.onMove(rv, dragged, rv.findViewHolderForAdapterPosition(1));
        // Two moves carry z from position 2 up to position 0.
        callback.onMove(rv, dragged, rv.findViewHolderForAdapterPosition(0));
        callback.clearView(rv, dragged);
        // Above a row sorted 0 the new sort goes negative.
        waitStored("z", t -> t.getTaskSort() == -100f);
        // z's new sort of -100 puts it above x at 0, giving "z x y".
        waitRows("z x y");

        // The list is taken again because the reload rebinds the rows and the old holders no
        // longer match the positions.
        rv = list();
        dragged = rv.findViewHolderForAdapterPosition(2);
        callback.onSelectedChanged(dragged, ItemTouchHelper.ACTION_STATE_DRAG);
        callback.onMove(rv, dragged, rv.findViewHolderForAdapterPosition(1));
        callback.clearView(rv, dragged);
        // The expected -50 lies midway between z's -100 and x's 0, the two rows y is dropped
        // between.
        waitStored("y", t -> t.getTaskSort() == -50f);
        waitRows("z y x");
    }

    @Test
    public void swipeLeftDeletesTheTaskAfterConfirming() throws Exception {
        add("p", today, 100, false, null);
        add("q", today, 200, false, null);
        start(new Intent());
        waitRows("p q");

        RecyclerView rv = list();
        // A left swipe on row 0, task p, opens a confirmation dialog instead of deleting at once.
        new TodoItemTouchHelperCallback(activity, (TodoTaskAdapter) rv.getAdapter())
                .onSwiped(rv.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        // A reload while the dialog is open does not change which task it deletes.
        ((TodoTaskAdapter) rv.getAdapter()).addList(Arrays.asList(stored("q")), false);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only p is deleted, even though the adapter's list was replaced in between.
        waitStored("p", t -> t == null);
        waitRows("q");
    }

    @Test
    public void monthViewMarksThePercentDoneAndATapShowsThatDay() throws Exception {
        int dayOfMonth = java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH);
        // Moving 7 days toward the middle of the month keeps "other" in the current month: days 1
        // to 15 go forward to at most day 22, and days 16 to 31 go back to at least day 9.
        long other = DateUtil.getFrontTime(today, dayOfMonth <= 15 ? 7 : -7);
        add("open", today, 100, false, null);
        add("done", today, 200, true, null);
        add("later", other, 100, true, null);
        start(new Intent());
        waitRows("open done");

        TodoMonthView monthView = (TodoMonthView) ((ViewGroup) activity.findViewById(R.id.todo_calendar_layout)).getChildAt(0);
        // Today has one of its two tasks done, so its scheme is "50"; "other" has its only task
        // done, giving "100".
        waitFor(() -> "50".equals(scheme(monthView, today)));
        assertEquals("100", scheme(monthView, other));
        // The neighbouring day, also in the current month by the same rule, has no tasks and is
        // marked "-1".
        assertEquals("-1", scheme(monthView, DateUtil.getFrontTime(today, dayOfMonth <= 15 ? 1 : -1)));

        List<Calendar> items = monthView.getItems();
        int index = 0;
        while (items.get(index).getTimeInMillis() != other) {
            index++;
        }
        // The month view is a grid of 7 columns with items.size() / 7 rows; for example, index 10
        // is column 3, row 1, and the 5 px offset keeps the touch inside that cell.
        float x = index % 7 * monthView.getWidth() / 7f + 5;
        float y = index / 7 * monthView.getHeight() / (items.size() / 7f) + 5;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point form a tap, which selects "other" and lists its task.
        monthView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        monthView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        waitRows("later");
    }

    /**
     * Returns the scheme of the calendar item whose time equals the given midnight, or null if no
     * item matches.
     */
    private static String scheme(TodoMonthView monthView, long day) {
        for (Calendar calendar : monthView.getItems()) {
            if (calendar.getTimeInMillis() == day) {
                return calendar.getScheme();
            }
        }
        return null;
    }

    @Test
    public void widgetExtrasOpenATaskTodayAndTheAddDialog() throws Exception {
        add("t", today, 100, false, null);
        // Extra 13 together with a taskId opens that task's detail dialog as the activity starts.
        start(new Intent().putExtra("new_main_todo", 13).putExtra("taskId", "t"));
        Dialog detail = ShadowDialog.getLatestDialog();
        assertTrue(detail instanceof TaskDetailDialog && detail.isShowing());
        assertEquals("t", ((TaskDetailDialog) detail).getTaskId());
        detail.dismiss();

        // Away to next month, then the widget's title brings back today's list.
        activity.findViewById(R.id.todo_next).performClick();
        // The next month's view shows a single row without content for the shown day.
        waitRows("-");
        // pause, newIntent and resume deliver a new intent; extra 11 returns to today's list and
        // puts today's date in the title.
        controller.pause().newIntent(new Intent().putExtra("new_main_todo", 11)).resume();
        waitRows("t");
        assertEquals(DateUtil.getDateStrYmd2(today), ((android.widget.TextView) activity.findViewById(R.id.todo_title)).getText().toString());

        // Extra 12 opens the add-task dialog.
        controller.pause().newIntent(new Intent().putExtra("new_main_todo", 12)).resume();
        Dialog add = ShadowDialog.getLatestDialog();
        assertTrue(add instanceof AddTaskDialog && add.isShowing());
    }
}
