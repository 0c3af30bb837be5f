package com.soltetor.camera.main.adapter;

import android.content.Context;
import android.support.annotation.NonNull;

import com.soltetor.camera.main.been.DeviceDetectionStatusBean;

import java.util.List;

/**
 * The bought, unbound packages a device can be bound to: MyServicesAdapter's rows, where tapping a
 * row's bind button picks it and the picked one (isChecked) is highlighted. The rows carry their
 * serviceType from the server's reply (jumpType "0" lists cloud storage packages, anything else
 * human detection ones).
 */
public class ValueAddedServicesBingListAdapter extends MyServicesAdapter {

    /**
     * ARGB with alpha 0x33, the same faint highlight as the device filter list.
     */
    private static final int CHECKED_COLOR = 0x333F8CFF;
    private final List<DeviceDetectionStatusBean> serviceList;

    public ValueAddedServicesBingListAdapter(Context context, List<DeviceDetectionStatusBean> serviceList, String jumpType) {
        super(context, serviceList);
        this.serviceList = serviceList;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DeviceDetectionStatusBean bean = serviceList.get(position);
        // The base binding runs first, so the check highlight below overrides its background.
        super.onBindViewHolder(holder, position);
        holder.itemView.setSelected(bean.isChecked());
        // Unchecked rows go back to transparent, because recycled views keep whatever was set
        // last.
        holder.itemView.setBackgroundColor(bean.isChecked() ? CHECKED_COLOR : 0);
    }
}
