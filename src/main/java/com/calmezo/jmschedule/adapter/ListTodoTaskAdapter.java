package com.calmezo.jmschedule.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calmezo.jmschedule.Global;
import com.calmezo.jmschedule.R;
import com.calmezo.jmschedule.SharedPre;
import com.calmezo.jmschedule.db.Task;
import com.calmezo.jmschedule.model.SubTask;
import com.calmezo.jmschedule.util.DateUtil;
import com.calmezo.jmschedule.util.LogHelper;
import com.calmezo.jmschedule.util.SubtaskUtil;
import com.calmezo.jmschedule.util.ToastHelper;
import com.calmezo.jmschedule.util.ViewUtil;
import com.calmezo.jmschedule.widget.FontTextView;
import com.calmezo.jmschedule.widget.SmoothCheckBox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Adapter for the todo task list.
 */

public class ListTodoTaskAdapter extends RecyclerView.Adapter<ListTodoTaskAdapter.ViewHolder> implements ItemTouchHelperAdapter {
    /**
     * View-type codes used by getItemViewType, onCreateViewHolder and onBindViewHolder;
     * getItemViewType only ever returns ITEM_TASK.
     */
    private static final int ITEM_TASK_TIP = 0;
    private static final int ITEM_TASK = 1;
    private static final int ITEM_EMPTY = 2;

    private Context context;
    /**
     * Backing list. It stays null until the first non-null addList creates it, and the same
     * instance is reused for every later addList.
     */
    private List<Task> list;

    private boolean isDateChange; // Refresh ui when change date, make checked cell do scale anim

    private OnTaskListListener onTaskListListener; // 点击打卡，打开详情

    /**
     * Views of one sub-task slot. Each task row holds fifteen of these, built by configSubItem.
     */
    private class SubTaskItem {
        View sub;
        SmoothCheckBox subCheckbox;
        FontTextView subContent;
    }

    /**
     * The row's child views are looked up only for ITEM_TASK. An ITEM_EMPTY holder leaves every
     * field null, so binding code must stay inside the view-type switch.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        View cellView;
        View tagLayout;
        FontTextView tagText;
        View signLayout;
        SmoothCheckBox smoothCheckBox;
        TextView taskSignNumber;
        FontTextView taskContent;
        FontTextView taskDescribe;
        View taskDiv;
        View moreLayout;
        View tomatoLink;

        FontTextView dateText;
        ImageView reminderIcon;
        FontTextView reminderText;
        ImageView repeatIcon;
        FontTextView repeatText;

        View priorityLine;

        View subTaskLayout;
        List<SubTaskItem> subTaskItemList;

        ViewHolder(View view) {
            super(view);
        }
    }

    /**
     * The list stays null here, so the adapter reports zero rows until addList supplies tasks.
     */
    public ListTodoTaskAdapter(Context mContext) {
        context = mContext;
    }

    /**
     * Clears the rows and copies in the given tasks, then redraws every row. A null argument is
     * ignored and the old rows stay. isDateChange is kept for the next binds, where completed
     * checkboxes animate only when it is true.
     */
    public void addList(List<Task> list, boolean isDateChange){
        if(list == null) return;
        if(this.list == null){
            this.list = new ArrayList<>();
        }
        this.isDateChange = isDateChange;
        this.list.clear();
        this.list.addAll(list);
        this.notifyDataSetChanged();
        LogHelper.i(getClass(), getClass().getSimpleName() + " list.size = " + this.list.size());
    }

    public void setOnTaskListListener(OnTaskListListener listener){
        onTaskListListener = listener;
    }

