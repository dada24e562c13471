/*
 * Plain stand-in for the map library's GoogleMap, written for this project from the app's calls;
 * it is not the library. It draws nothing: it keeps the map type, traffic setting, markers (until
 * clear) and camera (target and zoom) it is given, which a run or test reads with the getters.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    private int mMapType = MAP_TYPE_NORMAL;
    private boolean mTrafficEnabled;
    private final List<MarkerOptions> mMarkers = new ArrayList<MarkerOptions>();
    private LatLng mCameraTarget = new LatLng(0, 0);
    private float mCameraZoom;

    GoogleMap() {
    }

    public void setMapType(int type) {
        mMapType = type;
    }

    public int getMapType() {
        return mMapType;
    }

    public void setTrafficEnabled(boolean enabled) {
        mTrafficEnabled = enabled;
    }

    public boolean isTrafficEnabled() {
        return mTrafficEnabled;
    }

    /**
     * Returns nothing here, unlike the library, whose addMarker gives back the Marker it adds.
     */
    public void addMarker(MarkerOptions options) {
        mMarkers.add(options);
    }

    public void clear() {
        mMarkers.clear();
    }

    public List<MarkerOptions> getMarkers() {
        return mMarkers;
    }

    public void moveCamera(CameraUpdate update) {
        mCameraTarget = update.target;
        mCameraZoom = update.zoom;
    }

    public LatLng getCameraTarget() {
        return mCameraTarget;
    }

    public float getCameraZoom() {
        return mCameraZoom;
    }
}
