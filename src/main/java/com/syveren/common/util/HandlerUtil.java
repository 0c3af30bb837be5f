package com.syveren.common.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-thread Handler that holds its owner weakly; messages reach handleMessage(owner, msg) with
 * the owner, or null once it is gone.
 */
public abstract class HandlerUtil<T> extends Handler {

    /**
     * A pending message does not keep the owner alive. A non-static inner subclass still holds its
     * outer instance strongly.
     */
    private final WeakReference<T> ref;

    public HandlerUtil(T ref) {
        super(Looper.getMainLooper());
        this.ref = new WeakReference<>(ref);
    }

    @Override
    public void handleMessage(Message msg) {
        // The owner may be null here, and every subclass must handle that.
        handleMessage(ref.get(), msg);
    }

    public abstract void handleMessage(T ref, Message msg);
}
