/*
 * Drives RepeatManageActivity against the app's real Room database and checks both the series list
 * it draws and what it writes to the system calendar. Each test inserts tasks first, then builds
 * the activity with Robolectric. Tasks that share a standbyStr1 value form one series. Loading and
 * deleting run off the main thread, so every check polls with waitFor, which keeps draining the
 * main looper until the posted result shows up. The first test lists two series and deletes one
 * partly and one wholly. The second test uses the overflow menu to write reminders into a fake
 * calendar provider and then clear them.
 */
package com.calmezo.jmschedule.acty;

import static com.calmezo.jmschedule.TestBackend.off;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calmezo.jmschedule.Application;
import com.calmezo.jmschedule.R;
import com.calmezo.jmschedule.SharedPre;
import com.calmezo.jmschedule.db.AppDatabase;
import com.calmezo.jmschedule.db.Task;
import com.calmezo.jmschedule.db.TaskDao;
import com.calmezo.jmschedule.db.TaskManagerTest.FakeCalendar;
import com.calmezo.jmschedule.util.DateUtil;
import com.calmezo.jmschedule.widget.LoadingDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/**
 * RepeatManageActivity over the app's database: the series list, deleting a series from its
 * dialog, and the menu that corrects and clears the reminders in the system calendar.
 */
@RunWith(RobolectricTestRunner.class)
public class RepeatManageTest {

    /**
     * Stored as the signed-in user in setUp and stamped on every inserted task, so the activity's
     * per-user queries find them.
     */
    private static final int USER = 7;
    /**
     * The start of today passed to DateUtil.getFrontTime with 1; every task gets this to-do time,
     * and the reminder in the calendar test is one hour (3600_000 ms) after it.
     */
    private final long tomorrow = DateUtil.getFrontTime(DateUtil.getZeroTime(System.currentTimeMillis()), 1);
    private TaskDao dao;
    private RepeatManageActivity activity;

    @Before
    public void setUp() {
        // Written before any activity is built, because the activity reads the current user when
        // it loads.
        SharedPre.instance().setInt("userId", USER);
        dao = AppDatabase.getInstance(Application.sContext).taskDao();
    }


    /**
     * Inserts one task owned by USER; repeatId goes into standbyStr1 as the series key, and null
     * leaves the task outside every series. TestBackend.off runs the insert away from the main
     * thread and waits for it.
     */
    private void add(String id, String content, String repeatId, boolean complete, long reminderTime) throws Exception {
        Task t = new Task();
        t.setUserId(USER);
        t.setTaskId(id);
        t.setTaskContent(content);
        t.setTodoTime(tomorrow);
        t.setReminderTime(reminderTime);
        t.setComplete(complete);
        t.setStandbyStr1(repeatId);
        t.setStatus("add");
        off(() -> {
            dao.insertTask(t);
            return null;
        });
    }

