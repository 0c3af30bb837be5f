package com.soltetor.camera.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

/**
 * The SSID of the Wi-Fi the phone is on, on every Android version.
 */
public class WifiAdaptiveUtil {

    /** Without quotes; "" when not on Wi-Fi or the system hides the name. */
    public static String getWifiName(Context context) {
        String ssid = null;
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O || Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
            // Android 8.0 and 8.1 give "<unknown ssid>" to WifiInfo without location on, but the
            // network info still names the Wi-Fi.
            ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
            if (network != null && network.getType() == ConnectivityManager.TYPE_WIFI) {
                ssid = network.getExtraInfo();
            }
        } else {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm == null ? null : wm.getConnectionInfo();
            if (info != null) {
                ssid = info.getSSID();
            }
        }
        // A hidden or missing name gives "", never null.
        if (ssid == null || WifiManager.UNKNOWN_SSID.equals(ssid)) {
            return "";
        }
        // Quotes come off, so "\"Home\"" becomes "Home". The length check keeps a lone quote from
        // being cut to a negative range.
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }
}
