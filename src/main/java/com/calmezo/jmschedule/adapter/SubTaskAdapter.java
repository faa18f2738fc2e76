/*
 * Holds the editable subtasks of a task and shows them in a RecyclerView. addList replaces them
 * and addNewSubTask appends one. SubTaskItemTouchHelperCallback calls onItemMove and onItemDismiss
 * to reorder and delete. Each change refreshes the list and, through showLayout, hides or shows
 * the surrounding block. The caller reads the edited list back with getList.
 */
package com.calmezo.jmschedule.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calmezo.jmschedule.R;
import com.calmezo.jmschedule.model.SubTask;
import com.calmezo.jmschedule.widget.FontTextView;
import com.calmezo.jmschedule.widget.SmoothCheckBox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 子任务编辑列表 of the add and detail dialogs: a tap on the checkbox marks a subtask done or
 * open, SubTaskItemTouchHelperCallback drags to reorder and swipes to delete. subTaskLayout,
 * the block around the list, shows only while there are subtasks.
 */
public class SubTaskAdapter extends RecyclerView.Adapter<SubTaskAdapter.ViewHolder> {

    private Context context;
    /**
     * Kept only to scroll to a newly added subtask.
     */
    private RecyclerView recyclerView;
    private View subTaskLayout;
    /**
     * The single store of subtasks: edits, moves and deletes all change it in place.
     */
    private List<SubTask> list = new ArrayList<>();

    public SubTaskAdapter(Context context, RecyclerView recyclerView, View subTaskLayout) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.subTaskLayout = subTaskLayout;
    }

    /**
     * The list must not be null, since addAll throws on null.
     */
    public void addList(List<SubTask> list) {
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
        showLayout();
    }

    /**
     * A new subtask starts not done at the end of the list, and the view scrolls to it so it is
     * visible.
     */
    public void addNewSubTask(String content) {
        list.add(new SubTask(false, content));
        notifyItemInserted(list.size() - 1);
        recyclerView.scrollToPosition(list.size() - 1);
        showLayout();
    }

    /**
     * Returns the adapter's own list, so the caller sees every edit. A change made through it is
     * not shown until the adapter is notified.
     */
    public List<SubTask> getList() {
        return list;
    }

    /**
     * Called once per step of a drag. Swapping neighbours step by step moves the dragged item to
     * the drop point.
     */
    void onItemMove(int fromPosition, int toPosition) {
        Collections.swap(list, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * The block hides once the last subtask is removed.
     */
    void onItemDismiss(int position) {
        list.remove(position);
        notifyItemRemoved(position);
        showLayout();
    }

    private void showLayout() {
        subTaskLayout.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        SmoothCheckBox checkBox;
        FontTextView content;

        ViewHolder(View v) {
            super(v);
            checkBox = v.findViewById(R.id.sub_checkbox);
            content = v.findViewById(R.id.sub_content);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.cell_subtask_edit, parent, false);
        final ViewHolder holder = new ViewHolder(v);
        // Set once per holder. The position is read at click time because a recycled holder can
        // show a different row.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SubTask subTask = list.get(holder.getAdapterPosition());
                subTask.setComplete(!subTask.isComplete());
                // The click animates the checkbox; binding does not, so scrolled-in rows don't
                // replay the animation.
                holder.checkBox.setChecked(subTask.isComplete(), true);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        SubTask subTask = list.get(position);
        holder.checkBox.setChecked(subTask.isComplete(), false);
        holder.content.setText(subTask.getSubtaskContent());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
