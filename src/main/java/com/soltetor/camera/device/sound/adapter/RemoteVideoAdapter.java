/*
 * Shows remote recording entries as RecyclerView cards with a locally stored cover image, name,
 * date and duration, and supports a multi-select edit mode. The selection is kept as a set of
 * adapter positions in selectedSet. A click on a card toggles that set when isModify is true and
 * otherwise goes to the item-click listener, while a long click always goes to the long-click
 * listener. setModify only flips the flag, so the adapter has to be refreshed for check marks to
 * be redrawn; once edit mode is left, the set is cleared as rows are rebound.
 */
package com.soltetor.camera.device.sound.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltetor.camera.R;
import com.soltetor.camera.util.Config;
import com.syveren.common.util.AppUtil;
import com.syveren.common.util.StrUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvetec.domain.VideoInfo;

import java.io.File;
import java.util.List;
import java.util.TreeSet;

public class RemoteVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private AdapterView.OnItemLongClickListener onItemLongClickListener;

    private final int TYPE_TITLE = 1;

    private final int TYPE_CONTENT = 2;

    private List<VideoInfo> datas;

    private Context context;

    private boolean isModify;

    private int picWidth;

    private TreeSet<Integer> selectedSet;

    private AdapterView.OnItemClickListener onItemClickListener;

    public RemoteVideoAdapter(Context context, List<VideoInfo> datas, boolean isModify) {
        this.context = context;
        this.datas = datas;
        this.isModify = isModify;
        // Screen width minus AppUtil.dip2px(context, 32), divided by three with integer division.
        picWidth = (AppUtil.getScreenWidth(context) - AppUtil.dip2px(context, 32)) / 3;
        selectedSet = new TreeSet<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type gets the same card layout, not attached to the parent here because the
        // RecyclerView attaches it later.
        return new VideoViewHolder(LayoutInflater.from(context).inflate(R.layout.item_remote_video, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        VideoViewHolder viewHolder = (VideoViewHolder) holder;
        VideoInfo bean = datas.get(position);
        String filePath = "file://" + Config.RECORD_FILE_PATH + File.separator + bean.getDeviceUuid() + File.separator +
                "Cover" + File.separator + bean.getId() + ".cover";
        Log.e("filePath", filePath);
        ImageLoader.getInstance().displayImage(filePath, viewHolder.ivIcon);
        viewHolder.tvTitle.setText(bean.fileName);
        viewHolder.tvTime.setText(bean.getDateTime());
        viewHolder.tvDuring.setText(String.valueOf(bean.getDuration()));
        // Durations of a minute or more show as minutes and seconds, so 125 gives 2 and 5; shorter
        // ones pass 0 minutes, so 45 gives 0 and 45.
        if (bean.getDuration() / 60 != 0) {
            viewHolder.tvDuring.setText(String.format(context.getResources().getString(R.string.str_time_format), bean.getDuration() / 60, bean.getDuration() % 60));
        } else {
            viewHolder.tvDuring.setText(String.format(context.getResources().getString(R.string.str_time_format), 0, bean.getDuration()));
        }
        if (isModify) {
            viewHolder.ivCheck.setTag(position);
            viewHolder.ivCheck.setVisibility(View.VISIBLE);
            viewHolder.ivCheck.setSelected(selectedSet.contains(position));
        } else {
            // Clearing the set here means any rebind outside edit mode drops all earlier
            // selections.
            selectedSet.clear();
            viewHolder.ivCheck.setVisibility(View.GONE);
        }
        // The position tag is how the shared click listener learns which entry was clicked, since
        // one listener instance serves all rows.
        viewHolder.rlyContent.setTag(position);
        viewHolder.rlyContent.setOnClickListener(onCheckClickListener);
        viewHolder.rlyContent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The long-click listener must be set before a long click; it receives a null
                // parent, the bound position, and the view id as the id.
                onItemLongClickListener.onItemLongClick(null, v, position, v.getId());
                return true;
            }
        });
    }

    public void setOnLongClickListener(AdapterView.OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public int getItemViewType(int position) {
        if ((Object) datas.get(position) instanceof String) {
            return TYPE_TITLE;
        } else {
            return TYPE_CONTENT;
        }
    }

    public boolean isModify() {
        return isModify;
    }

    public void setModify(boolean modify) {
        isModify = modify;
    }

    /**
     * Returns the live set, sorted ascending by position, so changes the caller makes alter which
     * rows show as checked.
     */
    public TreeSet<Integer> getSelectedSet() {
        return selectedSet;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    class VideoViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout rlyContent;

        ImageView ivIcon;

        ImageView ivPlayer, ivCheck;

        TextView tvDuring;

        TextView tvTitle;

        TextView tvTime;

        public VideoViewHolder(View itemView) {
            super(itemView);
            rlyContent = itemView.findViewById(R.id.rly_content);
            ivIcon = itemView.findViewById(R.id.iv_icon);
            ivPlayer = itemView.findViewById(R.id.iv_player);
            tvDuring = itemView.findViewById(R.id.tv_during);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvTime = itemView.findViewById(R.id.tv_time);
            ivCheck = itemView.findViewById(R.id.iv_check);
            ivCheck.setVisibility(View.GONE);
        }
    }

    // In edit mode a click toggles selection, otherwise it is passed on as an item click
    private View.OnClickListener onCheckClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (isModify) {
                // Reads the position stored in the row's tag during binding.
                int position = StrUtil.nullToInt(v.getTag());
                if (selectedSet.contains(position)) {
                    selectedSet.remove(position);
                } else {
                    selectedSet.add(position);
                }
                // Rebinds only this row so its check mark matches the new selection.
                notifyItemChanged(position);
            } else {
                // The item-click listener must be set before clicks outside edit mode; it receives
                // a null parent and id 0.
                onItemClickListener.onItemClick(null, v, StrUtil.nullToInt(v.getTag()), 0L);
            }
        }
    };
}
