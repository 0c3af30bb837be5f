package com.soltetor.camera.device.cloudcamera.bean;

import java.io.Serializable;

/**
 * A device's cloud storage package (api/device/storage/status): endTime in ms, residueTime in days,
 * status 0 active / 1 expired / 2 not bought, type 1 month .. 4 year, recordType "0" all-time,
 * recordTime the cycle in days. Passed as "CLOUD_STATUS_DATA".
 */
public class CloudSaveStatusBean implements Serializable {

    /**
     * Fields are filled only by JSON parsing and there are no setters, so screens reading the
     * extra get the values as parsed.
     */
    private long tid;
    private long endTime;
    private int residueTime;
    private int status;
    private int type;
    /**
     * This is a string, unlike the int fields, so compare it with "0", not 0.
     */
    private String recordType;
    private int recordTime;
    private double residueMoney;

    public long getTid() {
        return tid;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getResidueTime() {
        return residueTime;
    }

    public int getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }

    public String getRecordType() {
        return recordType;
    }

    public int getRecordTime() {
        return recordTime;
    }

    public double getResidueMoney() {
        return residueMoney;
    }
}
