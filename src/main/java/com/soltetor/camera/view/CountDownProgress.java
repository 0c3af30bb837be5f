package com.soltetor.camera.view;

/**
 * Holds the countdown's tick callback type, the only part of the countdown view the app uses.
 */
public class CountDownProgress {

    /** Called on each tick of the countdown. */
    public interface OnonTickListener {
        /**
         * A tick carries no value; it is only a signal.
         */
        void onTickListener();
    }
}
