package com.calmezo.jmschedule.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calmezo.jmschedule.R;
import com.calmezo.jmschedule.SharedPre;
import com.calmezo.jmschedule.db.Task;
import com.calmezo.jmschedule.model.SubTask;
import com.calmezo.jmschedule.util.DateUtil;
import com.calmezo.jmschedule.util.SubtaskUtil;
import com.calmezo.jmschedule.util.ViewUtil;
import com.calmezo.jmschedule.widget.FontTextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Task share list adapter
 */

public class TodoTaskShareAdapter extends RecyclerView.Adapter<TodoTaskShareAdapter.ViewHolder> {

    private List<Task> list;
    private Context context;

    /**
     * getItemViewType returns only ITEM_EMPTY or ITEM_TASK.
     */
    private static final int ITEM_TASK_TIP = 0;
    private static final int ITEM_TASK = ITEM_TASK_TIP + 1;
    private static final int ITEM_EMPTY = ITEM_TASK_TIP + 2;

    public TodoTaskShareAdapter(Context context) {
        this.context = context;
    }

    /**
     * Same replace rules as before: null is ignored and an empty list switches to the single empty
     * row.
     */
    public void addList(List<Task> addList) {

        if (addList == null) {
            return;
        }

        if (list == null) {
            list = new ArrayList<>();
        }

        list.clear();

        list.addAll(addList);
        this.notifyDataSetChanged();
    }

