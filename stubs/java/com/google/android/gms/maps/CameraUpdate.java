/*
 * Plain stand-in for the map library's CameraUpdate, written for this project from the app's
 * calls; it is not the library. It holds the camera target and zoom that GoogleMap.moveCamera
 * keeps.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
