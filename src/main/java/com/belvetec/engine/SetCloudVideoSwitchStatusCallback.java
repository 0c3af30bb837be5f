/*
 * Callback reporting the integer result of setting the cloud video switch.
 */
package com.belvetec.engine;

public interface SetCloudVideoSwitchStatusCallback {
    void setCloudVideoSwitchStatusCallback(int result);
}
