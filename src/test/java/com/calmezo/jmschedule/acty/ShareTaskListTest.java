/*
 * Checks ShareTaskListActivity for one fixed day: the numbered rows it draws, the text it shares,
 * and the picture it saves to the media store and shares. Tasks go into Room on a worker thread.
 * The activity is then started with the day as its currentDate extra, and waitFor idles the main
 * looper until the expected number of rows is drawn. Sharing always goes through a chooser, and
 * shared() unwraps the intent inside it.
 */
package com.calmezo.jmschedule.acty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmezo.jmschedule.Application;
import com.calmezo.jmschedule.R;
import com.calmezo.jmschedule.SharedPre;
import com.calmezo.jmschedule.db.AppDatabase;
import com.calmezo.jmschedule.db.Task;
import com.calmezo.jmschedule.db.TaskDao;
import com.calmezo.jmschedule.util.DateUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

/**
 * ShareTaskListActivity for one day of the to-do list: the text shared and the picture saved.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTaskListTest {

    private static final int USER = 7;
    private long day;
    private TaskDao dao;
    private ShareTaskListActivity activity;
    private LinearLayout listView;

    @Before
    public void setUp() {
        SharedPre.instance().setInt("userId", USER);
        dao = AppDatabase.getInstance(Application.sContext).taskDao();
        // Cleared first so that the time fields are zero, which makes the day local midnight. The
        // title date format expects it to fall on a Monday.
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2030, 0, 7);
        day = c.getTimeInMillis();
    }

    /**
     * The content doubles as the task id. The sort value orders the open tasks, and completed
     * tasks are drawn after them whatever their sort.
     */
    private void add(String content, float sort, boolean complete) throws Exception {
        Task t = new Task();
        t.setUserId(USER);
        t.setTaskId(content);
        t.setTaskContent(content);
        t.setTodoTime(day);
        t.setTaskSort(sort);
        t.setComplete(complete);
        t.setStatus("add");
        // Room refuses the main thread, where a test runs.
        FutureTask<Void> insert = new FutureTask<>(() -> dao.insertTask(t), null);
        new Thread(insert).start();
        insert.get();
    }

    /**
     * Up to 1000 rounds of idling the main looper, 5 ms apart, before failing, so the asynchronous
     * load has time to post its rows.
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
     * Waits for the row count and not for a single idle, because the tasks load off the main
     * thread.
     */
    private void start(long date, int rows) throws InterruptedException {
        activity = Robolectric.buildActivity(ShareTaskListActivity.class,
                new Intent().putExtra("currentDate", date)).setup().get();
        listView = activity.findViewById(R.id.list_view);
        waitFor(() -> listView.getChildCount() == rows);
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The intent inside the chooser the activity started last. */
    private Intent shared() {
        // The last started activity is a chooser, and the intent being shared is its EXTRA_INTENT.
        return shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void theDaysTasksAreNumberedAndSharedAsText() throws Exception {
        add("pay rent", 100, true);
        add("buy milk", 200, false);
        start(day, 2);
        assertEquals("JM Schedule", text(activity.getWindow().getDecorView(), R.id.share_title));
        assertEquals("2030/01/07 Mon", text(activity.getWindow().getDecorView(), R.id.share_date));
        // The completed "pay rent" sorts after the open "buy milk" despite its lower sort value,
        // so it is row 2, numbered "2." and struck through.
        View done = listView.getChildAt(1);
        assertEquals("2.", text(done, R.id.sign_number));
        assertEquals("pay rent", text(done, R.id.task_content));
        TextView content = done.findViewById(R.id.task_content);
        assertTrue((content.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);

        activity.findViewById(R.id.share_text).performClick();
        // Title, date, a blank line, then each task in list order, marked with □ when open and √
        // when done.
        assertEquals("JM Schedule\n2030/01/07 Mon\n\n□ buy milk\n√ pay rent", shared().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void anEmptyDaySharesTheAppInstead() throws Exception {
        // With no tasks the list is hidden, and the text share becomes an invitation to the app,
        // with its own subject.
        start(day, 0);
        waitFor(() -> listView.getVisibility() == View.GONE);
        activity.findViewById(R.id.share_text).performClick();
        Intent text = shared();
        assertEquals(activity.getString(R.string.share_todo_app), text.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Try this simple to-do and calendar app: http://a.app.qq.com/o/simple.jsp?pkgname=com.calmezo.jmschedule",
                text.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void thePictureIsSavedOnceAndShared() throws Exception {
        add("buy milk", 100, false);
        start(day, 1);
        activity.findViewById(R.id.save_pic).performClick();
        // Without the storage permission, the first tap only requests it and inserts nothing into
        // the media store.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[1]);
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        assertEquals(0, resolver.getInsertStatements().size());

        // The first picture of Robolectric's album; its file is a stream here.
        Uri image = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1);
        resolver.registerOutputStream(image, new ByteArrayOutputStream());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.save_pic).performClick();
        assertEquals(activity.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
        try (Cursor saved = activity.getContentResolver().query(image, null, null, null, null)) {
            assertTrue(saved.moveToFirst());
            assertTrue(saved.getString(saved.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)).startsWith("todolist_share_"));
            assertEquals(0, saved.getInt(saved.getColumnIndex(MediaStore.MediaColumns.IS_PENDING)));
        }

        // Sharing the picture uses the uri already saved: still only one insert, with that uri as
        // the stream.
        activity.findViewById(R.id.share_pic).performClick();
        Intent picture = shared();
        assertEquals("image/*", picture.getType());
        assertEquals(image, picture.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(1, resolver.getInsertStatements().size());
    }
}
