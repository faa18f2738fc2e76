/*
 * Shows the maker's other apps by opening the app store's publisher search; the back button closes
 * the screen and the page's show and hide are reported to TCAgent.
 */
package com.calmezo.jmschedule.acty;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.calmezo.jmschedule.Application;
import com.calmezo.jmschedule.R;
import com.calmezo.jmschedule.util.Util;
import com.tendcloud.tenddata.TCAgent;

/**
 * 更多应用: the maker's other apps, shown by the app store.
 */
public class MoreAppsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(Application.currentTheme);
        setContentView(R.layout.activity_more_apps);
        Util.setStatusBarWhiteColor(this);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.more_apps_store).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like the store row of the about screen; without a store app nothing opens.
                try {
                    // The market scheme is handled by an installed store app; with none,
                    // startActivity throws and the catch below just logs it.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:calmezo"));
                    // NEW_TASK opens the store in its own task rather than on top of this screen's
                    // back stack.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        TCAgent.onPageStart(this, getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, getClass().getSimpleName());
    }
}
