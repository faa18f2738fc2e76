/*
 * Lists the tasks that share one repeat id and offers deleting them as a group. onCreate sets up
 * the list and buttons and asks TaskManager for the tasks, passing dbHandler and a request code.
 * Results and delete completions come back as messages tagged with that code: a query result fills
 * the adapter, and a finished delete reports success and closes the dialog. show() stretches the
 * window to full width and recolours the status bar.
 */
package com.calmezo.jmschedule.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calmezo.jmschedule.R;
import com.calmezo.jmschedule.adapter.RepeatTaskAdapter;
import com.calmezo.jmschedule.db.TaskManager;
import com.calmezo.jmschedule.util.ViewUtil;

import java.lang.reflect.Field;
import java.util.List;

public class RepeatTaskDialog extends Dialog{

    private Context context;
    private RecyclerView recyclerView;
    private RepeatTaskAdapter repeatTaskAdapter;
    private OnRepeatTaskListener onRepeatTaskListener;

    /**
     * Request codes sent with each TaskManager call and read back from msg.what to tell a query
     * result from a delete completion.
     */
    private final int DB_QUERY_REPEAT_TASK = 0;
    private final int DB_DELETE_REPEAT_TASK = 1;
    private String repeatId;
    private View backgroundView;

    public RepeatTaskDialog(Context context, String repeatId, OnRepeatTaskListener onRepeatTaskListener){
        super(context, R.style.dialog_grey_back);
        this.context = context;
        this.repeatId = repeatId;
        this.onRepeatTaskListener = onRepeatTaskListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_repeat_task);

        getWindow().getAttributes().gravity = Gravity.CENTER;
        setCanceledOnTouchOutside(true);

        recyclerView = findViewById(R.id.recycler);
        backgroundView = findViewById(R.id.background);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        repeatTaskAdapter = new RepeatTaskAdapter(context);
        recyclerView.setAdapter(repeatTaskAdapter);

        findViewById(R.id.edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtil.showConfirmDialog(context, context.getString(R.string.tip_set_account), context.getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
            }
        });

        findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first two items do anything, and their calls differ only in the last
                // flag: false for the first item and true for the second. The third item matches
                // no case, so choosing it deletes nothing.
                String[] items = new String[]{context.getString(R.string.delete_all), context.getString(R.string.delete_all_but_retain_complete), context.getString(R.string.cancel)};
                ViewUtil.showMenuDialog(context, items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case 0:
                                // The listener hears onDeleteStart before the delete request is
                                // sent; onDeleteSuccess follows later from dbHandler.
                                if(onRepeatTaskListener!=null) onRepeatTaskListener.onDeleteStart();
                                TaskManager.instance().deleteRepeatTasks(dbHandler, DB_DELETE_REPEAT_TASK, repeatId, false);
                                break;
                            case 1:
                                if(onRepeatTaskListener!=null) onRepeatTaskListener.onDeleteStart();
                                TaskManager.instance().deleteRepeatTasks(dbHandler, DB_DELETE_REPEAT_TASK, repeatId, true);
                                break;
                        }
                    }
                });
            }
        });

        findViewById(R.id.repeat_guide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtil.showConfirmDialog(context, context.getString(R.string.repeat_guide), context.getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
            }
        });

        // The query is sent only after the adapter exists, because dbHandler adds the result to
        // it.
        TaskManager.instance().queryRepeatTasks(dbHandler, DB_QUERY_REPEAT_TASK, repeatId);
    }

    /**
     * As a field initializer, this handler is built during construction and so exists before
     * onCreate uses it. A Handler made with no argument binds to the looper of the thread that
     * builds the dialog, and its messages are handled on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler dbHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==DB_QUERY_REPEAT_TASK){
                // The query result arrives as a raw List in msg.obj and is appended to the
                // adapter.
                List list = (List)msg.obj;
                repeatTaskAdapter.addList(list);
            }else if(msg.what==DB_DELETE_REPEAT_TASK){
                if(onRepeatTaskListener!=null) onRepeatTaskListener.onDeleteSuccess();
                // The dialog closes only after the delete is reported back and the listener has
                // been told.
                dismiss();
            }
        }
    };

    public interface OnRepeatTaskListener {
        void onDeleteSuccess();
        void onDeleteStart();
    }

    @Override
    public void show() {
        super.show();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(params);

        // This flag lets setStatusBarColor take effect; the colour comes from the theme attribute
        // color_6.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(ViewUtil.getAttrColor(getContext(), R.attr.color_6));
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            // The decor view also tints the status bar with its own semi-transparent colour; override it via reflection
            try {
                Class<?> clazz = Class.forName("com.android.internal.policy.DecorView");
                @SuppressLint("SoonBlockedPrivateApi")
                Field f1 = clazz.getDeclaredField("mSemiTransparentStatusBarColor");
                f1.setAccessible(true);
                // Writes the same theme colour into the decor view's field. If the class or field
                // is not found, the exception is swallowed and only the colour set above applies.
                f1.setInt(getWindow().getDecorView(), ViewUtil.getAttrColor(getContext(), R.attr.color_6));
            } catch (Exception e) {
            }
        }
    }
}
