/*
 * One screen serves two modes chosen by the "type" extra. Both the button and the keyboard's done
 * or Enter key run the same click handler, which clears the field, then either stores a new code
 * or compares against lock_key; a refusal shows a toast and shakes the field.
 */
package com.calmezo.jmschedule.acty;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.calmezo.jmschedule.Application;
import com.calmezo.jmschedule.R;
import com.calmezo.jmschedule.SharedPre;
import com.calmezo.jmschedule.util.ToastHelper;
import com.calmezo.jmschedule.util.ViewUtil;
import com.calmezo.jmschedule.widget.FontEdit;
import com.calmezo.jmschedule.widget.FontTextView;
import com.tendcloud.tenddata.TCAgent;

/**
 * The app lock. With extra "type" 1 it sets the lock code into lock_key and finishes; otherwise
 * it asks for the code and opens MainActivity when it matches lock_key.
 */
public class LockActivity extends Activity {

    private int type;
    private FontEdit input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(Application.currentTheme);
        setContentView(R.layout.activity_lock);

        // Without the extra the default 0 puts the screen in enter mode.
        type = getIntent().getIntExtra("type", 0);
        input = findViewById(R.id.lock_input);
        ((FontTextView) findViewById(R.id.lock_title)).setText(type == 1 ? R.string.lock_set : R.string.lock_enter);

        final View sure = findViewById(R.id.lock_sure);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is cleared right after reading, so neither a wrong nor a newly set
                // code stays on screen.
                String key = input.getText().toString();
                input.setText("");
                if (type == 1) {
                    setKey(key);
                } else if (key.equals(SharedPre.instance().getString("lock_key"))) {
                    startActivity(new Intent(LockActivity.this, MainActivity.class));
                    // Finishing means back from MainActivity does not return to the lock.
                    finish();
                } else {
                    refuse(R.string.lock_wrong);
                }
            }
        });
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // event is null for many IME actions, so it is checked before reading its key
                // code.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // callOnClick runs the button's listener directly, keeping a single path for
                    // both ways of confirming.
                    sure.callOnClick();
                    return true;
                }
                return false;
            }
        });
    }

    private void setKey(String key) {
        // Not trimmed, so a code of spaces is accepted; only an empty one is refused, which keeps
        // lock_key either null or non-empty.
        if (key.isEmpty()) {
            refuse(R.string.tip_cannot_empty);
        } else {
            SharedPre.instance().setString("lock_key", key);
            ToastHelper.show(this, R.string.set_success);
            finish();
        }
    }

    private void refuse(int tip) {
        ToastHelper.show(this, tip);
        ViewUtil.shakeView(this, input);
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
