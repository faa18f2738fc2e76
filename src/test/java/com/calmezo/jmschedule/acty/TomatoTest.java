/*
 * Robolectric tests of the pomodoro tab in MainActivity and of its settings screen and floating
 * service, with each test signing up a fresh user on TestBackend. logIn() sets a focus length of 2
 * minutes and a rest of 1 minute, so a full round lasts 180 seconds of looper time, which
 * advance() moves forward. Stored rounds are read through db() off the test thread, and waitFor()
 * polls until the asynchronous insert or sync shows. The static run and sync flags on Application
 * and FloatingTomatoService are set back before each test.
 */
package com.calmezo.jmschedule.acty;

import static com.calmezo.jmschedule.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.calmezo.jmschedule.Application;
import com.calmezo.jmschedule.R;
import com.calmezo.jmschedule.SharedPre;
import com.calmezo.jmschedule.TestBackend;
import com.calmezo.jmschedule.db.AppDatabase;
import com.calmezo.jmschedule.db.Task;
import com.calmezo.jmschedule.db.Tomato;
import com.calmezo.jmschedule.net.api.ApiSyncPushTomato;
import com.calmezo.jmschedule.service.FloatingTomatoService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

/**
 * The pomodoro tab inside MainActivity, against the backend stand-in; timers run on the looper's
 * clock.
 */
@RunWith(RobolectricTestRunner.class)
public class TomatoTest {

    private MainActivity activity;
    private View root;
    private int userId;

    @Before
    public void logIn() {
        TestBackend.start();
        // The user name includes System.nanoTime(), so each test signs up a new account.
        userId = TestBackend.signUp("tomato_" + System.nanoTime()).getUserId();
        SharedPre.instance().setInt("userId", userId);
        // In minutes: 2 gives the 120-second focus and 1 the 60-second rest seen in the first
        // test.
        SharedPre.instance().setInt("set_tomato_focus_time", 2);
        SharedPre.instance().setInt("set_tomato_rest_time", 1);
        // These static flags are reset so that each test starts with no tomato sync marked and no
        // floating service marked as started.
        Application.isSyncTomato = false;
        FloatingTomatoService.isStarted = false;
    }

