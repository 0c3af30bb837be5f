package com.soltetor.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * The video surface: it takes the size of the box the screen gives it with setFatherW_H (portrait
 * width x width / 1.8, or the whole landscape screen).
 */
public class CustomSurfaceView extends SurfaceView {

    private int fatherWidth;
    private int fatherHeight;

    public CustomSurfaceView(Context context) {
        this(context, null);
    }

    public CustomSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFatherW_H(int parentWidth, int parentHeight) {
        fatherWidth = parentWidth;
        fatherHeight = parentHeight;
        // A new size takes effect on the next layout pass.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The given size replaces whatever the parent's specs allow; until both values are above 0
        // the view measures as usual.
        if (fatherWidth > 0 && fatherHeight > 0) {
            setMeasuredDimension(fatherWidth, fatherHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
