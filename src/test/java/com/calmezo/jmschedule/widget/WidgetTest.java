package com.calmezo.jmschedule.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import androidx.fragment.app.FragmentActivity;

import com.calmezo.jmschedule.Application;
import com.calmezo.jmschedule.R;
import com.calmezo.jmschedule.SharedPre;
import com.calmezo.jmschedule.acty.TodoFragment;
import com.calmezo.jmschedule.db.AppDatabase;
import com.calmezo.jmschedule.db.Task;
import com.calmezo.jmschedule.db.TaskManagerTest.FakeCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    @Test
    public void reminderIsThePickedTimeOnTheTasksDay() throws Exception {
        // stored queries tasks with this same user id 3, so the new task is looked up under the
        // user the page saves it for.
        SharedPre.instance().setInt("userId", 3);
        // Registers FakeCalendar under the calendar authority and grants both calendar
        // permissions. Any calendar access made by the add flow then reaches the fake provider.
        Robolectric.setupContentProvider(FakeCalendar.class, CalendarContract.AUTHORITY);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        TodoFragment page = new TodoFragment();
        // commitNow attaches the fragment at once, so getView is non-null on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();

        page.getView().findViewById(R.id.todo_add).performClick();
        // getLatestDialog is the last shown dialog. Here that is the add dialog; after the
        // reminder click it is the time picker shown over it.
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.task_content_input)).setText("dentist");
        add.findViewById(R.id.task_reminder).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // Takes the parent of the first NumberPicker found, so children 0 and 1 are the two
        // sibling columns. The expected 9:05 shows they are the hour and the minute.
        ViewGroup pickers = (ViewGroup) findPicker(picker.getWindow().getDecorView()).getParent();
        ((NumberPicker) pickers.getChildAt(0)).setValue(9);
        ((NumberPicker) pickers.getChildAt(1)).setValue(5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so work posted by the positive button has run before the add
        // dialog is confirmed.
        shadowOf(Looper.getMainLooper()).idle();
        add.findViewById(R.id.btn_sure).performClick();

        // Expected value is today at 09:05:00.000 local time. The stored reminder must therefore
        // carry the picked hour and minute on the task's date, with seconds and milliseconds
        // cleared.
        Calendar nineFive = Calendar.getInstance();
        nineFive.set(Calendar.HOUR_OF_DAY, 9);
        nineFive.set(Calendar.MINUTE, 5);
        nineFive.set(Calendar.SECOND, 0);
        nineFive.set(Calendar.MILLISECOND, 0);
        assertEquals(nineFive.getTimeInMillis(), stored("dentist").getReminderTime());
    }

    /** Runs the main looper until the task is stored; Room refuses the main thread. */
    private static Task stored(String content) throws Exception {
        // Up to 1000 rounds with 5 ms sleeps, so roughly five seconds plus looper time before
        // giving up.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            FutureTask<List<Task>> query = new FutureTask<>(() ->
                    AppDatabase.getInstance(Application.sContext).taskDao().queryAllTasks(3));
            // get blocks until the query on the new thread returns, so each round reads a complete
            // list.
            new Thread(query).start();
            for (Task task : query.get()) {
                if (task.getTaskContent().equals(content)) {
                    return task;
                }
            }
            Thread.sleep(5);
        }
        // fail throws, so the return after it only satisfies the compiler.
        fail("not stored: " + content);
        return null;
    }

    /**
     * Depth-first search in child order: it returns the first NumberPicker reached, or null when
     * the subtree holds none.
     */
    private static View findPicker(View view) {
        if (view instanceof NumberPicker) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findPicker(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
