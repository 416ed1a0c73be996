/*
 * Keeps the device position in two public static fields, LAT and LONG, which start at 0 and are
 * written only from cached last-known fixes. Both methods share one listener slot: each call
 * removes the listener stored by the previous call, stores a new GNTLocationListener for the given
 * activity and requests GPS updates with it, so at most one listener from this class stays
 * registered. updateDeviceLocation also falls back to the GPS provider's own cache when the best
 * provider has no fix.
 */
package com.ixlelio.gntutils.location;

import android.app.Activity;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

public class GNTLocation {
    /**
     * Read elsewhere as the current position; 0 until a fix is found, and a later call that finds
     * no fix leaves the earlier values in place.
     */
    public static double LAT =0;
    public static double LONG = 0 ;
    private static long MIN_TIME_BW_UPDATES = 10 ;
    private static float MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;
    /**
     * Listener registered by the most recent call; kept so that the next call can unregister it
     * before adding its own.
     */
    private static GNTLocationListener sLocationListener;

    /**
     * Registers a new listener in place of the previous one and copies the best provider's last
     * known fix into LAT and LONG. Any failure is logged and swallowed.
     */
    public static void setupDeviceLocation(Activity activity){
        try{
            LocationManager locationManager =
                    (LocationManager) activity.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);

            Criteria criteria = new Criteria();

            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            GNTLocationListener activityListener = new GNTLocationListener(activity);

            // All the work runs only while the passive provider is enabled, even though updates
            // are requested from GPS; otherwise the call changes neither the listener nor LAT and
            // LONG.
            if(locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)){
                try{
                    // minMiliseconds 5000= 5 sec
                    // minDistance to ref update is 10 meters
                    if(sLocationListener != null) locationManager.removeUpdates(sLocationListener);
                    // Stored before the request, so if requestLocationUpdates throws
                    // SecurityException, the next call still tries to remove this listener.
                    sLocationListener = activityListener;
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, MIN_DISTANCE_CHANGE_FOR_UPDATES, activityListener);
                    // Fine-accuracy criteria pick the best enabled provider, and that provider's
                    // cached fix, not the update just requested, fills LAT and LONG.
                    String provider = locationManager.getBestProvider(criteria, true);
                    Location loc = locationManager.getLastKnownLocation(provider);

                    if(loc !=null) {
                        // here we have current lat & lng
                        LAT = loc.getLatitude();
                        LONG = loc.getLongitude();
                    }
                }catch(SecurityException secE){
                    secE.printStackTrace();
                }catch(NullPointerException noPointE){
                    // A NullPointerException resets the position to 0,0, while the
                    // SecurityException above keeps whatever LAT and LONG held before.
                    noPointE.printStackTrace();
                    LAT = 0;
                    LONG = 0;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same registration as setupDeviceLocation, but a NullPointerException here is not reset to
     * 0,0; it reaches the outer catch and is only logged.
     */
    public static void updateDeviceLocation(Activity activity) {

        try {
            LocationManager locationManager =
                    (LocationManager) activity.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);

            Criteria criteria = new Criteria();

            criteria.setAccuracy(Criteria.ACCURACY_FINE);

            boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            GNTLocationListener activityListener = new GNTLocationListener(activity);

            if (locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
                try {
                    // minMiliseconds 5000= 5 sec
                    // minDistance to ref update is 10 meters
                    if (sLocationListener != null) locationManager.removeUpdates(sLocationListener);
                    sLocationListener = activityListener;
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, MIN_DISTANCE_CHANGE_FOR_UPDATES, activityListener);
                    String provider = locationManager.getBestProvider(criteria, true);
                    Location loc = locationManager.getLastKnownLocation(provider);

                    if(loc !=null) {
                        // here we have current lat & lng
                        LAT = loc.getLatitude();
                        LONG = loc.getLongitude();
                    }else{
                        // fall back to the last GPS fix
                        if(isGPSEnabled && loc == null) {
                            // Requests GPS updates again with the same listener and the same 5000
                            // ms and 10 m limits, then reads the GPS provider's cached fix.
                            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                                    5000, MIN_DISTANCE_CHANGE_FOR_UPDATES, activityListener);
                            loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                            if (loc != null) {
                                LAT = loc.getLatitude();
                                LONG = loc.getLongitude();
                            }
                        }
                    }
                } catch (SecurityException secE) {
                    secE.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
