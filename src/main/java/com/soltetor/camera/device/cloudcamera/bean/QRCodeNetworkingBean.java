package com.soltetor.camera.device.cloudcamera.bean;

import java.io.Serializable;

/**
 * A device found by its serial number (api/device/serial/find): online 1 means online, sn is the
 * P2P UID, isReset 0 means it can be bound. Passed as "SERIAL_NUMBER".
 */
public class QRCodeNetworkingBean implements Serializable {

    /**
     * These are ints, not booleans: test online == 1 and isReset == 0, as the server sends them.
     */
    private int online;
    private String sn;
    private String deviceNo;
    private int isReset;

    public int getOnline() {
        return online;
    }

    public String getSn() {
        return sn;
    }

    public String getDeviceNo() {
        return deviceNo;
    }

    public int getIsReset() {
        return isReset;
    }
}
