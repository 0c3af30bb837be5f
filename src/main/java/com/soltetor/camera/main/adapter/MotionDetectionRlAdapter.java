/*
 * Shows motion-detection records as a row of Glide-loaded thumbnails, each with an "HH:mm" time
 * label. The play icon is always hidden. Thumbnail taps go to the listener set through
 * setOnItemClickListener, with the bind-time position. The class also carries a static helper that
 * extracts a video frame into a Bitmap, a seconds to "mm:ss" formatter, and a GlideUrl subclass
 * whose cache key is supplied separately from its URL.
 */
package com.soltetor.camera.main.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestOptions;
import com.soltetor.camera.R;
import com.soltetor.camera.main.been.MotionDetectionVideoBean;
import com.syveren.common.util.DateUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class MotionDetectionRlAdapter extends RecyclerView.Adapter<MotionDetectionRlAdapter.ViewHolder> {

    private Context mContext;
    private List<MotionDetectionVideoBean> mVideoList;
    private AdapterView.OnItemClickListener onItemClickListener;

    public MotionDetectionRlAdapter(Context context, List<MotionDetectionVideoBean> deviceList) {
        this.mContext = context;
        this.mVideoList = deviceList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_camera_video_horizpntal, parent, false);
        return (ViewHolder) new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Glide.with(mContext).setDefaultRequestOptions(new RequestOptions()
                .error(R.mipmap.im_loading)
                .placeholder(R.mipmap.im_loading))
                .load(mVideoList.get(position).getAttach()).into(holder.wImHistory);

        // Only hour and minute are shown, so two records in the same minute display the same
        // label.
        holder.wTvTime.setText(DateUtil.timeStamp2Date(String.valueOf(mVideoList.get(position).getCreateDate() / 1000), "HH:mm"));
        holder.wImPlay.setVisibility(View.GONE);
        holder.wImHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fourth argument is the time label's id, not the tapped image's id.
                onItemClickListener.onItemClick(null, v, position, holder.wTvTime.getId());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mVideoList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView wTvTime;
        private ImageView wImHistory;
        private ImageView wImPlay;

        public ViewHolder(View view) {
            super(view);
            wTvTime = (TextView) view.findViewById(R.id.tv_time);
            wImHistory = (ImageView) view.findViewById(R.id.im_history);
            wImPlay = (ImageView) view.findViewById(R.id.im_play);
        }
    }

    /**
     * 获取视频首帧
     */
    public static Bitmap getVideoThumbnail(String filePath) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // The Map overload is the one meant for network sources. The empty map adds no request
            // headers.
            retriever.setDataSource(filePath, new HashMap());
            //获得第一帧图片
            bitmap = retriever.getFrameAtTime();
        } catch (IllegalArgumentException e) {
            // A rejected source is only logged, so the method returns null in that case.
            e.printStackTrace();
        } finally {
            // release runs in finally so the native retriever is freed whether or not a frame was
            // read.
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Formats a second count as minutes:seconds padded to two digits. For example, 125 gives 2
     * minutes and 5 seconds, so "02:05", and 45 gives "00:45". Minutes are not capped: 6000 gives
     * "100:00".
     */
    private String secondsToTime(int second) {
        int Minute;
        if (second >= 60) {
            Minute = second / 60;
            second = second % 60;
        } else {
            Minute = 0;
        }
        StringBuilder builder = new StringBuilder();
        if (Minute < 10) {
            builder.append("0");
        }
        builder.append(Minute);
        builder.append(":");
        if (second < 10) {
            builder.append("0");
        }
        builder.append(second);
        return builder.toString();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Glide keys its caches by getCacheKey, so two different URLs built with the same cacheKey
     * share one cache entry. Being an inner class, it needs an adapter instance to be constructed.
     */
    public class MyGlideUrl extends GlideUrl {
        private String mCacheKey;

        public MyGlideUrl(String url, String cacheKey) {
            super(url);
            this.mCacheKey = cacheKey;
        }

        @Override
        public String getCacheKey() {
            return mCacheKey;
        }

    }
}
