/*
 * Lists the tasks of a repeat series, one row per Task, showing its content, a completed or open
 * style, and its date followed by a weekday. addList replaces the rows, onCreateViewHolder caches
 * each row's views in the holder, and onBindViewHolder fills them from the task at that position.
 */
package com.calmezo.jmschedule.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calmezo.jmschedule.R;
import com.calmezo.jmschedule.SharedPre;
import com.calmezo.jmschedule.db.Task;
import com.calmezo.jmschedule.util.DateUtil;
import com.calmezo.jmschedule.widget.FontTextView;

import java.util.ArrayList;
import java.util.List;

public class RepeatTaskAdapter extends RecyclerView.Adapter<RepeatTaskAdapter.ViewHolder> {

    private static final int ITEM_TASK_TIP = 0;
    private static final int ITEM_TASK = 1;
    private Context context;
    /**
     * Null until the first non-null addList; getItemCount treats that as zero rows.
     */
    private List<Task> list;


    public RepeatTaskAdapter(Context context){
        this.context = context;
    }

    /**
     * Null input is ignored and leaves the shown rows unchanged; otherwise the elements are copied
     * into the adapter's own list and the whole list is redrawn.
     */
    public void addList(List<Task> list) {
        if (list == null) {
            return;
        }
        if (this.list == null) {
            this.list = new ArrayList<>();
        }
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{
        View cellView, taskDiv;
        FontTextView taskContent, taskDate;

        ViewHolder(View v){
            super(v);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        ViewHolder holder = null;
        switch (viewType) {
            // This is the only type getItemViewType returns, so every holder is built here; any
            // other type would leave holder null.
            case ITEM_TASK:
                View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cell_repeat_task, viewGroup, false);
                holder = new ViewHolder(v);
                holder.cellView = v.findViewById(R.id.task_layout);
                holder.taskContent = v.findViewById(R.id.task_content);
                holder.taskDate = v.findViewById(R.id.task_date);
                holder.taskDiv = v.findViewById(R.id.task_div_start);

                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position){
        switch (getItemViewType(position)) {
            case ITEM_TASK:
                Task task = list.get(position);

                // Stores the task on the row view so it can be read back from the view.
                viewHolder.cellView.setTag(task);
                viewHolder.taskContent.setText(task.getTaskContent());

                // The preference is read on every bind, so a change shows as rows rebind. When it
                // is off, a completed row's strike-through flag is left as the view already had it
                // (the setting applies on next launch); an unfinished row is always cleared.
                boolean showDeleteLine = SharedPre.instance().getBooleanDefTrue("set_show_delete_line");
                if(task.isComplete()){
                    if (showDeleteLine)
                        viewHolder.taskContent.setPaintFlags(viewHolder.taskContent.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                    // Completed rows use the lighter grey_2 colour whether or not the line is
                    // drawn.
                    viewHolder.taskContent.setTextColor(context.getResources().getColor(R.color.grey_2));
                }else{
                    // Clearing the flag matters because holders are reused: a view that last
                    // showed a completed task would otherwise keep its strike-through.
                    viewHolder.taskContent.setPaintFlags(viewHolder.taskContent.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);

                    viewHolder.taskContent.setTextColor(context.getResources().getColor(R.color.grey_6));
                }

                viewHolder.taskDate.setText(DateUtil.getDateStrYmd(task.getTodoTime()) + " " + DateUtil.getWeekStr(context, task.getTodoTime()));

                break;
        }
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        return ITEM_TASK;
    }


    @Override
    public int getItemCount() {
        // Zero rows both before the first non-null addList and after an empty list is passed.
        return list == null ? 0 : list.size();
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        super.onViewRecycled(holder);
    }
}
