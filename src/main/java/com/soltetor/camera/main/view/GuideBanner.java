/*
 * Full-screen guide pager. Each data item is a map whose "icon" entry holds a drawable resource
 * id, and each item is shown as a center-cropped ImageView sized to the whole display. Selecting a
 * page does not change the title view.
 */
package com.soltetor.camera.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.banner.widget.Banner.BaseIndicatorBanner;

import java.util.Map;

public class GuideBanner extends BaseIndicatorBanner<Map<String, Integer>, GuideBanner> {

    public GuideBanner(Context context) {
        this(context, null, 0);
    }

    public GuideBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GuideBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * This builds a new ImageView for each position. map.get("icon") is unboxed into an int
     * resource id, so a map with no "icon" key throws a NullPointerException here.
     */
    @Override public View onCreateItemView(int position) {
        Map<String, Integer> map = mDatas.get(position);
        ImageView image = new ImageView(mContext);
        image.setImageResource(map.get("icon"));
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Width and height come from the display metrics, so each page fills the screen in pixels,
        // for example 1080 by 1920 on such a display.
        image.setLayoutParams(new LinearLayout.LayoutParams(mDisplayMetrics.widthPixels, mDisplayMetrics.heightPixels));
        return image;
    }

    @Override public void onTitleSlect(TextView tv, int position) {

    }

}
