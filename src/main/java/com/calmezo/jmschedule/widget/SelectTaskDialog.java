/*
 * Lets the user pick one of today's unfinished to-dos to link to a focus session. onCreate sets up
 * the list and starts a query on the GeekThreadPool for the stored userId and today's date. The
 * result comes back as a message to a main-looper handler, which refills the adapter and shows the
 * empty view when nothing is left. A tap hands the task at that position to the listener and
 * closes the dialog. tasks and the adapter's rows are filled together, so a list position is also
 * an index into tasks.
 */
package com.calmezo.jmschedule.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.calmezo.jmschedule.R;
import com.calmezo.jmschedule.SharedPre;
import com.calmezo.jmschedule.db.AppDatabase;
import com.calmezo.jmschedule.db.Task;
import com.calmezo.jmschedule.util.DateUtil;
import com.geek.thread.GeekThreadPools;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 选择番茄关联的待办：列出今天未完成的待办，点选一条即关联
 */
public class SelectTaskDialog extends Dialog {

    private Context context;
    private OnTaskSelectListener onTaskSelectListener;
    /**
     * Holds the tasks in the same order as the adapter's rows; each query result replaces it.
     */
    private List<Task> tasks = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    /**
     * The adapter and the views are updated here on the main thread; the worker thread only posts
     * the list.
     */
    private Handler dbHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            tasks = (List<Task>) msg.obj;
            adapter.clear();
            for (Task task : tasks) {
                adapter.add(task.getTaskContent());
            }
            // When today has no unfinished tasks, the list stays empty and the empty view shows
            // instead.
            findViewById(R.id.empty).setVisibility(tasks.isEmpty() ? View.VISIBLE : View.GONE);
        }
    };

    public SelectTaskDialog(Context context, OnTaskSelectListener onTaskSelectListener) {
        super(context, R.style.dialog_grey_back);
        this.context = context;
        this.onTaskSelectListener = onTaskSelectListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_task);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        setCanceledOnTouchOutside(true);

        ListView listView = findViewById(R.id.list);
        // Each row shows only the task text, in the content view of cell_select_task.
        adapter = new ArrayAdapter<>(context, R.layout.cell_select_task, R.id.content);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener hears of the selection before the dialog is dismissed.
                onTaskSelectListener.onSelect(tasks.get(position));
                dismiss();
            }
        });

        final int userId = SharedPre.instance().getInt("userId");
        // Today's date in the form the DAO query takes, read once when the dialog is created.
        final String today = DateUtil.getDateStrYmd(System.currentTimeMillis());
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                List<Task> list = AppDatabase.getInstance(context).taskDao().queryUncompleteTaskListByDate(userId, today);
                dbHandler.obtainMessage(0, list).sendToTarget();
            }
        });
    }

    public interface OnTaskSelectListener {
        void onSelect(Task task);
    }
}
