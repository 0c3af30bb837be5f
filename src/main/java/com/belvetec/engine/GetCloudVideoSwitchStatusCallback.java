/*
 * Callback delivering the integer status of the cloud video switch.
 */
package com.belvetec.engine;

public interface GetCloudVideoSwitchStatusCallback {
    void getCloudVideoSwitchStatusCallback(int status);
}
