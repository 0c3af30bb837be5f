/*
 * Binds motion-detection records to RecyclerView rows. Each row shows a Glide-loaded thumbnail, a
 * title, a formatted creation time, a selector icon and a timeline icon. Each record's edit and
 * checked flags decide, on every bind, whether the row is in selection mode and whether its
 * selector looks selected. Three optional listeners receive the bind-time position on taps, with a
 * null parent and the tapped view's id as the id argument. The timeline icon is chosen by parsing
 * the record's remark as JSON.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.soltetor.camera.R;
import com.soltetor.camera.main.been.MotionDetectionImageContextBean;
import com.soltetor.camera.main.been.MotionDetectionVideoBean;
import com.syveren.common.util.DateUtil;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.List;

public class DetectionAllImageAdapter extends RecyclerView.Adapter<DetectionAllImageAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Only reachable while the selector icon is visible, which happens just for records in edit
     * mode.
     */
    private AdapterView.OnItemClickListener onItemSelectorClickListener;
    private AdapterView.OnItemClickListener onItemClickListener;
    private AdapterView.OnItemLongClickListener onItemLongClickListener;
    /**
     * Held by reference, not copied: every bind and getItemCount read this same list, so changes
     * to it show only after the adapter is notified.
     */
    List<MotionDetectionVideoBean> motionDetectionVideolists;
    public DetectionAllImageAdapter(Context context, List<MotionDetectionVideoBean> motionDetectionVideolists) {
        this.mContext = context;
        this.motionDetectionVideolists = motionDetectionVideolists;
    }
    public void setOnItemSelectorClickListener(AdapterView.OnItemClickListener onItemSelectorClickListener) {
        this.onItemSelectorClickListener = onItemSelectorClickListener;
    }
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    @NonNull
    @Override
    public DetectionAllImageAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the layout params are resolved.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.detection_all_image_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull DetectionAllImageAdapter.ViewHolder holder, final int position) {
        // The loading image doubles as placeholder and error image. Because into() targets the
        // holder's ImageView, a recycled row's earlier load is replaced by this one.
        Glide.with(mContext).setDefaultRequestOptions(new RequestOptions()
                .error(R.mipmap.im_loading)
                .placeholder(R.mipmap.im_loading))
                .load(motionDetectionVideolists.get(position).getAttach()).into(holder.wImDetection);

        // position is captured at bind time, so the index reported by all three listeners stays
        // correct only until the list changes and the row is rebound.
        holder.wImSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemSelectorClickListener != null) {
                    // The fourth argument is the selector view's id, not a row id, so the receiver
                    // can tell which view was tapped.
                    onItemSelectorClickListener.onItemClick(null, v, position, holder.wImSelector.getId());
                }
            }
        });
        holder.wRlItemDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(null, v, position, holder.wRlItemDevice.getId());
                }
            }
        });
        holder.wRlItemDevice.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemLongClickListener != null) {
                    onItemLongClickListener.onItemLongClick(null, v, position, holder.wRlItemDevice.getId());
                }
                // Returning false leaves the long press unconsumed, so lifting the finger can
                // still fire the row's click listener as well.
                return false;
            }
        });
        holder.wTvTitle.setText(motionDetectionVideolists.get(position).getTitle());
        // The stored creation time is scaled down by 1000 before being turned into the string that
        // DateUtil formats with minute precision.
        holder.wTvTime.setText(DateUtil.timeStamp2Date(String.valueOf(motionDetectionVideolists.get(position).getCreateDate() / 1000), "yyyy-MM-dd HH:mm"));
        // In edit mode the row container is disabled, so row taps and long presses stop firing and
        // only the selector reports taps. The divider is hidden as well.
        if (motionDetectionVideolists.get(position).isEdit()) {
            holder.wImSelector.setVisibility(View.VISIBLE);
            holder.wRlItemDevice.setEnabled(false);
            holder.wRlLine.setVisibility(View.GONE);
        } else {
            holder.wImSelector.setVisibility(View.GONE);
            holder.wRlLine.setVisibility(View.VISIBLE);
            holder.wRlItemDevice.setEnabled(true);
        }
        // Reapplied on every bind because a reused holder would otherwise keep the previous
        // record's selected look.
        holder.wImSelector.setSelected(motionDetectionVideolists.get(position).isChecked());

        // A non-null remark picks the icon from its parsed count: 3 gives im_more_people, while 1
        // or 0 gives im_one_people. A null remark always gives the plain timeline icon.
        if (motionDetectionVideolists.get(position).getRemark() != null) {
            // Gson throws on malformed JSON and returns null for empty input; either way the
            // plain timeline icon is used.
            MotionDetectionImageContextBean motionDetectionImageContextBean;
            try {
                motionDetectionImageContextBean = new Gson().fromJson(motionDetectionVideolists.get(position).getRemark(), MotionDetectionImageContextBean.class);
            } catch (JsonParseException e) {
                motionDetectionImageContextBean = null;
            }
            if (motionDetectionImageContextBean == null) {
                holder.wImTimeLine.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.im_msg_time_line1));
            } else if (motionDetectionImageContextBean.getCount() > 1) {
                holder.wImTimeLine.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.im_more_people));
            } else {
                holder.wImTimeLine.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.im_one_people));
            }
        } else {
            holder.wImTimeLine.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.im_msg_time_line1));
        }
    }

    @Override
    public int getItemCount() {
        // Throws if the list given to the constructor was null.
        return motionDetectionVideolists.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView wTvTitle;
        private TextView wTvTime;
        private ImageView wImDetection;
        private ImageView wImSelector;
        private ImageView wImTimeLine;
        private RelativeLayout wRlItemDevice;
        private RelativeLayout wRlLine;

        /**
         * Each child is looked up once per holder so binds don't search the view tree. An id
         * missing from detection_all_image_item leaves its field null.
         */
        ViewHolder(View view) {
            super(view);
            wTvTitle = (TextView) view.findViewById(R.id.tv_title);
            wTvTime = (TextView) view.findViewById(R.id.tv_time);
            wImDetection = (ImageView) view.findViewById(R.id.im_detection);
            wImSelector = (ImageView) view.findViewById(R.id.im_selector);
            wImTimeLine = (ImageView) view.findViewById(R.id.im_time_line);
            wRlItemDevice = (RelativeLayout) view.findViewById(R.id.rl_item_device);
            wRlLine = (RelativeLayout) view.findViewById(R.id.rl_line);
        }
    }
}
