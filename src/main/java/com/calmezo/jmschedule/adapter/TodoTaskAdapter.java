/*
 * Feeds a RecyclerView with Task rows, or with one placeholder row when no tasks are held, and
 * turns taps, drags and swipes on those rows into calls on an OnTaskListListener. The owner fills
 * it through addList, which replaces the held list and redraws everything. Binding writes each
 * Task into view tags, and click listeners created once per holder read the Task back from those
 * tags on tap. A drag swaps rows live in onItemMove; when it ends, onItemMoveResult derives a new
 * sort value for the dropped task from its neighbours' values and from ordering settings read from
 * SharedPre. A swipe asks for confirmation before reporting a delete, and each task shows up to
 * fifteen subtask rows parsed from a packed string, whose checkboxes report a repacked string back
 * to the listener.
 */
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

import androidx.recyclerview.widget.RecyclerView;

import com.calmezo.jmschedule.Global;
import com.calmezo.jmschedule.R;
import com.calmezo.jmschedule.SharedPre;
import com.calmezo.jmschedule.db.Task;
import com.calmezo.jmschedule.model.SubTask;
import com.calmezo.jmschedule.util.DateUtil;
import com.calmezo.jmschedule.util.LogHelper;
import com.calmezo.jmschedule.util.SubtaskUtil;
import com.calmezo.jmschedule.util.ViewUtil;
import com.calmezo.jmschedule.widget.FontTextView;
import com.calmezo.jmschedule.widget.SmoothCheckBox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements ItemTouchHelperAdapter so that a touch helper can drive onItemMove during a drag,
 * onItemMoveResult when it ends, onItemDismiss on a swipe, and enabledItemViewSwipe to decide
 * whether swiping is allowed.
 */
public class TodoTaskAdapter extends RecyclerView.Adapter<TodoTaskAdapter.ViewHolder> implements ItemTouchHelperAdapter {

    //recyclerview 类型
    private static final int ITEM_TASK_TIP = 0;
    /**
     * View type returned for every position whenever the held list has at least one task.
     */
    private static final int ITEM_TASK = 1;
    /**
     * View type of the single placeholder row that getItemCount and getItemViewType produce when
     * the list is null or empty.
     */
    private static final int ITEM_EMPTY = 2;

    private Context context;
    /**
     * Stays null until the first addList call with a non-null list; after that it is only cleared
     * and refilled, never replaced, so every method that reads it checks for null.
     */
    private List<Task> list;
    private boolean isDateChange;
    /**
     * Receives every event this adapter reports. Most call sites check it for null first, so
     * events are dropped until a listener is set.
     */
    private OnTaskListListener onTaskListListener;

    /**
     * The list is not created here, so a freshly built adapter reports one ITEM_EMPTY row until
     * addList supplies data.
     */
    public TodoTaskAdapter(Context context) {
        this.context = context;
    }

