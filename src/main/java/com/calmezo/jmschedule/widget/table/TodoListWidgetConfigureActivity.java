package com.calmezo.jmschedule.widget.table;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.calmezo.jmschedule.R;
import com.calmezo.jmschedule.SharedPre;
import com.calmezo.jmschedule.acty.MainActivity;
import com.calmezo.jmschedule.acty.SplashActivity;
import com.calmezo.jmschedule.util.LogHelper;

public class TodoListWidgetConfigureActivity extends Activity{

    /**
     * Stays 0 when the intent carries no extras, and the check below treats 0 the same as
     * INVALID_APPWIDGET_ID.
     */
    int mAppWidgetId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.todo_list_widget_configure);
        setResult(RESULT_CANCELED);
        LogHelper.i(this.getClass(),"HabitWidgetConfigure  onCreate");
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
            LogHelper.i(this.getClass(),"HabitWidgetConfigure  mAppWidgetId = "+ mAppWidgetId);
        }

        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID || mAppWidgetId == 0) {
            LogHelper.i(this.getClass(),"HabitWidgetConfigure  mAppWidgetId = 0  finish");
            finish();
            return;
        }
        String token = SharedPre.instance().getString("token");
        // Without a token, the user is sent to SplashActivity and the placement stays cancelled.
        if (TextUtils.isEmpty(token)){
            Intent intent = new Intent(this, SplashActivity.class);
            startActivity(intent);
            finish();
            return;
        }
        // Flag not set: show the button that opens MainActivity with new_main_todo 10, and keep
        // the screen open with the result still RESULT_CANCELED.
        if (!SharedPre.instance().getBoolean("isDoublemint")){
            findViewById(R.id.btn).setVisibility(View.VISIBLE);
            findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(TodoListWidgetConfigureActivity.this, MainActivity.class);
                    i.putExtra("new_main_todo",10);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    TodoListWidgetConfigureActivity.this.startActivity(i);
                    TodoListWidgetConfigureActivity.this.finish();
                }
            });
            return ;
        }
        TodoListWidget.updateAppWidget(this, AppWidgetManager.getInstance(this), mAppWidgetId);
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        setResult(RESULT_OK, resultValue);
        finish();
    }

}
