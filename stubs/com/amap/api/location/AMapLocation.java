// Stand-in for AMap location (com.amap.api.location), which the registry does not serve: fixes come
// from Android's LocationManager (the host's last known fix).
package com.amap.api.location;

import android.location.Location;

/** A fix with the city it lies in (null when the host cannot tell). */
public class AMapLocation extends Location {

    private String city;

    public AMapLocation(Location location, String city) {
        super(location);
        this.city = city;
    }

    public String getCity() {
        return city;
    }
}
