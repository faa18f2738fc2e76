/*
 * Shows repeat groups as rows of their content text, and a tap on a row opens a RepeatTaskDialog
 * for that group's repeat id. addList replaces the rows, and binding stores each RepeatGroup as
 * the row view's tag; the click listener, set once per holder, reads the group back from that tag.
 * The dialog's delete callbacks drive a loading dialog kept in the loadingDialog field: it is
 * shown on start, dismissed on success, and set back to null by its own dismiss listener. After a
 * successful delete the adapter raises Application.tempNeedUpdateTaskList and then calls the
 * registered OnRepeatGroupListener, if there is one.
 */
package com.calmezo.jmschedule.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calmezo.jmschedule.Application;
import com.calmezo.jmschedule.R;
import com.calmezo.jmschedule.model.RepeatGroup;
import com.calmezo.jmschedule.util.ToastHelper;
import com.calmezo.jmschedule.widget.FontTextView;
import com.calmezo.jmschedule.widget.LoadingDialog;
import com.calmezo.jmschedule.widget.RepeatTaskDialog;

import java.util.ArrayList;
import java.util.List;

public class RepeatGroupAdapter extends RecyclerView.Adapter<RepeatGroupAdapter.ViewHolder> {

    private static final int ITEM_TASK = 0;
    private Context context;
    private List<RepeatGroup> list;
    /**
     * Set by onDeleteStart and reset to null when the dialog is dismissed, so onDeleteSuccess only
     * dismisses a dialog that is still held and showing.
     */
    private LoadingDialog loadingDialog;

    private OnRepeatGroupListener onRepeatGroupListener;
    /**
     * Callback for the hosting screen, invoked after a repeat group delete succeeds; it is
     * optional and skipped when null.
     */
    public interface OnRepeatGroupListener{
        void onDeleteSuccess();
    }

    public void setOnRepeatGroupListener(OnRepeatGroupListener onRepeatGroupListener) {
        this.onRepeatGroupListener = onRepeatGroupListener;
    }

    public RepeatGroupAdapter(Context context){
        this.context = context;
    }

    /**
     * A null argument is ignored and keeps the current rows. Otherwise the elements are copied
     * into the adapter's own list, so later changes to the caller's list don't show until addList
     * is called again.
     */
    public void addList(List<RepeatGroup> list) {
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
        View cellView;
        FontTextView content;
        FontTextView count;

        ViewHolder(View v){
            super(v);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        ViewHolder holder = null;
        // getItemViewType always returns ITEM_TASK, so this branch always runs and the returned
        // holder is not null.
        switch (viewType) {
            case ITEM_TASK:
                View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cell_repeat_group, viewGroup, false);
                holder = new ViewHolder(v);
                holder.cellView = v.findViewById(R.id.layout);
                holder.content = v.findViewById(R.id.content);
                holder.count = v.findViewById(R.id.count);

                // One listener is made per holder here rather than on each bind; it finds its
                // group through the view tag, which binding refreshes whenever the holder is
                // reused for another position.
                holder.cellView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // The tag is null until the row has been bound at least once.
                        if (v.getTag() == null) {
                            return;
                        }
                        RepeatGroup group = (RepeatGroup) v.getTag();

                        new RepeatTaskDialog(context, group.getRepeatId(), new RepeatTaskDialog.OnRepeatTaskListener(){
                            @Override
                            public void onDeleteStart() {
                                // A new dialog is made for each delete and replaces whatever the
                                // field held before.
                                loadingDialog = new LoadingDialog(context);
                                if (!loadingDialog.isShowing()) {
                                    loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        public void onDismiss(DialogInterface dialog) {
                                            loadingDialog = null;
                                        }
                                    });
                                    loadingDialog.show();
                                }
                            }

                            @Override
                            public void onDeleteSuccess() {
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }

                                ToastHelper.show(context, R.string.tip_delete_repeat_success);
                                // The shared static flag is raised before the listener runs, so
                                // any code the listener triggers already sees it set.
                                Application.tempNeedUpdateTaskList = true;
                                if (onRepeatGroupListener != null)
                                    onRepeatGroupListener.onDeleteSuccess();
                            }
                        }).show();
                    }
                });

                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position){
        if (getItemViewType(position) == ITEM_TASK) {
            RepeatGroup group = list.get(position);

            viewHolder.cellView.setTag(group);
            viewHolder.content.setText(group.getContent());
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
        // Zero rows until addList has been called with a non-null list.
        return list == null ? 0 : list.size();
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        super.onViewRecycled(holder);
    }
}
