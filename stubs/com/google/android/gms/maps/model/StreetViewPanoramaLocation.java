package com.google.android.gms.maps.model;

/**
 * Stand-in for Google's Street View location (see stubs/ in README): a panorama, where it stands
 * and the panoramas it links to.
 */
public final class StreetViewPanoramaLocation {

    public final StreetViewPanoramaLink[] links;
    public final LatLng position;
    public final String panoId;

    public StreetViewPanoramaLocation(StreetViewPanoramaLink[] links, LatLng position, String panoId) {
        this.links = links;
        this.position = position;
        this.panoId = panoId;
    }
}
