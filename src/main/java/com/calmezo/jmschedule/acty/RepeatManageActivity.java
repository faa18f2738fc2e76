/*
 * Lists repeat groups read through TaskManager and offers menu actions on calendar reminders.
 * Database work is handed to TaskManager along with dbHandler and a message code, and the result
 * comes back as a message to that handler. DB_QUERY_REPEAT_GROUP carries the group list, and
 * DB_CORRECT_REMINDERS marks the end of a reminder correction. The list is queried in onCreate and
 * again each time the adapter reports a deletion.
 */
package com.calmezo.jmschedule.acty;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calmezo.jmschedule.Application;
import com.calmezo.jmschedule.R;
import com.calmezo.jmschedule.adapter.RepeatGroupAdapter;
import com.calmezo.jmschedule.db.TaskManager;
import com.calmezo.jmschedule.util.ToastHelper;
import com.calmezo.jmschedule.util.Util;
import com.calmezo.jmschedule.util.ViewUtil;
import com.calmezo.jmschedule.widget.LoadingDialog;
import com.tendcloud.tenddata.TCAgent;

import java.util.List;

public class RepeatManageActivity extends Activity {

    private RecyclerView recyclerView;
    private RepeatGroupAdapter repeatGroupAdapter;

    private LoadingDialog loadingDialog;

    private final int DB_QUERY_REPEAT_GROUP = 0;
    private final int DB_CORRECT_REMINDERS = 1;
    /**
     * Created on the main thread while the activity is constructed, so its messages are handled
     * there and can update views directly.
     */
    private Handler dbHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == DB_QUERY_REPEAT_GROUP) {
                // msg.obj holds the list for this code. The adapter gets it whatever its size, and
                // the empty view is switched both ways so it follows each reload.
                List repeatGroupList = (List) msg.obj;
                repeatGroupAdapter.addList(repeatGroupList);

                if (repeatGroupList != null && repeatGroupList.size() > 0) {
                    findViewById(R.id.empty_view).setVisibility(View.GONE);

                } else {
                    // 记录为空
                    findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
                }

            } else if (msg.what == DB_CORRECT_REMINDERS) {
                // The dialog may already be gone, because its dismiss listener clears the field,
                // so it is dismissed only if it still exists and is showing.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

                ToastHelper.show(RepeatManageActivity.this, R.string.correct_success);
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(Application.currentTheme);

        setContentView(R.layout.activity_repeat_manage);
        Util.setStatusBarWhiteColor(this);

        recyclerView = findViewById(R.id.recycler);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        repeatGroupAdapter = new RepeatGroupAdapter(this);
        // A delete inside the adapter triggers a full re-query, so the list and the empty view
        // match the database after each removal.
        repeatGroupAdapter.setOnRepeatGroupListener(new RepeatGroupAdapter.OnRepeatGroupListener() {
            @Override
            public void onDeleteSuccess() {
                queryRepeatGroup();
            }
        });
        recyclerView.setAdapter(repeatGroupAdapter);

        findViewById(R.id.more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(RepeatManageActivity.this, findViewById(R.id.more));
                popupMenu.getMenuInflater().inflate(R.menu.menu_repeat_manage, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.item_0:
                                // Without calendar permission the item stops here; the confirm
                                // dialog appears only once the check passes.
                                if (!Util.verifyCalenderPermission(RepeatManageActivity.this)) break;

                                ViewUtil.showConfirmDialog(RepeatManageActivity.this, getString(R.string.warn_sure_correct_calendar_reminders), getString(R.string.sure), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // A new dialog is built on each confirm, so isShowing is
                                        // false and the listener is always set before show.
                                        // Clearing the field on dismiss lets the handler skip a
                                        // dialog that is already closed.
                                        loadingDialog = new LoadingDialog(RepeatManageActivity.this);
                                        if (!loadingDialog.isShowing()) {
                                            loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                @Override
                                                public void onDismiss(DialogInterface dialog) {
                                                    loadingDialog = null;
                                                }
                                            });
                                            loadingDialog.show();
                                        }
                                        calendarReminderCorrect();
                                    }
                                });
                                break;
                            case R.id.item_1:
                                if (!Util.verifyCalenderPermission(RepeatManageActivity.this)) break;

                                ViewUtil.showConfirmDialog(RepeatManageActivity.this, getString(R.string.warn_sure_clear_calendar_reminders), getString(R.string.sure), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Unlike the correction, this call gets no handler and no
                                        // loading dialog, and the success toast follows as soon as
                                        // it returns.
                                        TaskManager.instance().calendarReminderViewRestore();
                                        ToastHelper.show(RepeatManageActivity.this, R.string.clear_success);
                                    }
                                });
                                break;
                        }
                        // Returning false reports the click as not consumed by this listener.
                        return false;
                    }
                });
                popupMenu.show();
            }
        });

        queryRepeatGroup();
    }


    // DB操作
    private void queryRepeatGroup() {
        // The result arrives later as a DB_QUERY_REPEAT_GROUP message, not as a return value.
        TaskManager.instance().queryRepeatGroup(dbHandler, DB_QUERY_REPEAT_GROUP);
    }

    private void calendarReminderCorrect() {
        TaskManager.instance().calendarReminderCorrect(dbHandler, DB_CORRECT_REMINDERS);
    }

    @Override
    public void onResume() {
        super.onResume();
        TCAgent.onPageStart(this, this.getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, this.getClass().getSimpleName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (dbHandler != null) {
            // Removing every pending message stops a late query or correction result from touching
            // the adapter or views after destroy.
            dbHandler.removeCallbacksAndMessages(null);
        }
    }

}
