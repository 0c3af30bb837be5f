/*
 * The message view is built in code: a TextView padded and rounded using the screen density, set
 * as a Toast's view centred on screen. Calls from other threads are reposted to the main looper
 * and redone there.
 */
package com.soltetor.camera.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A toast in the app's style: white text on a rounded dark panel in the middle of the screen.
 * Callable from any thread.
 */
public class CustomToast {

    public static void showToast(Context context, int resId) {
        // The string is resolved on the caller's thread before any hop to the main thread.
        showToast(context, context.getString(resId));
    }

    public static void showToast(final Context context, final String text) {
        // Views and Toast must be created on the main looper, so any other thread reposts the
        // whole call.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showToast(context, text);
                }
            });
            // Stops the off-thread call so nothing is built twice.
            return;
        }
        // Converts dp to pixels; at density 2.0, pad is 24 px, side padding 48 px and corner
        // radius 16 px.
        float density = context.getResources().getDisplayMetrics().density;
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        int pad = (int) (12 * density);
        view.setPadding(pad * 2, pad, pad * 2, pad);
        GradientDrawable panel = new GradientDrawable();
        panel.setColor(0xCC000000);
        panel.setCornerRadius(8 * density);
        view.setBackground(panel);
        Toast toast = new Toast(context.getApplicationContext());
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
