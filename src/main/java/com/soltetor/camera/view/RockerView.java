package com.soltetor.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A joystick: a round pad with a knob that follows the finger within the pad. It reports the
 * start and end of a touch and the direction of the knob from the centre.
 */
public class RockerView extends View {

    /** STATE_CHANGE: a direction is reported only when it changes (the one mode). */
    public enum CallBackMode {
        CALL_BACK_MODE_STATE_CHANGE
    }

    /** DIRECTION_4_ROTATE_45: up, down, left and right, each 90 degrees around its axis. */
    public enum DirectionMode {
        DIRECTION_4_ROTATE_45
    }

    public enum Direction {
        DIRECTION_LEFT, DIRECTION_RIGHT, DIRECTION_UP, DIRECTION_DOWN, DIRECTION_CENTER
    }

    public interface OnShakeListener {
        void onStart();

        void direction(Direction direction);

        void onFinish();
    }

    /** Share of the pad radius the knob must leave the centre by before it points anywhere. */
    private static final float DEAD_ZONE = 0.25f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnShakeListener listener;
    private Direction lastDirection = Direction.DIRECTION_CENTER;
    /**
     * -1 in either coordinate means no touch, and the knob is drawn at the centre.
     */
    private float knobX = -1;
    private float knobY = -1;

    public RockerView(Context context) {
        this(context, null);
    }

    public RockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallBackMode(CallBackMode mode) {
        // One mode only.
    }

    public void setOnShakeListener(DirectionMode directionMode, OnShakeListener listener) {
        this.listener = listener;
    }

    private float padRadius() {
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        paint.setColor(0x33000000);
        canvas.drawCircle(cx, cy, padRadius(), paint);
        paint.setColor(0xFF3F8CFF);
        canvas.drawCircle(knobX < 0 ? cx : knobX, knobY < 0 ? cy : knobY, padRadius() / 3, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reset so the first direction of every touch is reported.
                lastDirection = Direction.DIRECTION_CENTER;
                if (listener != null) {
                    listener.onStart();
                }
                // falls through: the knob goes where the finger is
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - cx;
                float dy = event.getY() - cy;
                float distance = (float) Math.hypot(dx, dy);
                // The knob reaches at most 2/3 of the pad radius, so with its own radius of 1/3 it
                // never leaves the pad.
                float reach = padRadius() * 2 / 3;
                if (distance > reach) {
                    dx = dx * reach / distance;
                    dy = dy * reach / distance;
                }
                knobX = cx + dx;
                knobY = cy + dy;
                invalidate();
                // The dead zone uses the finger's true distance: with a pad radius of 100 px,
                // anything under 25 px counts as the centre.
                report(distance < padRadius() * DEAD_ZONE ? Direction.DIRECTION_CENTER : direction(dx, dy));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                knobX = -1;
                knobY = -1;
                invalidate();
                lastDirection = Direction.DIRECTION_CENTER;
                if (listener != null) {
                    listener.onFinish();
                }
                break;
        }
        return true;
    }

    /** Screen angle: 0 degrees points right, 90 down. */
    private static Direction direction(float dx, float dy) {
        // atan2 gives -180 to 180; adding 360 and taking the remainder gives 0 to 360, so straight
        // up (-90) becomes 270, UP. Each boundary belongs to the next direction clockwise: exactly
        // 45 is DOWN.
        double angle = (Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360;
        if (angle >= 45 && angle < 135) {
            return Direction.DIRECTION_DOWN;
        } else if (angle >= 135 && angle < 225) {
            return Direction.DIRECTION_LEFT;
        } else if (angle >= 225 && angle < 315) {
            return Direction.DIRECTION_UP;
        }
        return Direction.DIRECTION_RIGHT;
    }

    private void report(Direction direction) {
        // The centre is never reported but is remembered, so moving back out in the same direction
        // reports it again.
        if (listener == null || direction == Direction.DIRECTION_CENTER) {
            lastDirection = direction;
            return;
        }
        if (direction != lastDirection) {
            listener.direction(direction);
        }
        lastDirection = direction;
    }
}
