/*
 * Robolectric tests that start MainActivity over the app's database and check the to-do page's
 * view modes, its inbox actions, its search, its menu rows, the chart page and the update dialog.
 * Every test stores its tasks under user 8 through add() before start() builds the activity,
 * because the page reads them when it loads. rows() forces a full layout of a list so that its
 * rows can be read as a string, and waitRows() polls that string until it matches. The view mode
 * and the category mode are kept in SharedPre, so a test can preset them and then read them back.
 */
package com.calmezo.jmschedule.acty;

import static com.calmezo.jmschedule.TestBackend.off;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calmezo.jmschedule.Application;
import com.calmezo.jmschedule.R;
import com.calmezo.jmschedule.SharedPre;
import com.calmezo.jmschedule.TestBackend;
import com.calmezo.jmschedule.db.AppDatabase;
import com.calmezo.jmschedule.db.Task;
import com.calmezo.jmschedule.db.TaskDao;
import com.calmezo.jmschedule.db.Tomato;
import com.calmezo.jmschedule.model.ChartPoint;
import com.calmezo.jmschedule.util.DateUtil;
import com.calmezo.jmschedule.util.ViewUtil;
import com.calmezo.jmschedule.widget.CategoryAddDialog;
import com.calmezo.jmschedule.widget.CategorySelectDialog;
import com.calmezo.jmschedule.widget.TodoChromeMenu;
import com.calmezo.jmschedule.widget.TopLineChartView;
import com.calmezo.jmschedule.widget.UpdateDialog;
import com.github.mikephil.charting.charts.LineChart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Collections;

import backend.BackendServer;

