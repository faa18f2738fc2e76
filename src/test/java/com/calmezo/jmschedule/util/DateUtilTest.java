/*
 * Checks DateUtil's day arithmetic and two SoundUtils behaviours under Robolectric. setUp switches
 * the default zone to Europe/Berlin, and tearDown restores the saved one. time() builds local
 * timestamps in whatever zone is the default when it runs, so expected and actual values always
 * share a zone. The dates around 2024-03-31 straddle the spring daylight-saving change, when that
 * local day lasts only 23 hours.
 */
package com.calmezo.jmschedule.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;

import com.calmezo.jmschedule.R;
import com.calmezo.jmschedule.SharedPre;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DateUtilTest {

    /**
     * TimeZone.setDefault is JVM-wide, so the previous default is kept here for tearDown to put
     * back; otherwise it would leak into other tests.
     */
    private TimeZone saved;

    @Before
    public void setUp() {
        saved = TimeZone.getDefault();
        // A zone with daylight saving, east of UTC: local midnight of the epoch is not 0 here.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(saved);
    }

    /**
     * clear() zeroes the seconds and milliseconds, so the result is exact to the minute; m is
     * 1-based and converted to Calendar's 0-based month.
     */
    private static long time(int y, int m, int d, int h, int min) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(y, m - 1, d, h, min);
        return c.getTimeInMillis();
    }

    @Test
    public void noDateStaysZeroAndOtherDaysStartAtLocalMidnight() {
        // Zero means no date and comes back unchanged, instead of being moved to the Berlin
        // midnight before the epoch.
        assertEquals(0, DateUtil.getZeroTime(0));
        // The midnight of the 23-hour day is still found.
        assertEquals(time(2024, 3, 31, 0, 0), DateUtil.getZeroTime(time(2024, 3, 31, 23, 59)));
        assertTrue(DateUtil.isSameDay(0, 0));
    }

    @Test
    public void dayBoundariesAndTheAdaptersTomorrowLabel() throws Exception {
        long lateEvening = time(2024, 3, 30, 23, 59);
        long afterMidnight = time(2024, 3, 31, 0, 1);
        assertFalse(DateUtil.isSameDay(lateEvening, afterMidnight));
        assertTrue(DateUtil.isSameDay(time(2024, 3, 31, 0, 0), time(2024, 3, 31, 23, 59)));
        // Tomorrow and the day after, as the list headers test them, across the DST switch.
        assertTrue(DateUtil.isSameDay(afterMidnight, DateUtil.getFrontTime(lateEvening, 1)));
        assertTrue(DateUtil.isSameDay(time(2024, 4, 1, 23, 30), DateUtil.getFrontTime(lateEvening, 2)));
        // Days are added on the calendar, keeping the local clock time: 30 March 23:59 plus 2 days
        // is 1 April 23:59, whereas adding 48 hours across the short day would reach 2 April
        // 00:59.
        assertEquals(time(2024, 4, 1, 23, 59), DateUtil.getFrontTime(lateEvening, 2));
        // Signed whole days, however short the DST day is; the pickers take the absolute value.
        assertEquals(7, DateUtil.daysBetween(lateEvening, time(2024, 4, 6, 0, 10)));
        // 30 March 23:59 to 6 April 00:10 counts as 7 calendar days; reversing the order gives a
        // negative result.
        assertEquals(-1, DateUtil.daysBetween(afterMidnight, lateEvening));
    }

    @Test
    public void reminderTakesUnpaddedTimeAndFollowsTheDate() {
        // Unpadded fields are accepted: "9:5:00" becomes 09:05 on the given date.
        long reminder = DateUtil.getReminderTime(time(2024, 5, 2, 0, 0), "9:5:00");
        assertEquals(time(2024, 5, 2, 9, 5), reminder);
        // The reminder keeps its time of day and moves to the new date.
        assertEquals(time(2024, 5, 20, 9, 5), DateUtil.mergeTodo_Reminder(time(2024, 5, 20, 0, 0), reminder));
        // Moving the task to the inbox drops its reminder.
        assertEquals(0, DateUtil.mergeTodo_Reminder(0, reminder));
        // Gives 02:00 on the date 7 days after the given time.
        assertEquals(time(2024, 5, 9, 2, 0), DateUtil.getNextDay0200Time(time(2024, 5, 2, 15, 0), 7));
    }

    @Test
    public void vipDeadlineTextIsOverdueLifelongOrTheDate() {
        Context context = RuntimeEnvironment.getApplication();
        long now = time(2024, 5, 2, 12, 0);
        // A deadline before now gives the overdue string.
        assertEquals(context.getString(R.string.overdue), DateUtil.getVipDeadTimeStr(context, now, now - 1));
        // This fixed deadline gives the lifelong string.
        assertEquals(context.getString(R.string.lifelong), DateUtil.getVipDeadTimeStr(context, now, 4107042493001L));
        // Any other deadline is shown as a yyyy-MM-dd date in the default zone.
        assertEquals("2024-06-01", DateUtil.getVipDeadTimeStr(context, now, time(2024, 6, 1, 8, 0)));
    }

    @Test
    public void noDisturbSilencesVibrationOnlyInQuietHours() {
        Context context = RuntimeEnvironment.getApplication();
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        SharedPre.instance().setBoolean("set_no_disturb_open", true);
        // A zone in which it is now 23:xx, then one in which it is 12:xx.
        TimeZone.setDefault(new SimpleTimeZone(offsetToHour(23), "quiet"));
        SoundUtils.vibrator(context, 50);
        // With no-disturb on, 23:xx falls in quiet hours and nothing vibrates; at 12:xx the
        // vibration goes through.
        assertFalse(Shadows.shadowOf(vibrator).isVibrating());
        TimeZone.setDefault(new SimpleTimeZone(offsetToHour(12), "day"));
        SoundUtils.vibrator(context, 50);
        assertTrue(Shadows.shadowOf(vibrator).isVibrating());
    }

    @Test
    public void aSoundThatHasPlayedReleasesItsPlayer() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Keeps each created player's shadow; the media info gives a 100 ms duration with no
        // preparation delay, so the sound finishes inside the 200 ms idled below.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        SoundUtils.playSoundByMedia(RuntimeEnvironment.getApplication(), R.raw.ok);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // END is the state a player reaches once it is released.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }

    /**
     * Returns a raw offset in ms that puts the local hour at the given value: diff is folded into
     * -11..12 hours, so at 14:xx UTC, hour 23 gives +9 h and hour 12 gives 22-24 = -2 h.
     */
    private static int offsetToHour(int hour) {
        long diff = (hour - (System.currentTimeMillis() / 3600000L) % 24 + 24) % 24;
        return (int) ((diff > 12 ? diff - 24 : diff) * 3600000L);
    }
}
