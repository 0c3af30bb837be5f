/*
 * Callback reporting the integer result of a request to apply Wi-Fi settings.
 */
package com.belvetec.engine;

public interface SetWifiCallBack {
    void setWifiRes(int result);
}
