/*
 * Draws the scanning overlay over a camera preview, around the framing rectangle that the
 * CameraManager supplies. Each onDraw dims the area outside the rectangle, marks its four corners,
 * moves a horizontal line one step down through it, and writes the status text below it. It then
 * asks for a redraw of the rectangle 20 ms later, which keeps the line moving for as long as the
 * view draws. Nothing is drawn until setCameraManager has been called.
 */
package com.soltetor.camera.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.soltetor.camera.zxing.camera.CameraManager;

/**
 * Over the camera preview: the screen dimmed outside the scan square, the square's corners, a
 * scan line moving down through it, and the status text under it.
 */
public final class ViewfinderView extends View {

    /**
     * Delay between animation frames; each frame moves the line once, so this sets the line's
     * speed together with the step in onDraw.
     */
    private static final long ANIMATION_DELAY_MS = 20L;
    private static final int MASK_COLOR = 0x99000000;
    private static final int FRAME_COLOR = 0xFF3F8CFF;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private CameraManager cameraManager;
    private String statusText = "";
    /**
     * Distance in pixels of the scan line below the frame's top, kept between draws; it stays in
     * the range 0 to frame height minus 1.
     */
    private int lineOffset;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    public void setmStatusText(String statusText) {
        this.statusText = statusText == null ? "" : statusText;
        invalidate();
    }

    public void drawViewfinder() {
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Returning here also skips postInvalidateDelayed, so the animation starts only after a
        // later invalidate, for example from drawViewfinder.
        if (cameraManager == null) {
            return;
        }
        Rect frame = cameraManager.getFramingRect();
        int width = getWidth();
        int height = getHeight();
        paint.setColor(MASK_COLOR);
        // The four bands are top and bottom at full width, with left and right only between
        // frame.top and frame.bottom, so they never overlap and the translucent mask is not
        // darkened twice.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        paint.setColor(FRAME_COLOR);
        // Each corner is two bars, 16 dp long and 3 dp thick, one horizontal and one vertical,
        // sharing the corner point.
        float corner = 16 * density;
        float thick = 3 * density;
        canvas.drawRect(frame.left, frame.top, frame.left + corner, frame.top + thick, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + thick, frame.top + corner, paint);
        canvas.drawRect(frame.right - corner, frame.top, frame.right, frame.top + thick, paint);
        canvas.drawRect(frame.right - thick, frame.top, frame.right, frame.top + corner, paint);
        canvas.drawRect(frame.left, frame.bottom - thick, frame.left + corner, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom - corner, frame.left + thick, frame.bottom, paint);
        canvas.drawRect(frame.right - corner, frame.bottom - thick, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.right - thick, frame.bottom - corner, frame.right, frame.bottom, paint);

        // With density 2 the line steps 4 px per frame; for a 600 px high frame it runs 0, 4, …,
        // 596 and then wraps to 0. Math.max keeps the modulo away from zero when the frame has no
        // height.
        lineOffset = (lineOffset + (int) (2 * density)) % Math.max(1, frame.height());
        canvas.drawRect(frame.left + thick, frame.top + lineOffset, frame.right - thick,
                frame.top + lineOffset + density * 2, paint);

        paint.setColor(0xFFFFFFFF);
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
        // Centered on the view's width, with its baseline 32 dp below the frame; the 14 sp size
        // follows the user's font scale through scaledDensity.
        canvas.drawText(statusText, width / 2f, frame.bottom + 32 * density, paint);

        // Only the frame area is invalidated. The text lies below it, so a new status shows
        // through the full invalidate in setmStatusText.
        postInvalidateDelayed(ANIMATION_DELAY_MS, frame.left, frame.top, frame.right, frame.bottom);
    }
}
