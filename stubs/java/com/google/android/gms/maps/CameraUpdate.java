/*
 * Stand-in for play-services-maps' CameraUpdate (see MapView): the stand-in map has no camera.
 */
package com.google.android.gms.maps;

public final class CameraUpdate {
}
