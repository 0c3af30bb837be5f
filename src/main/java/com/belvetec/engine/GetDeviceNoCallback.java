/*
 * Callback delivering a device number to the implementer as a string.
 */
package com.belvetec.engine;

public interface GetDeviceNoCallback {
    void DeviceNo(String ID);
}
