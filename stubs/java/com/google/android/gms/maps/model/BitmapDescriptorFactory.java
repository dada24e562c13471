/*
 * Plain stand-in for the map library's BitmapDescriptorFactory, written for this project from the
 * app's calls; it is not the library.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
