package com.calmezo.jmschedule.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.calmezo.jmschedule.Application;
import com.calmezo.jmschedule.R;
import com.calmezo.jmschedule.SharedPre;
import com.calmezo.jmschedule.acty.TodoFragment;
import com.calmezo.jmschedule.db.AppDatabase;
import com.calmezo.jmschedule.db.Task;
import com.calmezo.jmschedule.model.RepeatRule;
import com.calmezo.jmschedule.util.DateUtil;
import com.calmezo.jmschedule.widget.calendarview.LunarCalendar;
import com.jaredrummler.materialspinner.MaterialSpinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.FutureTask;

/**
 * The to-do page's add and detail dialogs, saving through TaskManager.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskDialogsTest {

    /**
     * Attached to a fresh activity in setUp.
     */
    private TodoFragment page;
    /**
     * Local midnight of the day the test instance is created; new tasks are expected to be dated
     * to it.
     */
    private final long today = DateUtil.getZeroTime(new Date().getTime());

    @Before
    public void setUp() {
        // tasks() queries the same userId.
        SharedPre.instance().setInt("userId", 3);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        page = new TodoFragment();
        // commitNow attaches the fragment at once, so getView() is ready for the first click.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
    }

    /**
     * The user's tasks with this content, read off the main thread as Room demands.
     */
    private static List<Task> tasks(String content) throws Exception {
        // get() blocks the test thread until the query thread finishes.
        FutureTask<List<Task>> query = new FutureTask<>(() -> AppDatabase.getInstance(Application.sContext).taskDao().queryAllTasks(3));
        new Thread(query).start();
        List<Task> list = new ArrayList<>();
        for (Task task : query.get()) {
            if (task.getTaskContent().equals(content)) {
                list.add(task);
            }
        }
        return list;
    }

    /**
     * Runs the main looper until count tasks have this content.
     */
    private static List<Task> await(int count, String content) throws Exception {
        // Up to 1000 rounds with 5 ms sleeps before the test fails.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            List<Task> list = tasks(content);
            // The count must match exactly, so too many rows also keep the loop waiting until it
            // fails.
            if (list.size() == count) {
                return list;
            }
            Thread.sleep(5);
        }
        fail("not " + count + " x " + content);
        return null;
    }

    private Dialog addDialog(String content) {
        // The add button opens the add dialog, which getLatestDialog then returns.
        page.getView().findViewById(R.id.todo_add).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.task_content_input)).setText(content);
        return dialog;
    }

    private Task add(String content) throws Exception {
        addDialog(content).findViewById(R.id.btn_sure).performClick();
        return await(1, content).get(0);
    }

    /** The database's answer reaches the dialog's handler after the row is written. */
    private static void assertDismissed(Dialog dialog) throws Exception {
        for (int i = 0; i < 1000 && dialog.isShowing(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(dialog.isShowing());
    }

    private Dialog openDetail(Task task) throws Exception {
        // The detail dialog fills its fields after reading the task, so the loop waits until the
        // content input is no longer empty.
        page.onTaskClick(task.getTaskId());
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText content = dialog.findViewById(R.id.task_content_input);
        for (int i = 0; i < 1000 && content.length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertEquals(task.getTaskContent(), content.getText().toString());
        return dialog;
    }

    private static void menu(Dialog detail, int itemId) {
        detail.findViewById(R.id.task_more_op).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's item listener directly with the chosen item instead of clicking
        // through the menu.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
    }

    @Test
    public void addsATaskAndADailySeries() throws Exception {
        Task task = add("milk");
        // A plain add dates the task to today and sets snowAssess to 3.
        assertEquals(today, task.getTodoTime());
        assertEquals(3, task.getSnowAssess());

        Dialog dialog = addDialog("run");
        // Unfolds the extra options so that task_repeat can be clicked.
        dialog.findViewById(R.id.unfold_more_layout).performClick();
        dialog.findViewById(R.id.task_repeat).performClick();
        Dialog rule = ShadowDialog.getLatestDialog();
        // show_repeat_count enables the count field; a count of 3 gives three rows.
        rule.findViewById(R.id.show_repeat_count).performClick();
        ((EditText) rule.findViewById(R.id.repeat_count)).setText("3");
        rule.findViewById(R.id.sure_select).performClick();
        dialog.findViewById(R.id.btn_sure).performClick();

        List<Task> series = await(3, "run");
        for (int i = 0; i < 3; i++) {
            // The rows fall on consecutive days from today and share one non-null standbyStr1.
            assertEquals(DateUtil.getFrontTime(today, i), series.get(i).getTodoTime());
            assertNotNull(series.get(i).getStandbyStr1());
            assertEquals(series.get(0).getStandbyStr1(), series.get(i).getStandbyStr1());
        }
    }

    @Test
    public void editsATaskInItsDetail() throws Exception {
        Dialog detail = openDetail(add("tea"));
        ((EditText) detail.findViewById(R.id.task_content_input)).setText("green tea");
        // priority_3 makes the saved snowAssess 9 instead of 3.
        detail.findViewById(R.id.priority_3).performClick();
        detail.findViewById(R.id.btn_sure).performClick();

        assertEquals(9, await(1, "green tea").get(0).getSnowAssess());
        // The edit updates the same row, so nothing is left under the old content.
        assertEquals(0, tasks("tea").size());
        assertDismissed(detail);
    }

    @Test
    public void backAutoSavesTheRepeatRuleChosenInTheDetail() throws Exception {
        // With this on, leaving the detail with back saves it without a click on btn_sure.
        SharedPre.instance().setBoolean("set_auto_save_task", true);
        Dialog detail = openDetail(add("swim"));
        detail.findViewById(R.id.task_repeat).performClick();
        Dialog rule = ShadowDialog.getLatestDialog();
        rule.findViewById(R.id.show_repeat_count).performClick();
        ((EditText) rule.findViewById(R.id.repeat_count)).setText("3");
        rule.findViewById(R.id.sure_select).performClick();
        detail.onBackPressed();
        await(3, "swim");
    }

    @Test
    public void theRepeatDialogKeepsALunarYearlyRulesDate() {
        long date = DateUtil.getFrontTime(today, 40);
        RepeatRule rule = new RepeatRule();
        rule.setFreq(3);
        rule.setLunar(true);
        rule.setYearly_date(date);
        // A lunar yearly rule (freq 3) dated 40 days ahead.
        Dialog dialog = new RepeatRuleDialog(page.getActivity(), rule, today);
        dialog.show();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(date);
        // Showing the dialog must leave the rule's date unchanged.
        assertEquals(date, rule.getYearly_date());
        assertEquals(LunarCalendar.getLunarTextNoFestival(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)),
                ((TextView) dialog.findViewById(R.id.yearly_date)).getText().toString());
        // The lunar spinner shows index 1 for a lunar rule.
        assertEquals(1, ((MaterialSpinner) dialog.findViewById(R.id.spinner_lunar)).getSelectedIndex());
    }

    @Test
    public void copiesToTomorrowThenDeletes() throws Exception {
        Task task = add("call");
        Dialog detail = openDetail(task);
        menu(detail, R.id.item_copy_to_tomorrow);
        // Copying adds a second row dated tomorrow, which comes second in the query result.
        assertEquals(DateUtil.getFrontTime(today, 1), await(2, "call").get(1).getTodoTime());

        menu(detail, R.id.item_delete);
        // Confirms the delete in its alert dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        List<Task> left = await(1, "call");
        // Delete removes only the original, leaving tomorrow's copy.
        assertEquals(DateUtil.getFrontTime(today, 1), left.get(0).getTodoTime());
        assertDismissed(detail);
    }
}
