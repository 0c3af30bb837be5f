package com.soltetor.camera.login.model;

import java.io.Serializable;

/**
 * The phone's last location, kept by DataUtil for the city/lat/lon of device binding.
 */
public class PositionVo implements Serializable {

    private String city;
    private double latitude;
    private double longitude;

    public String getCity() {
        return city;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * All three fields are set only here; there are no setters.
     */
    public PositionVo(String city, double latitude, double longitude) {
        this.city = city;
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
