package com.belvetec.domain;

/**
 * One camera found by the LAN search: its P2P uid, address, device number and product id.
 */
public class DeviceInfo {
    /**
     * Set once from the search result and never changed.
     */
    private final String uuId;
    private final String ip;
    private final String deviceNo;
    private final String pid;

    /**
     * Argument order is uid, ip, deviceNo, pid, as mLanSearch passes them.
     */
    public DeviceInfo(String uuId, String ip, String deviceNo, String pid) {
        this.uuId = uuId;
        this.ip = ip;
        this.deviceNo = deviceNo;
        this.pid = pid;
    }

    public String getUuId() {
        return uuId;
    }

    public String getIp() {
        return ip;
    }

    public String getDeviceNo() {
        return deviceNo;
    }

    public String getPid() {
        return pid;
    }
}
