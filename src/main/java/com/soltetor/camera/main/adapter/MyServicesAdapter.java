/*
 * Builds rows for service-package records. Each row has a description combining record mode,
 * record days and package term, plus the device number, remaining days, paid amount, and a bind
 * button whose look follows the record's bind flag. Taps on that button go to the single optional
 * listener with the bind-time position and the button's id. serviceType picks both the description
 * source and the row's icon: 0 uses the recording description, and any other value uses the
 * detection text.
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
import com.soltetor.camera.main.been.DeviceDetectionStatusBean;

import java.util.List;

public class MyServicesAdapter extends RecyclerView.Adapter<MyServicesAdapter.ViewHolder> {

    private Context mContext;
    private List<DeviceDetectionStatusBean> mServiceList;
    /**
     * Set through setOnItemClickListener but fired only from the bind button, never from the row
     * itself.
     */
    private AdapterView.OnItemClickListener onItemBindClickListener;

    public MyServicesAdapter(Context context, List<DeviceDetectionStatusBean> serviceList) {
        this.mContext = context;
        this.mServiceList = serviceList;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemBindClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public MyServicesAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_services_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull MyServicesAdapter.ViewHolder holder, final int position) {

        holder.wTvBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemBindClickListener != null) {
                    onItemBindClickListener.onItemClick(null, v, position, holder.wTvBind.getId());
                }
            }
        });
        // Only used for serviceType 0. For example, recordType "0" with recordTime 7 gives the
        // all-time text, then "7", then the day-cycle text. Any other recordType swaps in the
        // alarm text.
        String context = "";
        if (mServiceList!=null){
            // equals is called on the constant, so a null record type takes the alarm branch.
            if ("0".equals(mServiceList.get(position).getRecordType())){
                context = mContext.getString(R.string.all_time_video)+mServiceList.get(position).getRecordTime()+mContext.getString(R.string.day_cycle);
            }else{
                context = mContext.getString(R.string.alarm_time_video)+mServiceList.get(position).getRecordTime()+mContext.getString(R.string.day_cycle);
            }
        }
        // type 1 to 4 map to monthly, quarterly, half-year and annual. For example, type 2 with
        // serviceType 0 gives the description then "【" quarterly "】". Any other type leaves the
        // text from the holder's previous bind.
        switch (mServiceList.get(position).getType()) {
            case 1:
                if (mServiceList.get(position).getServiceType()==0){
                    holder.wTvPackage.setText(context+"【" + mContext.getString(R.string.monthly_package)+"】");
                }else{
                    holder.wTvPackage.setText(mContext.getString(R.string.hunman_detection_contetext1)+"【" + mContext.getString(R.string.monthly_package)+"】");
                }
                break;
            case 2:
                if (mServiceList.get(position).getServiceType()==0){
                    holder.wTvPackage.setText(context+"【" + mContext.getString(R.string.quarterly_package)+"】");
                }else{
                    holder.wTvPackage.setText(mContext.getString(R.string.hunman_detection_contetext1)+"【" + mContext.getString(R.string.quarterly_package)+"】");
                }
                break;
            case 3:
                if (mServiceList.get(position).getServiceType()==0){
                    holder.wTvPackage.setText(context+"【" + mContext.getString(R.string.half_year_package)+"】");
                }else{
                    holder.wTvPackage.setText(mContext.getString(R.string.hunman_detection_contetext1)+"【" + mContext.getString(R.string.half_year_package)+"】");
                }
                break;
            case 4:
                if (mServiceList.get(position).getServiceType()==0){
                    holder.wTvPackage.setText(context+"【" + mContext.getString(R.string.annual_package)+"】");
                }else{
                    holder.wTvPackage.setText(mContext.getString(R.string.hunman_detection_contetext1)+"【" + mContext.getString(R.string.annual_package)+"】");
                }
                break;
        }
        holder.wTvLongTime.setText(mServiceList.get(position).getDeviceNo());
        // The remaining count is followed by a fixed suffix character rather than a string
        // resource.
        holder.wTvRemainingTime.setText(mContext.getString(R.string.str_remaining) + mServiceList.get(position).getResidueTime() + "天");
        // Reads as the total label, the currency unit, then payAmount exactly as the record
        // returns it.
        holder.wTvTotal.setText(mContext.getString(R.string.str_total) + mContext.getString(R.string.coin_unit) + mServiceList.get(position).getPayAmount());
        // bind 0 shows the red unbound status with a bind button, and 1 shows the grey bound
        // status with an unbind button. Other values keep whatever the recycled holder last
        // showed.
        switch (mServiceList.get(position).getBind()) {
            case 0:
                holder.wTvBindContext.setTextColor(mContext.getResources().getColor(R.color.colorRed));
                holder.wTvBindContext.setText(mContext.getString(R.string.str_unbind));
                holder.wTvBind.setBackground(mContext.getResources().getDrawable(R.drawable.btn_white_normal9));
                holder.wTvBind.setText(mContext.getString(R.string.str_bind));
                break;
            case 1:
                holder.wTvBindContext.setTextColor(mContext.getResources().getColor(R.color.color_666666));
                holder.wTvBindContext.setText(mContext.getString(R.string.str_binded));
                holder.wTvBind.setText(mContext.getString(R.string.str_unBind));
                holder.wTvBind.setBackground(mContext.getResources().getDrawable(R.drawable.btn_white_normal8));
                break;
        }
        // Any nonzero serviceType gets im_packge_1, matching the detection-text branch above.
        if (mServiceList.get(position).getServiceType()==0){
            holder.wImStart.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.im_packge_2));
        }else{
            holder.wImStart.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.im_packge_1));
        }
    }

    @Override
    public int getItemCount() {
        // Unlike the bind step, this does not check mServiceList for null.
        return mServiceList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView wTvLongTime;
        private TextView wTvRemainingTime;
        private TextView wTvPackage;
        private TextView wTvTotal;
        private TextView wTvBind;
        private TextView wTvBindContext;
        private ImageView wImStart;

        /**
         * Views are found once per holder. Note that the bind-status text uses the id
         * tv_bing_context.
         */
        ViewHolder(View view) {
            super(view);
            wTvLongTime = (TextView) view.findViewById(R.id.tv_long_time);
            wTvRemainingTime = (TextView) view.findViewById(R.id.tv_remaining_time);
            wTvPackage = (TextView) view.findViewById(R.id.tv_package);
            wTvTotal = (TextView) view.findViewById(R.id.tv_total);
            wTvBind = (TextView) view.findViewById(R.id.tv_bind);
            wTvBindContext = (TextView) view.findViewById(R.id.tv_bing_context);
            wImStart = (ImageView)view.findViewById(R.id.im_start);
        }
    }
}
