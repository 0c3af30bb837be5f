/*
 * Posts one delayed Runnable on the main looper that finishes the activity. Each call removes the
 * pending Runnable before posting, so at most one waits and onActivity starts the five minutes
 * over. onPause and shutdown only remove it, and onResume posts it again.
 */
package com.soltetor.camera.zxing.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Closes the scan screen after 5 minutes without a scan; paused while the screen is.
 */
final class InactivityTimer {

    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finish;

    InactivityTimer(final Activity activity) {
        finish = new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        };
        // The countdown starts as soon as the timer is built.
        onActivity();
    }

    /** Starts the 5 minutes again. */
    void onActivity() {
        cancel();
        handler.postDelayed(finish, INACTIVITY_DELAY_MS);
    }

    void onPause() {
        cancel();
    }

    void onResume() {
        onActivity();
    }

    void shutdown() {
        cancel();
    }

    private void cancel() {
        handler.removeCallbacks(finish);
    }
}
