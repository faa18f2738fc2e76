/*
 * Exercises the settings tab of MainActivity and the screens it opens, through real activities
 * built by Robolectric and shared preferences read back with SharedPre. Some tests sign up against
 * the local test backend; others seed today's tasks through Room on a worker thread and query them
 * with TaskManager. Preferences changed on one screen are checked by opening a fresh activity, or
 * by resuming MainActivity with backToMain, because the screens read them while they are created
 * or resumed. Membership is simulated by setting isDoublemint, and member-only actions are
 * expected to start VipActivity with a rechargeFrom extra when it is unset.
 */
package com.calmezo.jmschedule.acty;

import static com.calmezo.jmschedule.TestBackend.call;
import static com.calmezo.jmschedule.TestBackend.click;
import static com.calmezo.jmschedule.TestBackend.next;
import static com.calmezo.jmschedule.TestBackend.signUp;
import static com.calmezo.jmschedule.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.calmezo.jmschedule.Application;
import com.calmezo.jmschedule.R;
import com.calmezo.jmschedule.SharedPre;
import com.calmezo.jmschedule.TestBackend;
import com.calmezo.jmschedule.db.AppDatabase;
import com.calmezo.jmschedule.db.Task;
import com.calmezo.jmschedule.db.TaskManager;
import com.calmezo.jmschedule.model.User;
import com.calmezo.jmschedule.net.api.ApiExchangeCoupons;
import com.calmezo.jmschedule.util.Util;
import com.calmezo.jmschedule.widget.AppGuideDialog;
import com.calmezo.jmschedule.widget.OpenLicenseDialog;
import com.kyleduo.switchbutton.SwitchButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.FutureTask;

import backend.BackendServer;
import jxl.Sheet;
import jxl.Workbook;

