package com.soltetor.camera.zxing.android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Closes the scan screen after 5 minutes without a scan while the phone runs on battery; on
 * power the timer does not run.
 */
final class InactivityTimer {

    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;
    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finish;
    private final BroadcastReceiver powerStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                boolean onBattery = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) <= 0;
                if (onBattery) {
                    onActivity();
                } else {
                    cancel();
                }
            }
        }
    };
    private boolean registered;

    InactivityTimer(Activity activity) {
        this.activity = activity;
        finish = new Runnable() {
            @Override
            public void run() {
                InactivityTimer.this.activity.finish();
            }
        };
        onActivity();
    }

    /** Starts the 5 minutes again. */
    synchronized void onActivity() {
        cancel();
        handler.postDelayed(finish, INACTIVITY_DELAY_MS);
    }

    synchronized void onPause() {
        cancel();
        if (registered) {
            activity.unregisterReceiver(powerStatusReceiver);
            registered = false;
        }
    }

    synchronized void onResume() {
        if (!registered) {
            activity.registerReceiver(powerStatusReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            registered = true;
        }
        onActivity();
    }

    private synchronized void cancel() {
        handler.removeCallbacks(finish);
    }

    void shutdown() {
        cancel();
    }
}
