package com.soltetor.camera.main.adapter;

import android.content.Context;
import android.support.annotation.NonNull;

import com.soltetor.camera.main.been.DeviceDetectionStatusBean;

import java.util.List;

/**
 * The bought, unbound packages a device can be bound to: MyServicesAdapter's rows, where tapping a
 * row's bind button picks it and the picked one (isChecked) is highlighted. jumpType "0" lists
 * cloud storage packages, anything else human detection ones.
 */
public class ValueAddedServicesBingListAdapter extends MyServicesAdapter {

    private static final int CHECKED_COLOR = 0x333F8CFF;
    private final List<DeviceDetectionStatusBean> serviceList;
    private final int serviceType;

    public ValueAddedServicesBingListAdapter(Context context, List<DeviceDetectionStatusBean> serviceList, String jumpType) {
        super(context, serviceList);
        this.serviceList = serviceList;
        this.serviceType = "0".equals(jumpType) ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DeviceDetectionStatusBean bean = serviceList.get(position);
        // MyServicesAdapter words each row by its service type, which is this list's kind.
        bean.setServiceType(serviceType);
        super.onBindViewHolder(holder, position);
        holder.itemView.setSelected(bean.isChecked());
        holder.itemView.setBackgroundColor(bean.isChecked() ? CHECKED_COLOR : 0);
    }
}
