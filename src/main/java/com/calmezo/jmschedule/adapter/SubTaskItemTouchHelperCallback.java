/*
 * Lets the user drag subtasks up or down and swipe them away, passing each step to SubTaskAdapter.
 * A short vibration marks the start of a drag or swipe.
 */
package com.calmezo.jmschedule.adapter;

import android.app.Activity;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.calmezo.jmschedule.util.SoundUtils;

/**
 * 子任务 ItemTouchHelper 回调: long press drags a subtask up or down, a swipe either way deletes it.
 */
public class SubTaskItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private Activity activity;
    private SubTaskAdapter adapter;

    public SubTaskItemTouchHelperCallback(Activity activity, SubTaskAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Drag is allowed up or down only, and swipe both left and right.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
        // Returns true so each step is accepted and the next one can follow.
        adapter.onItemMove(from.getAdapterPosition(), to.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Either swipe direction deletes the subtask.
        adapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Any state but idle means a drag or swipe just started, so it vibrates for 50 ms. Nothing
        // happens when the gesture ends.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            SoundUtils.vibrator(activity, 50L);
        }
        super.onSelectedChanged(viewHolder, actionState);
    }
}
