/*
 * Pager over RoomVo items. Each page view is inflated from the item_room_pic layout, and the image
 * view inside it is set to center-crop. Selecting a page leaves the title view alone.
 */
package com.soltetor.camera.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.banner.widget.Banner.BaseIndicatorBanner;
import com.soltetor.camera.R;
import com.soltetor.camera.family.model.RoomVo;

public class RoomBanner extends BaseIndicatorBanner<RoomVo, RoomBanner> {

    public RoomBanner(Context context) {
        this(context, null, 0);
    }

    public RoomBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoomBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * This inflates a new view with no parent for every position, so no page view is reused. Only
     * the image view's scale type is set here, and everything else comes from the layout.
     */
    @Override public View onCreateItemView(int position) {
        View view = View.inflate(mContext, R.layout.item_room_pic, null);
        ImageView iv = (ImageView) view.findViewById(R.id.iv);
        RoomVo roomVo = mDatas.get(position);
        int width = mDisplayMetrics.widthPixels;
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return view;
    }

    @Override public void onTitleSlect(TextView tv, int position) {

    }

}
