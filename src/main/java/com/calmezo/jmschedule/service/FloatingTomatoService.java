/*
 * Shows a small draggable overlay window with the current focus or rest state and its time, and
 * keeps the service in the foreground on Android O and above. The service is started again and
 * again with the extras timeStr, clockState and isFullscreen; each start redraws the overlay and
 * posts a new foreground notification only when the state changes. onCreate sets up the window
 * once. It places it at the saved position or a default, and onDestroy saves the dragged position
 * back to SharedPre before removing the view. The static isStarted flag is true between onCreate
 * and onDestroy.
 */
package com.calmezo.jmschedule.service;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.calmezo.jmschedule.Application;
import com.calmezo.jmschedule.Global;
import com.calmezo.jmschedule.R;
import com.calmezo.jmschedule.SharedPre;
import com.calmezo.jmschedule.acty.MainActivity;
import com.calmezo.jmschedule.util.LogHelper;
import com.calmezo.jmschedule.util.Util;


public class FloatingTomatoService extends Service {
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    private View floatingView;
    private View floatingLayout;
    private ImageView floatingIcon;
    private TextView floatingText;

    /**
     * Set in onCreate before the permission check, so it is briefly true even when the service
     * stops itself at once for lack of overlay permission.
     */
    public static boolean isStarted;

    private static final String CHANNEL_ID = "com.calmezo.jmschedule.notification.floating_channel";

    /**
     * Clock state the foreground notification was last built for; -1 means none yet. A start that
     * carries no state (-1 too) builds none, so on O and above the first focus or rest tick
     * builds it.
     */
    int lastClockState = -1;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate() {
        super.onCreate();
        LogHelper.i(getClass(),"FloatingTomatoService onCreate");

        isStarted = true;
        setTheme(Application.currentTheme);

        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();

        // 设置window type
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }

        // 设置图片格式，效果为背景透明
        layoutParams.format = PixelFormat.TRANSLUCENT;

        // Anchoring to the top-left corner makes x and y plain pixel offsets from that corner, so
        // the drag listener can add raw finger deltas to them directly.
        layoutParams.gravity = Gravity.START | Gravity.TOP;

        // The overlay never takes key focus, and touches outside its bounds pass to the windows
        // behind it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;


        // restore the last floating location if that setting is enabled
        layoutParams.x = (int) (5 * Global.density);
        layoutParams.y = (int) (0.8 * Global.windowsHeight);
        if (SharedPre.instance().getBooleanDefTrue("set_last_floating_location")) {
            int lastLocationX = SharedPre.instance().getInt("floating_location_x", (int) (5 * Global.density));
            int lastLocationY = SharedPre.instance().getInt("floating_location_y", (int) (0.8 * Global.windowsHeight));
            layoutParams.x = lastLocationX;
            layoutParams.y = lastLocationY;
        }

