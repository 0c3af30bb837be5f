/*
 * Holds one device information reply; only version, total, free and format have getters, while
 * model, vendor, uid, pid, compileTime and deviceNo can only be set.
 */
package com.belvetec.domain;

/**
 * Device information reply (817) as P2PReplyThread fills it; total and free are the SD card's size
 * in MB, format 1 means a usable card.
 */
public class CameraInfo {
    private String model;
    private String vendor;
    private String version;
    private int total;
    /**
     * With total 2048 and free 512, a quarter of the card is free.
     */
    private int free;
    /**
     * 0 until setFormat is called, so an unfilled object never reads as a usable card.
     */
    private int format;
    private String uid;
    private String pid;
    private int compileTime;
    private String deviceNo;

    public void setModel(String model) {
        this.model = model;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getFree() {
        return free;
    }

    public void setFree(int free) {
        this.free = free;
    }

    public int getFormat() {
        return format;
    }

    public void setFormat(int format) {
        this.format = format;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setCompileTime(int compileTime) {
        this.compileTime = compileTime;
    }

    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }
}
