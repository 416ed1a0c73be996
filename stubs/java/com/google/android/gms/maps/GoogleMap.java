/*
 * Stand-in for play-services-maps' GoogleMap (see MapView): a marker becomes a label in the
 * MapView; the camera and my-location settings have no map to act on.
 */
package com.google.android.gms.maps;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public final class GoogleMap {
    private final LinearLayout mLabels;
    private final UiSettings mUiSettings = new UiSettings();

    GoogleMap(LinearLayout labels) {
        mLabels = labels;
    }

    public final UiSettings getUiSettings() {
        return mUiSettings;
    }

    public final void setMyLocationEnabled(boolean enabled) {
    }

    public final Marker addMarker(MarkerOptions options) {
        TextView label = new TextView(mLabels.getContext());
        label.setText(options.getTitle());
        mLabels.addView(label);
        return new Marker();
    }

    public final void moveCamera(CameraUpdate update) {
    }
}
