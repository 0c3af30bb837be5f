package com.soltetor.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A countdown view; the app only uses its tick callback type.
 */
public class CountDownProgress extends View {

    /** Called on each tick of the countdown. */
    public interface OnonTickListener {
        void onTickListener();
    }

    public CountDownProgress(Context context) {
        this(context, null);
    }

    public CountDownProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
