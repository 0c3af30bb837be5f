// Stand-in for AMap location (com.amap.api.location), which the registry does not serve: fixes come
// from Android's LocationManager (the host's last known fix).
package com.amap.api.location;

/** Options of a location request; the last known fix is reported whatever they say. */
public class AMapLocationClientOption {

    public enum AMapLocationMode {
        Battery_Saving
    }

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean once) {
        return this;
    }

    public AMapLocationClientOption setOnceLocationLatest(boolean latest) {
        return this;
    }

    public AMapLocationClientOption setMockEnable(boolean enable) {
        return this;
    }

    public AMapLocationClientOption setLocationCacheEnable(boolean enable) {
        return this;
    }
}
