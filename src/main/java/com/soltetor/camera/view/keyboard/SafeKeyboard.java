/*
 * Replaces the system soft keyboard for one EditText with a KeyboardView inflated into the given
 * container. Touching the field hides any system keyboard and shows the container; losing focus,
 * or pressing Done, hides it again. Every key goes through press, which edits the field's Editable
 * directly at the cursor or selection. Shift and icon changes rewrite the Keyboard's keys in
 * place, so the current case and both shift icons are kept to restore the right shift icon after
 * each switch.
 */
package com.soltetor.camera.view.keyboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.soltetor.camera.R;

/**
 * An in-app keyboard for a password field, so the system keyboard never sees the text. The
 * keyboard layout is inflated into the container (hidden until the field is touched); its
 * KeyboardView shows the keys of R.xml.app_safe_keyboard. Shift switches letters between lower
 * and upper case, Done hides the keyboard.
 */
public class SafeKeyboard {

    private final Context context;
    private final LinearLayout container;
    private final EditText target;
    private final KeyboardView keyboardView;
    private final Keyboard keyboard;
    /**
     * False at start, so the low icon is the one shift shows first.
     */
    private boolean upperCase;
    private Drawable lowDrawable;
    private Drawable upDrawable;

    @SuppressLint("ClickableViewAccessibility")
    public SafeKeyboard(Context context, LinearLayout container, EditText target, int keyboardLayoutRes, int keyboardViewId) {
        this.context = context;
        this.container = container;
        this.target = target;
        // With attachToRoot true, inflate returns the container itself, so the lookup below
        // searches the layout just added to it.
        View layout = LayoutInflater.from(context).inflate(keyboardLayoutRes, container, true);
        keyboardView = (KeyboardView) layout.findViewById(keyboardViewId);
        keyboard = new Keyboard(context, R.xml.app_safe_keyboard);
        keyboardView.setKeyboard(keyboard);
        // No pop-up preview appears over a pressed key.
        keyboardView.setPreviewEnabled(false);
        keyboardView.setOnKeyboardActionListener(new KeyboardView.OnKeyboardActionListener() {
            @Override
            public void onKey(int primaryCode, int[] keyCodes) {
                press(primaryCode);
            }

            @Override
            public void onPress(int primaryCode) {
            }

            @Override
            public void onRelease(int primaryCode) {
            }

            @Override
            public void onText(CharSequence text) {
            }

            @Override
            public void swipeLeft() {
            }

            @Override
            public void swipeRight() {
            }

            @Override
            public void swipeDown() {
            }

            @Override
            public void swipeUp() {
            }
        });
        container.setVisibility(View.GONE);
        // Stops focus from opening the system keyboard for this field.
        target.setShowSoftInputOnFocus(false);
        target.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Shows the keyboard when the finger lifts. Returning false lets the EditText
                // still handle the touch for focus and cursor placement.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    showKeyboard();
                }
                return false;
            }
        });
        target.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard();
                }
            }
        });
    }

    public void setDelDrawable(Drawable drawable) {
        iconFor(Keyboard.KEYCODE_DELETE, drawable);
    }

    public void setLowDrawable(Drawable drawable) {
        lowDrawable = drawable;
        // The new icon is applied at once only if lowercase is current; otherwise it is stored
        // until switchCase needs it.
        if (!upperCase) {
            iconFor(Keyboard.KEYCODE_SHIFT, drawable);
        }
    }

    public void setUpDrawable(Drawable drawable) {
        upDrawable = drawable;
        if (upperCase) {
            iconFor(Keyboard.KEYCODE_SHIFT, drawable);
        }
    }

    public boolean isShow() {
        return container.getVisibility() == View.VISIBLE;
    }

    public void hideKeyboard() {
        container.setVisibility(View.GONE);
    }

    private void showKeyboard() {
        // Closes the system keyboard in case it is open before the in-app one appears.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
        }
        container.setVisibility(View.VISIBLE);
    }

    private void press(int code) {
        Editable text = target.getText();
        // A negative selection offset is clamped to 0. The start can be after the end for a
        // selection made backwards, which is why the edits below use min and max.
        int start = Math.max(0, target.getSelectionStart());
        int end = Math.max(0, target.getSelectionEnd());
        if (code == Keyboard.KEYCODE_DELETE) {
            // Deletes a selection as a whole, or else the single character before the cursor; a
            // cursor at 0 with no selection deletes nothing.
            if (start != end) {
                text.delete(Math.min(start, end), Math.max(start, end));
            } else if (start > 0) {
                text.delete(start - 1, start);
            }
        } else if (code == Keyboard.KEYCODE_SHIFT) {
            switchCase();
        } else if (code == Keyboard.KEYCODE_DONE) {
            hideKeyboard();
        } else {
            // Any other code is inserted as one character in place of the selection; code 97
            // inserts 'a'.
            text.replace(Math.min(start, end), Math.max(start, end), String.valueOf((char) code));
        }
    }

    private void switchCase() {
        upperCase = !upperCase;
        // Rewrites the code and label of each letter key in place, so 'a' (97) becomes 'A' (65)
        // and the next press inserts the new case; non-letter keys are left as they are.
        for (Keyboard.Key key : keyboard.getKeys()) {
            int code = key.codes[0];
            if (Character.isLetter(code)) {
                char letter = upperCase ? Character.toUpperCase((char) code) : Character.toLowerCase((char) code);
                key.codes[0] = letter;
                key.label = String.valueOf(letter);
            }
        }
        Drawable shiftIcon = upperCase ? upDrawable : lowDrawable;
        // If no icon has been given for the new case, the shift key keeps its current look.
        if (shiftIcon != null) {
            iconFor(Keyboard.KEYCODE_SHIFT, shiftIcon);
        }
        keyboardView.invalidateAllKeys();
    }

    private void iconFor(int code, Drawable drawable) {
        for (Keyboard.Key key : keyboard.getKeys()) {
            // Every key with this code gets the icon. Its label is cleared because KeyboardView
            // draws the label in preference to the icon.
            if (key.codes[0] == code) {
                key.icon = drawable;
                key.label = null;
            }
        }
        keyboardView.invalidateAllKeys();
    }
}
