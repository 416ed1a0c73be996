/*
 * Stand-in for play-services-maps' MapsInitializer (see MapView): nothing to load, so it reports
 * success (0) as the real one does once Play services is ready.
 */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    public static int initialize(Context context) {
        return 0;
    }
}
