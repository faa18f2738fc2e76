/*
 * Shows the app manual screen, with a back button, a button for the app guide dialog, three guide
 * entries and an entry that opens MoreAppsActivity. Each guide entry stores a page address in the
 * shared static Application.tempWebUrl and then starts WebActivity, so the address never travels
 * in the intent. During creation the screen works out how many minutes have passed since the
 * stored "createTime" and hides the more-apps entry while that is 30 or less. onResume and onPause
 * report the start and end of the page to TCAgent.
 */
package com.calmezo.jmschedule.acty;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calmezo.jmschedule.Application;
import com.calmezo.jmschedule.R;
import com.calmezo.jmschedule.SharedPre;
import com.calmezo.jmschedule.util.LogHelper;
import com.calmezo.jmschedule.util.Util;
import com.calmezo.jmschedule.widget.AppGuideDialog;
import com.tendcloud.tenddata.TCAgent;

import java.util.Date;

/**
 * 应用手册 界面
 */

public class SetGuideActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so that the inflated layout picks it up.
        setTheme(Application.currentTheme);
        setContentView(R.layout.activity_set_guide);

        Util.setStatusBarWhiteColor(this);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.app_guide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AppGuideDialog(SetGuideActivity.this).show();
            }
        });
        findViewById(R.id.guide_ivy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The address goes through this static field and not through intent extras, so it
                // has to be assigned before startActivity. Each later guide entry overwrites it
                // with its own page.
                Application.tempWebUrl = "https://www.vendor.example/todoList/urlGuideIvy.html";
                Intent intent = new Intent(SetGuideActivity.this, WebActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.guide_tomato).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Application.tempWebUrl = "https://www.vendor.example/todoList/guideTomato.html";
                Intent intent = new Intent(SetGuideActivity.this, WebActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.guide_snow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Application.tempWebUrl = "https://www.vendor.example/todoList/guideSnow.html";
                Intent intent = new Intent(SetGuideActivity.this, WebActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.guide_more_app).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SetGuideActivity.this, MoreAppsActivity.class);
                startActivity(intent);
            }
        });

        // 新用户 30 分钟内，不显示推荐模块
        long createTime = SharedPre.instance().getLong("createTime");
        // Integer division gives the whole minutes elapsed from the stored millisecond timestamp.
        // For example, 2,700,000 ms ago gives 2,700,000 / 1000 / 60 = 45, and 30 min 59 s
        // truncates to 30.
        long minute = (new Date().getTime() - createTime) / 1000 / 60;

        LogHelper.i(getClass(), "新用户30分钟内，不显示推荐模块 minute = " + minute);

        // The range 0 to 30 is inclusive, so 30 min 59 s still hides the entry. A createTime later
        // than now gives a negative value and hides it too.
        if (minute <= 30)
            findViewById(R.id.guide_more_app).setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This pairs with onPageEnd in onPause, and both use the simple class name as the page
        // label.
        TCAgent.onPageStart(this, getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, getClass().getSimpleName());
    }
}
