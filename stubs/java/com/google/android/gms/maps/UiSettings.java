/*
 * Stand-in for play-services-maps' UiSettings (see MapView).
 */
package com.google.android.gms.maps;

public final class UiSettings {
    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
