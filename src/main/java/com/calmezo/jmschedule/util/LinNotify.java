/*
 * Posts a high-priority notification that opens target when tapped and then clears itself. From
 * Android O the channel is created on every call, and re-creating an existing channel leaves its
 * user-set importance alone; earlier versions take sound, vibration and priority from the
 * builder's defaults and priority instead.
 */
package com.calmezo.jmschedule.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.calmezo.jmschedule.R;

/**
 * A system notification (sound and vibration as the channel allows); a tap opens the given
 * activity and clears the notification.
 */
public class LinNotify {

    private static final String CHANNEL_ID = "jmschedule_notify";
    /**
     * A single fixed id, so each new notification replaces the one still showing.
     */
    private static final int NOTIFY_ID = 1;

    public static void show(Context context, String title, String content, Class<?> target) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(channel);
        }

        Intent intent = new Intent(context, target);
        // CLEAR_TOP with SINGLE_TOP reuses a running instance of target instead of stacking a new
        // one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Newer Android versions reject a PendingIntent without a mutability flag; request
            // code 0 with UPDATE_CURRENT reuses the pending intent for the same target.
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, flags);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setPriority(NotificationCompat.PRIORITY_HIGH);
        manager.notify(NOTIFY_ID, builder.build());
    }
}
