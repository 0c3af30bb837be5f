package com.soltetor.camera.device.cloudcamera.bean;

/**
 * A day with detection records (api/device/detection/count) or cloud recordings
 * (api/device/cloud/video/count, with their count), "yyyy-MM-dd".
 */
public class CloudHaveVideoDateBean {

    private String day;
    /**
     * This stays 0 when the response carries no count, as for detection days.
     */
    private int count;

    public String getDay() {
        return day;
    }

    public int getCount() {
        return count;
    }
}
