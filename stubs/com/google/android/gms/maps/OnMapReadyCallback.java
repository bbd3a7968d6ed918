package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps' OnMapReadyCallback: MapFragment.getMapAsync hands the map to it.
 */
public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
