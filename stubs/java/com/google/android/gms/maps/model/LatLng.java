/*
 * Stand-in for play-services-maps' LatLng (see com.google.android.gms.maps.MapView): the stand-in
 * map places nothing by position, so none is kept.
 */
package com.google.android.gms.maps.model;

public final class LatLng {

    public LatLng(double latitude, double longitude) {
    }
}
