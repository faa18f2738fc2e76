/*
 * Checks the feedback text, adds a signature line and hands the whole text to Util.mailto, then
 * closes the screen. The page's show and hide are reported to TCAgent.
 */
package com.calmezo.jmschedule.acty;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.calmezo.jmschedule.Application;
import com.calmezo.jmschedule.R;
import com.calmezo.jmschedule.SharedPre;
import com.calmezo.jmschedule.util.ToastHelper;
import com.calmezo.jmschedule.util.Util;
import com.calmezo.jmschedule.widget.FontEdit;
import com.tendcloud.tenddata.TCAgent;

/**
 * 意见反馈: the text goes out as a mail to the support address, signed with the version and the
 * user id in the same form as the about screen.
 */
public class FeedbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(Application.currentTheme);
        setContentView(R.layout.activity_feedback);
        Util.setStatusBarWhiteColor(this);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final FontEdit feedbackEdit = findViewById(R.id.feedback_edit);
        findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed first, so input of only spaces or line breaks counts as empty and
                // nothing is sent.
                String text = feedbackEdit.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    ToastHelper.show(FeedbackActivity.this, R.string.tip_cannot_empty);
                    return;
                }
                // The body is the text, a blank line, then "V" + version name + " (" + version
                // code + "-" + user id + ")"; with no saved user id getInt gives 0, so the
                // signature ends in "-0)".
                Util.mailto(FeedbackActivity.this, text + "\n\nV" + Util.getVersionName(FeedbackActivity.this)
                        + " (" + Util.getVersionCode(FeedbackActivity.this) + "-" + SharedPre.instance().getInt("userId") + ")");
                // The screen closes as soon as the text is handed on, whether or not a mail is
                // then sent.
                finish();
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
