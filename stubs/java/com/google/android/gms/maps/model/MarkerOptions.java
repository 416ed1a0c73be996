/*
 * Stand-in for play-services-maps' MarkerOptions (see com.google.android.gms.maps.MapView): the
 * stand-in map shows a marker by its title only, so the position is not kept.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    private String mTitle;

    public MarkerOptions position(LatLng position) {
        return this;
    }

    public MarkerOptions title(String title) {
        mTitle = title;
        return this;
    }

    public String getTitle() {
        return mTitle;
    }
}