        // Without the overlay permission the window can't be added, so the service ends.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            // floatingView stays null here, which makes onDestroy skip removeView;
            // updateFloatingWindow repeats the permission check, so it never touches the
            // uninflated views.
            stopSelf();
            return;
        }
        floatingView = View.inflate(this, R.layout.floating_view, null);
        floatingLayout = floatingView.findViewById(R.id.floating_layout);
        floatingIcon = floatingView.findViewById(R.id.floating_state_icon);
        floatingText = floatingView.findViewById(R.id.floating_state_text);
        windowManager.addView(floatingView, layoutParams);
        floatingView.setOnTouchListener(new FloatingOnTouchListener());
        // A click listener makes the view clickable, so it consumes ACTION_DOWN and the touch
        // listener, which returns false, still receives the MOVE and UP events of the gesture;
        // taps are handled in the touch listener instead.
        floatingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // apply the app language to this service
        Util.setSavedLanguage(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        String timeStr = null;
        int clockState = -1;
        boolean isFullscreen = false;

        // A restart by the system can deliver a null intent; then timeStr is null, clockState is
        // -1 and the overlay is shown unchanged, because only states 0 and 1 redraw it.
        if (intent != null) {
            timeStr = intent.getStringExtra("timeStr");
            clockState = intent.getIntExtra("clockState", -1);
            isFullscreen = intent.getBooleanExtra("isFullscreen", false);
        }

        updateFloatingWindow(timeStr, clockState, isFullscreen);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Only a change of state rebuilds the notification, e.g. ticks with states 0, 0, 0, 1
            // build it twice; the fixed notification id makes each build replace the last.
            if (lastClockState != clockState) {
                createNotificationChannel(clockState);
                lastClockState = clockState;
            }
        }
        return START_STICKY_COMPATIBILITY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogHelper.i(getClass(),"FloatingTomatoService onDestroy");

        // Must run before layoutParams is set to null below; layoutParams exists even when
        // onCreate stopped early, so the restored or default position is written back then.
        if (SharedPre.instance().getBooleanDefTrue("set_last_floating_location")) {
            SharedPre.instance().setInt("floating_location_x", layoutParams.x);
            SharedPre.instance().setInt("floating_location_y", layoutParams.y);
            LogHelper.i(getClass(),"FloatingTomatoService onTouch  save x= " + layoutParams.x + " , y = " + layoutParams.y);
        }

        isStarted = false;
        if (windowManager != null && floatingView != null) {
            windowManager.removeView(floatingView);
            floatingView = null;
            layoutParams = null;    // 释放资源
        }
    }

    /**
     * Fullscreen only hides the inner layout with GONE while the window stays attached. A state
     * other than 0 or 1 leaves the text, background and icon as they were last set.
     */
    private void updateFloatingWindow(String timeStr, int clockState, boolean isFullscreen) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                return;
            }
        }

        if (isFullscreen) {
            floatingLayout.setVisibility(View.GONE);
        } else {
            floatingLayout.setVisibility(View.VISIBLE);
            if (clockState == 0) {
                floatingText.setText(getString(R.string.focusing) + "  " + timeStr);
                floatingLayout.setBackgroundResource(R.drawable.shape_rect_dgreen_btn_45);
                floatingIcon.setImageResource(R.drawable.ic_focus_black_24dp);
            } else if (clockState == 1) {
                floatingText.setText(getString(R.string.resting) + "  " + timeStr);
                floatingLayout.setBackgroundResource(R.drawable.shape_rect_orange_btn_45);
                floatingIcon.setImageResource(R.drawable.ic_rest_black_24dp);
            }
        }
    }

    /**
     * startX and startY hold the raw position at press; x and y hold the last seen raw position,
     * updated on DOWN and MOVE only.
     */
    private class FloatingOnTouchListener implements View.OnTouchListener {
        private int x;
        private int y;
        private int startX;
        private int startY;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startX = (int) event.getRawX();
                    startY = (int) event.getRawY();

                    x = (int) event.getRawX();
                    y = (int) event.getRawY();

                    break;
                case MotionEvent.ACTION_MOVE:
                    int nowX = (int) event.getRawX();
                    int nowY = (int) event.getRawY();
                    // Deltas are taken from the previous event, not the press point, e.g. window
                    // at x = 100 and finger moving from 500 to 530 gives layoutParams.x = 130.
                    int movedX = nowX - x;
                    int movedY = nowY - y;
                    x = nowX;
                    y = nowY;
                    // layoutParams is set to null in onDestroy, so a late move event must not use
                    // it.
                    if (windowManager != null && layoutParams != null) {
                        layoutParams.x = layoutParams.x + movedX;
                        layoutParams.y = layoutParams.y + movedY;
                        windowManager.updateViewLayout(view, layoutParams);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    LogHelper.i(getClass(),"FloatingTomatoService ACTION_UP startX " + startX + " x " + x + "    startY " + startY + " y " + y );
                    // a short touch without dragging counts as a click
                    if (Math.abs(startX - x) < 10 && Math.abs(startY - y) < 10) {
                        LogHelper.i(getClass(),"FloatingOnTouchListener click");
                        Intent intent = new Intent(getBaseContext(), MainActivity.class);
                        // Starting an activity from a service context needs a new task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getBaseContext().startActivity(intent);
                    }
                default:
                    break;
            }
            return false;
        }
    }

    /**
     * Re-creating a channel with an existing id leaves one channel in place. Any state other than
     * 0 shows the resting text. startForeground with the fixed id 911 replaces the previous
     * notification each call.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private void createNotificationChannel(int clockState) {
        final String name = "TomatoFloating";
        final String description = "Description";
        final int importance = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
        mChannel.setDescription(description);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.jmlogo))
                .setSmallIcon(R.mipmap.icon_notify_logo)
                .setContentTitle(getString(R.string.tomato_focus))
                .setContentText(getString((clockState == 0) ? R.string.focusing : R.string.resting))
                .setAutoCancel(true)
                .setOngoing(true);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(mChannel);
        startForeground(911, builder.build());
    }

}
