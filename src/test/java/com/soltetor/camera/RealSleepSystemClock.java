package com.soltetor.camera;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * Robolectric's clock, except that SystemClock.sleep really waits: the app's camera threads poll
 * with it, and Robolectric's instant sleep would spin them and race the main looper's clock.
 * Registered for every test in robolectric.properties.
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class RealSleepSystemClock extends ShadowPausedSystemClock {

    @Implementation
    protected static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the calling thread, since SystemClock.sleep cannot
            // throw InterruptedException.
            Thread.currentThread().interrupt();
        }
    }
}
