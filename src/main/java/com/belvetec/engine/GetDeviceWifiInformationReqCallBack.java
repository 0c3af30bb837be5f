/*
 * Callback returning a result code with Wi-Fi mode, auth type, SSID and password.
 */
package com.belvetec.engine;

public interface GetDeviceWifiInformationReqCallBack {
    void getDeviceWifiInformationReqCallBack(int result, int mode, int auth, String ssid, String pwd);
}
