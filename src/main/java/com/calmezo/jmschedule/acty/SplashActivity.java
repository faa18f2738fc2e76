/*
 * Picks the first screen at launch: the guide on first open, otherwise login when no token is
 * stored, the lock screen when a lock key exists, or the main screen. Each route finishes the
 * splash.
 */
package com.calmezo.jmschedule.acty;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.calmezo.jmschedule.Application;
import com.calmezo.jmschedule.R;
import com.calmezo.jmschedule.SharedPre;

public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(Application.currentTheme);
        setContentView(R.layout.activity_splash);

        // The flag defaults to true, so a missing value sends the user to the guide. It is not
        // cleared here.
        boolean isFirstOpen = SharedPre.instance().getBooleanDefTrue("is_first_open_20200406");
        if (isFirstOpen) {
            Intent intent = new Intent(this, GuideActivity.class);
            startActivity(intent);
            // Finishing removes the splash from the back stack, and the return keeps intoMain from
            // starting a second activity.
            finish();
            return;
        }
        intoMain();

    }

    private void intoMain() {
        // A null or empty token counts as not logged in.
        if (TextUtils.isEmpty(SharedPre.instance().getString("token"))) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            // Only a null lock key skips the lock screen.
            if (SharedPre.instance().getString("lock_key") != null) {
                Intent intent = new Intent(this, LockActivity.class);
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }
}
