// Stand-in for AMap location (com.amap.api.location), which the registry does not serve: fixes come
// from Android's LocationManager (the host's last known fix).
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

/**
 * Reports the newest last known fix of the host's providers once, on the main thread after
 * startLocation returns; with no fix, nothing is reported.
 */
public class AMapLocationClient {

    private final Context context;
    private AMapLocationListener listener;

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Option ignored here; AMap honors it, repeating fixes unless once is set.
     */
    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Location fix = lastKnownFix();
                // No fix, no callback; AMap calls back with an error code.
                if (fix != null && listener != null) {
                    listener.onLocationChanged(new AMapLocation(fix, city(fix)));
                }
            }
        });
    }

    @SuppressWarnings("MissingPermission")
    private Location lastKnownFix() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : manager.getAllProviders()) {
            try {
                Location fix = manager.getLastKnownLocation(provider);
                if (fix != null && (best == null || fix.getTime() > best.getTime())) {
                    best = fix;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // No location permission, or no such provider on this host.
            }
        }
        return best;
    }

    private String city(Location fix) {
        try {
            List<Address> addresses = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                return addresses.get(0).getLocality();
            }
        } catch (Exception e) {
            // The host has no geocoder service.
        }
        return null;
    }
}