/**
 * The to-do page's list modes, inbox, search and menu, the chart page, and the update prompt.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class TodoListModesTest {

    /**
     * Every task is inserted and queried under this id, and setUp() stores it as the current
     * "userId" so that the page shows these tasks.
     */
    private static final int USER = 8;
    private final long today = DateUtil.getZeroTime(System.currentTimeMillis());
    private TaskDao dao;
    private MainActivity activity;

    @Before
    public void setUp() {
        SharedPre.instance().setInt("userId", USER);
        dao = AppDatabase.getInstance(Application.sContext).taskDao();
    }

    /**
     * The content doubles as the task id, so stored(content) finds the task again; the category
     * goes into standbyInt1 and the status is "add".
     */
    private void add(String content, long todoTime, int category, String describe, boolean complete) {
        Task t = new Task();
        t.setUserId(USER);
        t.setTaskId(content);
        t.setTaskContent(content);
        t.setTaskDescribe(describe);
        t.setTodoTime(todoTime);
        t.setStandbyInt1(category);
        t.setComplete(complete);
        t.setStatus("add");
        // The insert goes through TestBackend.off, and the lambda returns null because the
        // insert's result is not needed.
        off(() -> {
            dao.insertTask(t);
            return null;
        });
    }

    private Task stored(String id) {
        // Takes the first match; an id that was never added leaves an empty result and get(0)
        // throws.
        return off(() -> dao.queryTaskByTaskId(USER, id)).get(0);
    }

    private void start() {
        // setup() takes the activity through create, start, resume and visible, so the page has
        // already begun loading the stored tasks.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The contents of the rows a list shows, top to bottom; "-" for a row without one. */
    private String rows(int id) {
        // Measuring and laying out at a fixed 800x4000 binds the rows without a real window; the
        // child count would stay zero without it.
        RecyclerView rv = activity.findViewById(id);
        rv.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 800, 4000);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView content = rv.getChildAt(i).findViewById(R.id.task_content);
            // A bound row without a task_content view, such as the one shown when nothing matches,
            // adds "-"; an empty list gives "" after trim.
            sb.append(content == null ? "-" : content.getText()).append(' ');
        }
        return sb.toString().trim();
    }

    private void waitRows(int id, String expected) {
        // The match is exact, so the order and the number of rows are both checked.
        TestBackend.waitFor(() -> rows(id).equals(expected));
    }

    private View row(int id, int position) {
        // Called for its layout pass, because findViewHolderForAdapterPosition only finds holders
        // of rows that have been laid out.
        rows(id);
        return ((RecyclerView) activity.findViewById(id)).findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Clicking the title opens a list dialog; in these tests 0 is the day view, 1 the list, 2 the
     * inbox and 3 category selection.
     */
    private void chooseMode(int which) {
        activity.findViewById(R.id.todo_title).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField only looks at the runtime class itself, so the name must be declared
        // there and not in a superclass.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** Opens the page's menu and answers its list. */
    private ListView menu() throws Exception {
        activity.findViewById(R.id.todo_menu).performClick();
        Object page = activity.getSupportFragmentManager().findFragmentByTag("todo");
        TodoChromeMenu menu = (TodoChromeMenu) field(page, "todoChromeMenu");
        assertTrue(menu.isShowing());
        return ((ListPopupWindow) field(menu, "mPopupWindow")).getListView();
    }

    @Test
    public void eachViewModeListsItsTasks() {
        // One category, id 5 named "Work", so it is the first row of the selection dialog opened
        // in mode 3.
        SharedPre.instance().setString("category_list", "[{\"categoryId\":5,\"categoryName\":\"Work\"}]");
        // 86400000 ms is one day, so "late" falls three days before today's midnight, and "box"
        // and "boxCat" with time 0 are inbox tasks.
        add("late", today - 3 * 86400000L, 0, null, false);
        add("now", today, 0, null, false);
        add("cat", DateUtil.getFrontTime(today, 4), 5, null, false);
        add("far", DateUtil.getFrontTime(today, 20), 0, null, false);
        add("box", 0, 0, null, false);
        add("boxCat", 0, 5, null, false);
        start();
        // The day view opens on today, so only "now" is shown.
        waitRows(R.id.todo_recycler, "now");

        chooseMode(1);
        // The list mode leaves out "far", twenty days ahead, and the categorised inbox task
        // "boxCat", and it hides the calendar.
        waitRows(R.id.todo_list_recycler, "late now cat box");
        assertEquals(View.GONE, activity.findViewById(R.id.todo_calendar_layout).getVisibility());

        chooseMode(2);
        // The inbox shows only the uncategorised "box".
        waitRows(R.id.todo_box_recycler, "box");

        chooseMode(3);
        Dialog select = ShadowDialog.getLatestDialog();
        assertTrue(select instanceof CategorySelectDialog);
        ((android.view.ViewGroup) select.findViewById(R.id.category_list)).getChildAt(0).performClick();
        // Choosing "Work" lists the two tasks with category 5, dated and inbox alike, names the
        // title after it and stores its id 5 under the mode key.
        waitRows(R.id.todo_list_recycler, "cat boxCat");
        assertEquals("Work", ((TextView) activity.findViewById(R.id.todo_title)).getText().toString());
        assertEquals(5, SharedPre.instance().getInt("category_list_mode_2020217"));
        // A task beyond the day after tomorrow shows its date in the first row too.
        assertEquals(View.VISIBLE, row(R.id.todo_list_recycler, 0).findViewById(R.id.date_text).getVisibility());

        chooseMode(0);
        waitRows(R.id.todo_recycler, "now");
        // Going back to the day view resets the stored category mode to 0 and hides the list.
        assertEquals(0, SharedPre.instance().getInt("category_list_mode_2020217"));
        assertEquals(View.GONE, activity.findViewById(R.id.todo_list_recycler).getVisibility());
    }

    @Test
    public void inboxMovesATaskToTodayAndSetsANewCategory() {
        // A server and a signed-up account are needed because creating a category goes through the
        // backend.
        TestBackend.start();
        TestBackend.signUp("inbox");
        add("b1", 0, 0, null, false);
        add("b2", 0, 0, null, false);
        // Presetting mode 2 makes the page open straight on the inbox.
        SharedPre.instance().setInt("todo_view_mode_2020217", 2);
        start();
        waitRows(R.id.todo_box_recycler, "b2 b1");

        row(R.id.todo_box_recycler, 1).findViewById(R.id.box_move_today).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitRows(R.id.todo_box_recycler, "b2");
        assertEquals(today, stored("b1").getTodoTime());

        // Row 0 is now b2; its category button opens the selection dialog, whose "add" entry leads
        // to the add dialog.
        row(R.id.todo_box_recycler, 0).findViewById(R.id.box_set_category).performClick();
        // The dialog's own list request stores the list; an answer left in flight could overwrite the new one.
        TestBackend.waitFor(() -> SharedPre.instance().getString("category_list") != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.category_add).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        assertTrue(add instanceof CategoryAddDialog);
        ((TextView) add.findViewById(R.id.category_name_input)).setText("Home");
        add.findViewById(R.id.sure).performClick();
        // Waits until the dialog has closed and the stored list holds "Home", so that the next
        // selection dialog lists it first.
        TestBackend.waitFor(() -> !add.isShowing() && SharedPre.instance().getString("category_list", "").contains("Home"));

        row(R.id.todo_box_recycler, 0).findViewById(R.id.box_set_category).performClick();
        Dialog select = ShadowDialog.getLatestDialog();
        TextView home = (TextView) ((android.view.ViewGroup) select.findViewById(R.id.category_list)).getChildAt(0);
        assertEquals("Home", home.getText().toString());
        home.performClick();
        // A categorised task leaves the inbox, which is now empty, so its empty view shows, and
        // b2's stored category resolves to "Home".
        waitRows(R.id.todo_box_recycler, "");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.todo_list_empty).getVisibility());
        assertEquals("Home", ViewUtil.getCategoryList(stored("b2").getStandbyInt1()).getCategoryName());
    }

    @Test
    public void searchFindsByContentAndDescriptionAndJumpsToTheDay() throws Exception {
        // Two days ahead, so that jumping from a search result must change the shown day.
        long day = DateUtil.getFrontTime(today, 2);
        add("buy milk", day, 0, null, false);
        // An inbox task whose description, not its content, holds the searched word.
        add("errand", 0, 0, "call mom", false);
        start();
        ListView list = menu();
        // Menu row 0 carries inline buttons, so the search button is clicked on a view that its
        // adapter builds.
        list.getAdapter().getView(0, null, list).findViewById(R.id.first_item_search).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.todo_search_layout).getVisibility());

        TextView input = activity.findViewById(R.id.todo_search_input);
        input.setText("milk");
        waitRows(R.id.todo_search_recycler, "buy milk");
        input.setText("mom");
        waitRows(R.id.todo_search_recycler, "errand");
        input.setText("nothing like it");
        // No match leaves one row without content, which rows() reports as "-".
        waitRows(R.id.todo_search_recycler, "-");

        input.setText("milk");
        waitRows(R.id.todo_search_recycler, "buy milk");
        View found = row(R.id.todo_search_recycler, 0);
        // As on the day list, the sign area's tag holds its own row's number view.
        assertSame(found.findViewById(R.id.sign_number), found.findViewById(R.id.sign_layout).getTag(R.string.tag_sign_number));
        found.findViewById(R.id.task_layout2).performClick();
        // Tapping a result closes the search and the day view shows the task's day, so "buy milk"
        // is listed there.
        assertEquals(View.GONE, activity.findViewById(R.id.todo_search_layout).getVisibility());
        waitRows(R.id.todo_recycler, "buy milk");
    }

    @Test
    public void menuRowsOpenTheirScreens() throws Exception {
        start();
        ListView list = menu();
        assertEquals(activity.getString(R.string.todo_box), list.getAdapter().getItem(1));
        assertEquals(activity.getString(R.string.share_this_page_list), list.getAdapter().getItem(4));
        // The feedback button sits inside row 0; TestBackend.next reports the class of the
        // activity that was started.
        list.getAdapter().getView(0, null, list).findViewById(R.id.first_item_feed).performClick();
        assertEquals(FeedbackActivity.class.getName(), TestBackend.next(activity));

        // Indexed by position minus one for positions 2 to 4; slot 0 stays unused because position
        // 1 is checked separately below.
        String[] screens = {null, RepeatManageActivity.class.getName(), SetTaskActivity.class.getName(),
                ShareTaskListActivity.class.getName()};
        for (int position = 2; position <= 4; position++) {
            // menu() reopens the popup on each round and checks that it is showing before the item
            // is clicked.
            menu().performItemClick(null, position, position);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[position - 1], intent.getComponent().getClassName());
            if (position == 4) {
                // The share screen receives the shown day, here today's midnight, as
                // "currentDate".
                assertEquals(today, intent.getLongExtra("currentDate", 0));
            }
        }
        menu().performItemClick(null, 1, 1);
        // Position 1 switches to the inbox and stores view mode 2.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.todo_box_recycler).getVisibility());
        assertEquals(2, SharedPre.instance().getInt("todo_view_mode_2020217"));
    }

    @Test
    public void chartShowsTheDoneTasksAndTomatoesOfEachDay() {
        long yesterday = DateUtil.getFrontTime(today, -1);
        add("a", today, 0, null, true);
        // One hour after midnight is still today, so a and b count for today, c is open and d
        // counts for yesterday.
        add("b", today + 3600000, 0, null, true);
        add("c", today, 0, null, false);
        add("d", yesterday, 0, null, true);
        for (int i = 0; i < 4; i++) {
            Tomato tomato = new Tomato();
            tomato.setUserId(USER);
            tomato.setTomatoId("t" + i);
            // The tomatoes end 1 to 4 minutes after midnight, all today; setFocus(i < 3) marks t0,
            // t1 and t2, which gives the "3" in today's tomato value.
            tomato.setEndTime(today + 60000 * (i + 1));
            tomato.setFocus(i < 3);
            off(() -> {
                AppDatabase.getInstance(Application.sContext).tomatoDao().insertTomato(tomato);
                return null;
            });
        }
        start();
        activity.switchToChart();
        TextView taskValue = activity.findViewById(R.id.chart_task_value);
        TestBackend.waitFor(() -> taskValue.length() > 0);
        assertEquals(DateUtil.getDateStrYmd(today) + "  3",
                ((TextView) activity.findViewById(R.id.chart_tomato_value)).getText().toString());

        // A tap on a point of the chart selects its day.
        ChartFragment chart = (ChartFragment) activity.getSupportFragmentManager().findFragmentByTag("chart");
        // Index i is the day today + (i − 6): index 6 is today with 2 done tasks (a, b), index 5
        // is yesterday with 1 (d), and the older days have none.
        int[] expected = {0, 0, 0, 0, 0, 1, 2};
        for (int i = 6; i >= 0; i--) {
            chart.onSelect(i);
            assertEquals(DateUtil.getDateStrYmd(DateUtil.getFrontTime(today, i - 6)) + "  " + expected[i], taskValue.getText().toString());
        }

        // A second, lower line keeps the axis over the line drawn (3 tomatoes today): 3 + 2.
        TopLineChartView tomatoChart = activity.findViewById(R.id.chart_tomato);
        // A single default ChartPoint is enough to add the second line; invalidate() comes before
        // the axis maximum is read.
        tomatoChart.addLineData("none", Collections.singletonList(new ChartPoint()));
        tomatoChart.invalidate();
        assertEquals(5f, ((LineChart) tomatoChart.findViewById(R.id.chart)).getAxisLeft().getAxisMaximum(0), 0);
    }

    @Test
    public void aNewerVersionShowsTheUpdateDialogAndTheFlagsAreStored() {
        BackendServer server = TestBackend.start();
        SharedPre.instance().setString("activity_gift_title", "old");
        // A versionCode of 99 makes the app see a newer version, and the other keys fill the
        // dialog and the stored flags.
        server.setAppConfig("versionCode", 99);
        server.setAppConfig("versionName", "9.9");
        server.setAppConfig("versionText", "new things");
        server.setAppConfig("downloadUrl", "http://127.0.0.1/app.apk");
        server.setAppConfig("vipSaleText", "sale");
        server.setAppConfig("activity_gift_open", true);
        try {
            start();
            TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        } finally {
            // These run in finally, so the server's config is put back even when the wait for the
            // dialog throws.
            server.setAppConfig("versionCode", 0);
            server.setAppConfig("vipSaleText", null);
            server.setAppConfig("activity_gift_open", false);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.version)).getText().toString().endsWith("9.9"));
        assertEquals("new things", ((TextView) dialog.findViewById(R.id.text)).getText().toString());
        assertEquals("sale", SharedPre.instance().getString("vipSaleText"));
        assertTrue(SharedPre.instance().getBoolean("activity_gift_open"));
        assertTrue(SharedPre.instance().getBooleanDefTrue("mediaOpen"));
        // The app config answer cleared the gift title set to "old" before start, while
        // "mediaOpen" reads true by default.
        assertNull(SharedPre.instance().getString("activity_gift_title"));

        dialog.findViewById(R.id.go).performClick();
        // The dialog's go button starts an activity whose data is the configured download URL.
        assertEquals("http://127.0.0.1/app.apk", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
