/*
 * Plain stand-in for the map library's MapFragment, written for this project from the app's
 * calls; it is not the library. It draws no map: its view is an empty View, and getMap() gives a
 * GoogleMap that only keeps what it is given, for a run or test to read.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {

    private final GoogleMap mMap = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(getActivity());
    }

    /**
     * Never null here; the library's gives null until its map is ready.
     */
    public final GoogleMap getMap() {
        return mMap;
    }
}
