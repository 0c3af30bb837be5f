package com.soltetor.camera.main.been;

/**
 * A device that can take a service package (api/user/storage/device, api/user/detection/device);
 * selector marks the picked row.
 */
public class UserUnbingDeviceBean {

    private String deviceName;
    private String deviceNo;
    /**
     * Kept as the number the server sends.
     */
    private int type;
    /**
     * This is the only mutable field. The list flips it through setSelector to mark the picked
     * device.
     */
    private boolean selector;

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceNo() {
        return deviceNo;
    }

    public int getType() {
        return type;
    }

    public boolean isSelector() {
        return selector;
    }

    public void setSelector(boolean selector) {
        this.selector = selector;
    }
}
