/*
 * Exercises the to-do list home-screen widget and its configure and theme screens. Widget
 * instances are created through the shadow widget manager. Their drawn views are then read with
 * getViewFor, and clicks are followed by idling the main looper and taking the next started
 * activity. The logged-out, non-member and member states come from the SharedPre keys set by
 * login, and each test sets them before the redraw it checks. Database work runs in the
 * background, so await polls until a condition holds, and the list factory's reload is run through
 * TestBackend.off.
 */
package com.calmezo.jmschedule.widget.table;

import static com.calmezo.jmschedule.TestBackend.off;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calmezo.jmschedule.Application;
import com.calmezo.jmschedule.R;
import com.calmezo.jmschedule.SharedPre;
import com.calmezo.jmschedule.acty.MainActivity;
import com.calmezo.jmschedule.acty.SetWidgetThemeActivity;
import com.calmezo.jmschedule.acty.SplashActivity;
import com.calmezo.jmschedule.db.Task;
import com.calmezo.jmschedule.db.TaskManager;
import com.calmezo.jmschedule.util.DateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.concurrent.Callable;

/** The home-screen widget as a launcher host (ShadowAppWidgetManager) shows and drives it. */
@RunWith(RobolectricTestRunner.class)
public class TodoListWidgetTest {

    /**
     * Robolectric's application for this test; intents started from widget clicks are recorded on
     * it.
     */
    private final android.app.Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(app);
    /**
     * Shadow of the real manager: createWidget binds a provider instance, and getViewFor returns
     * the views made from its latest RemoteViews.
     */
    private final ShadowAppWidgetManager host = shadowOf(manager);

    /**
     * Sets a token and user id 9. member true gives the list state; false gives the upgrade tip.
     */
    private static void login(boolean member) {
        SharedPre.instance().setString("token", "t");
        SharedPre.instance().setInt("userId", 9);
        SharedPre.instance().setBoolean("isDoublemint", member);
    }

