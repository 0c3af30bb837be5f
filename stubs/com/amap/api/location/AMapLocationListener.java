// Stand-in for AMap location (com.amap.api.location), which the registry does not serve: fixes come
// from Android's LocationManager (the host's last known fix).
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
