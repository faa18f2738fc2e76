/*
 * Shows how many snow coins (雪花币) the user has, read from the SharedPre key "snow". It also offers
 * an entry to SnowNotesActivity and a web guide opened by setting Application.tempWebUrl before
 * starting WebActivity. The count is read in onResume and not in onCreate, so it refreshes
 * whenever the screen comes back into view, for example after returning from the notes screen. API
 * failures become toasts.
 */
package com.calmezo.jmschedule.acty;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calmezo.jmschedule.Application;
import com.calmezo.jmschedule.R;
import com.calmezo.jmschedule.SharedPre;
import com.calmezo.jmschedule.net.OnApiListener;
import com.calmezo.jmschedule.util.ToastHelper;
import com.calmezo.jmschedule.util.Util;
import com.calmezo.jmschedule.widget.FontTextView;
import com.tendcloud.tenddata.TCAgent;

/**
 * 雪花币 界面
 */

public class SetSnowActivity extends Activity implements OnApiListener {

    private FontTextView snowNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(Application.currentTheme);
        setContentView(R.layout.activity_set_snow);

        Util.setStatusBarWhiteColor(this);

        // snowNum must be bound here, before onResume calls updateView.
        snowNum = findViewById(R.id.snow_num);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.snow_notes_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SetSnowActivity.this, SnowNotesActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.snow_guide_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This is the same address the manual screen's snow guide uses.
                Application.tempWebUrl = "https://www.vendor.example/todoList/guideSnow.html";
                Intent intent = new Intent(SetSnowActivity.this, WebActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * The stored count is read again on every call, so the label always matches whatever value
     * SharedPre holds at that moment.
     */
    private void updateView() {
        int snow = SharedPre.instance().getInt("snow");
        snowNum.setText(String.valueOf(snow));
    }

    @Override
    public void onResume() {
        super.onResume();
        TCAgent.onPageStart(this, getClass().getSimpleName());

        // This runs after TCAgent page tracking starts, and it runs on every resume, not only the
        // first.
        updateView();
    }

    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, getClass().getSimpleName());
    }

    @Override
    public void Failed(String tag, int errorCode, String error) {
        // As on the about screen, an error code of -1 is left out and any other code is shown in
        // parentheses.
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
