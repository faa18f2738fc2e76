/*
 * Shows the account's recharge records in a RecyclerView. addList fills the list, and
 * onBindViewHolder turns each record's pay way, plan, order id, time and paid flag into text. Only
 * the context passed to the constructor is kept.
 */
package com.calmezo.jmschedule.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calmezo.jmschedule.R;
import com.calmezo.jmschedule.model.RechargeRecord;
import com.calmezo.jmschedule.net.OnApiListener;
import com.calmezo.jmschedule.util.DateUtil;
import com.calmezo.jmschedule.widget.FontTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the account's VIP orders and coupon exchanges: plan, way, time and whether it is paid.
 * The rows take no action, so the listener is not used.
 */
public class RechargeHistoryAdapter extends RecyclerView.Adapter<RechargeHistoryAdapter.ViewHolder> {

    private Context context;
    private List<RechargeRecord> list = new ArrayList<>();

    public RechargeHistoryAdapter(Context context, OnApiListener listener) {
        this.context = context;
    }

    /**
     * Appends to the rows already shown. A null list adds nothing but still refreshes.
     */
    public void addList(List<RechargeRecord> list) {
        if (list != null) {
            this.list.addAll(list);
        }
        notifyDataSetChanged();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        FontTextView plan, orderTime, status;

        ViewHolder(View v) {
            super(v);
            plan = v.findViewById(R.id.plan);
            orderTime = v.findViewById(R.id.order_time);
            status = v.findViewById(R.id.status);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.cell_recharge_history, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        RechargeRecord item = list.get(position);
        // The pay way picks the label. "coupon" shows only the coupon text, "alipay" shows Alipay
        // plus the plan, and any other value, null included, shows WeChat Pay plus the plan.
        if ("coupon".equals(item.getPayWay())) {
            holder.plan.setText(R.string.coupon);
        } else {
            holder.plan.setText(context.getString("alipay".equals(item.getPayWay()) ? R.string.alipay : R.string.wechat_pay)
                    + " " + context.getString(R.string.plan, item.getPayType()));
        }
        // The order id and creation time share one line, two spaces apart.
        holder.orderTime.setText(item.getOrderId() + "  " + DateUtil.getDateStryyyyMMddHHmmss(item.getCreateTime()));
        // Only the paid flag chooses between the paid and unpaid text.
        holder.status.setText(item.isPaid() ? R.string.paid : R.string.unpaid);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
