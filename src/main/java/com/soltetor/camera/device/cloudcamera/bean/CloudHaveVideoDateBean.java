package com.soltetor.camera.device.cloudcamera.bean;

/**
 * A day with detection records (api/device/detection/count), "yyyy-MM-dd".
 */
public class CloudHaveVideoDateBean {

    private String day;

    public String getDay() {
        return day;
    }
}
