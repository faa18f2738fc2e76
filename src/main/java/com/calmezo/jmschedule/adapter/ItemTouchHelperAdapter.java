/*
 * Callbacks that the touch helper calls for dragging and swiping list rows.
 */
package com.calmezo.jmschedule.adapter;

/**
 * 列表拖动、侧滑的回调，由 TodoItemTouchHelperCallback 调用
 */
public interface ItemTouchHelperAdapter {

    //拖动中，每一步交换
    void onItemMove(int fromPosition, int toPosition);

    //拖动结束，开始位置和最终位置
    void onItemMoveResult(int fromPosition, int aimPosition);

    //侧滑删除
    void onItemDismiss(int position, int direction);

    /**
     * Whether rows may be swiped.
     */
    boolean enabledItemViewSwipe();
}