    /**
     * Gives background work up to 1000 rounds of idling the main looper with 5 ms sleeps between
     * them. Results posted to the main thread are delivered on each idle, so the condition can
     * turn true; if it never does, the test fails.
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

    /**
     * A RecyclerView only creates its row views during layout. Measuring it exactly at 800×2000
     * and laying it out makes getChildCount and findViewHolderForAdapterPosition see the bound
     * rows.
     */
    private RecyclerView list() {
        RecyclerView rv = activity.findViewById(R.id.recycler);
        rv.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 800, 2000);
        return rv;
    }

    /**
     * Joins the content text of each laid-out row with single spaces, so "read swim" means "read"
     * is at position 0 and "swim" at position 1.
     */
    private String rows() {
        RecyclerView rv = list();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rv.getChildCount(); i++) {
            sb.append(((TextView) rv.getChildAt(i).findViewById(R.id.content)).getText()).append(' ');
        }
        return sb.toString().trim();
    }

    /**
     * Space-separated ids of the tasks still stored for one series, read from the database off the
     * main thread; an empty string means the series is gone.
     */
    private String series(String repeatId) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Task t : off(() -> dao.queryRepeatTasks(USER, repeatId))) {
            sb.append(t.getTaskId()).append(' ');
        }
        return sb.toString().trim();
    }

    /** Opens the series of the row and deletes it with the menu entry which (0 all, 1 keep completed). */
    private void deleteSeries(int row, int which) throws InterruptedException {
        // Clicking the row opens the series dialog, and its task list loads asynchronously. Delete
        // is pressed only after both of the series' two tasks are shown, and the chosen entry of
        // the confirmation list is then picked.
        list().findViewHolderForAdapterPosition(row).itemView.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView tasks = dialog.findViewById(R.id.recycler);
        waitFor(() -> tasks.getAdapter().getItemCount() == 2);
        dialog.findViewById(R.id.delete).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        // The dialog closes once the deletion has finished, so the toast and the database can be
        // checked right after.
        waitFor(() -> !dialog.isShowing());
        assertEquals(activity.getString(R.string.tip_delete_repeat_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void seriesAreListedAndDeletedWholeOrKeepingTheCompletedTasks() throws Exception {
        // Series g1 has the completed s1 and the open s2; series g2 has two open tasks. The list
        // orders "read" before "swim".
        add("s1", "swim", "g1", true, 0);
        add("s2", "swim", "g1", false, 0);
        add("r1", "read", "g2", false, 0);
        add("r2", "read", "g2", false, 0);
        activity = Robolectric.buildActivity(RepeatManageActivity.class).setup().get();
        waitFor(() -> rows().equals("read swim"));
        assertEquals(View.GONE, activity.findViewById(R.id.empty_view).getVisibility());

        // Cleared first so that the later assertTrue shows the deletion itself raised the flag for
        // the main task list.
        Application.tempNeedUpdateTaskList = false;
        // Row 1 is swim (g1), and which = 1 keeps completed tasks, so only s1 survives. Because
        // the series still has a task, its row stays listed.
        deleteSeries(1, 1);
        assertEquals("s1", series("g1"));
        waitFor(() -> rows().equals("read swim"));
        assertTrue(Application.tempNeedUpdateTaskList);

        // Row 0 is read (g2), and which = 0 removes both r1 and r2, so only swim is left in the
        // list.
        deleteSeries(0, 0);
        assertEquals("", series("g2"));
        waitFor(() -> rows().equals("swim"));
    }

    /**
     * Opens the popup from the more button and calls its listener with the menu item directly,
     * which stands for tapping that entry.
     */
    private void menu(int item) {
        activity.findViewById(R.id.more).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    /**
     * Presses the positive button of the newest alert dialog.
     */
    private void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog hands the click on through the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void menuAsksForTheCalendarThenCorrectsAndClearsTheReminders() throws Exception {
        // Registered under the calendar authority, so the activity's calendar reads and writes go
        // to this provider, and its events map can be inspected.
        FakeCalendar calendar = Robolectric.setupContentProvider(FakeCalendar.class, CalendarContract.AUTHORITY);
        // Not part of any series, so the list stays empty while this task still carries a reminder
        // for the calendar actions.
        add("c1", "call", null, false, tomorrow + 3600_000L);
        activity = Robolectric.buildActivity(RepeatManageActivity.class).setup().get();
        waitFor(() -> activity.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);

        // Without calendar permission the entry shows no confirmation and requests permissions
        // instead; WRITE_CALENDAR is the second name in that request.
        menu(R.id.item_0);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(Manifest.permission.WRITE_CALENDAR,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[1]);

        // With both permissions granted, correcting writes one event whose value prints as "call".
        // The loading dialog shown during the work is closed once the success toast appears.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        menu(R.id.item_0);
        confirm();
        waitFor(() -> activity.getString(R.string.correct_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("[call]", calendar.events.values().toString());
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());

        // Clearing removes every event. The toast is checked without polling because the idle in
        // confirm already lets the clear finish.
        menu(R.id.item_1);
        confirm();
        assertEquals(0, calendar.events.size());
        assertEquals(activity.getString(R.string.clear_success), ShadowToast.getTextOfLatestToast());
    }
}
