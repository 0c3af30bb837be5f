/*
 * Shows a list of devices to choose from. Each row has a name, a device number, an icon chosen by
 * device type, and a selector icon whose selected state mirrors the record's isSelector flag.
 * Selector taps go to an optional listener with the bind-time position. The adapter never changes
 * the flag itself, so a tap changes the selector's look only after the record is updated and the
 * row rebound.
 */
package com.soltetor.camera.main.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltetor.camera.R;
import com.soltetor.camera.main.been.UserUnbingDeviceBean;

import java.util.List;

public class DeviceUnbingAdapter extends RecyclerView.Adapter<DeviceUnbingAdapter.ViewHolder> {

    private Context mContext;
    private AdapterView.OnItemClickListener onItemSelectorClickListener;
    /**
     * Kept by reference; binds and getItemCount read it directly, so its changes appear only after
     * the adapter is notified.
     */
    private List<UserUnbingDeviceBean> mDeviceList;

    public DeviceUnbingAdapter(Context context, List<UserUnbingDeviceBean> deviceList) {
        this.mContext = context;
        this.mDeviceList = deviceList;
    }

    public void setOnItemSelectorClickListener(AdapterView.OnItemClickListener onItemSelectorClickListener) {
        this.onItemSelectorClickListener = onItemSelectorClickListener;
    }

    @NonNull
    @Override
    public DeviceUnbingAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.unbing_devices_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceUnbingAdapter.ViewHolder holder, final int position) {
        holder.wTvDeviceName.setText(mDeviceList.get(position).getDeviceName());
        holder.wTvDeviceno.setText(mDeviceList.get(position).getDeviceNo());
        // Only type 2 gets im_kapianji. Every other value, including unknown ones, falls to
        // im_yaotouji.
        if (mDeviceList.get(position).getType() == 2) {
            holder.wImDevice.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.im_kapianji));
        } else {
            holder.wImDevice.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.im_yaotouji));
        }
        // Set on each bind because holders are reused, and a stale selected state would otherwise
        // carry over from another device.
        holder.wImSelector.setSelected(mDeviceList.get(position).isSelector());
        holder.wImSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemSelectorClickListener != null) {
                    // position is the one captured at bind time. The fourth argument is the
                    // selector view's id.
                    onItemSelectorClickListener.onItemClick(null, v, position, holder.wImSelector.getId());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the shared list, so the list must not be null.
        return mDeviceList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView wTvDeviceName;
        private TextView wTvDeviceno;
        private ImageView wImDevice;
        private ImageView wImSelector;

        ViewHolder(View view) {
            super(view);
            wTvDeviceName = (TextView) view.findViewById(R.id.tv_device_name);
            wTvDeviceno = (TextView) view.findViewById(R.id.tv_deviceno);
            wImDevice = (ImageView) view.findViewById(R.id.im_device);
            wImSelector = (ImageView) view.findViewById(R.id.im_selector);
        }
    }
}