    /**
     * Pairs one sub-row view with its sub_content text view, which is looked up inside that
     * sub-row.
     */
    private SubTaskItem configSubItem(View view) {
        SubTaskItem subTaskItem = new SubTaskItem();
        subTaskItem.sub = view;
        subTaskItem.subContent = view.findViewById(R.id.sub_content);
        return subTaskItem;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view;
        ViewHolder viewHolder = null;

        if (viewType == ITEM_TASK) {

            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_task_share, parent, false);
            viewHolder = new ViewHolder(view);

            viewHolder.cellView = view.findViewById(R.id.task_layout2);

            viewHolder.taskSignNumber = view.findViewById(R.id.sign_number);

            viewHolder.taskContent = view.findViewById(R.id.task_content);

            viewHolder.taskDescribe = view.findViewById(R.id.task_describe);

            viewHolder.subTaskLayout = view.findViewById(R.id.subtask_layout);

            viewHolder.tagLayout = view.findViewById(R.id.tag_layout);

            viewHolder.tagText = view.findViewById(R.id.tag_text);

            // Fifteen fixed slots, sub_0 to sub_14, are kept in layout order.
            viewHolder.subTaskItemList = new ArrayList<>();
            viewHolder.subTaskItemList.add(configSubItem(view.findViewById(R.id.sub_0)));
            viewHolder.subTaskItemList.add(configSubItem(view.findViewById(R.id.sub_1)));
            viewHolder.subTaskItemList.add(configSubItem(view.findViewById(R.id.sub_2)));
            viewHolder.subTaskItemList.add(configSubItem(view.findViewById(R.id.sub_3)));
            viewHolder.subTaskItemList.add(configSubItem(view.findViewById(R.id.sub_4)));
            viewHolder.subTaskItemList.add(configSubItem(view.findViewById(R.id.sub_5)));
            viewHolder.subTaskItemList.add(configSubItem(view.findViewById(R.id.sub_6)));
            viewHolder.subTaskItemList.add(configSubItem(view.findViewById(R.id.sub_7)));
            viewHolder.subTaskItemList.add(configSubItem(view.findViewById(R.id.sub_8)));
            viewHolder.subTaskItemList.add(configSubItem(view.findViewById(R.id.sub_9)));
            viewHolder.subTaskItemList.add(configSubItem(view.findViewById(R.id.sub_10)));
            viewHolder.subTaskItemList.add(configSubItem(view.findViewById(R.id.sub_11)));
            viewHolder.subTaskItemList.add(configSubItem(view.findViewById(R.id.sub_12)));
            viewHolder.subTaskItemList.add(configSubItem(view.findViewById(R.id.sub_13)));
            viewHolder.subTaskItemList.add(configSubItem(view.findViewById(R.id.sub_14)));

        } else if (viewType == ITEM_TASK_TIP) {


        } else if (viewType == ITEM_EMPTY) {

            // The empty-state holder gets none of the child references, so its fields must only be
            // used for ITEM_TASK rows.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_empty_task, parent, false);
            viewHolder = new ViewHolder(view);

        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // The empty row is left as inflated; nothing is bound to it.
        if (getItemViewType(position) == ITEM_TASK) {

            // Task
            Task task = list.get(position);

            // region 每日点 设置

            // 视图模式
            int viewMode = SharedPre.instance().getInt("todo_view_mode_2020217");
            // With view mode 0 the header view is not changed by this block.
            if (viewMode != 0) {

                // The header starts hidden and is shown below only when this row begins a group.
                holder.tagLayout.setVisibility(View.GONE);

                // A header shows when the row is first, or its day differs from the previous row's
                // and is today or later, or the previous row has a date and this one has none; for
                // example, two overdue rows on different past days share one header, because the
                // second fails the today-or-later test.
                long currentTime = new Date().getTime();

                // 分类排序
                if (position == 0 ||
                        (list.size() > 0 && !DateUtil.isSameDay(list.get(position - 1).getTodoTime(), task.getTodoTime()) && task.getTodoTime() >= DateUtil.getZeroTime(currentTime))
                        || (list.size() > 0 && list.get(position - 1).getTodoTime() > 0 && task.getTodoTime() == 0)) {

                    // The themed colours are set first, and the no-date and overdue cases below
                    // override them.
                    holder.tagLayout.setVisibility(View.VISIBLE);
                    holder.tagLayout.setBackgroundColor(ViewUtil.getAttrColor(context, R.attr.color_1));
                    holder.tagText.setTextColor(ViewUtil.getAttrColor(context, R.attr.color_5));

                    // 无日期
                    if (task.getTodoTime() == 0) {
                        holder.tagText.setText(context.getString(R.string.none_date));
                        holder.tagLayout.setBackgroundColor(ViewUtil.getColor(context, R.color.grey_1));
                        holder.tagText.setTextColor(ViewUtil.getColor(context, R.color.grey_5));
                    }
                    // 逾期任务
                    else if (task.getTodoTime() < DateUtil.getZeroTime(currentTime)) {
                        // Only position 0 can reach this branch, since any other row needs a time
                        // from today on to get a header.
                        holder.tagText.setText(context.getString(R.string.overdue_task));
                        holder.tagLayout.setBackgroundColor(ViewUtil.getColor(context, R.color.red_1));
                        holder.tagText.setTextColor(ViewUtil.getColor(context, R.color.red_5));
                    }
                    // 同一天
                    else if (DateUtil.isSameDay(currentTime, task.getTodoTime())) {
                        // The header for today adds the weekday, separated by two spaces.
                        String dateStr = context.getString(R.string.today) + "  " + DateUtil.getWeekStr(context, task.getTodoTime());
                        holder.tagText.setText(dateStr);
                    }

                    // 明天
                    else if (DateUtil.isSameDay(task.getTodoTime(), DateUtil.getFrontTime(currentTime, 1))) {
                        String dateStr = context.getString(R.string.tomorrow) + "  " + DateUtil.getWeekStr(context, task.getTodoTime());
                        holder.tagText.setText(dateStr);
                    }

                    // 后天
                    else if (DateUtil.isSameDay(task.getTodoTime(), DateUtil.getFrontTime(currentTime, 2))) {
                        String dateStr = context.getString(R.string.after_tomorrow) + "  " + DateUtil.getWeekStr(context, task.getTodoTime());
                        holder.tagText.setText(dateStr);
                    }
                    // 近期
                    else {
                        // Later dates share one header: it stays visible only if the previous row
                        // is dated today, tomorrow or the day after. For example, with rows for
                        // today, in 3 days and in 5 days, the 3-day row keeps the header and the
                        // 5-day row has it hidden.
                        holder.tagText.setText(R.string.the_next_few_days);
                        if (position > 0) {
                            try {
                                if (list.size() > 0) {
                                    if (DateUtil.isSameDay(currentTime, list.get(position - 1).getTodoTime())
                                            || DateUtil.isSameDay(list.get(position - 1).getTodoTime(), DateUtil.getFrontTime(currentTime, 1))
                                            || DateUtil.isSameDay(list.get(position - 1).getTodoTime(), DateUtil.getFrontTime(currentTime, 2))) {
                                    } else {
                                        holder.tagLayout.setVisibility(View.GONE);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

            }

            //endregion

            holder.taskSignNumber.setTextColor(context.getResources().getColor(R.color.grey_6));

            // 任务描述
            holder.taskContent.setText(task.getTaskContent());

            // 设置显示删除线
            boolean showDeleteLineSwitch = SharedPre.instance().getBooleanDefTrue("set_show_delete_line");
            // 完成任务
            if (task.isComplete()) {
                // 设置显示删除线
                if (showDeleteLineSwitch) {
                    holder.taskContent.setPaintFlags(holder.taskContent.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG); //加中划线
                }

                // Completed tasks use grey_4 and open ones grey_6, whatever the strike-through
                // setting.
                holder.taskContent.setTextColor(context.getResources().getColor(R.color.grey_4));


            } else {
                // 显示删除线
                if (showDeleteLineSwitch) {
                    holder.taskContent.setPaintFlags(holder.taskContent.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG); //去除中划线
                }

                holder.taskContent.setTextColor(context.getResources().getColor(R.color.grey_6));
            }

            // 任务描述
            holder.taskDescribe.setVisibility(View.GONE);

        }


    }

    /**
     * Holds one sub-row's container and its text view.
     */
    private class SubTaskItem {
        View sub;
        FontTextView subContent;
    }

    private void loadSubTask(Task task, ViewHolder viewHolder, String subTask) {

        List<SubTask> subTaskList = SubtaskUtil.splitSubtaskList(subTask);

        if (subTaskList == null || subTaskList.size() == 0) {
            viewHolder.subTaskLayout.setVisibility(View.GONE);
        } else {
            viewHolder.subTaskLayout.setVisibility(View.VISIBLE);
            for (int subPosition = 0; subPosition < 15; subPosition++) {
                SubTaskItem subTaskItem = viewHolder.subTaskItemList.get(subPosition);
                if (subTaskList.size() > subPosition) {
                    subTaskItem.sub.setVisibility(View.VISIBLE);

                    if (task.isComplete() || subTaskList.get(subPosition).isComplete()) {
                        subTaskItem.subContent.setTextColor(context.getResources().getColor(R.color.grey_3));
                    } else {
                        subTaskItem.subContent.setTextColor(context.getResources().getColor(R.color.grey_5));
                    }

                    subTaskItem.subContent.setText(subTaskList.get(subPosition).getSubtaskContent());
                } else {
                    subTaskItem.sub.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        // A null or empty list makes the single row ITEM_EMPTY; otherwise every row is a task.
        return list == null || list.size() == 0 ? ITEM_EMPTY : ITEM_TASK;
    }

    @Override
    public int getItemCount() {
        // Reports one row for a null or empty list so the empty-state cell appears.
        return list == null || list.size() == 0 ? 1 : list.size();
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    /**
     * The fields are filled only for ITEM_TASK holders; an ITEM_EMPTY holder has them all null.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        View cellView;
        View tagLayout;
        TextView taskSignNumber;
        FontTextView tagText;
        FontTextView taskContent;
        FontTextView taskDescribe;
        View subTaskLayout;
        List<SubTaskItem> subTaskItemList;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
        }

    }

}
