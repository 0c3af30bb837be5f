/*
 * Fills the share currentValue / maxValue of a rounded track and writes the whole-number
 * percentage in its middle. Each setter only stores its value and invalidates, and onDraw
 * recomputes the share from both fields, so setMaxValue and setCurrentValue can be called in
 * either order.
 */
package com.soltetor.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A download bar: the done share of a rounded track filled in blue, with the percentage on it.
 */
public class DownLoadProgressbar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float maxValue = 100f;
    private float currentValue;

    public DownLoadProgressbar(Context context) {
        this(context, null);
    }

    public DownLoadProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public void setCurrentValue(float currentValue) {
        this.currentValue = currentValue;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for a height of 20 dp, which resolveSize keeps within the parent's limit; the width
        // is the size the parent offers.
        int height = (int) (20 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A zero or negative max gives an empty bar instead of a division by zero. The share is
        // clamped to 0..1: 30 of 120 gives 0.25 and "25%", and 150 of 100 gives a full bar.
        float share = maxValue > 0 ? Math.max(0f, Math.min(1f, currentValue / maxValue)) : 0f;
        // A radius of half the height gives round ends.
        float radius = getHeight() / 2f;
        paint.setColor(0xFFE2E2E2);
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), radius, radius, paint);
        paint.setColor(0xFF3F8CFF);
        canvas.drawRoundRect(0, 0, getWidth() * share, getHeight(), radius, radius, paint);
        paint.setColor(0xFF000000);
        // The percentage is truncated, so 0.999 shows "99%". Moving the baseline by half of
        // (descent + ascent) puts the text's vertical middle on the bar's middle.
        canvas.drawText((int) (share * 100) + "%", getWidth() / 2f,
                getHeight() / 2f - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
