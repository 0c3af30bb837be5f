package com.soltetor.camera.util;

import android.content.Context;

/**
 * Phone facts by key; "SYSTEM_CONNECT_WIFI_NAME" is the SSID of the current Wi-Fi.
 */
public class WifiUtil {

    /** "" for an unknown key or when there is no Wi-Fi; never null. */
    public static String getInfo(Context context, String key) {
        // Any other key gives "".
        if ("SYSTEM_CONNECT_WIFI_NAME".equals(key)) {
            return WifiAdaptiveUtil.getWifiName(context);
        }
        return "";
    }
}
