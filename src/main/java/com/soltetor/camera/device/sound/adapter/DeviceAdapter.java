/*
 * Binds a list of DeviceVo entries to list rows that show each device's name, an online or offline
 * label and an icon chosen by device type. The list is held by reference and read by getCount,
 * getItem and getView, while getItemId returns the device tid rather than the position. Of the
 * Madapter extras, getItems and getShowKey return null and the two selection setters do nothing.
 */
package com.soltetor.camera.device.sound.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltetor.camera.R;
import com.soltetor.camera.device.sound.model.DeviceVo;

import java.util.List;

/**
 * 设备列表
 */
public class DeviceAdapter extends Madapter {

    private Context context;

    private LayoutInflater inflater;

    private List<DeviceVo> items;

    private AdapterView.OnItemClickListener onItemClickListener;

    public DeviceAdapter(Context context, LayoutInflater inflater, List<DeviceVo> items) {
        this.context = context;
        this.inflater = inflater;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, but getItem, getItemId and getView index the list directly,
        // so a null list can only ever report zero rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return items.get(i).getTid();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final DeviceVo deviceVo = items.get(position);
        ViewHolder holder = new ViewHolder();
        // A new row is inflated on every call and convertView is ignored; the tag holds the
        // DeviceVo instead of the holder.
        convertView = inflater.inflate(R.layout.item_device, null);
        convertView.setTag(deviceVo);
        holder.tvStatus = convertView.findViewById(R.id.tv_status);
        holder.tvTitle = convertView.findViewById(R.id.tv_title);
        holder.ivIcon = convertView.findViewById(R.id.iv_icon);
        holder.tvTitle.setText(deviceVo.getDeviceName());

        // An online value of 0 means online, shown in green with the selected state; any other
        // value shows offline in grey.
        if (deviceVo.getOnline() == 0){
            holder.tvStatus.setText(R.string.str_online);
            holder.tvStatus.setSelected(true);
            holder.tvStatus.setTextColor(context.getResources().getColor(R.color.color_7ed321));
        }else {
            holder.tvStatus.setText(R.string.str_offline);
            holder.tvStatus.setSelected(false);
            holder.tvStatus.setTextColor(context.getResources().getColor(R.color.color_878787));
        }

        int iconId = R.mipmap.ic_sound;
        // Types 2 and 3 pick the two camera icons; every other type, including unknown ones, keeps
        // the sound icon.
        switch (deviceVo.getType()){
            case 2:
                iconId = R.mipmap.ic_bg_camera;
                break;
            case 3:
                iconId = R.mipmap.ic_cloud_camera;
                break;
        }
        holder.ivIcon.setImageResource(iconId);
        return convertView;
    }

    @Override
    public List<?> getItems() {
        return null;
    }

    @Override
    public String getShowKey(int position, String key) {
        return null;
    }

    @Override
    public void setSelectImage(int selected) {

    }

    @Override
    public void setSelectedPosition(int selected) {

    }

    class ViewHolder {

        public ImageView ivIcon;

        public TextView tvTitle,tvStatus;
    }
}
