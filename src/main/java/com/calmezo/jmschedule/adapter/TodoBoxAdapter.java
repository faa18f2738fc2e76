/*
 * Shows tasks as RecyclerView rows with actions on each row: move the task to today, move it to
 * tomorrow, move it to a date picked in a dialog, or set its category. Row views are looked up and
 * their click listeners attached once, in onCreateViewHolder. onBindViewHolder then stores the
 * row's Task as the tag of every clickable view, and each listener reads the task back from that
 * tag, so no listener depends on a position. The adapter does not edit tasks itself; every chosen
 * action is reported to the OnBoxListListener set by the owner. addList replaces the shown rows
 * and redraws them all.
 */
package com.calmezo.jmschedule.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calmezo.jmschedule.R;
import com.calmezo.jmschedule.SharedPre;
import com.calmezo.jmschedule.db.Task;
import com.calmezo.jmschedule.model.CategoryList;
import com.calmezo.jmschedule.net.HttpRestClient;
import com.calmezo.jmschedule.net.api.ApiGetCategoryList;
import com.calmezo.jmschedule.util.DateUtil;
import com.calmezo.jmschedule.util.ToastHelper;
import com.calmezo.jmschedule.util.ViewUtil;
import com.calmezo.jmschedule.widget.CategoryAddDialog;
import com.calmezo.jmschedule.widget.CategorySelectDialog;
import com.calmezo.jmschedule.widget.DateSelectDialog;
import com.calmezo.jmschedule.widget.FontTextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Todo Box List Adapter
 */

public class TodoBoxAdapter extends RecyclerView.Adapter<TodoBoxAdapter.ViewHolder> {

    /**
     * Stays null until the first non-null addList; getItemCount treats null as zero rows, so
     * onBindViewHolder is never reached before then.
     */
    private List<Task> list;
    private Context context;

    /**
     * ITEM_TASK_TIP only serves to derive ITEM_TASK as 1; getItemViewType returns ITEM_TASK for
     * every position, so every row uses cell_box.
     */
    private static final int ITEM_TASK_TIP = 0;
    private static final int ITEM_TASK = ITEM_TASK_TIP + 1;

    private OnBoxListListener onBoxListListener;

    /**
     * Holds the date dialog while it is open so a second tap cannot stack another one; it is reset
     * to null when the dialog is dismissed.
     */
    private DateSelectDialog dateSelectDialog;

    public TodoBoxAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces rather than appends: a null argument is ignored and keeps the current rows, while
     * an empty list clears them and leaves zero rows.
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

