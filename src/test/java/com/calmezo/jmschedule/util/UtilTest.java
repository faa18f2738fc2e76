package com.calmezo.jmschedule.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.calmezo.jmschedule.SharedPre;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void onlyDigitsCountAsNumber() {
        assertTrue(Util.isNumber("13800138000"));
        assertFalse(Util.isNumber("user1"));
        assertFalse(Util.isNumber(""));
        assertFalse(Util.isNumber(null));
    }

    @Test
    public void randomNumberCoversBothEnds() {
        boolean min = false, max = false;
        for (int i = 0; i < 500; i++) {
            int n = Util.getRandomNum(10, 12);
            assertTrue(n >= 10 && n <= 12);
            min |= n == 10;
            max |= n == 12;
        }
        assertTrue(min && max);
    }

    @Test
    public void missingCalendarPermissionIsAskedFor() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(Util.verifyCalenderPermission(activity));
        assertArrayEquals(new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        assertTrue(Util.verifyCalenderPermission(activity));
    }

    @Test
    public void missingOverlayPermissionOpensItsSettingsPage() {
        ShadowSettings.setCanDrawOverlays(false);
        assertFalse(Util.havePermissionFloating(app));
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).getNextStartedActivity().getAction());
        ShadowSettings.setCanDrawOverlays(true);
        assertTrue(Util.havePermissionFloating(app));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void categoryIsFoundInTheStoredList() {
        assertNull(ViewUtil.getCategoryList(2));
        SharedPre.instance().setString("category_list",
                "[{\"categoryId\":1,\"categoryName\":\"工作\"},{\"categoryId\":2,\"categoryName\":\"Home\"}]");
        assertEquals("Home", ViewUtil.getCategoryList(2).getCategoryName());
        assertNull(ViewUtil.getCategoryList(3));
    }

    @Test
    public void notificationOpensTheGivenActivity() {
        LinNotify.show(app, "title", "content", Activity.class);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(1, shadowOf(manager).getNotificationChannels().size());
        assertEquals("title", shadowOf(notification).getContentTitle());
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Activity.class.getName(), intent.getComponent().getClassName());
    }
}
