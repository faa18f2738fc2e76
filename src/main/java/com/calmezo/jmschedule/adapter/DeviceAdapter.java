/*
 * Shows the account's logged-in devices in a RecyclerView, with each device's name and login time.
 * Rows are bound from the list that addList fills. The row of the current device shows a marker,
 * and every other row shows a log-out button. Pressing it sends ApiLogoutDevice through
 * HttpRestClient, and the reply goes to the listener given to the constructor.
 */
package com.calmezo.jmschedule.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calmezo.jmschedule.R;
import com.calmezo.jmschedule.model.DeviceInfo;
import com.calmezo.jmschedule.net.HttpRestClient;
import com.calmezo.jmschedule.net.OnApiListener;
import com.calmezo.jmschedule.net.api.ApiLogoutDevice;
import com.calmezo.jmschedule.util.DateUtil;
import com.calmezo.jmschedule.widget.FontTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the devices logged in to the account. Any device but this one can be logged out; the
 * request answers "todoList/logoutDevice" to the listener, which reloads the list.
 */
public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.ViewHolder> {

    /**
     * Used only to inflate rows.
     */
    private Context context;
    /**
     * Receives every log-out reply from any row; the adapter does not handle replies itself.
     */
    private OnApiListener listener;
    /**
     * Starts empty, so getItemCount is 0 until addList runs.
     */
    private List<DeviceInfo> list = new ArrayList<>();

    public DeviceAdapter(Context context, OnApiListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Shows the list in place of the one shown, so a reload after a log-out doesn't repeat rows.
     */
    public void addList(List<DeviceInfo> list) {
        this.list.clear();
        // A null list leaves the adapter empty but still refreshes, which clears rows shown
        // before.
        if (list != null) {
            this.list.addAll(list);
        }
        notifyDataSetChanged();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        FontTextView deviceName, loginTime;
        View thisDevice, logout;

        ViewHolder(View v) {
            super(v);
            deviceName = v.findViewById(R.id.device_name);
            loginTime = v.findViewById(R.id.login_time);
            thisDevice = v.findViewById(R.id.this_device);
            logout = v.findViewById(R.id.logout);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.cell_device, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Kept final so the click handler sends the id of the device bound here.
        final DeviceInfo item = list.get(position);
        holder.deviceName.setText(item.getDeviceName());
        holder.loginTime.setText(DateUtil.getDateStryyyyMMddHHmmss(item.getLoginTime()));
        // Exactly one of the marker and the log-out button shows, so the current device can't be
        // logged out from this list.
        holder.thisDevice.setVisibility(item.isCurrent() ? View.VISIBLE : View.GONE);
        holder.logout.setVisibility(item.isCurrent() ? View.GONE : View.VISIBLE);
        // The handler is reset on each bind because recycled holders would otherwise keep a
        // handler for an earlier device.
        holder.logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HttpRestClient.api(new ApiLogoutDevice(item.getDeviceId()), listener);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
