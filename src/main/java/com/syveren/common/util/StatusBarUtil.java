package com.syveren.common.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Window helpers.
 */
public class StatusBarUtil {

    public interface KeyBoardListener {
        void onKeyboardChange(boolean isShow, int keyboardHeightPx);
    }

    /**
     * Tells the listener each time the soft keyboard opens or closes, with its height in pixels:
     * the part of the window it covers.
     */
    public static void assistActivity(Activity activity, final KeyBoardListener listener) {
        final View root = activity.getWindow().getDecorView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean shown;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                int height = root.getRootView().getHeight();
                // Window height minus the bottom of the visible frame: 0 with no keyboard, the
                // keyboard's height with one.
                int keyboard = height - visible.bottom;
                // A quarter of the height keeps small insets such as a navigation bar from
                // counting. Example: height 1920 and visible bottom 1100 give 820 > 480, so shown.
                boolean show = keyboard > height / 4;
                // Reports only changes, so layout passes in the same state stay silent. shown
                // starts false, so a closed keyboard is never reported first.
                if (show != shown) {
                    shown = show;
                    listener.onKeyboardChange(show, show ? keyboard : 0);
                }
            }
        });
    }
}
