/*
 * Callback delivering the motion detection push frequency as an integer time value.
 */
package com.belvetec.engine;

public interface GetMotionDetectionPushFrequencyCallback {
    void getMotionDetectionPushFrequencyCallback(int time);
}
