/*
 * Connects ItemTouchHelper drag and swipe gestures to an ItemTouchHelperAdapter. A long press
 * starts a vertical drag, and every swap during the drag is passed on as onItemMove; a left swipe
 * is passed on as onItemDismiss. The start position saved in onSelectedChanged is kept in a field
 * until clearView, which reports start and end positions through onItemMoveResult. Rows of view
 * type 2 are kept out of both gestures, and other rows need a task_layout2 view, whose background
 * is swapped to show the row is held.
 */
package com.calmezo.jmschedule.adapter;

import android.app.Activity;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.calmezo.jmschedule.R;
import com.calmezo.jmschedule.util.LogHelper;
import com.calmezo.jmschedule.util.SoundUtils;

/**
 * ItemTouchHelper 回调
 */

public class TodoItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private ItemTouchHelperAdapter mAdapter;
    private Activity activity;
    /**
     * Adapter position of the row when the gesture began; it is written in onSelectedChanged and
     * read in clearView.
     */
    private int moveFromPosition;

    public TodoItemTouchHelperCallback(Activity activity, ItemTouchHelperAdapter adapter) {
        this.mAdapter = adapter;
        this.activity = activity;
    }

    /**
     * 设置拖动的样式
     *
     * @param recyclerView
     * @param viewHolder
     * @return
     */
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Drag works vertically only, and swipe works to the left only. The placeholder row (view
        // type 2) can be neither dragged nor swiped.
        if (viewHolder.getItemViewType() == 2) {
            return 0;
        }
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.LEFT); // 上下拖动，左滑
    }

    /**
     * 如果不需要Item支持滑动则可以直接返回false
     *
     * @return
     */
    @Override
    public boolean isItemViewSwipeEnabled() {
        // Even though the movement flags allow LEFT, a swipe only starts when the adapter allows
        // it.
        return mAdapter.enabledItemViewSwipe();
    }

    /**
     * 拖拽切换Item的回调
     *
     * @param source
     * @param target
     * @return
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {

        // Returning true tells ItemTouchHelper the swap was taken, so the drag goes on from the
        // new position; the adapter has to move the item and notify the change itself.
        mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());

        return true;
    }

    @Override
    public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder currentViewHolder, RecyclerView.ViewHolder target) {
        return super.canDropOver(recyclerView, currentViewHolder, target);
    }

    /**
     * 侧滑删除Item的回调
     *
     * @param viewHolder
     * @param direction
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

        // view type 2 cannot be swiped
        if (viewHolder.getItemViewType() == 2) {
            return;
        }

        // Because getMovementFlags only allows LEFT, direction is ItemTouchHelper.LEFT here.
        mAdapter.onItemDismiss(viewHolder.getAdapterPosition(), direction);
    }

    /**
     * Item被选中时的回调
     *
     * @param viewHolder
     * @param actionState
     */
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {

        // Rows of view type 2 return before super is called.
        if (viewHolder != null && viewHolder.getItemViewType() == 2) {
            return;
        }

        // Any active drag or swipe gives the row a grey stroke background and calls
        // SoundUtils.vibrator with 50L.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            viewHolder.itemView.findViewById(R.id.task_layout2).setBackgroundDrawable(activity.getDrawable(R.drawable.shape_rect_grey_stroke_5));

            SoundUtils.vibrator(activity, 50L);
        }

        LogHelper.i(getClass(), "onSelectedChanged");
        // ItemTouchHelper passes a null holder when the gesture ends, so this guard keeps the
        // start position for clearView to read.
        if (viewHolder != null) {
            moveFromPosition = viewHolder.getAdapterPosition();
        }

        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    /**
     * Item被取消选中后的回调
     *
     * @param recyclerView
     * @param viewHolder
     */
    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // For example, a row held at 2 and dropped at 5 gives onItemMoveResult(2, 5); a row that
        // did not move reports the same position twice.
        mAdapter.onItemMoveResult(moveFromPosition, viewHolder.getAdapterPosition());
        LogHelper.i(getClass(), "clearView Position = " + viewHolder.getAdapterPosition());
        // Puts back the white background; if the row has no task_layout2, the exception is caught
        // and printed.
        try {
            viewHolder.itemView.findViewById(R.id.task_layout2).setBackgroundDrawable(activity.getDrawable(R.drawable.shape_rect_white_15));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
