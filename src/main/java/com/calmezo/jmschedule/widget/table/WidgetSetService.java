package com.calmezo.jmschedule.widget.table;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.calmezo.jmschedule.R;
import com.calmezo.jmschedule.SharedPre;
import com.calmezo.jmschedule.db.Task;
import com.calmezo.jmschedule.db.TaskManager;
import com.calmezo.jmschedule.util.LogHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WidgetSetService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new WidgetFactory(getApplicationContext(),intent);
    }

    public class WidgetFactory implements RemoteViewsFactory {

        private Context mContext;
        /**
         * Row count reported to the host. It changes only when a query returns a non-null list, so
         * a null result keeps the previous rows.
         */
        private int mCount = 0;
        private List<Task> list = new ArrayList<>();

        public WidgetFactory(Context context, Intent intent) {
            this.mContext = context;
        }

        @Override
        public void onCreate() {
            LogHelper.i(WidgetSetService.class,"TodoListWidget onCreate");
        }

        @Override
        public void onDataSetChanged() {
            // Runs after notifyAppWidgetViewDataChanged. A null result leaves both list and mCount
            // untouched.
            List<Task> tasks = TaskManager.instance().queryTasksBySelectDate2(new Date().getTime(),true);

            if (tasks != null) {
                list.clear();
                list.addAll(tasks);
                mCount = list.size();
            }
            int size = list.size();
            LogHelper.i(WidgetSetService.class,"TodoListWidget onDataSetChanged list.size "+size);
        }


        @Override
        public void onDestroy() {
            LogHelper.i(WidgetSetService.class,"TodoListWidget onDestroy!!!!!!!!!!!!!");
            list.clear();
        }

        @Override
        public int getCount() {
            LogHelper.i(WidgetSetService.class,"TodoListWidget getCount mCount "+mCount);
            return mCount;
        }

        @Override
        public RemoteViews getViewAt(int position) {

            RemoteViews view = new RemoteViews(mContext.getPackageName(), R.layout.cell_widget);

            // A position past the current list returns an empty row instead of throwing.
            if (list != null && list.size() > position) {
                final Task task = list.get(position);
                int textColor = SharedPre.instance().getInt("widget_bottom_text_color",0);

                view.setTextViewText(R.id.task_content, task.getTaskContent());
                // A blank description, or the literal text "null", hides the second line of the
                // row.
                if (TextUtils.isEmpty(task.getTaskDescribe()) || task.getTaskDescribe().equals("null")){
                    view.setViewVisibility(R.id.task_describe,View.GONE);
                }else {
                    view.setViewVisibility(R.id.task_describe,View.VISIBLE);
                    view.setTextViewText(R.id.task_describe, task.getTaskDescribe());
                    if (textColor == 0){
                        view.setTextColor(R.id.task_describe,getResources().getColor(R.color.grey_6));
                    }else {
                        view.setTextColor(R.id.task_describe,getResources().getColor(R.color.white));
                    }
                }
                // Both branches choose the same text color; completion changes only the check icon
                // drawable.
                if (task.isComplete()){
                    view.setImageViewResource(R.id.icon_check,R.mipmap.icon_widget_check);
                    if (textColor == 0){
                        view.setTextColor(R.id.task_content,getResources().getColor(R.color.grey_6));
                    }else {
                        view.setTextColor(R.id.task_content,getResources().getColor(R.color.white));
                    }
                }else {
                    view.setImageViewResource(R.id.icon_check,R.mipmap.icon_widget_uncheck);
                    if (textColor == 0){
                        view.setTextColor(R.id.task_content,getResources().getColor(R.color.grey_6));
                    }else {
                        view.setTextColor(R.id.task_content,getResources().getColor(R.color.white));
                    }
                }
                // Color setting 0 means grey_6 and any other value means white, applied alike to
                // the description, the title and the icon tint.
                if (textColor == 0){
                    view.setInt(R.id.icon_check,"setColorFilter",getResources().getColor(R.color.grey_6));
                }else {
                    view.setInt(R.id.icon_check,"setColorFilter",getResources().getColor(R.color.white));
                }

                LogHelper.i(WidgetSetService.this.getClass(),"TodoListWidget getViewAt "+position +" "+ task.getTaskContent());
                //数据绑定
                Bundle bundle = new Bundle();
                bundle.putInt("type",1);
                bundle.putString("taskId",task.getTaskId());
                Intent intent = new Intent();
                intent.putExtras(bundle);
                view.setOnClickFillInIntent(R.id.root_layout, intent);

                // Type 2 on the check icon carries the current isComplete so the receiver can
                // store the opposite value.
                Bundle bundle1 = new Bundle();
                bundle1.putInt("type",2);
                bundle1.putString("taskId",task.getTaskId());
                bundle1.putBoolean("isComplete",task.isComplete());
                Intent intent1 = new Intent();
                intent1.putExtras(bundle1);
                view.setOnClickFillInIntent(R.id.icon_check, intent1);
            }
            return view;
        }

        @Override
        public RemoteViews getLoadingView() {
            // Returning null makes the host show its default loading view.
            return null;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions and hasStableIds is false, so rows are not matched across
            // reloads.
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

    }

}
