/*
 * Callback reporting the integer outcome of a request to restart the device.
 */
package com.belvetec.engine;

public interface RestartDeviceReqCallBack {
    void restartDeviceReqCallBack(int start);
}
