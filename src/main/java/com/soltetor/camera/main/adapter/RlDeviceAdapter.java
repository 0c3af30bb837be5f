/*
 * Lists devices with their name, an online status label and an icon chosen by device type. A
 * getOnline value of 0 shows the online text, selected and coloured color_7ed321. Any other value
 * shows offline in color_878787. Tapping the row container forwards the bind-time position and the
 * container's id to an optional listener.
 */
package com.soltetor.camera.main.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltetor.camera.R;
import com.soltetor.camera.device.sound.model.DeviceVo;

import java.util.List;

public class RlDeviceAdapter extends RecyclerView.Adapter<RlDeviceAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Despite its name this holds DeviceVo records. It is stored by reference, so changes appear
     * only after the adapter is notified.
     */
    private List<DeviceVo> mVideoList;
    private AdapterView.OnItemClickListener onItemClickListener;

    public RlDeviceAdapter(Context context, List<DeviceVo> deviceList) {
        this.mContext = context;
        this.mVideoList = deviceList;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        DeviceVo deviceVo = mVideoList.get(position);
        holder.tvTitle.setText(deviceVo.getDeviceName());

        if (deviceVo.getOnline() == 0){
            holder.tvStatus.setText(R.string.str_online);
            // Setting selected lets state-dependent drawables or colours on the status view follow
            // the online state.
            holder.tvStatus.setSelected(true);
            holder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.color_7ed321));
        }else{
            holder.tvStatus.setText(R.string.str_offline);
            holder.tvStatus.setSelected(false);
            holder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.color_878787));
        }

        // ic_sound is the fallback: type 2 and type 3 get camera icons, and every other value
        // keeps ic_sound.
        int devicePic = R.mipmap.ic_sound;
        switch (deviceVo.getType()){
            case 2:
                devicePic = R.mipmap.ic_bg_camera;
                break;
            case 3:
                devicePic = R.mipmap.ic_cloud_camera;
                break;
        }
        holder.ivIcon.setImageResource(devicePic);


        holder.wRlItemDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The fourth argument is the container's view id, not a row id.
                    onItemClickListener.onItemClick(null, v, position, holder.wRlItemDevice.getId());
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return mVideoList.size();
    }

    /**
     * Static, so holders keep no reference to the adapter; click handling is wired in
     * onBindViewHolder instead.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvStatus;
        private TextView tvTitle;
        private ImageView ivIcon;
        private RelativeLayout wRlItemDevice;

        public ViewHolder(View view) {
            super(view);
            tvStatus = (TextView) view.findViewById(R.id.tv_status);
            tvTitle = (TextView) view.findViewById(R.id.tv_title);
            ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
            wRlItemDevice = (RelativeLayout) view.findViewById(R.id.rl_item_device);
        }
    }
}
