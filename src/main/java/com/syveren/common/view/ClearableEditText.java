/*
 * Keeps the end compound drawable set to a clear icon only while the field is focused and holds
 * text. It checks this again on every text change and every focus change. Lifting a finger over
 * that icon's strip at the right edge empties the field and consumes the touch.
 */
package com.syveren.common.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.syveren.common.R;

/**
 * An EditText that shows a clear icon at its end while it has focus and text; tapping the icon
 * empties it.
 */
public class ClearableEditText extends AppCompatEditText {

    /**
     * The icon's bounds are set to its intrinsic size in init, because setCompoundDrawables draws
     * drawables with the bounds they already have.
     */
    private Drawable clear;

    public ClearableEditText(Context context) {
        super(context);
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        clear = ContextCompat.getDrawable(getContext(), R.drawable.common_ic_clear);
        clear.setBounds(0, 0, clear.getIntrinsicWidth(), clear.getIntrinsicHeight());
        updateClear();
    }

    private void updateClear() {
        if (clear == null) {
            return; // called by TextView's constructor, before init
        }
        Drawable[] d = getCompoundDrawables();
        Drawable want = isFocused() && length() > 0 ? clear : null;
        // The drawables are only replaced when the end slot must change; the start, top and bottom
        // drawables are passed back unchanged.
        if (d[2] != want) {
            setCompoundDrawables(d[0], d[1], want, d[3]);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        updateClear();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClear();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit area runs from the right padding edge inward by the icon's width, and only
        // counts while the icon is showing. For example, with width 400, right padding 16 and a
        // 48-wide icon, any x of 336 or more clears the field.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] == clear
                && event.getX() >= getWidth() - getPaddingRight() - clear.getBounds().width()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