/**
 * The settings tab of MainActivity and the settings screens it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Saved default locale; the language test switches the app's language, and tearDown puts this
     * back so later tests do not inherit it.
     */
    private final Locale locale = Locale.getDefault();
    /**
     * Kept so that backToMain can pause and resume the same MainActivity.
     */
    private ActivityController<MainActivity> main;

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    /** MainActivity on its settings tab. */
    private MainActivity setTab() {
        // setup runs the activity through create, start and resume before the settings tab is
        // clicked.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        click(main.get(), R.id.main_tab_set);
        return main.get();
    }

    /** Back from a screen opened over MainActivity. */
    private void backToMain() {
        // A pause and resume of MainActivity, standing in for returning from another screen, lets
        // its onResume pick up preferences that screen changed; idling then runs the work it
        // posted.
        main.pause().resume();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /**
     * Clicks the positive button of the newest alert dialog, then idles the main looper so that
     * the click handler has run before the test checks its effects.
     */
    private static void positive() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Fires the latest popup's listener with the given item, as a tap on that entry would.
     */
    private static void menuItem(int id) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
    }

    private static boolean checked(Activity activity, int id) {
        return ((SwitchButton) activity.findViewById(id)).isChecked();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Today's tasks of user 7: "a" completed, then "b" and "c"; Room runs off the main thread. */
    private static void addTasks() throws Exception {
        SharedPre.instance().setInt("userId", 7);
        FutureTask<Void> insert = new FutureTask<>(() -> {
            long now = new Date().getTime();
            for (String content : new String[]{"a", "b", "c"}) {
                Task task = new Task();
                task.setUserId(7);
                task.setTaskId("t" + content);
                task.setTaskContent(content);
                task.setComplete(content.equals("a"));
                task.setTodoTime(now);
                task.setCreateLocalTime(now);
                task.setTaskSort(content.charAt(0));
                AppDatabase.getInstance(Application.sContext).taskDao().insertTask(task);
            }
            return null;
        });
        new Thread(insert).start();
        insert.get();
    }

    /** The contents of today's tasks as the to-do page or the widget gets them. */
    private static String today(boolean isWidget) throws Exception {
        // Queries on a separate thread because Room refuses the main thread. The contents are
        // joined with no separator, so "bca" means b, c and then the completed a.
        FutureTask<String> query = new FutureTask<>(() -> {
            StringBuilder contents = new StringBuilder();
            for (Task task : TaskManager.instance().queryTasksBySelectDate2(new Date().getTime(), isWidget)) {
                contents.append(task.getTaskContent());
            }
            return contents.toString();
        });
        new Thread(query).start();
        return query.get();
    }

    @Test
    public void profileRefreshSavesTheUserAndShowsTheUpgradeOffer() {
        // A fresh user name and coupon per run, made from nanoTime, so that repeated runs do not
        // collide on the shared backend. Exchanging the coupon gives the account membership time,
        // and the offer expires one hour ahead.
        BackendServer server = TestBackend.start();
        User user = signUp("settings_" + System.nanoTime());
        String coupon = "settings_" + System.nanoTime();
        server.addCoupon(coupon, 30);
        call(new ApiExchangeCoupons(coupon));
        server.setUpgradeOffer(user.getUserId(), 16, new Date().getTime() + 3600000);
        // as LoginActivity writes it for a member
        SharedPre.instance().setBoolean("isDoublemint", true);

        final MainActivity activity = setTab();
        // The tab refreshes the profile from the backend asynchronously, so the test waits until
        // it has stored the new user id and shown the upgrade block. Then it checks the other
        // saved fields.
        waitFor(() -> SharedPre.instance().getInt("userId") == user.getUserId()
                && activity.findViewById(R.id.vip_update_layout).getVisibility() == View.VISIBLE);
        assertTrue(SharedPre.instance().getLong("vipDeadTime") > new Date().getTime());
        assertEquals(1, SharedPre.instance().getInt("loginDeviceNum"));
        assertTrue(SharedPre.instance().getLong("createTime") > 0);

        // The upgrade button passes the offer's type (16, as set on the server) on to the purchase
        // screen.
        click(activity, R.id.vip_update_btn);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(16, intent.getIntExtra("updateType", 0));
        assertEquals(4, intent.getIntExtra("rechargeFrom", 0));

        // the full-page settings draw the profile that answers after they are shown
        SharedPre.instance().setString("userName", "stale");
        SetActivity set = open(SetActivity.class);
        waitFor(() -> text(set, R.id.name).equals(user.getUserName()));
    }

    @Test
    public void lockIsForMembersAndIsSetAndCleared() {
        MainActivity activity = setTab();
        // A non-member tapping the lock row is sent to VipActivity instead of the lock screen.
        click(activity, R.id.lock_layout);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VipActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(5, intent.getIntExtra("rechargeFrom", 0));

        SharedPre.instance().setBoolean("isDoublemint", true);
        click(activity, R.id.lock_layout);
        intent = shadowOf(activity).getNextStartedActivity();
        // type 1 opens LockActivity in the mode that sets a new code; the same intent is then used
        // to build it.
        assertEquals(1, intent.getIntExtra("type", 0));
        LockActivity lock = open(LockActivity.class, intent);
        ((EditText) lock.findViewById(R.id.lock_input)).setText("2468");
        click(lock, R.id.lock_sure);
        assertTrue(lock.isFinishing());
        assertEquals("2468", SharedPre.instance().getString("lock_key"));
        // The switch reflects the stored key only after MainActivity resumes.
        backToMain();
        assertTrue(checked(activity, R.id.lock_switch));

        // With a key set, the row asks for confirmation, and the positive button removes the key
        // and unchecks the switch.
        click(activity, R.id.lock_layout);
        positive();
        assertNull(SharedPre.instance().getString("lock_key"));
        assertFalse(checked(activity, R.id.lock_switch));
    }

    @Test
    public void themeChoiceIsAppliedByMainActivity() {
        MainActivity activity = setTab();
        click(activity, R.id.set_theme_layout);
        assertEquals(ThemeActivity.class.getName(), next(activity));
        ThemeActivity theme = open(ThemeActivity.class);
        LinearLayout themeList = theme.findViewById(R.id.theme_list);
        // One row per entry in Application.THEMES.
        assertEquals(Application.THEMES.length, themeList.getChildCount());
        // non-members keep the first theme
        themeList.getChildAt(2).performClick();
        assertEquals(VipActivity.class.getName(), next(theme));
        assertFalse(theme.isFinishing());

        SharedPre.instance().setBoolean("isDoublemint", true);
        // A member's pick finishes the theme screen, and MainActivity applies the theme when it
        // resumes. The index is both stored and used to choose Application.currentTheme.
        theme = open(ThemeActivity.class);
        ((LinearLayout) theme.findViewById(R.id.theme_list)).getChildAt(2).performClick();
        assertTrue(theme.isFinishing());
        backToMain();
        assertEquals(Application.THEMES[2], Application.currentTheme);
        assertEquals(2, SharedPre.instance().getInt("current_theme"));
    }

    /**
     * Starts with the Chinese resources, so the English strings later show that the switch took
     * effect.
     */
    @Test
    @Config(qualifiers = "zh-rCN")
    public void languageSwitchRestartsMainActivityAndStaysOnTheNextStart() {
        SetBasicActivity basic = open(SetBasicActivity.class);
        click(basic, R.id.set_language_layout);
        menuItem(R.id.item_en);
        // Choosing English restarts MainActivity as a new task with the old task cleared, finishes
        // the settings screen and stores language choice 1.
        Intent intent = shadowOf(basic).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
        assertTrue(basic.isFinishing());
        assertEquals(1, SharedPre.instance().getInt("set_language"));
        assertEquals("Settings", Application.sContext.getString(R.string.settings));
        // a new process starts in the system's Chinese, then the application applies the choice
        Util.setLanguage(Application.sContext, Locale.SIMPLIFIED_CHINESE);
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals("General", ((TextView) open(SetBasicActivity.class).findViewById(R.id.back)).getText().toString());

        // not while a sync runs
        Application.isSyncTask = true;
        // While a sync runs, picking a language starts nothing; the static flag is reset in
        // finally so that a failed assertion cannot leave it set.
        try {
            basic = open(SetBasicActivity.class);
            click(basic, R.id.set_language_layout);
            menuItem(R.id.item_zn);
            assertNull(next(basic));
        } finally {
            Application.isSyncTask = false;
        }
    }

    @Test
    public void basicTogglesReachFontAndTomatoTab() {
        SetBasicActivity basic = open(SetBasicActivity.class);
        // The typeface object before the toggle; a freshly opened screen must use a different one
        // once the font switch is turned off.
        Object appFont = ((TextView) basic.findViewById(R.id.set_language_text)).getTypeface();
        click(basic, R.id.set_font_layout);
        assertFalse(checked(basic, R.id.set_font_switch));
        assertNotSame(appFont, ((TextView) open(SetBasicActivity.class).findViewById(R.id.set_language_text)).getTypeface());

        // Turning the tomato tab off asks for confirmation and then restarts MainActivity, which
        // then hides that tab.
        click(basic, R.id.set_tomato_layout);
        positive();
        Intent intent = shadowOf(basic).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(View.GONE, open(MainActivity.class).findViewById(R.id.main_tab_tomato).getVisibility());
    }

    @Test
    public void taskSettingsReachTheTaskQueries() throws Exception {
        addTasks();
        // Widget query with completed tasks shown: the open tasks come first and the completed a
        // comes last.
        assertEquals("bca", today(true));
        SetTaskActivity set = open(SetTaskActivity.class);
        click(set, R.id.set_show_complete_task_layout);
        assertFalse(checked(set, R.id.set_show_complete_task_switch));
        assertEquals("bc", today(true));

        // Picking item_2 stores 10 reminder minutes; 5 is only the default passed to the read.
        click(set, R.id.set_task_reminder_minutes_layout);
        menuItem(R.id.item_2);
        assertEquals(10, SharedPre.instance().getInt("task_reminder_minutes", 5));

        click(set, R.id.set_month_point_color_layout);
        positive();
        assertEquals("#ffffff00", SharedPre.instance().getString("set_month_point_color"));

        // the full-page settings: new tasks on top
        SetActivity full = open(SetActivity.class);
        click(full, R.id.set_task_top_layout);
        // After new tasks are set to go on top, the to-do-page query returns the order reversed.
        assertEquals("cba", today(false));
        assertEquals("顶部", text(open(SetActivity.class), R.id.set_task_top_text));
    }

    @Test
    public void exportWritesTheTasksForMembersOnly() throws Exception {
        addTasks();
        SetSyncActivity sync = open(SetSyncActivity.class);
        click(sync, R.id.sync_web_layout);
        // Tapping the sync row switches it to Wi-Fi only, which a freshly opened screen shows as
        // its label.
        assertEquals(Application.sContext.getString(R.string.only_wifi), text(open(SetSyncActivity.class), R.id.sync_web_text));

        click(sync, R.id.data_expert_layout);
        Intent intent = shadowOf(sync).getNextStartedActivity();
        assertEquals(VipActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(8, intent.getIntExtra("rechargeFrom", 0));

        SharedPre.instance().setBoolean("isDoublemint", true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Even for a member who holds the permission, export fails while external storage is
        // unmounted. The test waits for the progress dialog to close before checking the failure
        // toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        click(sync, R.id.data_expert_layout);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(sync.getString(R.string.export_fail), ShadowToast.getTextOfLatestToast());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final File dir = new File(Environment.getExternalStorageDirectory(), "TodoList");
        click(sync, R.id.data_expert_layout);
        waitFor(() -> dir.list() != null && dir.list().length == 1 && !ShadowDialog.getLatestDialog().isShowing());
        Workbook book = Workbook.getWorkbook(dir.listFiles()[0]);
        Sheet sheet = book.getSheet(0);
        // A header row plus one row per task; column 3 holds the content and column 1 the task id,
        // with a first and b second.
        assertEquals(4, sheet.getRows());
        assertEquals("task_content", sheet.getCell(3, 0).getContents());
        assertEquals("a", sheet.getCell(3, 1).getContents());
        assertEquals("tb", sheet.getCell(1, 2).getContents());
        book.close();
    }

    @Test
    public void guideAndAboutScreens() {
        MainActivity activity = setTab();
        click(activity, R.id.set_guide_layout);
        assertEquals(SetGuideActivity.class.getName(), next(activity));

        // A createTime of right now hides the more-apps entry; one an hour old shows it.
        SharedPre.instance().setLong("createTime", new Date().getTime());
        assertEquals(View.GONE, open(SetGuideActivity.class).findViewById(R.id.guide_more_app).getVisibility());
        SharedPre.instance().setLong("createTime", new Date().getTime() - 3600000);
        SetGuideActivity guide = open(SetGuideActivity.class);
        click(guide, R.id.guide_more_app);
        assertEquals(MoreAppsActivity.class.getName(), next(guide));
        click(guide, R.id.guide_tomato);
        assertEquals(WebActivity.class.getName(), next(guide));
        // The tomato guide opens WebActivity through the static tempWebUrl, not an intent extra.
        assertTrue(Application.tempWebUrl.endsWith("guideTomato.html"));

        SetMoreActivity more = open(SetMoreActivity.class);
        // Only the start of the version text is checked, because the part after the dash varies.
        assertTrue(text(more, R.id.version).startsWith("V1.0 (1-"));
        click(more, R.id.logo);
        assertTrue(ShadowDialog.getLatestDialog() instanceof AppGuideDialog);
        click(more, R.id.license);
        assertTrue(ShadowDialog.getLatestDialog() instanceof OpenLicenseDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void desktopAddressIsShownToMembersOnly() {
        SharedPre.instance().setString("desktopVersionUrl", "http://127.0.0.1/desktop");
        DesktopVersionGuideActivity guide = open(DesktopVersionGuideActivity.class);
        // A non-member sees a members-only notice in place of the stored address, and tapping it
        // opens the purchase screen.
        assertEquals(Application.sContext.getString(R.string.multi_only_vip_can_use), text(guide, R.id.desktop_url));
        click(guide, R.id.desktop_url);
        assertEquals(7, shadowOf(guide).getNextStartedActivity().getIntExtra("rechargeFrom", 0));

        SharedPre.instance().setBoolean("isDoublemint", true);
        guide = open(DesktopVersionGuideActivity.class);
        assertEquals("http://127.0.0.1/desktop", text(guide, R.id.desktop_url));
    }

    @Test
    public void feedbackGoesOutAsMail() {
        FeedbackActivity feedback = open(FeedbackActivity.class);
        // An empty message sends nothing. A filled one starts a SENDTO mail intent whose text
        // begins with the message, since more may follow it, and then closes the screen.
        click(feedback, R.id.send);
        assertNull(shadowOf(feedback).getNextStartedActivity());
        ((EditText) feedback.findViewById(R.id.feedback_edit)).setText("more colours");
        click(feedback, R.id.send);
        Intent intent = shadowOf(feedback).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertTrue(intent.getStringExtra(Intent.EXTRA_TEXT).startsWith("more colours"));
        assertTrue(feedback.isFinishing());
    }
}
