// Stand-in for SwipeToLoadLayout (com.aspsine.swipetoloadlayout), which the registry does not
// serve. Pull-to-refresh hands on to the support SwipeRefreshLayout; load-more fires when a drag
// upwards ends with the content at its bottom.
package com.aspsine.swipetoloadlayout;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class SwipeToLoadLayout extends SwipeRefreshLayout {

    private com.aspsine.swipetoloadlayout.OnRefreshListener onRefreshListener;
    private OnLoadMoreListener onLoadMoreListener;
    private boolean loadMoreEnabled = true;
    private boolean loadingMore;
    private float downY;
    private final int touchSlop;

    public SwipeToLoadLayout(Context context) {
        this(context, null);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (onRefreshListener != null) {
                    onRefreshListener.onRefresh();
                }
            }
        });
    }

    public void setOnRefreshListener(com.aspsine.swipetoloadlayout.OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    public void setRefreshEnabled(boolean enable) {
        setEnabled(enable);
    }

    public void setLoadMoreEnabled(boolean enable) {
        loadMoreEnabled = enable;
    }

    /**
     * true starts a refresh as a pull would, calling the refresh listener.
     */
    @Override
    public void setRefreshing(boolean refreshing) {
        boolean start = refreshing && !isRefreshing();
        super.setRefreshing(refreshing);
        if (start && onRefreshListener != null) {
            onRefreshListener.onRefresh();
        }
    }

    /**
     * true starts a load-more (when enabled and nothing is loading), calling the load-more listener.
     */
    public void setLoadingMore(boolean loading) {
        if (!loading) {
            loadingMore = false;
            return;
        }
        if (loadMoreEnabled && !loadingMore && !isRefreshing()) {
            // No footer view is shown; SwipeToLoadLayout shows its load-more footer while loading.
            loadingMore = true;
            if (onLoadMoreListener != null) {
                onLoadMoreListener.onLoadMore();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && downY - ev.getY() > touchSlop
                && getChildCount() > 1 && !content().canScrollVertically(1)) {
            setLoadingMore(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    /** The content view: SwipeRefreshLayout adds its spinner first, the layout's child comes after. */
    private View content() {
        return getChildAt(getChildCount() - 1);
    }
}
