/*
 * Draws a rounded-corner border over a RelativeLayout after its children, so the border sits on
 * top of them. The stroke width and colour are picked from the selected state every time it draws.
 * setSelected invalidates so a change of selection shows at once.
 */
package com.soltetor.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout with a border: thin and grey normally, thicker in the theme blue while selected
 * (the option screens mark the chosen box with setSelected).
 */
public class BorderRelativeLayout extends RelativeLayout {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public BorderRelativeLayout(Context context) {
        this(context, null);
    }

    public BorderRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BorderRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Redraws so that dispatchDraw picks the new width and colour.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The stroke is 1 dp when unselected and 2 dp when selected, using the density read in the
        // constructor; at density 3 a selected border is 6 px wide.
        float width = (isSelected() ? 2 : 1) * density;
        paint.setStrokeWidth(width);
        paint.setColor(isSelected() ? 0xFF3F8CFF : 0xFFCCCCCC);
        // A stroke is centred on its path, so the rectangle is inset by half the stroke; a 6 px
        // stroke runs from 3 to width - 3 and stays fully inside the view. Corners use a 4 dp
        // radius.
        canvas.drawRoundRect(width / 2, width / 2, getWidth() - width / 2, getHeight() - width / 2,
                4 * density, 4 * density, paint);
    }
}
