/*
 * Callback reporting a frequency id after motion detection push frequency is set.
 */
package com.belvetec.engine;

public interface SetMotionDetectionPushFrequencyCallback {
    void setMotionDetectionPushFrequencyCallback(int freqId);
}
