/*
 * Shows the focus records in a RecyclerView. addList replaces the rows, and each bind formats one
 * TomatoRecord. A row shows its date and time span, its focus minutes and, when one is linked, the
 * task text.
 */
package com.calmezo.jmschedule.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calmezo.jmschedule.R;
import com.calmezo.jmschedule.model.TomatoRecord;
import com.calmezo.jmschedule.util.DateUtil;
import com.calmezo.jmschedule.widget.FontTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the focus tomatoes the server holds, newest first: the day and time span, the minutes of
 * focus and the linked task, if any.
 */
public class TomatoRecordAdapter extends RecyclerView.Adapter<TomatoRecordAdapter.ViewHolder> {

    private Context context;
    private List<TomatoRecord> list = new ArrayList<>();

    public TomatoRecordAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the rows: each opening of the record view loads the whole list again.
     */
    public void addList(List<TomatoRecord> list) {
        // The list must not be null, since addAll throws on null.
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        FontTextView time;
        FontTextView duration;
        FontTextView content;

        ViewHolder(View v) {
            super(v);
            time = v.findViewById(R.id.time);
            duration = v.findViewById(R.id.duration);
            content = v.findViewById(R.id.content);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Inflates with the parent's context; the stored context is used only for the minutes
        // string.
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cell_tomato_record, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        TomatoRecord record = list.get(position);
        // The day comes from the end time, so a record that runs past midnight is listed under the
        // day it ended. Start and end are shown as hours and minutes.
        viewHolder.time.setText(DateUtil.getDateStrYmd2(record.getEndTime()) + "  "
                + DateUtil.getDateStrHmm(record.getStartTime()) + " - " + DateUtil.getDateStrHmm(record.getEndTime()));
        // The focus duration is divided by 60 and the remainder dropped: 1500 gives 25 and 89
        // gives 1.
        viewHolder.duration.setText(context.getString(R.string.minutes_, (int) (record.getFocusDuration() / 60)));
        // Rows with no linked task hide the content line, so a recycled row doesn't show an
        // earlier task.
        if (TextUtils.isEmpty(record.getTaskContent())) {
            viewHolder.content.setVisibility(View.GONE);
        } else {
            viewHolder.content.setVisibility(View.VISIBLE);
            viewHolder.content.setText(record.getTaskContent());
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