    /**
     * Swaps the two entries in the backing list and reports the move, so list order keeps matching
     * the screen during a drag. No date or sort value changes here; that work is done in
     * onItemMoveResult.
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        LogHelper.i(getClass(), "onItemMove fromPosition = " + fromPosition + "  toPosition = " + toPosition);
        // 同一个页面交换位置，list内部排序交换
        Collections.swap(list, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onItemMoveResult(int fromPosition, int aimPosition) {
        // An empty list or a negative target has nothing to place. A drop at the starting position
        // also sends no callback.
        if(list == null || list.size() == 0 || aimPosition < 0){
            return;
        }

        if(fromPosition == aimPosition){
            LogHelper.i(getClass(), "onItemMoveResult fromPosition == aimPosition  return");
            return;
        }

        // Calculate the value of sort

        if(onTaskListListener != null){
            LogHelper.i(getClass(), "onItemMoveResult fromPosition = " + fromPosition + "   aimPosition = " + aimPosition + "  list.size = " + list.size());

            long todoTimeZero = DateUtil.getZeroTime(new Date().getTime()); // 今天零点的时间戳，用来判断是否是过期的时间

            // At the top there is no previous row, so only the next row decides. If the next row
            // is overdue or has no date, the move is refused, with a toast in the overdue case.
            // Otherwise the task takes the next row's date and its sort value unchanged.
            if(aimPosition == 0){
                // 放在第一位，要获取后一个的时间
                boolean isBackDate = list.size() > aimPosition + 1;
                boolean isBackDateOutOfDate = isBackDate && list.get(aimPosition + 1).getTodoTime() > 0 && list.get(aimPosition + 1).getTodoTime() < todoTimeZero;
                boolean isBackDateNoDate = isBackDate && list.get(aimPosition + 1).getTodoTime() == 0;
                if(isBackDate && isBackDateOutOfDate){
                    ToastHelper.show(context, R.string.tip_cannot_move_to_overdue_date);
                    onTaskListListener.onTaskSortChange(0, -1, null);
                } else if(isBackDate && isBackDateNoDate){
                    onTaskListListener.onTaskSortChange(0, -1, null);
                } else {
                    onTaskListListener.onTaskSortChange(list.get(aimPosition + 1).getTodoTime(), list.get(aimPosition + 1).getTaskSort(), list.get(aimPosition));
                }
                return;
            }

            // 前一个的日期是否过期
            boolean isBeforeDateOutOfDate = list.get(aimPosition - 1).getTodoTime() > 0 && list.get(aimPosition - 1).getTodoTime() < todoTimeZero;
            // 后一个的日期是否过期
            boolean isBackDate = list.size() > aimPosition + 1;
            boolean isBackDateOutOfDate = isBackDate && list.get(aimPosition + 1).getTodoTime() > 0 && list.get(aimPosition + 1).getTodoTime() < todoTimeZero;
            boolean isBackDateNoDate = isBackDate && list.get(aimPosition + 1).getTodoTime() == 0;

            // 移动到过期日期后面 || 前一个过期且后一个不存在 || 前一个过期且后一个是无日期
            if((isBeforeDateOutOfDate && isBackDateOutOfDate) || isBeforeDateOutOfDate && !isBackDate || (isBeforeDateOutOfDate && isBackDateNoDate)){
                // A drop right after an overdue row is refused when the row after it is also
                // overdue, missing or dateless, because the task would otherwise land inside the
                // overdue block. The (0, -1, null) call lets the listener restore the previous
                // order.
                ToastHelper.show(context, R.string.tip_cannot_move_to_overdue_date);
                onTaskListListener.onTaskSortChange(0, -1, null);
                return;
            }

            long todoTime = 0;
            float sort = 0;

            // Each neighbour is sorted again into one of three separate classes: dated today or
            // later, overdue, or no date. When there is no next row, all three next-row flags are
            // false.
            boolean isBeforeDate = list.get(aimPosition - 1).getTodoTime() > 0 && list.get(aimPosition - 1).getTodoTime() >= todoTimeZero;
            isBeforeDateOutOfDate = !isBeforeDate && list.get(aimPosition - 1).getTodoTime() > 0 && list.get(aimPosition - 1).getTodoTime() < todoTimeZero;
            boolean isBeforeDateNoDate = list.get(aimPosition - 1).getTodoTime() == 0;

            isBackDate = list.size() > aimPosition + 1 && list.get(aimPosition + 1).getTodoTime() > 0 && list.get(aimPosition + 1).getTodoTime() >= todoTimeZero;
            isBackDateOutOfDate = list.size() > aimPosition + 1 && list.get(aimPosition + 1).getTodoTime() > 0 && list.get(aimPosition + 1).getTodoTime() < todoTimeZero;
            isBackDateNoDate = list.size() > aimPosition + 1 && list.get(aimPosition + 1).getTodoTime() == 0;

            // 前一个过期、后一个是今天或以后的日期，取后一个的日期
            if(isBeforeDateOutOfDate && list.size() > aimPosition + 1 && isBackDate){
                // Between an overdue row and a row dated today or later, the task joins the later
                // row's day and sorts ahead of it at half that row's value. For example, a next
                // sort of 40 gives 20.
                sort = list.get(aimPosition + 1).getTaskSort() / 2;
                todoTime = list.get(aimPosition + 1).getTodoTime();

                onTaskListListener.onTaskSortChange(todoTime, sort, list.get(aimPosition));
                return;
            }

            if(isBeforeDate){
                if(isBackDate){
                    // Both neighbours are dated today or later. The moved task's own old date
                    // (comDate) is compared with each neighbour to pick the sort key, and the task
                    // then takes the previous row's date.
                    long aimDate = list.get(aimPosition - 1).getTodoTime();
                    long aimDate2 = list.get(aimPosition + 1).getTodoTime();
                    long comDate = list.get(aimPosition).getTodoTime();
                    if(DateUtil.isSameDay(comDate, aimDate) && DateUtil.isSameDay(comDate, aimDate2)){ // dateA2 = comB = dateC
                        // Same day as both neighbours: use the midpoint. For example, sorts of 100
                        // and 300 give 200.
                        sort = list.get(aimPosition - 1).getTaskSort() + list.get(aimPosition + 1).getTaskSort();
                        sort = sort / 2;
                    } else if(!DateUtil.isSameDay(comDate, aimDate) && !DateUtil.isSameDay(comDate, aimDate2)){ // 没有一样的 A, C, com
                        // Same day as neither neighbour: use the task's own sort plus the fixed
                        // step of 80.
                        sort = list.get(aimPosition).getTaskSort() + 80F;
                    } else if(DateUtil.isSameDay(comDate, aimDate) && !DateUtil.isSameDay(comDate, aimDate2)){ // A2 = comB, dateC
                        // Same day only as the previous row: place it 80 above that row's sort.
                        // For example, 100 gives 180.
                        sort = list.get(aimPosition - 1).getTaskSort() + 80F;
                    } else if(!DateUtil.isSameDay(comDate, aimDate) && DateUtil.isSameDay(comDate, aimDate2)){ // A2, comB = dateC
                        // Same day only as the next row: use half of the next row's sort. For
                        // example, 300 gives 150.
                        sort = list.get(aimPosition + 1).getTaskSort() / 2;
                    }
                    todoTime = list.get(aimPosition - 1).getTodoTime();
                } else {
                    // The next row is missing, overdue or dateless, so the task goes 80 past the
                    // previous row and takes its date.
                    sort = list.get(aimPosition - 1).getTaskSort() + 80F;
                    todoTime = list.get(aimPosition - 1).getTodoTime();
                }
            } else if(isBeforeDateNoDate){ // 无日期往这插入
                if(list.size() > aimPosition + 1) {
                    sort = (list.get(aimPosition - 1).getTaskSort() + list.get(aimPosition + 1).getTaskSort()) / 2;
                } else {
                    sort = list.get(aimPosition - 1).getTaskSort() + 80F;
                }
                list.get(aimPosition).setTaskSort(sort);
                list.get(aimPosition).setTodoTime(0);
            } else {
                // All remaining cases copy the previous row's date and step 80 past its sort.
                sort = list.get(aimPosition - 1).getTaskSort() + 80F;
                todoTime = list.get(aimPosition - 1).getTodoTime();
            }

            onTaskListListener.onTaskSortChange(todoTime, sort, list.get(aimPosition));
        }
    }

    /**
     * Handles a swipe. The full refresh first puts the swiped row back, so nothing is removed from
     * the list here. Only confirming the dialog calls onDelete, with the task captured before the
     * dialog opened. A negative or out-of-range position just refreshes.
     */
    @Override
    public void onItemDismiss(final int pos, int direction) {
        notifyDataSetChanged(); // 清除滑动
        if(pos < 0) return;
        if(list != null && list.size() > pos){
            // 删除逻辑
            LogHelper.i(getClass(), "onItemDismiss 滑动删除 " + pos + "  taskContent = " + list.get(pos).getTaskContent());
            final Task task = list.get(pos);

            ViewUtil.showConfirmDialog(context,
                    context.getString(R.string.warn_delete_task) + "\n" + list.get(pos).getTaskContent(),
                    context.getString(R.string.sure),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            onTaskListListener.onDelete(task);
                        }
                    });

        }
    }

    /**
     * Swipe-to-delete is offered only while at least one task is in the list.
     */
    @Override
    public boolean enabledItemViewSwipe() {
        boolean enabled = false;
        if(list != null && list.size() > 0){
            enabled = true;
        }

        LogHelper.i(getClass(), "enabledItemViewSwipe " + enabled);
        return enabled;
    }

    /**
     * Child views are looked up inside the given slot view, so all fifteen slots can use the same
     * sub_checkbox and sub_content ids.
     */
    private SubTaskItem configSubItem(View view){
        SubTaskItem item = new SubTaskItem();
        item.sub = view;
        item.subCheckbox = view.findViewById(R.id.sub_checkbox);
        item.subContent = view.findViewById(R.id.sub_content);
        return item;
    }

    /**
     * Task rows get their three click listeners here, once per holder, not on every bind. Each
     * listener reads the Task from its view's tag, which onBindViewHolder sets; a null tag means
     * the row is not yet bound and the click is ignored. ITEM_TASK_TIP yields a null holder, but
     * getItemViewType never returns that type.
     */
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

        View view;
        ViewHolder holder = null;
        switch (viewType){
            case ITEM_TASK_TIP:
                break;
            case ITEM_TASK:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cell_task,viewGroup,false);
                holder = new ViewHolder(view);
                holder.cellView = view.findViewById(R.id.task_layout2);
                holder.signLayout = view.findViewById(R.id.sign_layout);
                holder.smoothCheckBox = view.findViewById(R.id.checkbox);
                holder.taskSignNumber = view.findViewById(R.id.sign_number);
                holder.taskContent = view.findViewById(R.id.task_content);
                holder.taskDescribe = view.findViewById(R.id.task_describe);
                holder.taskDiv = view.findViewById(R.id.task_div_start);
                holder.moreLayout = view.findViewById(R.id.more_layout);

                holder.dateText = view.findViewById(R.id.date_text);
                holder.reminderIcon = view.findViewById(R.id.reminder_icon);
                holder.reminderText = view.findViewById(R.id.reminder_text);
                holder.repeatIcon = view.findViewById(R.id.repeat_icon);
                holder.repeatText = view.findViewById(R.id.repeat_text);

                holder.tomatoLink = view.findViewById(R.id.tomato_link);

                holder.tagLayout = view.findViewById(R.id.tag_layout);
                holder.tagText = view.findViewById(R.id.tag_text);

                holder.priorityLine = view.findViewById(R.id.priority_line);

                holder.subTaskLayout = view.findViewById(R.id.subtask_layout);
                holder.subTaskItemList = new ArrayList<>();
                // These are fifteen fixed slots in order. loadSubTask indexes them from 0 to 14,
                // so the count here and the loop bound there must match.
                holder.subTaskItemList.add(configSubItem(view.findViewById(R.id.sub_0)));
                holder.subTaskItemList.add(configSubItem(view.findViewById(R.id.sub_1)));
                holder.subTaskItemList.add(configSubItem(view.findViewById(R.id.sub_2)));
                holder.subTaskItemList.add(configSubItem(view.findViewById(R.id.sub_3)));
                holder.subTaskItemList.add(configSubItem(view.findViewById(R.id.sub_4)));
                holder.subTaskItemList.add(configSubItem(view.findViewById(R.id.sub_5)));
                holder.subTaskItemList.add(configSubItem(view.findViewById(R.id.sub_6)));
                holder.subTaskItemList.add(configSubItem(view.findViewById(R.id.sub_7)));
                holder.subTaskItemList.add(configSubItem(view.findViewById(R.id.sub_8)));
                holder.subTaskItemList.add(configSubItem(view.findViewById(R.id.sub_9)));
                holder.subTaskItemList.add(configSubItem(view.findViewById(R.id.sub_10)));
                holder.subTaskItemList.add(configSubItem(view.findViewById(R.id.sub_11)));
                holder.subTaskItemList.add(configSubItem(view.findViewById(R.id.sub_12)));
                holder.subTaskItemList.add(configSubItem(view.findViewById(R.id.sub_13)));
                holder.subTaskItemList.add(configSubItem(view.findViewById(R.id.sub_14)));

                // checkbox click
                holder.signLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(view.getTag() == null){
                            return;
                        }

                        Task task = (Task) view.getTag();
                        // The sign layout also carries its row's counter text and checkbox under
                        // resource-id keys, as View.setTag(int, Object) requires. The listener can
                        // then hand those exact views to onTaskSign.
                        TextView signNumber = (TextView) view.getTag(R.string.tag_sign_number);
                        SmoothCheckBox smoothCheckBox = (SmoothCheckBox) view.getTag(R.string.tag_sign_smooth);

                        if(onTaskListListener != null){
                            // 签到
                            onTaskListListener.onTaskSign(task, signNumber, smoothCheckBox);

                        }
                    }
                });

                // task click
                holder.cellView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(view.getTag() == null){
                            return;
                        }

                        Task task = (Task) view.getTag();
                        if(onTaskListListener != null){
                            onTaskListListener.onTaskClick(task.getTaskId());

                        }
                    }
                });

                // tomato link click
                holder.tomatoLink.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(view.getTag() == null){
                            return;
                        }

                        Task task = (Task) view.getTag();
                        if(onTaskListListener != null){
                            onTaskListListener.onTomatoLink(task);
                        }
                    }
                });
                break;
            case ITEM_EMPTY:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cell_empty_task,viewGroup,false);
                holder = new ViewHolder(view);
                break;
        }

        return holder;
    }

    /**
     * Fills a task row from list.get(pos). The row before it, at pos - 1, decides whether a date
     * header is shown.
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int pos) {
        int type = getItemViewType(pos);

        // 日期在这里显示

        switch (type){
            case ITEM_TASK_TIP:
                break;
            case ITEM_TASK:
                Task task = list.get(pos);
                // The task is stored on each clickable view so the listeners made in
                // onCreateViewHolder know which task to act on.
                viewHolder.cellView.setTag(task);
                viewHolder.signLayout.setTag(task);
                viewHolder.signLayout.setTag(R.string.tag_sign_number, viewHolder.taskSignNumber);
                viewHolder.signLayout.setTag(R.string.tag_sign_smooth, viewHolder.smoothCheckBox);
                viewHolder.tomatoLink.setTag(task);

                // div
                if(list.size() > 8 && pos == list.size()-1){
                    // In lists of more than eight tasks, the last row's divider gets a bottom
                    // margin of 65 times Global.density, for example 130 at density 2. Every other
                    // row resets the margin to 0 because holders are reused.
                    ViewUtil.reBotMarginRelativeLayout(viewHolder.taskDiv, (int) (Global.density*65));
                } else {
                    ViewUtil.reBotMarginRelativeLayout(viewHolder.taskDiv, 0);
                }

                // tag
                viewHolder.tagLayout.setVisibility(View.GONE);
                // One timestamp is taken for the whole bind so every date check uses the same
                // moment.
                long nowTime = new Date().getTime();

                // init tag
                {
                    // 在时间分层显示 分层规则（今天日期，最近3日，近期日期（指明后面的日期），无日期）
                    boolean showTag =
                            // 第一项为显示第一个时间段tag
                            pos == 0 ||

                                    // 日期不一样显示tag
                                    (list.size() > 0 && !DateUtil.isSameDay(list.get(pos - 1).getTodoTime(), task.getTodoTime()) && task.getTodoTime() >= DateUtil.getZeroTime(nowTime)) ||

                                    // 无日期的显示tag，放在最后
                                    (list.size() > 0 && list.get(pos - 1).getTodoTime() > 0 && task.getTodoTime() == 0);

                    // A header shows on row 0, on the first row of each new day from today on, and
                    // on the first dateless row after a dated one. So an overdue row only gets a
                    // header at position 0. pos - 1 is read only after pos == 0 fails, so row 0
                    // never looks behind itself.
                    if(showTag){
                        viewHolder.tagLayout.setVisibility(View.VISIBLE);
                        viewHolder.tagLayout.setBackgroundColor(ViewUtil.getAttrColor(context, R.attr.color_1));
                        viewHolder.tagText.setTextColor(ViewUtil.getAttrColor(context, R.attr.color_5));

                        // Header text and colours follow the date class: no date, overdue, today,
                        // tomorrow, the day after tomorrow, or a shared later-days label.
                        if(task.getTodoTime() == 0){
                            // tag 无日期
                            viewHolder.tagText.setText(context.getString(R.string.none_date));
                            viewHolder.tagLayout.setBackgroundColor(ViewUtil.getColor(context, R.color.grey_0));
                            viewHolder.tagText.setTextColor(ViewUtil.getColor(context, R.color.grey_4));
                        } else if(task.getTodoTime() < DateUtil.getZeroTime(nowTime)) {
                            // tag 过期日期
                            viewHolder.tagText.setText(context.getString(R.string.overdue_task));
                            viewHolder.tagLayout.setBackgroundColor(ViewUtil.getColor(context, R.color.red_1));
                            viewHolder.tagText.setTextColor(ViewUtil.getColor(context, R.color.red_5));
                        } else if (DateUtil.isSameDay(nowTime, task.getTodoTime())) {
                            // tag 今天
                            viewHolder.tagText.setText(context.getString(R.string.today) + "  " + DateUtil.getWeekStr(context, task.getTodoTime()));
                        } else if(DateUtil.isSameDay(task.getTodoTime(), DateUtil.getFrontTime(nowTime, 1))){
                            // tag 明天
                            viewHolder.tagText.setText(context.getString(R.string.tomorrow) + "  " + DateUtil.getWeekStr(context, task.getTodoTime()));
                        } else if (DateUtil.isSameDay(task.getTodoTime(), DateUtil.getFrontTime(nowTime, 2))){
                            viewHolder.tagText.setText(context.getString(R.string.after_tomorrow) + "  " + DateUtil.getWeekStr(context, task.getTodoTime()));
                        } else {
                            viewHolder.tagText.setText(R.string.the_next_few_days);

                            // 前一项也在最近三天之后时，不重复显示tag
                            if(pos > 0){
                                // On a later-days row, the header is hidden again when the
                                // previous row is not today, tomorrow or the day after. A run of
                                // later dates therefore shows the label only once.
                                try {
                                    if(list.size() > 0 &&
                                            (!DateUtil.isSameDay(nowTime, list.get(pos - 1).getTodoTime()) && !DateUtil.isSameDay(list.get(pos - 1).getTodoTime(), DateUtil.getFrontTime(nowTime, 1)) && !DateUtil.isSameDay(list.get(pos - 1).getTodoTime(), DateUtil.getFrontTime(nowTime, 2)))
                                    ){
                                        viewHolder.tagLayout.setVisibility(View.GONE);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }

                // init date
                {
                    // Overdue rows, in red, and rows dated after the day after tomorrow show their
                    // own date, since their header does not name the day. Today, tomorrow, the day
                    // after and dateless rows hide it.
                    boolean isFarFutureDate = false;
                    try {
                        // 最近三天之后的日期
                        isFarFutureDate = list.size() > 0 && (list.get(pos).getTodoTime() > DateUtil.getZeroTime(nowTime) && !DateUtil.isSameDay(nowTime, list.get(pos).getTodoTime()) && !DateUtil.isSameDay(list.get(pos).getTodoTime(), DateUtil.getFrontTime(nowTime, 1)) && !DateUtil.isSameDay(list.get(pos).getTodoTime(), DateUtil.getFrontTime(nowTime, 2)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if(task.getTodoTime() > 0 && task.getTodoTime() < DateUtil.getZeroTime(nowTime)){
                        // 过期日期显示
                        viewHolder.dateText.setVisibility(View.VISIBLE);
                        viewHolder.dateText.setText(DateUtil.getDateStrMd2(context, task.getTodoTime()) + " " + DateUtil.getWeekStr(context, task.getTodoTime()));
                        viewHolder.dateText.setTextColor(ViewUtil.getColor(context, R.color.red_5));
                    } else if(isFarFutureDate){
                        viewHolder.dateText.setVisibility(View.VISIBLE);
                        viewHolder.dateText.setText(DateUtil.getDateStrMd2(context, task.getTodoTime()) + " " + DateUtil.getWeekStr(context, task.getTodoTime()));
                        viewHolder.dateText.setTextColor(ViewUtil.getAttrColor(context, R.attr.color_5));
                    } else {
                        viewHolder.dateText.setVisibility(View.GONE);
                    }
                }

                // init checkbox
                viewHolder.smoothCheckBox.setChecked(task.isComplete(), task.isComplete() && isDateChange);
                viewHolder.taskSignNumber.setVisibility(View.GONE);

                // set task display
                viewHolder.taskContent.setText(task.getTaskContent());

                // These settings are read on every bind and default to true. Strikethrough is
                // added only when the setting is on, but it is always cleared for open tasks,
                // because paint flags stay on a reused view.
                boolean showDeleteLine = SharedPre.instance().getBooleanDefTrue("set_show_delete_line");
                if(task.isComplete()){
                    viewHolder.tomatoLink.setVisibility(View.GONE);

                    if(showDeleteLine){
                        viewHolder.taskContent.setPaintFlags(viewHolder.taskContent.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    }

                    viewHolder.taskContent.setTextColor(context.getResources().getColor(R.color.grey_3));
                } else {
                    // Open tasks show the tomato link unless the module setting is off; completed
                    // tasks never show it.
                    if(!SharedPre.instance().getBooleanDefTrue("set_tomato_module")){
                        viewHolder.tomatoLink.setVisibility(View.GONE);
                    } else {
                        viewHolder.tomatoLink.setVisibility(View.VISIBLE);
                    }

                    viewHolder.taskContent.setPaintFlags(viewHolder.taskContent.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);

                    viewHolder.taskContent.setTextColor(context.getResources().getColor(R.color.grey_6));
                }

                // describe
                if(SharedPre.instance().getBooleanDefTrue("set_show_describe")
                        && !TextUtils.isEmpty(task.getTaskDescribe())
                        && !task.getTaskDescribe().equals("null")){
                    // The literal text "null" is treated the same as an empty description.
                    viewHolder.taskDescribe.setVisibility(View.VISIBLE);
                    viewHolder.taskDescribe.setText(task.getTaskDescribe());
                } else {
                    viewHolder.taskDescribe.setVisibility(View.GONE);
                }

                {
                    // 铃铛 规则：提醒时间 > 0，显示
                    if(task.getReminderTime() > 0){
                        viewHolder.reminderIcon.setVisibility(View.VISIBLE);
                        viewHolder.reminderText.setVisibility(View.VISIBLE);
                        viewHolder.reminderText.setText(DateUtil.getDateStrHmm(task.getReminderTime()));
                    } else {
                        viewHolder.reminderIcon.setVisibility(View.GONE);
                        viewHolder.reminderText.setVisibility(View.GONE);
                    }

                    // 重复 规则：standbyStr1 不为空且不为 "null"
                    if(!TextUtils.isEmpty(task.getStandbyStr1()) && !task.getStandbyStr1().equals("null")){
                        // The repeat markers follow standbyStr1, using the same empty-or-"null"
                        // rule. Only their visibility is set here, not the repeat text.
                        viewHolder.repeatIcon.setVisibility(View.VISIBLE);
                        viewHolder.repeatText.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.repeatIcon.setVisibility(View.GONE);
                        viewHolder.repeatText.setVisibility(View.GONE);
                    }
                }

                // priority
                {
                    // The priority bar follows getSnowAssess: 5 to 8 is orange, 9 and above is
                    // red, and 4 and below is hidden. For example, 7 gives orange.
                    if(task.getSnowAssess() > 4 && task.getSnowAssess() < 9){
                        viewHolder.priorityLine.setVisibility(View.VISIBLE);
                        viewHolder.priorityLine.setBackgroundResource(R.color.orange_5); // red_6/orange_5 中、高
                    } else if (task.getSnowAssess() >= 9){
                        viewHolder.priorityLine.setVisibility(View.VISIBLE);
                        viewHolder.priorityLine.setBackgroundResource(R.color.red_6);
                    } else {
                        viewHolder.priorityLine.setVisibility(View.GONE);
                    }
                }

                // subtask
                loadSubTask(task, viewHolder, task.getStandbyStr2());
                break;
            case ITEM_EMPTY:
                break;
        }
    }

    /**
     * Decodes sub-tasks from the given string with SubtaskUtil; a null or empty result hides the
     * whole block. Only the first fifteen fill slots and unused slots are hidden. When the parent
     * task is complete, sub-task checkboxes are hidden and all their text is greyed.
     */
    private void loadSubTask(Task task, ViewHolder viewHolder, String packageString){
        List<SubTask> subList = SubtaskUtil.splitSubtaskList(packageString);
        if(subList == null || subList.size() == 0){
            viewHolder.subTaskLayout.setVisibility(View.GONE);
        } else {
            viewHolder.subTaskLayout.setVisibility(View.VISIBLE);

            for(int i = 0; i < 15; i++){
                SubTaskItem item = viewHolder.subTaskItemList.get(i);

                if(subList.size() > i){
                    item.sub.setVisibility(View.VISIBLE);
                    if(task.isComplete()){
                        item.subCheckbox.setVisibility(View.GONE);
                    } else {
                        item.subCheckbox.setVisibility(View.VISIBLE);
                        // Set without animation, because this is a bind and not a user toggle.
                        item.subCheckbox.setChecked(subList.get(i).isComplete(), false);
                    }

                    if(task.isComplete() || subList.get(i).isComplete()){
                        item.subContent.setTextColor(context.getResources().getColor(R.color.grey_3));
                    } else {
                        item.subContent.setTextColor(context.getResources().getColor(R.color.grey_5));
                    }
                    item.subContent.setText(subList.get(i).getSubtaskContent());
                    // The slot index is kept on the checkbox so the click listener can tell which
                    // sub-task to flip.
                    item.subCheckbox.setTag(i);
                    item.subCheckbox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Toggle
                            int subPos = (int) view.getTag();
                            SmoothCheckBox subC = (SmoothCheckBox) view;
                            boolean toggleStatus = !subC.isChecked();
                            LogHelper.i(SubtaskUtil.class, "subtask onClick toggle to " + toggleStatus);
                            boolean setTaskComplete = false;
                            if(onTaskListListener != null){
                                // The click decodes the string captured at bind time, flips the
                                // tapped sub-task, re-encodes them all and passes the result to
                                // onSubTaskSign. The parent is also marked done when the setting
                                // is on, the parent is still open, the tap completes a sub-task,
                                // and every sub-task is then complete.
                                List<SubTask> newSubList = SubtaskUtil.splitSubtaskList(packageString);

                                // update subtask info, db set subTask
                                boolean newComplete = !subC.isChecked();
                                newSubList.get(subPos).setComplete(newComplete);
                                String newPackageString = SubtaskUtil.packageSubtasks(newSubList);
                                setTaskComplete = SharedPre.instance().getBooleanDefTrue("set_taskcom_when_subcom") && !task.isComplete() && newComplete && SubtaskUtil.isSubtasksComplete(newSubList);

                                LogHelper.i(SubtaskUtil.class, "subtask onClick setTaskComplete " + setTaskComplete);
                                onTaskListListener.onSubTaskSign(task, newPackageString, setTaskComplete);
                            }
                            // Flips the checkbox on screen. The animation is skipped when the
                            // parent task is being completed by the same tap.
                            subC.setChecked(!subC.isChecked(), !setTaskComplete);
                        }
                    });
                } else {
                    item.sub.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Delegates to the base adapter, which returns RecyclerView.NO_ID, so rows have no stable ids.
     */
    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemCount() {
        // Zero rows until the first addList.
        return list == null ? 0 : list.size();
    }

    /**
     * Nothing extra is released on recycle; the views keep their tags until the holder is bound
     * again.
     */
    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    /**
     * Every position is a task row, so this adapter never sends ITEM_TASK_TIP or ITEM_EMPTY to
     * onCreateViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        return ITEM_TASK;
    }
}
