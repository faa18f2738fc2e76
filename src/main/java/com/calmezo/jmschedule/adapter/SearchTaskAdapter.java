/*
 * Shows task search results as task cells, or a single empty-result cell when there are none, and
 * forwards row actions to an OnTaskListListener. addList replaces the results and records whether
 * the change came from a date change, which feeds the completed checkbox's second setChecked flag.
 * onCreateViewHolder wires the click listeners once per holder. onBindViewHolder stores the
 * current Task, and for the sign area the related views, as view tags, so those listeners act on
 * the right task after reuse. Subtasks are parsed from the task's standbyStr2 string into up to 15
 * fixed slots; a subtask toggle repacks that string and hands it to the listener, together with
 * whether the whole task should now complete.
 */
package com.calmezo.jmschedule.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calmezo.jmschedule.R;
import com.calmezo.jmschedule.SharedPre;
import com.calmezo.jmschedule.db.Task;
import com.calmezo.jmschedule.model.SubTask;
import com.calmezo.jmschedule.util.DateUtil;
import com.calmezo.jmschedule.util.LogHelper;
import com.calmezo.jmschedule.util.SubtaskUtil;
import com.calmezo.jmschedule.widget.FontTextView;
import com.calmezo.jmschedule.widget.SmoothCheckBox;

import java.util.ArrayList;
import java.util.List;

public class SearchTaskAdapter extends RecyclerView.Adapter<SearchTaskAdapter.ViewHolder> {

    private static final int ITEM_TASK_TIP = 0;
    private static final int ITEM_TASK = 1;
    private static final int ITEM_EMPTY = 2;
    private Context context;
    private List<Task> list;
    /**
     * Passed as setChecked's second flag for completed tasks; for open tasks that flag is always
     * false.
     */
    private boolean isDateChange;
    private OnTaskListListener onTaskListListener;

    public SearchTaskAdapter(Context context){
        this.context = context;
    }