    private void open() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.switchTab(MainActivity.TAB_TOMATO);
        root = activity.getSupportFragmentManager().findFragmentByTag("tomato").getView();
        // Waits until today's count reads 0, so the tab's first load has finished before a test
        // clicks anything.
        waitFor(() -> text(R.id.clock_num).equals(activity.getString(R.string.today_tomato_get_, "0")));
    }

    private String text(int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        root.findViewById(id).performClick();
        // Idling runs the work the click posted, so the test can read the clock texts right away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void advance(int seconds) {
        // Runs every main-looper task that falls due within the given number of seconds, which
        // drives the round's timers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static <T> T db(Callable<T> query) throws Exception {
        // The query runs on another thread and the caller blocks until its result arrives.
        return Executors.newSingleThreadExecutor().submit(query).get();
    }

    private List<Tomato> tomatoes() throws Exception {
        return db(() -> AppDatabase.getInstance(activity).tomatoDao().queryAllLocalTomatos());
    }

    @Test
    public void fullFocusAndRestRoundIsStoredSyncedAndCounted() throws Exception {
        open();
        click(R.id.btn_sure);
        assertEquals(activity.getString(R.string.focusing), text(R.id.clock_text));
        // 121 s passes the 120-second focus, so the clock shows resting; 61 s more passes the rest
        // and the round ends.
        advance(121);
        assertEquals(activity.getString(R.string.resting), text(R.id.clock_text));
        advance(61);
        assertEquals(activity.getString(R.string.start_focus), text(R.id.btn_sure_text));

        waitFor(() -> text(R.id.clock_num).equals(activity.getString(R.string.today_tomato_get_, "1")));
        // The stored round is first written locally and later marked "sync" once it has been
        // pushed.
        waitFor(() -> "sync".equals(tomatoes().get(0).getStatus()));
        Tomato tomato = tomatoes().get(0);
        assertEquals(120, tomato.getFocusDuration());
        assertEquals(60, tomato.getRestDuration());
        assertTrue(tomato.isFocus() && tomato.isRest());
    }

    @Test
    public void roundAbandonedIsStoredWithItsEndTimeFromTwoMinutes() throws Exception {
        // A 3-minute focus keeps both abandoned rounds within the focus time.
        SharedPre.instance().setInt("set_tomato_focus_time", 3);
        open();
        click(R.id.btn_sure);
        advance(100);
        click(R.id.btn_sure);
        assertEquals(activity.getString(R.string.start_focus), text(R.id.btn_sure_text));
        advance(1);
        // A round given up after 100 seconds is not stored at all.
        assertEquals(Collections.emptyList(), tomatoes());

        click(R.id.btn_sure);
        advance(130);
        // given up and started again before the insert reports back
        root.findViewById(R.id.btn_sure).performClick();
        root.findViewById(R.id.btn_sure).performClick();
        waitFor(() -> tomatoes().size() == 1);
        advance(1);
        assertEquals(activity.getString(R.string.focusing), text(R.id.clock_text));
        Tomato tomato = tomatoes().get(0);
        // The round given up at 130 seconds is stored with a focus duration of 130 and is not
        // counted as a finished focus.
        assertEquals(130, tomato.getFocusDuration());
        assertFalse(tomato.isFocus());
        assertTrue(tomato.getEndTime() >= tomato.getStartTime()); // new Date() is the wall clock here
    }

    @Test
    public void changedFocusLengthIsUsedByTheNextRound() {
        open();
        click(R.id.btn_sure);
        // 182 s passes the whole 2-minute focus and 1-minute rest, so the button is back to
        // starting a focus.
        advance(182);
        assertEquals(activity.getString(R.string.start_focus), text(R.id.btn_sure_text));

        click(R.id.clock_time);
        Dialog adjuster = ShadowDialog.getLatestDialog();
        ((SeekBar) adjuster.findViewById(R.id.seek_bar)).setProgress(2);
        adjuster.findViewById(R.id.sure).performClick();
        // Progress 2 gives 3 minutes, that is progress + 1, the same rule that turns 29 into 30 in
        // the settings test.
        assertEquals("3:00", text(R.id.clock_time));

        click(R.id.btn_sure);
        // The new 180-second focus is still running at 150 s and has switched to resting after 31
        // s more (181 s).
        advance(150);
        assertEquals(activity.getString(R.string.focusing), text(R.id.clock_text));
        advance(31);
        assertEquals(activity.getString(R.string.resting), text(R.id.clock_text));
    }

    @Test
    public void linkedTaskGoesWithTheStoredRoundAndCanBeUnlinked() throws Exception {
        final Task task = new Task();
        task.setUserId(userId);
        task.setTaskId("task-1");
        task.setTaskContent("Write the report");
        task.setTodoTime(System.currentTimeMillis());
        db(() -> {
            AppDatabase.getInstance(Application.sContext).taskDao().insertTask(task);
            return null;
        });
        // A 5-minute focus keeps the round running past the two minutes used below.
        SharedPre.instance().setInt("set_tomato_focus_time", 5);
        open();

        click(R.id.link_task_layout);
        final Dialog select = ShadowDialog.getLatestDialog();
        final ListView list = select.findViewById(R.id.list);
        // Waits until the selection list has loaded the one stored task.
        waitFor(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        assertEquals("Write the report", text(R.id.link_task_content));

        // Abandoned after two minutes: the round is kept, with its task.
        click(R.id.btn_sure);
        advance(130);
        click(R.id.btn_sure);
        waitFor(() -> tomatoes().size() == 1);
        // The stored round carries the linked task's id and content.
        assertEquals("task-1", tomatoes().get(0).getTaskId());
        assertEquals("Write the report", tomatoes().get(0).getTaskContent());

        // A long click on the linked task asks for confirmation, and confirming shows the select
        // prompt again.
        root.findViewById(R.id.link_task_layout).performLongClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.click_to_select_link_task), text(R.id.link_task_content));
    }

    @Test
    public void vipWhiteNoiseOpensVipForNonMemberAndFreeOneIsSelected() {
        // Gives every media source a 1000 ms duration so that Robolectric's media player can
        // prepare any noise.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        open();
        String before = text(R.id.white_noise_text);

        click(R.id.white_noise_layout);
        ShadowDialog.getLatestDialog().findViewById(R.id.item_2).performClick();
        Intent vip = shadowOf(activity).getNextStartedActivity();
        assertEquals(VipActivity.class.getName(), vip.getComponent().getClassName());
        // Noise item 2 opens VipActivity with rechargeFrom 13 for a user without membership, and
        // the selected noise stays unchanged.
        assertEquals(13, vip.getIntExtra("rechargeFrom", 0));
        assertEquals(before, text(R.id.white_noise_text));

        click(R.id.white_noise_layout);
        ShadowDialog.getLatestDialog().findViewById(R.id.item_5).performClick();
        // Noise item 5 is selected directly and shows the spring rain name, with no activity
        // started.
        assertEquals(activity.getString(R.string.spring_rain), text(R.id.white_noise_text));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void recordListIsReplacedOnEachOpening() {
        open();
        Tomato tomato = new Tomato();
        tomato.setTomatoId("record-1");
        tomato.setStartTime(System.currentTimeMillis() - 1500000);
        tomato.setEndTime(System.currentTimeMillis());
        tomato.setFocusDuration(1500);
        tomato.setFocus(true);
        tomato.setTaskContent("Read");
        // One record is pushed to the server, so every opening of the record list must show
        // exactly one row.
        TestBackend.call(new ApiSyncPushTomato(activity, JSON.toJSONString(Collections.singletonList(tomato))));

        final RecyclerView recycler = root.findViewById(R.id.recycler);
        for (int i = 0; i < 2; i++) {
            // The record list is opened, read once loading has ended, and closed again by the
            // second click; two passes check that the rows are replaced, not added to.
            click(R.id.btn_record);
            advance(1);
            waitFor(() -> root.findViewById(R.id.loading).getVisibility() == View.GONE);
            assertEquals(1, recycler.getAdapter().getItemCount());
            click(R.id.btn_record);
        }
    }

    @Test
    public void settingsScreenWritesLengthAndSwitchesAndFlagsThePomodoro() {
        TomatoSetActivity set = Robolectric.buildActivity(TomatoSetActivity.class).setup().get();
        set.findViewById(R.id.set_tomato_focus_time_layout).performClick();
        Dialog adjuster = ShadowDialog.getLatestDialog();
        ((SeekBar) adjuster.findViewById(R.id.seek_bar)).setProgress(29);
        adjuster.findViewById(R.id.sure).performClick();
        assertEquals(30, SharedPre.instance().getInt("set_tomato_focus_time", 25));
        assertTrue(Application.tempNeedUpdateTomato);

        // The floating switch depends on the overlay permission, so the permission is granted
        // first.
        ShadowSettings.setCanDrawOverlays(true);
        set.findViewById(R.id.set_tomato_floating_layout).performClick();
        assertTrue(SharedPre.instance().getBoolean("set_tomato_floating"));
        assertTrue(Application.tempTomatoFloatingSwitch);
        set.findViewById(R.id.set_tomato_notify_layout).performClick();
        // The notify switch reads true by default, so one click turns it off.
        assertFalse(SharedPre.instance().getBooleanDefTrue("set_tomato_notify"));

        // A running round keeps its length.
        Application.isTomatoRun = true;
        set.findViewById(R.id.set_tomato_rest_time_layout).performClick();
        assertEquals(set.getString(R.string.warn_tomato_focusing_cannot_edit_time), ShadowToast.getTextOfLatestToast());
        Application.isTomatoRun = false;
    }

    @Test
    public void floatingServiceShowsTheFocusTime() {
        SharedPre.instance().setBoolean("set_tomato_floating", true);
        ShadowSettings.setCanDrawOverlays(true);
        open();
        click(R.id.btn_sure);
        // Starting a round with floating enabled starts the service; the test builds and creates
        // it from that intent.
        Intent start = shadowOf(activity.getApplication()).getNextStartedService();
        ServiceController<FloatingTomatoService> service = Robolectric.buildService(FloatingTomatoService.class, start).create();

        advance(1);
        // Each later startCommand delivers the next intent the app sent, carrying the current
        // timer, which here is 120 − 1 seconds, shown as 1:59.
        service.withIntent(shadowOf(activity.getApplication()).getNextStartedService()).startCommand(0, 1);
        TextView bubble = null;
        // The bubble is found among the windows the service added to its window manager by its
        // state text view.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(service.get().getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (view.findViewById(R.id.floating_state_text) != null) bubble = view.findViewById(R.id.floating_state_text);
        }
        assertEquals(activity.getString(R.string.focusing) + "  1:59", bubble.getText().toString());

        // The fullscreen clock hides the bubble.
        click(R.id.fullscreen_switch);
        advance(1);
        service.withIntent(shadowOf(activity.getApplication()).getNextStartedService()).startCommand(0, 2);
        // After one more second the fullscreen clock reads 1:58 and the bubble's window is hidden.
        assertEquals("1:58", text(R.id.clock_time_fullscreen));
        assertEquals(View.GONE, ((View) bubble.getParent()).getVisibility());
        click(R.id.fullscreen_layout);

        click(R.id.btn_sure);
        assertEquals(FloatingTomatoService.class.getName(),
                shadowOf(activity.getApplication()).getNextStoppedService().getComponent().getClassName());
        service.destroy();

        // A (sticky re)start without the overlay permission adds no window and ends the service.
        ShadowSettings.setCanDrawOverlays(false);
        // Built without an intent and without the permission, the service stops itself.
        service = Robolectric.buildService(FloatingTomatoService.class).create().startCommand(0, 1);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
    }
}
