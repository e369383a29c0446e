package com.google.android.gms.maps;

/**
 * Stand-in for Google's Street View callback (see stubs/ in README): told when the panorama of a
 * SupportStreetViewPanoramaFragment is ready.
 */
public interface OnStreetViewPanoramaReadyCallback {
    void onStreetViewPanoramaReady(StreetViewPanorama panorama);
}
