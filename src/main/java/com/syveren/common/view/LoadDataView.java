package com.syveren.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syveren.common.R;

/**
 * Stands in for a content view when there is nothing to show or loading failed. The show methods
 * hide the content view and show this one; bringing the content back is the caller's.
 */
public class LoadDataView extends FrameLayout {

    public interface OnViewLoadCallback {
        /** The no-data view was shown; it holds R.id.iv_icon and R.id.tv_title. */
        void onViewLoad(View view);
    }

    public interface OnRetryClickListener {
        void onRetryClick();
    }

    private View contentView;

    private OnRetryClickListener retryListener;

    public LoadDataView(Context context) {
        super(context);
    }

    public LoadDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Without init nothing is hidden and a retry tap does nothing. The listener is read at tap
     * time, so a later init still counts.
     */
    public void init(View contentView, OnRetryClickListener listener) {
        this.contentView = contentView;
        this.retryListener = listener;
    }

    /**
     * callback may be null.
     */
    public void showNoDataView(OnViewLoadCallback callback) {
        View view = show(R.layout.common_view_no_data);
        if (callback != null) {
            callback.onViewLoad(view);
        }
    }

    /**
     * Shows the failed view; tapping it asks for a retry. A given exception means the network failed.
     */
    public void showLoadFailedView(Exception e) {
        View view = show(R.layout.common_view_load_failed);
        // With no exception the layout's own title stays.
        if (e != null) {
            ((TextView) view.findViewById(R.id.tv_title)).setText(R.string.common_network_error);
        }
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (retryListener != null) {
                    retryListener.onRetryClick();
                }
            }
        });
    }

    /**
     * Shared by both show methods: only one state view is a child at a time.
     */
    private View show(int layout) {
        if (contentView != null) {
            contentView.setVisibility(GONE);
        }
        removeAllViews();
        // Inflated against this view so the layout's params suit a FrameLayout, then added by
        // hand.
        View view = LayoutInflater.from(getContext()).inflate(layout, this, false);
        addView(view);
        setVisibility(VISIBLE);
        return view;
    }
}