    /**
     * 新的事件加入
     *
     * @param list
     */
    public void addList(final List<Task> list, final boolean isDateChange) {
        // A null argument leaves the current contents and display untouched, while an empty list
        // clears them and shows the placeholder row.
        if (null == list) {
            return;
        }
        if (null == this.list) {
            this.list = new ArrayList<Task>();
        }
        this.isDateChange = isDateChange;
        // Copies the elements into the adapter's own list, so later changes to the caller's list
        // object do not reach this adapter.
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public void setOnTaskListListener(OnTaskListListener onTaskListListener) {
        this.onTaskListListener = onTaskListListener;
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        LogHelper.i(this.getClass(), "onItemMove fromPosition = " + fromPosition + "  toPosition = " + toPosition);
        // The touch helper calls this repeatedly during a drag, so each call swaps two neighbours
        // and the dragged task walks step by step to its target. As a result, when
        // onItemMoveResult runs, list.get(aimPosition) already holds the dragged task.
        Collections.swap(list, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * 拖动事件后，更新数据
     *
     * @param oldPosition
     * @param aimPosition
     */
    @Override
    public void onItemMoveResult(int oldPosition, int aimPosition) {
        // Nothing is reported for an empty list, a negative target, or a drop on the starting row.
        if (null == list || list.size() == 0) {
            return;
        }
        if(aimPosition<0){
            return;
        }
        if (oldPosition == aimPosition) {
            LogHelper.i(this.getClass(), "onItemMoveResult fromPosition == aimPosition  return ");
            return;
        }
        if (null != onTaskListListener) {
            LogHelper.i(this.getClass(), "onItemMoveResult aimPosition = " + aimPosition + "  list.size = " + list.size());
            //新事件时，排序由大到小？true:由小到大
            final boolean orderNewTaskAsc = SharedPre.instance().getBoolean("set_new_task_top");
            //已完成事件时，排序是显示底部？true:原位置显示
            final boolean orderComTaskAsc = SharedPre.instance().getBooleanDefTrue("set_com_task_bot");

            // -1 means "no value found" (see the check at the end).
            float aimSort = -1;
            // A drop on the first row derives its value from the task now in the second row. For
            // example, with that row at 300, small-to-large order gives 300 / 2 = 150, and
            // large-to-small order gives 300 + 100 = 400.
            if (0 == aimPosition) {
                LogHelper.i(this.getClass(), "onItemMoveResult 拖动到第一行时");
                // Only the dragged task exists, so it keeps its current sort, which is still
                // reported below.
                if (list.size() <= 1) {
                    LogHelper.i(this.getClass(), "onItemMoveResult 如果后面无数据了，说明只有单行，那么sort不变");
                    aimSort = list.get(0).getTaskSort();
                } else {
                    LogHelper.i(this.getClass(), "onItemMoveResult 如果后面有数据");
                    if (!orderNewTaskAsc) {
                        LogHelper.i(this.getClass(), "onItemMoveResult 如果是从小到大排序的");
                        // Halving a value that is zero or negative would not put the new first row
                        // before it, so 100 is subtracted instead. For example, a second row at 0
                        // gives -100 and one at -50 gives -150.
                        if (list.get(1).getTaskSort() <= 0) {
                            LogHelper.i(this.getClass(), "onItemMoveResult 如果第二行的sort不大于0，则再减100");
                            aimSort = list.get(1).getTaskSort() - 100;
                        } else {
                            LogHelper.i(this.getClass(), "onItemMoveResult 如果第二行的sort不是0，则除以2");
                            aimSort = list.get(1).getTaskSort() / 2;
                        }
                    } else {
                        LogHelper.i(this.getClass(), "onItemMoveResult 如果是从大到小排序的，那新的第一行在第二行的基础上+100");
                        aimSort = list.get(1).getTaskSort() + 100;
                    }
                }
            } else {
                LogHelper.i(this.getClass(), "onItemMoveResult 拖动到第1+N行时");
                //如果当前事件非第一行，则在目标位置的数据基础上加减
                if (list.size() > aimPosition + 1) {
                    LogHelper.i(this.getClass(), "onItemMoveResult 如果目标位置后面有数据");
                    //如果目标位置的前一个和后一个，都是未完成状态，则取前后的平均数
                    if (!list.get(aimPosition - 1).isComplete()
                            && !list.get(aimPosition + 1).isComplete()) {
                        LogHelper.i(this.getClass(), "onItemMoveResult 如果目标位置的前一个和后一个，都是未完成状态");
                        LogHelper.i(this.getClass(), "onItemMoveResult 那么取前后两个数之和，除以2");
                        // The midpoint places the task between its neighbours. For example,
                        // neighbours at 100 and 300 give (100 + 300) / 2 = 200.
                        aimSort = (list.get(aimPosition - 1).getTaskSort() + list.get(aimPosition + 1).getTaskSort()) / 2;
                    }
                    //如果前一个是未完成，后一个是已完成，则接下来判断已完成的显示方式
                    else if (!list.get(aimPosition - 1).isComplete()
                            && list.get(aimPosition + 1).isComplete()) {
                        LogHelper.i(this.getClass(), "onItemMoveResult 如果目标位置的前一个是未完成，后一个是已完成");
                        // With completed tasks kept at the bottom, the target lies at the boundary
                        // between unfinished and completed rows, so the value is chosen from the
                        // side the dragged task belongs to.
                        if(orderComTaskAsc){
                            LogHelper.i(this.getClass(), "onItemMoveResult 如果已完成事件排在底部，则说明目标位置正好在中间");
                            //如果目标事件本身是已完成，则SORT是后一个事件的加减
                            if(list.get(aimPosition).isComplete()){
                                LogHelper.i(this.getClass(), "onItemMoveResult 目标事件本身已完成，则取后一个事件的SORT");
                                if(orderNewTaskAsc){
                                    LogHelper.i(this.getClass(), "onItemMoveResult 如果是从大到小排序的，则用后一个事件的SORT+100");
                                    aimSort = list.get(aimPosition + 1).getTaskSort() + 100;
                                }else{
                                    LogHelper.i(this.getClass(), "onItemMoveResult 如果是从小到大排序的，则用后一个事件的SORT除以2");
                                    aimSort = list.get(aimPosition + 1).getTaskSort() / 2;
                                }

                            }else{
                                LogHelper.i(this.getClass(), "onItemMoveResult 目标事件本身未完成，则取前一个事件的SORT");
                                // An unfinished task takes its value from the last unfinished row
                                // before it. For example, with that row at 300, small-to-large
                                // order gives 400 and large-to-small order gives 150.
                                if(!orderNewTaskAsc){
                                    LogHelper.i(this.getClass(), "onItemMoveResult 如果是从小到大排序的，则用前一个事件的SORT+100");
                                    aimSort = list.get(aimPosition - 1).getTaskSort() + 100;
                                }else{
                                    LogHelper.i(this.getClass(), "onItemMoveResult 如果是从大到小排序的，则用前一个事件的SORT除以2");
                                    aimSort = list.get(aimPosition - 1).getTaskSort() / 2;
                                }
                            }

                        }else{
                            LogHelper.i(this.getClass(), "onItemMoveResult 如果已完成事件排在原位，那么取前后两个数之和，除以2");
                            aimSort = (list.get(aimPosition - 1).getTaskSort() + list.get(aimPosition + 1).getTaskSort()) / 2;
                        }
                    }
                    //如果前一个是已完成，后一个是未完成，则取前后的平均数
                    else if (list.get(aimPosition - 1).isComplete()
                            && !list.get(aimPosition + 1).isComplete()) {
                        LogHelper.i(this.getClass(), "onItemMoveResult 如果目标位置的前一个是已完成，后一个是未完成");
                        LogHelper.i(this.getClass(), "onItemMoveResult 那么取前后两个数之和，除以2");
                        aimSort = (list.get(aimPosition - 1).getTaskSort() + list.get(aimPosition + 1).getTaskSort()) / 2;
                    }
                    //如果前一个是已完成，后一个是已完成，取平均数
                    else if (list.get(aimPosition - 1).isComplete() && list.get(aimPosition + 1).isComplete()) {
                        LogHelper.i(this.getClass(), "onItemMoveResult 如果目标位置的前一个和后一个，都是完成状态");
                        LogHelper.i(this.getClass(), "onItemMoveResult 那么取前后两个数之和，除以2");
                        aimSort = (list.get(aimPosition - 1).getTaskSort() + list.get(aimPosition + 1).getTaskSort()) / 2;
                    } else {
                        aimSort = list.get(aimPosition).getTaskSort();
                    }
                } else {
                    // The target is the last row, so only the row before it can be used. For
                    // example, with that row at 300, small-to-large order gives 300 + 100 = 400
                    // and large-to-small order gives 300 / 2 = 150.
                    LogHelper.i(this.getClass(), "onItemMoveResult 拖到了末尾");
                    //如果目标是最后一个数据了，则在原始数据基础上加减
                    //如果目标位置的前一个是未完成，自己也是未完成的，则在前一个事件的SORT值的基础上加减
                    if (!list.get(aimPosition - 1).isComplete() && !list.get(aimPosition).isComplete()) {
                        LogHelper.i(this.getClass(), "onItemMoveResult 末尾前一个，和目标事件本身，都是未完成的");
                        if (!orderNewTaskAsc) {
                            LogHelper.i(this.getClass(), "onItemMoveResult 如果是从小到大排序的，则用前一个事件的SORT+100");
                            aimSort = list.get(aimPosition - 1).getTaskSort() + 100;
                        } else {
                            LogHelper.i(this.getClass(), "onItemMoveResult 如果是从大到小排序的，则用前一个事件的SORT除以2");
                            aimSort = list.get(aimPosition - 1).getTaskSort() / 2;
                        }
                    }
                    //如果前一个是未完成，自己已完成的事件，则在前一个事件的基础上加减
                    else if (!list.get(aimPosition - 1).isComplete() && list.get(aimPosition).isComplete()) {
                        LogHelper.i(this.getClass(), "onItemMoveResult 末尾前一个是未完成的，目标事件本身是已完成的");
                        if (orderNewTaskAsc) {
                            LogHelper.i(this.getClass(), "onItemMoveResult 如果是从大到小排序的，则用前一个事件的SORT除以2");
                            aimSort = list.get(aimPosition - 1).getTaskSort() / 2;
                        } else {
                            LogHelper.i(this.getClass(), "onItemMoveResult 如果是从小到大排序的，则用前一个事件的SORT+100");
                            aimSort = list.get(aimPosition - 1).getTaskSort() + 100;
                        }
                    }
                    //如果前一个是已完成的，后一个是未完成的，已完成事件按照正常规则排序
                    else if (list.get(aimPosition - 1).isComplete() && !list.get(aimPosition).isComplete()) {
                        LogHelper.i(this.getClass(), "onItemMoveResult 末尾前一个是已完成的，目标事件本身是未完成的");
                        // An unfinished task dropped after a completed row while completed tasks
                        // stay at the bottom keeps its own sort value, and that same value is
                        // reported below.
                        if (orderComTaskAsc) {
                            LogHelper.i(this.getClass(), "onItemMoveResult 如果已完成事件排在底部，则视为无效排序");
                            aimSort = list.get(aimPosition).getTaskSort();
                        } else {
                            LogHelper.i(this.getClass(), "onItemMoveResult 如果已完成事件排在原位");
                            if (!orderNewTaskAsc) {
                                LogHelper.i(this.getClass(), "onItemMoveResult 如果是从小到大排序的，则用前一个事件的SORT+100");
                                aimSort = list.get(aimPosition - 1).getTaskSort() + 100;
                            } else {
                                LogHelper.i(this.getClass(), "onItemMoveResult 如果是从大到小排序的，则用前一个事件的SORT除以2");
                                aimSort = list.get(aimPosition - 1).getTaskSort() / 2;
                            }
                        }
                    }
                    //如果前一个是已完成的，后一个是已完成的，则在前一个事件的基础上加减
                    else if (list.get(aimPosition - 1).isComplete() && list.get(aimPosition).isComplete()) {
                        LogHelper.i(this.getClass(), "onItemMoveResult 末尾前一个，和目标事件本身，都是已完成的");
                        if (!orderNewTaskAsc) {
                            LogHelper.i(this.getClass(), "onItemMoveResult 如果是从小到大排序的，则用前一个事件的SORT+100");
                            aimSort = list.get(aimPosition - 1).getTaskSort() + 100;
                        } else {
                            LogHelper.i(this.getClass(), "onItemMoveResult 如果是从大到小排序的，则用前一个事件的SORT除以2");
                            aimSort = list.get(aimPosition - 1).getTaskSort() / 2;
                        }
                    }
                }
            }
            // Only the -1 "not found" marker is not reported; a move to the top may give a negative sort.
            if (aimSort != -1) {
                onTaskListListener.onTaskSortChange(list.get(aimPosition).getTodoTime(), aimSort, list.get(aimPosition));
            }
        }
    }

    @Override
    public void onItemDismiss(final int finalPos, int direction) {
        // Refreshes all rows before anything else, so the swiped row is drawn back in place. The
        // task leaves the list only if the listener removes it after the user confirms.
        notifyDataSetChanged();
        if (finalPos < 0) {
            return;
        }
        if (null != list && list.size() > finalPos) {
            LogHelper.i(this.getClass(), "onItemDismiss 滑动删除 " + finalPos + "  taskContent = " + list.get(finalPos).getTaskContent());
            // The task is captured here, so the dialog's confirm action does not depend on
            // finalPos still pointing at the same row later.
            final Task task = list.get(finalPos);
            ViewUtil.showConfirmDialog(context, context.getString(R.string.warn_delete_task) + "\n" + list.get(finalPos).getTaskContent(),
                    context.getString(R.string.sure), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Deletes the task the dialog names, even if the list was reloaded
                            // while it was open.
                            onTaskListListener.onDelete(task);
                        }
                    });
        }

    }

    @Override
    public boolean enabledItemViewSwipe() {
        // Swiping is turned off while only the placeholder row is shown, because it has no task to
        // delete.
        final boolean canSwipe = null != list && list.size() > 0;
        LogHelper.i(this.getClass(), "enabledItemViewSwipe " + canSwipe);
        return canSwipe;
    }

    /*********************************************************************************************/
    /************************ *********** UI创建和刷新 *************  ****************************/
    /*********************************************************************************************/

    /**
     * 缓存subtask列表到holder
     *
     * @param subItem
     */
    private SubTaskItem configSubItem(View subItem) {
        // Keeps the slot's container, checkbox and text views together, so loadSubTask can reach a
        // slot by index instead of searching the layout on every bind.
        SubTaskItem subOne = new SubTaskItem();
        subOne.sub = subItem;
        subOne.subCheckbox = subItem.findViewById(R.id.sub_checkbox);
        subOne.subContent = subItem.findViewById(R.id.sub_content);
        return subOne;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = null;
        // Only task rows get views looked up and listeners attached. A placeholder holder keeps
        // every field null, which is safe because onBindViewHolder binds nothing for that type.
        if (viewType == ITEM_TASK) {
            View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_task, parent, false);
            holder = new ViewHolder(layout);
            holder.cellView = layout.findViewById(R.id.task_layout2);
            holder.signLayout = layout.findViewById(R.id.sign_layout);
            holder.smoothCheckBox = layout.findViewById(R.id.checkbox);
            holder.taskSignNumber = layout.findViewById(R.id.sign_number);
            holder.taskContent = layout.findViewById(R.id.task_content);
            holder.taskDescribe = layout.findViewById(R.id.task_describe);
            holder.taskDiv = layout.findViewById(R.id.task_div_start);
            holder.moreLayout = layout.findViewById(R.id.more_layout);
            holder.dateText = layout.findViewById(R.id.date_text);
            holder.reminderIcon = layout.findViewById(R.id.reminder_icon);
            holder.reminderText = layout.findViewById(R.id.reminder_text);
            holder.repeatIcon = layout.findViewById(R.id.repeat_icon);
            holder.repeatText = layout.findViewById(R.id.repeat_text);
            holder.tomatoLink = layout.findViewById(R.id.tomato_link);
            holder.priorityLine = layout.findViewById(R.id.priority_line);
            holder.subTaskLayout = layout.findViewById(R.id.subtask_layout);
            holder.subTaskItemList = new ArrayList<SubTaskItem>();
            // The fifteen slots are added in sub_0 to sub_14 order, so index i in subTaskItemList
            // is the i-th subtask row that loadSubTask fills.
            holder.subTaskItemList.add(configSubItem(layout.findViewById(R.id.sub_0)));
            holder.subTaskItemList.add(configSubItem(layout.findViewById(R.id.sub_1)));
            holder.subTaskItemList.add(configSubItem(layout.findViewById(R.id.sub_2)));
            holder.subTaskItemList.add(configSubItem(layout.findViewById(R.id.sub_3)));
            holder.subTaskItemList.add(configSubItem(layout.findViewById(R.id.sub_4)));
            holder.subTaskItemList.add(configSubItem(layout.findViewById(R.id.sub_5)));
            holder.subTaskItemList.add(configSubItem(layout.findViewById(R.id.sub_6)));
            holder.subTaskItemList.add(configSubItem(layout.findViewById(R.id.sub_7)));
            holder.subTaskItemList.add(configSubItem(layout.findViewById(R.id.sub_8)));
            holder.subTaskItemList.add(configSubItem(layout.findViewById(R.id.sub_9)));
            holder.subTaskItemList.add(configSubItem(layout.findViewById(R.id.sub_10)));
            holder.subTaskItemList.add(configSubItem(layout.findViewById(R.id.sub_11)));
            holder.subTaskItemList.add(configSubItem(layout.findViewById(R.id.sub_12)));
            holder.subTaskItemList.add(configSubItem(layout.findViewById(R.id.sub_13)));
            holder.subTaskItemList.add(configSubItem(layout.findViewById(R.id.sub_14)));

            //**************** Listener ******************//

            //签到
            holder.signLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is created once per holder and finds the current Task through
                    // the view tag set in onBindViewHolder. A view that has not been bound yet has
                    // no tag, so the tap is ignored.
                    if (null == v.getTag()) {
                        return;
                    }
                    Task task = (Task) v.getTag();
                    TextView tvSignNumber = (TextView) v.getTag(R.string.tag_sign_number);
                    SmoothCheckBox smoothCheckBox = (SmoothCheckBox) v.getTag(R.string.tag_sign_smooth);
                    if (null != onTaskListListener) {
                        // Hands over the bound row's number view and checkbox as well, taken from
                        // the tags set during binding, so the listener can update them directly.
                        onTaskListListener.onTaskSign(task, tvSignNumber,smoothCheckBox);
                    }
                }
            });

            //点击修改事件
            holder.cellView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null == v.getTag()) {
                        return;
                    }
                    Task task = (Task) v.getTag();
                    if (null != onTaskListListener) {
                        // Only the task id is passed on, not the Task object.
                        onTaskListListener.onTaskClick(task.getTaskId());
                    }
                }
            });

            //番茄链接
            holder.tomatoLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null == v.getTag()) {
                        return;
                    }
                    Task task = (Task) v.getTag();
                    if (null != onTaskListListener) {
                        onTaskListListener.onTomatoLink(task);
                    }
                }
            });

        } else if (viewType == ITEM_EMPTY) {
            View emptyLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_empty_task, parent, false);
            holder = new ViewHolder(emptyLayout);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Placeholder rows have nothing to bind.
        if (getItemViewType(position) == ITEM_TASK) {

            //处理最后一个cell小的边距
            if (list.size() > 6 && position == (list.size() - 1)) {
                ViewUtil.reBotMarginRelativeLayout(holder.taskDiv, (int) (65 * Global.density));
            } else {
                ViewUtil.reBotMarginRelativeLayout(holder.taskDiv, 0);
            }

            // Safe because ITEM_TASK is returned only for a non-empty list, and getItemCount then
            // equals the list size.
            final Task task = list.get(position);
            holder.cellView.setTag(task);
            holder.signLayout.setTag(task);
            // Stores the number view and the checkbox on the sign view so the sign callback can
            // update them directly.
            holder.signLayout.setTag(R.string.tag_sign_number, holder.taskSignNumber);
            holder.signLayout.setTag(R.string.tag_sign_smooth, holder.smoothCheckBox);
            holder.tomatoLink.setTag(task);
            holder.smoothCheckBox.setChecked(task.isComplete(), false);
            holder.taskContent.setText(task.getTaskContent());
            //是否显示删除线的设置
            final boolean showDelLine = SharedPre.instance().getBooleanDefTrue("set_show_delete_line");
            // Completed tasks hide the tomato link, are greyed, and get struck through when that
            // setting is on (default true). Unfinished tasks clear the strike-through flag, which
            // a recycled holder may still carry.
            if (task.isComplete()) {
                holder.tomatoLink.setVisibility(View.GONE);
                if (showDelLine) {
                    holder.taskContent.setPaintFlags(holder.taskContent.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                }
                holder.taskContent.setTextColor(context.getResources().getColor(R.color.grey_3));
            } else {
                if (!SharedPre.instance().getBooleanDefTrue("set_tomato_module")) {
                    holder.tomatoLink.setVisibility(View.GONE);
                } else {
                    holder.tomatoLink.setVisibility(View.VISIBLE);
                }
                holder.taskContent.setPaintFlags(holder.taskContent.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                holder.taskContent.setTextColor(context.getResources().getColor(R.color.grey_6));
            }
            //describe
            if (SharedPre.instance().getBooleanDefTrue("set_show_describe") && !TextUtils.isEmpty(task.getTaskDescribe())
                    && !task.getTaskDescribe().equals("null")) {
                holder.taskDescribe.setVisibility(View.VISIBLE);
                holder.taskDescribe.setText(task.getTaskDescribe());
            } else {
                holder.taskDescribe.setVisibility(View.GONE);
            }

            holder.dateText.setVisibility(View.GONE);

            // icon
            if (task.getReminderTime() > 0) {
                holder.reminderIcon.setVisibility(View.VISIBLE);
                holder.reminderText.setVisibility(View.VISIBLE);
                holder.reminderText.setText(DateUtil.getDateStrHmm(task.getReminderTime()));
            } else {
                holder.reminderIcon.setVisibility(View.GONE);
                holder.reminderText.setVisibility(View.GONE);
            }

            //repeat
            if (!TextUtils.isEmpty(task.getStandbyStr1()) && !task.getStandbyStr1().equals("null")) {
                holder.repeatIcon.setVisibility(View.VISIBLE);
                holder.repeatText.setVisibility(View.VISIBLE);
            } else {
                holder.repeatIcon.setVisibility(View.GONE);
                holder.repeatText.setVisibility(View.GONE);
            }

            // priority
            if (task.getSnowAssess() > 4 && task.getSnowAssess() < 9) {
                holder.priorityLine.setVisibility(View.VISIBLE);
                holder.priorityLine.setBackgroundResource(R.color.orange_5);
            } else if (task.getSnowAssess() >= 9) {
                holder.priorityLine.setVisibility(View.VISIBLE);
                holder.priorityLine.setBackgroundResource(R.color.red_6);
            } else {
                holder.priorityLine.setVisibility(View.GONE);
            }

            // subtask
            loadSubTask(task, holder, task.getStandbyStr2());
        }
    }

    /**
     * 解析subtask字符串，并设置UI
     *
     * @param task
     * @param holder
     */
    private void loadSubTask(final Task task, ViewHolder holder, final String subString) {
        // A null result or an empty list hides the whole subtask area.
        final List<SubTask> subTaskList = SubtaskUtil.splitSubtaskList(subString);
        if (null == subTaskList || subTaskList.size() == 0) {
            holder.subTaskLayout.setVisibility(View.GONE);
        } else {
            holder.subTaskLayout.setVisibility(View.VISIBLE);
            // Runs over all fifteen slots, so slots left from a previously bound task are hidden.
            // Subtasks beyond the fifteenth are never shown.
            for (int i = 0; i < 15; i++) {
                final SubTaskItem item = holder.subTaskItemList.get(i);
                if (subTaskList.size() > i) {
                    item.sub.setVisibility(View.VISIBLE);
                    // Under a completed task the checkboxes are hidden, so its subtasks cannot be
                    // toggled from the list.
                    if (task.isComplete()) {
                        item.subCheckbox.setVisibility(View.GONE);
                    } else {
                        item.subCheckbox.setVisibility(View.VISIBLE);
                        item.subCheckbox.setChecked(subTaskList.get(i).isComplete(), false);
                    }
                    // A subtask is greyed when either it or its parent task is complete.
                    if (task.isComplete() || subTaskList.get(i).isComplete()) {
                        item.subContent.setTextColor(context.getResources().getColor(R.color.grey_3));
                    } else {
                        item.subContent.setTextColor(context.getResources().getColor(R.color.grey_5));
                    }
                    item.subContent.setText(subTaskList.get(i).getSubtaskContent());
                    //未完成改为已完成
                    item.subCheckbox.setTag(i);
                    // A new listener is set on every bind, so the task and the packed string it
                    // uses are always the ones this slot was last bound to.
                    item.subCheckbox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int pos = (int) v.getTag();
                            SmoothCheckBox smoothCheckBox = (SmoothCheckBox) v;
                            final boolean changeSubIsComplete = !smoothCheckBox.isChecked();
                            LogHelper.i(SubtaskUtil.class, "subtask onClick toggle to " + changeSubIsComplete);
                            boolean setTaskComplete = false;
                            if (null != onTaskListListener) {
                                //更新任务
                                final List<SubTask> subTaskList = SubtaskUtil.splitSubtaskList(subString);
                                boolean subIsComplete = !smoothCheckBox.isChecked();
                                subTaskList.get(pos).setComplete(subIsComplete);
                                final String finalSubString = SubtaskUtil.packageSubtasks(subTaskList);
                                // The parent task is completed only when that setting is on
                                // (default true), the parent is still open, this tap completes the
                                // subtask, and every subtask is now complete. For example, with 2
                                // of 3 subtasks done, ticking the third completes the task.
                                setTaskComplete = SharedPre.instance().getBooleanDefTrue("set_taskcom_when_subcom")
                                        && !task.isComplete() && subIsComplete && SubtaskUtil.isSubtasksComplete(subTaskList);
                                LogHelper.i(SubtaskUtil.class, "subtask onClick setTaskComplete " + setTaskComplete);
                                onTaskListListener.onSubTaskSign(task, finalSubString, setTaskComplete);
                            }
                            //不等到刷新再显示checkbox状态了
                            smoothCheckBox.setChecked(!smoothCheckBox.isChecked(), !setTaskComplete);
                        }
                    });
                } else {
                    item.sub.setVisibility(View.GONE);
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
        // Every position has the same type, because tasks and the placeholder never appear
        // together.
        if (null != list && list.size() != 0) {
            return ITEM_TASK;
        }
        return ITEM_EMPTY;
    }

    @Override
    public int getItemCount() {
        // One extra row is reported for a null or empty list, which getItemViewType turns into the
        // placeholder.
        if (null != list && list.size() != 0) {
            return list.size();
        }
        return 1;
    }



    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    /*********************************************************************************************/
    /************************ *********** VIEW Holder MODEL *************  ****************************/
    /*********************************************************************************************/

    public static class ViewHolder extends RecyclerView.ViewHolder {

        View cellView;
        View tomatoLink;
        //content
        View signLayout, moreLayout, taskDiv, priorityLine;
        FontTextView taskContent, taskDescribe;
        ImageView reminderIcon, repeatIcon;
        FontTextView reminderText, repeatText;
        SmoothCheckBox smoothCheckBox;
        FontTextView dateText;
        TextView taskSignNumber;
        //subTask
        View subTaskLayout;
        /**
         * Holds exactly fifteen slots for task rows, built in onCreateViewHolder; it stays null
         * for placeholder holders.
         */
        List<SubTaskItem> subTaskItemList;


        ViewHolder(View itemView) {
            super(itemView);
        }

    }

    /**
     * Groups the three views of one subtask slot, so loadSubTask can show, hide, check and label
     * the slot in one place.
     */
    private class SubTaskItem {
        View sub;
        SmoothCheckBox subCheckbox;
        FontTextView subContent;
    }

}
