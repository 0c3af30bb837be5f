/*
 * Adds selection state to the rows the base device adapter draws. Each bind lets the parent fill
 * the row first, then applies the selection tint and hides the status and icon views for entries
 * with no device number.
 */
package com.soltetor.camera.main.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.soltetor.camera.R;
import com.soltetor.camera.device.sound.model.DeviceVo;

import java.util.List;

/**
 * The device filter list: RlDeviceAdapter's rows, the picked one (DeviceVo.isSelect) highlighted.
 * The "all devices" row has no device number and shows its name only.
 */
public class RlSearchDeviceAdapter extends RlDeviceAdapter {

    /**
     * ARGB colour with alpha 0x33, so the row's own content stays visible under the tint.
     */
    private static final int SELECTED_COLOR = 0x333F8CFF;
    /**
     * Same list handed to the parent; isSelect is read from it on every bind, so changing a flag
     * needs a notify to redraw.
     */
    private final List<DeviceVo> deviceList;

    public RlSearchDeviceAdapter(Context context, List<DeviceVo> deviceList) {
        super(context, deviceList);
        this.deviceList = deviceList;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Runs first so the selection and visibility set below win over anything the base bind
        // sets.
        super.onBindViewHolder(holder, position);
        DeviceVo deviceVo = deviceList.get(position);
        holder.itemView.setSelected(deviceVo.isSelect());
        // 0 is transparent; it is set explicitly because recycled views would otherwise keep a
        // previous row's tint.
        holder.itemView.setBackgroundColor(deviceVo.isSelect() ? SELECTED_COLOR : 0);
        // Null or empty deviceNo gives GONE; views are set back to VISIBLE otherwise, which
        // matters for recycled rows.
        int details = TextUtils.isEmpty(deviceVo.getDeviceNo()) ? View.GONE : View.VISIBLE;
        holder.itemView.findViewById(R.id.tv_status).setVisibility(details);
        holder.itemView.findViewById(R.id.iv_icon).setVisibility(details);
    }
}
