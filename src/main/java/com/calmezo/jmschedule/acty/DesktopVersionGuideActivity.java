/*
 * Decides once, in onCreate, what the address row says and does, from the saved address and the
 * membership flag; the screen does not re-check them while it stays open. Showing and hiding the
 * page are reported to TCAgent under the class's simple name.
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
import com.calmezo.jmschedule.util.ToastHelper;
import com.calmezo.jmschedule.util.Util;
import com.calmezo.jmschedule.widget.FontTextView;
import com.tendcloud.tenddata.TCAgent;

/**
 * How to get the desktop version: the download address desktopVersionUrl, tapped to copy it.
 * The same rules as the download texts of SetSyncActivity: no address yet reads "coming soon",
 * and non-members are offered the membership (rechargeFrom 7) instead of the address.
 */
public class DesktopVersionGuideActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the layout inflates with the current theme's
        // attributes.
        setTheme(Application.currentTheme);
        setContentView(R.layout.activity_desktop_version_guide);
        Util.setStatusBarWhiteColor(this);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final String url = SharedPre.instance().getString("desktopVersionUrl");
        FontTextView urlText = findViewById(R.id.desktop_url);
        // The literal text "null" counts as no address, the same as a missing or empty value.
        if (TextUtils.isEmpty(url) || "null".equals(url)) {
            urlText.setText(R.string.coming_soon_online_1end);
        } else if (!SharedPre.instance().getBoolean("isDoublemint")) {
            urlText.setText(R.string.multi_only_vip_can_use);
            urlText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(DesktopVersionGuideActivity.this, VipActivity.class);
                    intent.putExtra("rechargeFrom", 7);
                    startActivity(intent);
                }
            });
        } else {
            urlText.setText(url);
            urlText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // url is the final local read above, so the copied text is the address shown,
                    // even if the setting changes later.
                    Util.addClipboard(DesktopVersionGuideActivity.this, url);
                    ToastHelper.show(DesktopVersionGuideActivity.this, R.string.copy_success);
                }
            });
        }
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
