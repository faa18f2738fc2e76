/*
 * Shows the first-open guide; its start button writes the seen flag and then picks the next screen
 * by the same checks as the splash routing. The guide finishes itself, so going back never returns
 * to it.
 */
package com.calmezo.jmschedule.acty;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.calmezo.jmschedule.Application;
import com.calmezo.jmschedule.R;
import com.calmezo.jmschedule.SharedPre;

/**
 * The guide shown on the first open. Its start button marks the guide as seen and routes on as
 * SplashActivity does: login, lock or main.
 */
public class GuideActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(Application.currentTheme);
        setContentView(R.layout.activity_guide);

        findViewById(R.id.guide_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored as false rather than removed, under the dated key is_first_open_20200406.
                SharedPre.instance().setBoolean("is_first_open_20200406", false);
                intoMain();
            }
        });
    }

    private void intoMain() {
        Intent intent;
        // No token wins over everything, so a logged-out user sees the login even if a lock code
        // is set.
        if (TextUtils.isEmpty(SharedPre.instance().getString("token"))) {
            intent = new Intent(this, LoginActivity.class);
        } else if (SharedPre.instance().getString("lock_key") != null) {
            intent = new Intent(this, LockActivity.class);
        } else {
            intent = new Intent(this, MainActivity.class);
        }
        startActivity(intent);
        finish();
    }
}