    public void setOnBoxListListener(OnBoxListListener onBoxListListener) {
        this.onBoxListListener = onBoxListListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view;
        // Stays null only for a view type other than ITEM_TASK, which getItemViewType never
        // returns here.
        ViewHolder viewHolder = null;

        if (viewType == ITEM_TASK) {

            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_box, parent, false);
            viewHolder = new ViewHolder(view);

            viewHolder.cellView = view.findViewById(R.id.task_layout);
            viewHolder.taskContent = view.findViewById(R.id.task_content);
            viewHolder.taskDescribe = view.findViewById(R.id.task_describe);
            viewHolder.moveToday = view.findViewById(R.id.box_move_today);
            viewHolder.moveTomorrow = view.findViewById(R.id.box_move_tomorrow);
            viewHolder.moveSelectDate = view.findViewById(R.id.box_select_date);
            viewHolder.taskDiv = view.findViewById(R.id.task_div_start);
            viewHolder.setCategory = view.findViewById(R.id.box_set_category);

            // These listeners are made once per holder but take the task from the view tag at
            // click time, so a recycled holder always acts on the task it shows now.
            viewHolder.cellView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The tag is null until the holder has been bound, so a tap before that does
                    // nothing.
                    if (v.getTag() == null) {
                        return;
                    }

                    Task task = (Task) v.getTag();
                    if (onBoxListListener != null) {
                        onBoxListListener.onBoxClick(task);
                    }
                }
            });

            viewHolder.moveToday.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (v.getTag() == null) {
                        return;
                    }

                    Task task = (Task) v.getTag();

                    // Nothing moves unless the user confirms; the new time is read when the
                    // confirm button is pressed, not when the row button was tapped.
                    ViewUtil.showConfirmDialog(context, context.getString(R.string.tip_sure_move_to_today), context.getString(R.string.sure), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (onBoxListListener != null) {
                                long todoTime = new Date().getTime();
                                onBoxListListener.onMoveDate(task, todoTime);
                            }
                        }
                    });
                }
            });

            viewHolder.moveTomorrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() == null) {
                        return;
                    }

                    Task task = (Task) v.getTag();

                    // Same flow as moving to today, but the reported time comes from
                    // DateUtil.getFrontTime with the current time and 1.
                    ViewUtil.showConfirmDialog(context, context.getString(R.string.tip_sure_move_to_tomorrow), context.getString(R.string.sure), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (onBoxListListener != null) {
                                long todoTime = DateUtil.getFrontTime(new Date().getTime(), 1);
                                onBoxListListener.onMoveDate(task, todoTime);
                            }
                        }
                    });
                }
            });

            viewHolder.moveSelectDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (v.getTag() == null) {
                        return;
                    }

                    Task task = (Task) v.getTag();

                    // A tap while the dialog is still showing is ignored.
                    if (dateSelectDialog != null && dateSelectDialog.isShowing()) {
                        return;
                    }
                    dateSelectDialog = new DateSelectDialog(context, new Date().getTime());
                    dateSelectDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Clearing the field on dismiss lets the next tap open a new dialog.
                            dateSelectDialog = null;
                        }
                    });
                    // Only onSelect reports anything; repeat and cancel leave the task unchanged.
                    dateSelectDialog.setOnDateSelectListener(new DateSelectDialog.OnDateSelectListener() {
                        @Override
                        public void onRepeat() {
                        }

                        @Override
                        public void onSelect(long todoTime) {

                            if (onBoxListListener != null) {
                                onBoxListListener.onMoveDate(task, todoTime);
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    dateSelectDialog.show();
                }
            });

            viewHolder.setCategory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (v.getTag() == null) {
                        return;
                    }

                    Task task = (Task) v.getTag();

                    CategorySelectDialog categorySelectDialog = new CategorySelectDialog(context, 0, new CategorySelectDialog.onCategorySelectListener() {
                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onSelect(CategoryList categoryList) {

                            if (onBoxListListener != null) {
                                // A null selection is dropped, so the listener only ever gets a
                                // real category id.
                                if (categoryList != null) {
                                    onBoxListListener.onBoxSetCategory(task, categoryList.getCategoryId());
                                }
                            }
                        }

                        @Override
                        public void onNotSelect() {

                        }

                        @Override
                        public void onGoAdd() {

                            // After a category is added, a toast is shown and ApiGetCategoryList
                            // is sent with a null callback; the new category is not applied to
                            // this task, so the user must select it afterwards.
                            CategoryAddDialog categoryAddDialog = new CategoryAddDialog(context, new CategoryAddDialog.OnCategoryAddListener() {
                                @Override
                                public void onAddSuccess() {
                                    ToastHelper.show(context, R.string.tip_add_success);
                                    HttpRestClient.api(new ApiGetCategoryList(), null);
                                }
                            });
                            categoryAddDialog.show();
                        }
                    });
                    categorySelectDialog.show();
                }
            });

        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // Always true, because getItemViewType returns ITEM_TASK for every position.
        if (getItemViewType(position) == ITEM_TASK) {

            // Task
            Task task = list.get(position);

            // The tags are set again on every bind so that the click listeners made in
            // onCreateViewHolder see the task at this position.
            holder.cellView.setTag(task);
            holder.moveToday.setTag(task);
            holder.moveTomorrow.setTag(task);
            holder.moveSelectDate.setTag(task);
            holder.setCategory.setTag(task);

            // 任务描述
            holder.taskContent.setText(task.getTaskContent());

            // 设置显示删除线
            boolean showDeleteLineSwitch = SharedPre.instance().getBooleanDefTrue("set_show_delete_line");
            // 完成任务
            if (task.isComplete()) {
                // 设置显示删除线
                if (showDeleteLineSwitch) {
                    // The strike-through flag is only added when the setting is on. When it is
                    // off, a completed row's paint flags stay as the recycled view last had them
                    // (the setting applies on next launch).
                    holder.taskContent.setPaintFlags(holder.taskContent.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG); //加中划线
                }

                holder.taskContent.setTextColor(context.getResources().getColor(R.color.grey_4));

            } else {
                // Open tasks always clear the flag, which removes a strike-through left on the
                // view by a completed task it showed before recycling.
                holder.taskContent.setPaintFlags(holder.taskContent.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG); //去除中划线

                holder.taskContent.setTextColor(context.getResources().getColor(R.color.grey_6));
            }

            // The literal text "null" counts as no description, the same as null or an empty
            // string, so a stored "null" hides the line.
            if (TextUtils.isEmpty(task.getTaskDescribe()) || task.getTaskDescribe().equals("null")) {
                holder.taskDescribe.setVisibility(View.GONE);
            } else {
                holder.taskDescribe.setVisibility(View.VISIBLE);
                holder.taskDescribe.setText(task.getTaskDescribe());
            }

            // When this setting is true the category button is hidden on every row.
            boolean boxShowHaveCategory = SharedPre.instance().getBoolean("set_box_show_have_category_no_date_task");

            holder.setCategory.setVisibility(boxShowHaveCategory ? View.GONE : View.VISIBLE);

        }

    }

    @Override
    public long getItemId(int position) {
        // Falls back to RecyclerView's default id; this adapter sets up no stable ids.
        return super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        return ITEM_TASK;
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    /**
     * Callbacks for row actions; this adapter calls onBoxClick, onMoveDate and onBoxSetCategory
     * but never onBoxRefresh.
     */
    public interface OnBoxListListener {
        void onBoxClick(Task task);

        void onBoxRefresh();

        void onMoveDate(Task task, long todoTime);

        void onBoxSetCategory(Task task, int categoryId);

    }

    /**
     * The fields are filled in onCreateViewHolder, not in the constructor, so a holder built by
     * other code has them null.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        View cellView;
        FontTextView taskContent;
        FontTextView taskDescribe;
        FontTextView moveToday;
        FontTextView moveTomorrow;
        FontTextView moveSelectDate;
        View taskDiv;
        FontTextView setCategory;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
        }

    }

}
