/*
 * Shows the user's snow changes in a RecyclerView: what each was for, when it happened and the
 * signed amount. addList appends pages of notes, and each bind formats one SnowNote.
 */
package com.calmezo.jmschedule.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calmezo.jmschedule.R;
import com.calmezo.jmschedule.model.SnowNote;
import com.calmezo.jmschedule.util.DateUtil;
import com.calmezo.jmschedule.widget.FontTextView;

import java.util.ArrayList;

/**
 * Lists the changes of the user's snow: what for, when, and how much gained (+) or spent (-).
 */
public class SnowNotesAdapter extends RecyclerView.Adapter<SnowNotesAdapter.ViewHolder> {

    private Context context;
    private ArrayList<SnowNote> list = new ArrayList<>();

    public SnowNotesAdapter(Context context) {
        this.context = context;
    }

    /**
     * Appends the notes to those shown.
     */
    public void addList(ArrayList<SnowNote> list) {
        // A null list changes nothing and sends no refresh.
        if (list != null) {
            this.list.addAll(list);
            notifyDataSetChanged();
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        FontTextView content, createTime, snowNum;

        ViewHolder(View v) {
            super(v);
            content = v.findViewById(R.id.content);
            createTime = v.findViewById(R.id.create_time);
            snowNum = v.findViewById(R.id.snow_num);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.cell_snow_note, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        SnowNote item = list.get(position);
        holder.content.setText(item.getContent());
        holder.createTime.setText(DateUtil.getDateStryyyyMMddHHmmss(item.getCreateTime()));
        // Positive amounts get a plus sign, so 5 shows "+5". Zero and negatives print as they are,
        // so 0 shows "0" and -3 shows "-3".
        holder.snowNum.setText(item.getSnowNum() > 0 ? "+" + item.getSnowNum() : String.valueOf(item.getSnowNum()));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
