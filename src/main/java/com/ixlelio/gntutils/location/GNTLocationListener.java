/*
 * Serves as a LocationListener whose only effect is writing each fix into the static fields of
 * GNTLocation. The status and provider callbacks do nothing, and the constructor ignores its
 * activity.
 */
package com.ixlelio.gntutils.location;

import android.app.Activity;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Copies every new fix into GNTLocation.LAT and GNTLocation.LONG.
 */
public class GNTLocationListener implements LocationListener {

    public GNTLocationListener(Activity activity) {
    }

    @Override
    public void onLocationChanged(Location location) {
        // A null fix leaves the previous coordinates in place.
        if (location != null) {
            GNTLocation.LAT = location.getLatitude();
            GNTLocation.LONG = location.getLongitude();
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
