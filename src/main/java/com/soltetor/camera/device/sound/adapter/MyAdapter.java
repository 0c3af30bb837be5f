/*
 * Renders a list of MsgVo messages in one of three row styles, chosen by msgType at construction.
 * Type 0 uses the system-message layout, 3 uses the data layout with thumbnail, duration and
 * checkbox, and any other value uses the standard message layout. Rows are recycled through a
 * ViewHolder kept in the view tag, which works because msgType is only set in the constructor. The
 * public flage field shows or hides the data-layout checkboxes, and ticking one flips the isCheck
 * flag on its MsgVo, so the selection lives in the list items themselves.
 */
package com.soltetor.camera.device.sound.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.soltetor.camera.R;
import com.soltetor.camera.main.activity.ValueAddedServicesBuyActivity;
import com.soltetor.camera.device.sound.model.DeviceDetailVo;
import com.soltetor.camera.device.sound.model.MsgVo;
import com.syveren.common.util.DateUtil;
import com.syveren.common.util.StrUtil;

import java.util.List;

/**
 * 消息列表
 */
public class MyAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<MsgVo> datas;
    private Context mContext;
    /**
     * Checked on every bind, so after changing it the list has to be refreshed before the
     * checkboxes appear or disappear.
     */
    public boolean flage = false;

    private int msgType = 0;

    public MyAdapter(Context context, List<MsgVo> datas,int msgType){
        this.mContext = context;
        this.datas = datas;
        inflater = LayoutInflater.from(mContext);
        this.msgType = msgType;
    }
    @Override
    public int getCount() {
        // Requires a non-null list.
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView==null){
            viewHolder = new ViewHolder();
            if (msgType == 0){
                convertView = inflater.inflate(R.layout.item_msg_sys,null);
            }else if (msgType == 3){//数据列表
                convertView = inflater.inflate(R.layout.list_item_data,null);
                viewHolder.ivIcon = convertView.findViewById(R.id.iv_icon);
                viewHolder.ivPlayer = convertView.findViewById(R.id.iv_player);
                viewHolder.tvDuring = convertView.findViewById(R.id.tv_during);
                viewHolder.checkboxOperateData = convertView.findViewById(R.id.checkbox_operate_data);
                // Hidden when the row is created; the flage check below decides its visibility on
                // each bind.
                viewHolder.checkboxOperateData.setVisibility(View.GONE);
            }else {
                convertView = inflater.inflate(R.layout.item_msg,null);
            }

            viewHolder.tvTime = convertView.findViewById(R.id.tv_time);
            viewHolder.wTvSeeDetails = convertView.findViewById(R.id.tv_see_details);
            viewHolder.tvTitle = convertView.findViewById(R.id.tv_title);
            viewHolder.tvContent = convertView.findViewById(R.id.tv_content);

            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final MsgVo msgVo = datas.get(position);

        // Only data-layout holders have a checkbox reference, so the other message types skip this
        // block.
        if(viewHolder.checkboxOperateData != null){
            if(flage){
                viewHolder.checkboxOperateData.setVisibility(View.VISIBLE);
            }else{
                viewHolder.checkboxOperateData.setVisibility(View.GONE);
            }
            viewHolder.checkboxOperateData.setChecked(msgVo.isCheck);

            // A fresh listener is set on every bind, so a recycled checkbox toggles the MsgVo now
            // bound to it rather than an earlier one.
            viewHolder.checkboxOperateData.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(msgVo.isCheck){
                        msgVo.isCheck = false;
                    }else {
                        msgVo.isCheck = true;
                    }
                }
            });
        }

        // Read messages (read value above zero) get the grey title, unread ones the dark title.
        if (msgVo.getRead()>0){
            viewHolder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.color_999999));
        }else {
            viewHolder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.color_373737));
        }
        // Type 2 rows append a full-width colon to the title, show the time only to the minute,
        // and wire the see-details link to open ValueAddedServicesBuyActivity for that message's
        // device number.
        if(msgType == 2){
            viewHolder.tvTitle.setText(StrUtil.nullToStr(msgVo.getTitle())+"：");
            viewHolder.tvTime.setText(DateUtil.getFormatYMD(msgVo.getCreateDate(),"yyyy-MM-dd HH:mm"));
            //点击查看详情
            viewHolder.wTvSeeDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeviceDetailVo deviceDetailVo = new DeviceDetailVo();
                    deviceDetailVo.setDeviceNo(msgVo.getDeviceNo());
                    ValueAddedServicesBuyActivity.start(mContext, deviceDetailVo, "0", 10);
                }
            });
        }else {
            viewHolder.tvTitle.setText(StrUtil.nullToStr(msgVo.getTitle()));
            viewHolder.tvTime.setText(DateUtil.getFormatYMD(msgVo.getCreateDate(),"yyyy-MM-dd HH:mm:ss"));
        }
        // Type 3 rows load the attachment with Glide, showing the loading image until it arrives;
        // their content text is not set.
        if (msgType == 3){
            Log.d("ivIcon",StrUtil.nullToStr(msgVo.getAttach()));
            Glide.with(mContext).setDefaultRequestOptions(new RequestOptions().placeholder(R.mipmap.im_loading)).load(msgVo.getAttach()).into(viewHolder.ivIcon);
            // Only the exact attach type "image" hides the play icon and duration; any other
            // value, including null, is treated as playable.
            if ("image".equals(msgVo.getAttachType())){
                viewHolder.ivPlayer.setVisibility(View.GONE);
                viewHolder.tvDuring.setVisibility(View.GONE);
            }else {
                viewHolder.ivPlayer.setVisibility(View.VISIBLE);
                if (msgVo.getDuring()>0){
                    viewHolder.tvDuring.setVisibility(View.VISIBLE);
                    // The duration is split into minutes and seconds for the format string; for
                    // example, 125 gives 2 and 5.
                    viewHolder.tvDuring.setText(String.format(mContext.getString(R.string.str_time_format),msgVo.getDuring()/60,msgVo.getDuring()%60));
                }else {
                    viewHolder.tvDuring.setVisibility(View.GONE);
                }
            }

        }else {
            viewHolder.tvContent.setText(StrUtil.nullToStr(msgVo.getContent()));
        }


        return convertView;
    }

    class ViewHolder{
        TextView tvTitle,tvTime,tvContent,tvDuring;
        TextView wTvSeeDetails;
        ImageView ivIcon,ivPlayer;
        public CheckBox checkboxOperateData;
    }

}
