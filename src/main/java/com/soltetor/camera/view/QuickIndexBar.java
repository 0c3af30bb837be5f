/*
 * Splits its height into 26 equal cells, one per letter, and maps a touch's y position to a cell.
 * touchedIndex is shared by onTouchEvent and onDraw: a touch sets it and that letter is drawn in
 * blue, while release or cancel sets it back to -1 so no letter is highlighted. The listener hears
 * about a letter only when the touched cell changes.
 */
package com.soltetor.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A side index of the letters A to Z. While touched it gets a light grey background and reports
 * each letter the finger moves onto; on release it reports onResert.
 */
public class QuickIndexBar extends View {

    public interface OnLetterChangeListen {
        void onLetterChange(String letter);

        void onResert();
    }

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnLetterChangeListen listener;
    /**
     * -1 means no letter is touched; any other value is an index into LETTERS.
     */
    private int touchedIndex = -1;

    public QuickIndexBar(Context context) {
        this(context, null);
    }

    public QuickIndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnLetterChangeListener(OnLetterChangeListen listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A 520 px tall bar gives 20 px cells.
        float cellHeight = getHeight() / (float) LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == touchedIndex ? 0xFF3F8CFF : 0xFF555555);
            // Centre of cell i, moved by half of (descent + ascent) so the glyph is centred
            // vertically; in 20 px cells letter 0 is centred on y 10.
            float y = cellHeight * (i + 0.5f) - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(LETTERS[i], getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                setBackgroundColor(0x33000000);
                // y is scaled to a cell: with a height of 520, y 105 gives 5.25, which becomes 5,
                // "F". y 530 gives 26, which is outside 0..25 and is ignored by the check below.
                int index = (int) (event.getY() / getHeight() * LETTERS.length);
                // Comparing with touchedIndex stops move events inside the same cell from
                // reporting the letter again.
                if (index >= 0 && index < LETTERS.length && index != touchedIndex) {
                    touchedIndex = index;
                    invalidate();
                    if (listener != null) {
                        listener.onLetterChange(LETTERS[index]);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchedIndex = -1;
                invalidate();
                if (listener != null) {
                    listener.onResert();
                }
                break;
        }
        // Returns true for every event so the bar keeps receiving the move and up events of the
        // gesture.
        return true;
    }
}
