package com.google.android.gms.maps.model;

/**
 * Stand-in for Google's Street View link (see stubs/ in README): a panorama that the current one
 * leads to.
 */
public final class StreetViewPanoramaLink {

    /**
     * Carries no bearing, unlike Google's link.
     */
    public final String panoId;

    public StreetViewPanoramaLink(String panoId) {
        this.panoId = panoId;
    }
}