    /**
     * The unchecked cast to T means a wrong view type fails with ClassCastException at the caller.
     */
    private <T extends View> T view(int widgetId, int id) {
        return host.getViewFor(widgetId).findViewById(id);
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each click checks only the activity
     * that click started. It gives null when nothing was started.
     */
    private Intent click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Polls up to 1000 times with 5 ms sleeps, idling the main looper each round so posted handler
     * messages can run.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) return;
            Thread.sleep(5);
        }
        fail("timed out");
    }


    /**
     * The default -1 makes a missing new_main_todo extra fail for any expected code. The codes
     * checked are 10 for upgrade, 11 for the top bar, 12 for add and 13 for a row.
     */
    private static void assertOpens(Intent intent, Class<?> screen, int newMainTodo) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(newMainTodo, intent.getIntExtra("new_main_todo", -1));
    }

    @Test
    public void showsLoggedOutNonMemberAndMemberStates() {
        // No login before this call, so the first draw is the logged-out state.
        int id = host.createWidget(TodoListWidget.class, R.layout.todo_list_widget);
        assertEquals(View.GONE, view(id, R.id.top_view).getVisibility());
        assertEquals("您尚未登录", ((TextView) view(id, R.id.tip)).getText().toString());
        assertEquals(SplashActivity.class.getName(), click(view(id, R.id.tip_view)).getComponent().getClassName());

        login(false);
        // The update broadcast is limited to this app's package. Idling delivers it, and the
        // widget is redrawn with the non-member tip.
        app.sendBroadcast(new Intent(TodoListWidget.ACTION_UPDATE_LIST).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("升级高级账户，解锁全部功能", ((TextView) view(id, R.id.tip)).getText().toString());
        assertOpens(click(view(id, R.id.tip_view)), MainActivity.class, 10);

        login(true);
        // Calling updateAppWidget directly redraws all instances without a broadcast.
        TodoListWidget.updateAppWidget(app, manager);
        assertEquals(View.GONE, view(id, R.id.tip_view).getVisibility());
        assertEquals(View.VISIBLE, view(id, R.id.list_view).getVisibility());
        // The title is today's date as formatted by DateUtil.getDateStrMd.
        assertEquals(DateUtil.getDateStrMd(new Date().getTime()), ((TextView) view(id, R.id.widget_title)).getText().toString());
        assertOpens(click(view(id, R.id.widget_top)), MainActivity.class, 11);
        assertOpens(click(view(id, R.id.widget_add_task)), MainActivity.class, 12);
        assertEquals(SetWidgetThemeActivity.class.getName(), click(view(id, R.id.widget_set)).getComponent().getClassName());
    }

    @Test
    public void rowOpensItsTaskAndItsCheckCompletesIt() throws Exception {
        login(true);
        // One-element array, so the anonymous handler can store the saved task in a final local.
        final Task[] added = new Task[1];
        Task task = new Task();
        task.setTaskContent("buy milk");
        task.setTodoTime(DateUtil.getZeroTime(new Date().getTime()));
        // The handler is bound to the main looper, so handleMessage runs only when await idles
        // that looper.
        TaskManager.instance().addTask(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                added[0] = (Task) msg.obj;
            }
        }, 1, task, null);
        await(() -> added[0] != null);
        int id = host.createWidget(TodoListWidget.class, R.layout.todo_list_widget);

        // The factory is obtained straight from WidgetSetService; the empty intent carries no
        // widget id.
        final RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(WidgetSetService.class)
                .onGetViewFactory(new Intent());
        off(() -> { factory.onDataSetChanged(); return null; });
        assertEquals(1, factory.getCount());
        // The launcher's list: the factory's rows under the widget's ListView with its click template.
        ListView list = view(id, R.id.widget_list);
        // Each row is flagged as a collection child before apply, as items inside the list are.
        list.setAdapter(new BaseAdapter() {
            public int getCount() { return factory.getCount(); }
            public Object getItem(int position) { return null; }
            public long getItemId(int position) { return factory.getItemId(position); }
            public View getView(int position, View convertView, ViewGroup parent) {
                RemoteViews row = factory.getViewAt(position);
                row.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
                return row.apply(app, parent);
            }
        });
        // ListView creates no children until measured and laid out; without this, getChildAt(0)
        // would be null.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 600);
        View row = list.getChildAt(0);
        assertEquals("buy milk", ((TextView) row.findViewById(R.id.task_content)).getText().toString());
        // The task has no description, so the description line is hidden.
        assertEquals(View.GONE, row.findViewById(R.id.task_describe).getVisibility());

        // The row click opens MainActivity with code 13, carrying the id of the saved task.
        list.performItemClick(row, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertOpens(started, MainActivity.class, 13);
        assertEquals(added[0].getTaskId(), started.getStringExtra("taskId"));

        // Both flags are cleared first, so await succeeds only once the check click has set them.
        Application.tempNeedUpdateTaskList = false;
        Application.tempNeedSync = false;
        click(row.findViewById(R.id.icon_check));
        await(() -> Application.tempNeedUpdateTaskList);
        assertTrue(Application.tempNeedSync);
        // After a reload, the first row's check icon is the checked mipmap, showing the task is
        // now complete.
        off(() -> { factory.onDataSetChanged(); return null; });
        ImageView check = factory.getViewAt(0).apply(app, null).findViewById(R.id.icon_check);
        assertEquals(R.mipmap.icon_widget_check, shadowOf(check.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void refreshButtonRedrawsWithToast() {
        login(true);
        int id = host.createWidget(TodoListWidget.class, R.layout.todo_list_widget);
        // Membership is turned off after the widget was drawn. The refresh redraw must read the
        // new value, so the tip shows again along with the refreshed toast.
        SharedPre.instance().setBoolean("isDoublemint", false);
        click(view(id, R.id.widget_refresh));
        assertEquals(app.getString(R.string.refreshed), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, view(id, R.id.tip_view).getVisibility());
    }

    @Test
    public void configureActivityDrawsTheNewWidget() {
        // Created before login, so the configure activity's own draw is what brings up the member
        // views.
        int id = host.createWidget(TodoListWidget.class, R.layout.todo_list_widget);
        login(true);
        // create alone is enough: the configure activity sets RESULT_OK and draws the widget while
        // being created.
        Activity configure = Robolectric.buildActivity(TodoListWidgetConfigureActivity.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).create().get();
        assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());
        assertEquals(View.VISIBLE, view(id, R.id.top_view).getVisibility());
        assertEquals(View.GONE, view(id, R.id.tip_view).getVisibility());
    }

    @Test
    public void configureForNonMemberOffersVipAndCancels() {
        login(false);
        // Id 5 was never created through the host; the non-member path shows a button instead of
        // drawing the widget.
        Activity configure = Robolectric.buildActivity(TodoListWidgetConfigureActivity.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 5)).create().get();
        assertOpens(click(configure.findViewById(R.id.btn)), MainActivity.class, 10);
        // Opening the upgrade screen leaves the result as canceled and finishes the configure
        // activity.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(configure).getResultCode());
        assertTrue(configure.isFinishing());
    }

    @Test
    public void themeChoicesAreSavedAndDrawn() {
        login(true);
        int id = host.createWidget(TodoListWidget.class, R.layout.todo_list_widget);
        Activity set = Robolectric.buildActivity(SetWidgetThemeActivity.class).setup().get();

        set.findViewById(R.id.widget_top_color_layout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Picks list item 3 with no view. That index is saved as widget_top_color, and the top bar
        // and label show red, matching index 3 in WidgetThemeUtilTest.
        dialog.getListView().performItemClick(null, 3, 3);
        assertEquals(3, SharedPre.instance().getInt("widget_top_color"));
        assertEquals(R.drawable.widget_top_red, shadowOf(((ImageView) view(id, R.id.widget_top)).getDrawable()).getCreatedFromResId());
        assertEquals(app.getString(R.string.red), ((TextView) set.findViewById(R.id.widget_top_color_text)).getText().toString());

        set.findViewById(R.id.widget_top_text_icon_color_layout).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView().performItemClick(null, 0, 0);
        // Text and icon colour choice 0 draws the title in grey_6.
        assertEquals(app.getColor(R.color.grey_6), ((TextView) view(id, R.id.widget_title)).getCurrentTextColor());

        ((SeekBar) set.findViewById(R.id.widget_bottom_alpha)).setProgress(40);
        // Progress 40 becomes alpha 102, which is 40 percent of 255.
        assertEquals(102, ((ImageView) view(id, R.id.widget_bottom)).getImageAlpha());

        // The switch starts at its default of true; one click turns it off and hides the widget's
        // settings button.
        set.findViewById(R.id.set_show_widget_theme_layout).performClick();
        assertFalse(SharedPre.instance().getBooleanDefTrue("set_show_widget_theme"));
        assertEquals(View.GONE, view(id, R.id.widget_set).getVisibility());
    }
}
