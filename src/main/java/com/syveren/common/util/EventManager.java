package com.syveren.common.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * App-wide notifications by key; listeners are called on the main thread.
 */
public class EventManager {

    public interface OnNotifyListener {
        void onNotify(Object data, String key);
    }

    private static final EventManager INSTANCE = new EventManager();

    /**
     * Copy-on-write, so a listener may register or unregister during dispatch; the current loop
     * still sees the old list.
     */
    private final CopyOnWriteArrayList<OnNotifyListener> listeners = new CopyOnWriteArrayList<>();

    public static EventManager getInstance() {
        return INSTANCE;
    }

    public void registerListener(OnNotifyListener listener) {
        // Registering twice still gives one call per notify.
        listeners.addIfAbsent(listener);
    }

    public void unRegisterListener(OnNotifyListener listener) {
        listeners.remove(listener);
    }

    /**
     * Calls every registered listener with data and key: at once on the main thread, posted to it
     * from any other.
     */
    public void notify(final Object data, final String key) {
        Runnable dispatch = new Runnable() {
            @Override
            public void run() {
                // The list is read when the dispatch runs, so after a post it includes any changes
                // made in the meantime.
                for (OnNotifyListener listener : listeners) {
                    listener.onNotify(data, key);
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // Runs synchronously. An exception from a listener reaches the caller and skips the
            // listeners after it.
            dispatch.run();
        } else {
            new Handler(Looper.getMainLooper()).post(dispatch);
        }
    }
}
