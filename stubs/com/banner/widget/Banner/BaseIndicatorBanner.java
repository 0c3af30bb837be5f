// Stand-in for the banner widget com.banner.widget.Banner (a renamed FlycoBanner), which no registry
// serves: the base that GuideBanner and RoomBanner build on. Nothing in the app fills a banner with
// pages, so only what the subclasses use is here.
package com.banner.widget.Banner;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseIndicatorBanner<E, T extends BaseIndicatorBanner<E, T>> extends RelativeLayout {

    protected Context mContext;
    /** One entry per page. */
    protected List<E> mDatas = new ArrayList<>();
    protected DisplayMetrics mDisplayMetrics;

    public BaseIndicatorBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mDisplayMetrics = context.getResources().getDisplayMetrics();
    }

    /** The view of page position. */
    public abstract View onCreateItemView(int position);

    /** Sets the title line for page position. */
    public abstract void onTitleSlect(TextView tv, int position);
}
