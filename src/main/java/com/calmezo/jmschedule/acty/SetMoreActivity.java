/*
 * Builds the about screen, which offers the app guide dialog, the store listing, web pages opened
 * by setting Application.tempWebUrl before starting WebActivity, a profile page in another app, an
 * email composer through Util.mailto, and the open-license dialog. It also shows a version line
 * built from the version name, the version code and the stored "userId", along with the analytics
 * channel from Util.getTDChannel. As an OnApiListener it shows failures as toasts. onResume and
 * onPause bracket the page for TCAgent.
 */
package com.calmezo.jmschedule.acty;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.calmezo.jmschedule.Application;
import com.calmezo.jmschedule.R;
import com.calmezo.jmschedule.SharedPre;
import com.calmezo.jmschedule.net.OnApiListener;
import com.calmezo.jmschedule.util.ToastHelper;
import com.calmezo.jmschedule.util.Util;
import com.calmezo.jmschedule.widget.AppGuideDialog;
import com.calmezo.jmschedule.widget.FontTextView;
import com.calmezo.jmschedule.widget.OpenLicenseDialog;
import com.tendcloud.tenddata.TCAgent;

/**
 * 关于我们
 */

public class SetMoreActivity extends Activity implements OnApiListener {

    /**
     * This holds the version label that is filled once at the end of onCreate.
     */
    private FontTextView version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(Application.currentTheme);
        setContentView(R.layout.activity_set_more);

        Util.setStatusBarColor(this, R.color.white);
        Util.setNavigationBarColor(this, R.color.white);

        version = findViewById(R.id.version);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AppGuideDialog(SetMoreActivity.this).show();
            }
        });
        findViewById(R.id.habit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A market: URI lets an installed store app open this package's listing.
                // FLAG_ACTIVITY_NEW_TASK starts the store in its own task.
                Uri uri = Uri.parse("market://details?id=com.calmezo.jmschedule");
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                SetMoreActivity.this.startActivity(it);
            }
        });
        findViewById(R.id.todo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Application.tempWebUrl = "https://todo.vendor.example";
                Intent intent = new Intent(SetMoreActivity.this, WebActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.sina).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The explicit ComponentName points at an activity in another package. If that app
                // is missing, startActivity throws, the catch only prints the stack trace, and the
                // tap has no visible effect.
                try {
                    Intent intent = new Intent();
                    ComponentName cn = new ComponentName("com.sina.weibo", "com.sina.weibo.page.ProfileInfoActivity");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(cn);
                    intent.putExtra("uid", "WEIBO_UID_PLACEHOLDER");
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        findViewById(R.id.email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.mailto(SetMoreActivity.this);
            }
        });
        findViewById(R.id.license).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new OpenLicenseDialog(SetMoreActivity.this).show();
            }
        });
        findViewById(R.id.website).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Application.tempWebUrl = "https://todo.vendor.example";
                Intent intent = new Intent(SetMoreActivity.this, WebActivity.class);
                startActivity(intent);
            }
        });

        // For example, version name 2.1, version code 35 and stored userId 7 give "V2.1 (35-7)".
        String ver = "V" + Util.getVersionName(SetMoreActivity.this) + " (" + Util.getVersionCode(SetMoreActivity.this) + "-" + SharedPre.instance().getInt("userId") + ")";
        version.setText(ver);

        FontTextView channelText = findViewById(R.id.td_channel);
        channelText.setText(Util.getTDChannel(this));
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

    @Override
    public void Failed(String tag, int errorCode, String error) {
        // A code of -1 is left out of the message, and any other code is appended. For example,
        // the error "Busy" with code 3 shows "Busy (3)".
        if ((errorCode != -1)) {
            ToastHelper.show(this, error + " (" + errorCode + ")");
        } else {
            ToastHelper.show(this, error);
        }
    }

    @Override
    public void Success(String tag, Object response) {

    }
}
