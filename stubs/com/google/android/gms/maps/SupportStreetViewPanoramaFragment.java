package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for Google's Street View fragment (see stubs/ in README): the renderer is not rebuilt,
 * its view is a plain placeholder for the picture, and its panorama answers from the coverage
 * data of StreetViewPanorama.
 */
public class SupportStreetViewPanoramaFragment extends Fragment {

    private final StreetViewPanorama panorama = new StreetViewPanorama();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Renders no imagery, unlike Google's fragment; the view is a plain coloured block.
        View picture = new View(inflater.getContext());
        picture.setBackgroundColor(0xFF78909C);
        return picture;
    }

    /**
     * Hands the panorama to the callback later on the main thread, not inside this call.
     */
    public void getStreetViewPanoramaAsync(final OnStreetViewPanoramaReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onStreetViewPanoramaReady(panorama);
            }
        });
    }
}