    /**
     * Null is ignored and leaves both the rows and isDateChange as they were; otherwise the flag
     * is updated together with the new rows before the full redraw.
     */
    public void addList(List<Task> list, boolean isDateChange) {
        if (list == null) {
            return;
        }
        if (this.list == null) {
            this.list = new ArrayList<>();
        }
        this.isDateChange = isDateChange;
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public void setOnTaskListListener(OnTaskListListener onTaskListListener){
        this.onTaskListListener = onTaskListListener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{
        View cellView, signLayout, taskDiv, tomatoLink, priorityLine, moreLayout, subTaskLayout;
        ImageView reminderIcon, repeatIcon;
        FontTextView taskContent, taskDescribe, dateText, reminderText, repeatText;
        TextView taskSignNumber;
        SmoothCheckBox smoothCheckBox;
        /**
         * Fixed slots for the subtask rows sub_0 to sub_14, built once in onCreateViewHolder;
         * loadSubTask shows or hides them on each bind.
         */
        List<SubTaskItem> subTaskItemList;

        ViewHolder(View v){
            super(v);
        }
    }
    /**
     * Caches the views of one subtask slot: its container, its checkbox and its text.
     */
    private class SubTaskItem {
        View sub;
        SmoothCheckBox subCheckbox;
        FontTextView subContent;
    }
    private SubTaskItem configSubItem(View v) {
        SubTaskItem item = new SubTaskItem();
        item.sub = v;
        item.subCheckbox = v.findViewById(R.id.sub_checkbox);
        item.subContent = v.findViewById(R.id.sub_content);
        return item;
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        ViewHolder holder = null;
        switch (viewType) {
            // This case leaves holder null; getItemViewType returns only ITEM_TASK or ITEM_EMPTY,
            // so it is not reached.
            case ITEM_TASK_TIP:
                break;
            case ITEM_TASK:
                View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cell_task, viewGroup, false);
                holder = new ViewHolder(v);
                holder.cellView = v.findViewById(R.id.task_layout2);
                holder.signLayout = v.findViewById(R.id.sign_layout);
                holder.smoothCheckBox = v.findViewById(R.id.checkbox);
                holder.taskSignNumber = v.findViewById(R.id.sign_number);
                holder.taskContent = v.findViewById(R.id.task_content);
                holder.taskDescribe = v.findViewById(R.id.task_describe);
                holder.taskDiv = v.findViewById(R.id.task_div_start);
                holder.moreLayout = v.findViewById(R.id.more_layout);
                holder.dateText = v.findViewById(R.id.date_text);
                holder.reminderIcon = v.findViewById(R.id.reminder_icon);
                holder.reminderText = v.findViewById(R.id.reminder_text);
                holder.repeatIcon = v.findViewById(R.id.repeat_icon);
                holder.repeatText = v.findViewById(R.id.repeat_text);
                holder.tomatoLink = v.findViewById(R.id.tomato_link);
                holder.priorityLine = v.findViewById(R.id.priority_line);

                holder.subTaskLayout = v.findViewById(R.id.subtask_layout);
                holder.subTaskItemList = new ArrayList<>();
                // The order of these adds ties slot index i to view sub_i, which loadSubTask
                // relies on when it puts subtask i into slot i.
                holder.subTaskItemList.add(configSubItem(v.findViewById(R.id.sub_0)));
                holder.subTaskItemList.add(configSubItem(v.findViewById(R.id.sub_1)));
                holder.subTaskItemList.add(configSubItem(v.findViewById(R.id.sub_2)));
                holder.subTaskItemList.add(configSubItem(v.findViewById(R.id.sub_3)));
                holder.subTaskItemList.add(configSubItem(v.findViewById(R.id.sub_4)));
                holder.subTaskItemList.add(configSubItem(v.findViewById(R.id.sub_5)));
                holder.subTaskItemList.add(configSubItem(v.findViewById(R.id.sub_6)));
                holder.subTaskItemList.add(configSubItem(v.findViewById(R.id.sub_7)));
                holder.subTaskItemList.add(configSubItem(v.findViewById(R.id.sub_8)));
                holder.subTaskItemList.add(configSubItem(v.findViewById(R.id.sub_9)));
                holder.subTaskItemList.add(configSubItem(v.findViewById(R.id.sub_10)));
                holder.subTaskItemList.add(configSubItem(v.findViewById(R.id.sub_11)));
                holder.subTaskItemList.add(configSubItem(v.findViewById(R.id.sub_12)));
                holder.subTaskItemList.add(configSubItem(v.findViewById(R.id.sub_13)));
                holder.subTaskItemList.add(configSubItem(v.findViewById(R.id.sub_14)));

                // The sign area forwards its task together with the number label and checkbox that
                // binding stores as keyed tags on this same view, so the listener can update those
                // views directly.
                holder.signLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getTag() == null) {
                            return;
                        }
                        Task task = (Task)v.getTag();
                        TextView signNumber = (TextView) v.getTag(R.string.tag_sign_number);
                        SmoothCheckBox smoothCheckBox = (SmoothCheckBox) v.getTag(R.string.tag_sign_smooth);

                        if(onTaskListListener!=null){
                            onTaskListListener.onTaskSign(task, signNumber, smoothCheckBox);
                        }
                    }
                });

                holder.cellView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getTag() == null) {
                            return;
                        }
                        Task task = (Task)v.getTag();
                        if(onTaskListListener!=null) {
                            onTaskListListener.onTaskSearchClick(task.getTaskId(), task.getTodoTime());
                        }
                    }
                });

                // The tomato link forwards the whole task; binding hides it for completed tasks.
                holder.tomatoLink.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getTag() == null) {
                            return;
                        }
                        Task task = (Task)v.getTag();
                        if(onTaskListListener!=null) {
                            onTaskListListener.onTomatoLink(task);
                        }
                    }
                });

                break;
            // Shown when there are no results; its holder has none of the task views, and binding
            // leaves it untouched.
            case ITEM_EMPTY:
                View emptyView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cell_empty_search, viewGroup, false);
                holder = new ViewHolder(emptyView);

                break;

        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position){
        switch (getItemViewType(position)) {
            case ITEM_TASK:
                Task item = list.get(position);

                // Each clickable view gets the current task as its tag, so the listeners set at
                // creation act on the task that is bound now.
                viewHolder.cellView.setTag(item);
                viewHolder.signLayout.setTag(item);
                viewHolder.signLayout.setTag(R.string.tag_sign_number, viewHolder.taskSignNumber);
                viewHolder.signLayout.setTag(R.string.tag_sign_smooth, viewHolder.smoothCheckBox);
                viewHolder.tomatoLink.setTag(item);
                // The second flag is true only for a completed task in a list loaded with
                // isDateChange set.
                viewHolder.smoothCheckBox.setChecked(item.isComplete(), item.isComplete() && isDateChange);
                viewHolder.taskContent.setText(item.getTaskContent());

                // Read on every bind. A completed task gets strike-through only when this is on,
                // while an open task always has it cleared, so a recycled row does not carry it
                // over.
                boolean showDeleteLine = SharedPre.instance().getBooleanDefTrue("set_show_delete_line");
                if(item.isComplete()){

                    viewHolder.tomatoLink.setVisibility(View.GONE);

                    if (showDeleteLine)
                        viewHolder.taskContent.setPaintFlags(viewHolder.taskContent.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                    viewHolder.taskContent.setTextColor(context.getResources().getColor(R.color.grey_3));
                }else{

                    // For open tasks the tomato link follows the set_tomato_module preference;
                    // completed tasks never show it.
                    if(!SharedPre.instance().getBooleanDefTrue("set_tomato_module"))
                        viewHolder.tomatoLink.setVisibility(View.GONE);
                    else
                        viewHolder.tomatoLink.setVisibility(View.VISIBLE);

                    viewHolder.taskContent.setPaintFlags(viewHolder.taskContent.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);

                    viewHolder.taskContent.setTextColor(context.getResources().getColor(R.color.grey_6));
                }

                // The description is hidden when the preference is off, when it is empty, or when
                // it holds the literal text "null".
                if(!SharedPre.instance().getBooleanDefTrue("set_show_describe") || TextUtils.isEmpty(item.getTaskDescribe()) || item.getTaskDescribe().equals("null")){
                    viewHolder.taskDescribe.setVisibility(View.GONE);
                }else {
                    viewHolder.taskDescribe.setVisibility(View.VISIBLE);
                    viewHolder.taskDescribe.setText(item.getTaskDescribe());
                }

                if(item.getTodoTime() > 0){
                    viewHolder.dateText.setVisibility(View.VISIBLE);
                    viewHolder.dateText.setText(DateUtil.getDateStrMd2(context, item.getTodoTime()));
                }else {
                    viewHolder.dateText.setVisibility(View.GONE);
                }

                if(item.getReminderTime() > 0){
                    viewHolder.reminderIcon.setVisibility(View.VISIBLE);
                    viewHolder.reminderText.setVisibility(View.VISIBLE);

                    viewHolder.reminderText.setText(DateUtil.getDateStrHmm(item.getReminderTime()));
                }else {
                    viewHolder.reminderIcon.setVisibility(View.GONE);
                    viewHolder.reminderText.setVisibility(View.GONE);
                }

                // A standbyStr1 that is non-empty and not the literal text "null" shows the repeat
                // icon and label; only their visibility changes here, and the label's text is not
                // set.
                if (!TextUtils.isEmpty(item.getStandbyStr1()) && !item.getStandbyStr1().equals("null")) {
                    viewHolder.repeatIcon.setVisibility(View.VISIBLE);
                    viewHolder.repeatText.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.repeatIcon.setVisibility(View.GONE);
                    viewHolder.repeatText.setVisibility(View.GONE);
                }

                // snowAssess picks the priority stripe: 5 to 8 shows orange, 9 and above red, and
                // 4 or below hides it. For example 7 gives orange and 9 gives red.
                if (item.getSnowAssess() > 4 && item.getSnowAssess() < 9) {// medium
                    viewHolder.priorityLine.setVisibility(View.VISIBLE);
                    viewHolder.priorityLine.setBackgroundResource(R.color.orange_5);
                } else if (item.getSnowAssess() >= 9) {// high
                    viewHolder.priorityLine.setVisibility(View.VISIBLE);
                    viewHolder.priorityLine.setBackgroundResource(R.color.red_6);
                } else {
                    viewHolder.priorityLine.setVisibility(View.GONE);
                }

                // Subtasks are parsed again from standbyStr2 on every bind.
                loadSubTask(item, viewHolder, item.getStandbyStr2());

                break;
        }
    }

    /**
     * Only the first 15 subtasks are displayed, one per slot. When parsing gives null or an empty
     * list, the whole subtask area is hidden and no slot is touched.
     */
    private void loadSubTask(final Task task, ViewHolder viewHolder, final String standbyStr2) {
        List<SubTask> list = SubtaskUtil.splitSubtaskList(standbyStr2);
        if (list == null || list.size() == 0) {
            viewHolder.subTaskLayout.setVisibility(View.GONE);
            return;
        }

        viewHolder.subTaskLayout.setVisibility(View.VISIBLE);
        // Loops over all 15 slots so slots left over from a longer task shown earlier are hidden.
        // With 3 subtasks, slots 0 to 2 are filled and slots 3 to 14 are hidden.
        for (int i = 0; i < 15; i++) {
            SubTaskItem itemView = viewHolder.subTaskItemList.get(i);
            if (list.size() > i) {
                itemView.sub.setVisibility(View.VISIBLE);
                // A completed task hides every subtask checkbox and greys all subtask text; for an
                // open task the text is greyed only for completed subtasks.
                if (task.isComplete()) {
                    itemView.subCheckbox.setVisibility(View.GONE);
                } else {
                    itemView.subCheckbox.setVisibility(View.VISIBLE);
                    itemView.subCheckbox.setChecked(list.get(i).isComplete(), false);
                }

                if (task.isComplete() || list.get(i).isComplete()) {
                    itemView.subContent.setTextColor(context.getResources().getColor(R.color.grey_3));
                } else {
                    itemView.subContent.setTextColor(context.getResources().getColor(R.color.grey_5));
                }
                itemView.subContent.setText(list.get(i).getSubtaskContent());

                // the tag holds the subtask's index
                itemView.subCheckbox.setTag(Integer.valueOf(i));
                // The listener is replaced on each bind, so it captures this bind's task and
                // standbyStr2.
                itemView.subCheckbox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = (int) view.getTag();
                        SmoothCheckBox sbx = (SmoothCheckBox) view;
                        // The new state is the opposite of the checkbox's current one, because the
                        // box itself is only flipped at the end.
                        boolean isSubCom = !sbx.isChecked();
                        LogHelper.i(SubtaskUtil.class, "subtask onClick toggle to "+isSubCom);
                        boolean isTaskCom = false;
                        if (onTaskListListener != null) {
                            // The list is parsed again from the string captured at bind time, so
                            // the change applies to the subtask states stored in that string, not
                            // to what other checkboxes show on screen.
                            List<SubTask> subTaskList = SubtaskUtil.splitSubtaskList(standbyStr2);
                            subTaskList.get(position).setComplete(isSubCom);
                            String listStr = SubtaskUtil.packageSubtasks(subTaskList);

                            // The task should complete only when the set_taskcom_when_subcom
                            // preference is on, the task is still open, this click checks the
                            // subtask, and every subtask in the updated list is complete.
                            // Unchecking a subtask never completes the task.
                            isTaskCom = SharedPre.instance().getBooleanDefTrue("set_taskcom_when_subcom") && !task.isComplete() && isSubCom && SubtaskUtil.isSubtasksComplete(subTaskList);
                            LogHelper.i(SubtaskUtil.class, "subtask onClick setTaskComplete "+isTaskCom);

                            // The listener receives the repacked subtask string along with the
                            // completion decision.
                            onTaskListListener.onSubTaskSign(task, listStr, isTaskCom);
                        }

                        // The checkbox flips even with no listener, in which case nothing is
                        // passed on; the second flag is false when the task is about to complete.
                        sbx.setChecked(!sbx.isChecked(), !isTaskCom);
                    }
                });
            } else {
                itemView.sub.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        // An empty or unset result list yields the empty-result type for the single position 0.
        return list == null || list.size() == 0 ? ITEM_EMPTY:ITEM_TASK;
    }

    @Override
    public int getItemCount() {
        // Always at least one item, so the empty-result cell can appear: 0 results give 1 item and
        // 4 results give 4.
        return list == null || list.size() == 0 ? 1 : list.size();
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        super.onViewRecycled(holder);
    }
}
