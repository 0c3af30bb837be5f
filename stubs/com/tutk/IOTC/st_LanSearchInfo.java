package com.tutk.IOTC;

/**
 * Stand-in for the IOTC LAN search result (TUTK SDK, not served): a device's UID and IP, with the
 * device number and product id this camera family's firmware adds to its answer.
 */
public class st_LanSearchInfo {
    public final String UID, IP, DeviceNo, Pid;

    public st_LanSearchInfo(String uid, String ip, String deviceNo, String pid) {
        UID = uid;
        IP = ip;
        DeviceNo = deviceNo;
        Pid = pid;
    }
}
