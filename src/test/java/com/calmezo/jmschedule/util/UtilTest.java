/*
 * Checks the overlay-permission helper in Util and the notification built by LinNotify against
 * Robolectric shadows. The shadowed Application records the activities started, and the
 * NotificationManager shadow records the posted notifications and channels, which the asserts read
 * back.
 */
package com.calmezo.jmschedule.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void missingOverlayPermissionOpensItsSettingsPage() {
        ShadowSettings.setCanDrawOverlays(false);
        assertFalse(Util.havePermissionFloating(app));
        // Without the permission, the check returns false and also opens the overlay settings
        // screen.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).getNextStartedActivity().getAction());
        ShadowSettings.setCanDrawOverlays(true);
        assertTrue(Util.havePermissionFloating(app));
        // getNextStartedActivity removes what it returns, so null here means nothing new was
        // started with the permission granted.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void notificationOpensTheGivenActivity() {
        LinNotify.show(app, "title", "content", Activity.class);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // One show call creates exactly one channel.
        assertEquals(1, shadowOf(manager).getNotificationChannels().size());
        assertEquals("title", shadowOf(notification).getContentTitle());
        // The content intent must target the activity class passed to show.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Activity.class.getName(), intent.getComponent().getClassName());
    }
}
