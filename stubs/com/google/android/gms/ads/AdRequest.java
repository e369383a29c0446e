package com.google.android.gms.ads;

/**
 * Stand-in for an AdMob request (see stubs/ in README): it asks nothing of anyone.
 */
public final class AdRequest {

    public static final class Builder {
        public AdRequest build() {
            // The request holds nothing, unlike AdMob's, which carries what its builder was given.
            return new AdRequest();
        }
    }
}
