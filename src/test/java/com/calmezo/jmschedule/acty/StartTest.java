/*
 * Covers the launch path. SplashActivity finishes at once and starts the guide, login, lock or
 * main screen depending on the first-open flag, the token and the lock key stored in SharedPre.
 * GuideActivity clears the flag and moves on to login, and LockActivity either stores a new code
 * or unlocks into MainActivity. Each case is checked from the last intent the activity started.
 */
package com.calmezo.jmschedule.acty;

import static com.calmezo.jmschedule.TestBackend.click;
import static com.calmezo.jmschedule.TestBackend.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.calmezo.jmschedule.R;
import com.calmezo.jmschedule.SharedPre;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: Splash routes to the guide, login, lock or main screen; the guide and the lock route on.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Every routing screen must finish itself after starting the next one; the class name of the
     * started activity is returned.
     */
    private static String route(Class<? extends Activity> from) {
        Activity activity = Robolectric.buildActivity(from).setup().get();
        assertTrue(activity.isFinishing());
        return next(activity);
    }

    @Test
    public void splashAndGuideRouteByFlagTokenAndLock() {
        // With fresh preferences the first-open flag reads true, so the splash shows the guide.
        assertEquals(GuideActivity.class.getName(), route(SplashActivity.class));

        Activity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        click(guide, R.id.guide_start);
        // The start button clears the flag, so the next splash skips the guide. With only a token
        // the splash opens main, and a stored lock key sends it to the lock screen first.
        assertFalse(SharedPre.instance().getBooleanDefTrue("is_first_open_20200406"));
        assertEquals(LoginActivity.class.getName(), next(guide));
        assertEquals(LoginActivity.class.getName(), route(SplashActivity.class));

        SharedPre.instance().setString("token", "t");
        assertEquals(MainActivity.class.getName(), route(SplashActivity.class));
        SharedPre.instance().setString("lock_key", "1234");
        assertEquals(LockActivity.class.getName(), route(SplashActivity.class));
    }

    private static void enter(Activity lock, String key) {
        ((EditText) lock.findViewById(R.id.lock_input)).setText(key);
        click(lock, R.id.lock_sure);
    }

    @Test
    public void lockRefusesAnEmptyCodeAndOpensMainOnlyWithTheKey() {
        // type 1 is the mode that sets a code; an empty entry is refused with a toast and leaves
        // no key stored.
        Activity set = Robolectric.buildActivity(LockActivity.class, new Intent().putExtra("type", 1)).setup().get();
        enter(set, "");
        assertEquals(set.getString(R.string.tip_cannot_empty), ShadowToast.getTextOfLatestToast());
        assertNull(SharedPre.instance().getString("lock_key"));

        SharedPre.instance().setString("lock_key", "2580");
        // Without type, the screen checks the entry against lock_key. A wrong code shows a toast
        // and keeps it open; the right code opens MainActivity and finishes it.
        Activity lock = Robolectric.buildActivity(LockActivity.class).setup().get();
        enter(lock, "0000");
        assertEquals(lock.getString(R.string.lock_wrong), ShadowToast.getTextOfLatestToast());
        assertFalse(lock.isFinishing());
        enter(lock, "2580");
        assertEquals(MainActivity.class.getName(), next(lock));
        assertTrue(lock.isFinishing());
    }
}
