/*
 * Integer codes for how the device is networked: 0 for Wi-Fi, 1 for wired and 2 for 4G.
 */
package com.belvetec.constant;

/************************************************************************
*@Description:
 *Wifi模式
 ************************************************************************/
public class WifiMode {
    public final static int AVIOTC_NETWORKING_WIFI = 0;
    public final static int AVIOTC_NETWORKING_WIRED = 1;
    public final static int AVIOTC_NETWORKING_4G = 2;
}
