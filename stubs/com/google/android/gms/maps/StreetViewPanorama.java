package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaLink;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Google's Street View panorama (see stubs/ in README): no imagery service and no
 * renderer. The panoramas that exist are those of coverage.txt beside this class, one a line:
 * id, latitude, longitude, then the ids of the panoramas that it links to.
 */
public class StreetViewPanorama {

    private static final double EARTH_RADIUS_METRES = 6371008.8;
    private static final Map<String, String[]> COVERAGE = load();

    /** The current panorama's line of coverage.txt, split; null when there is none. */
    private String[] current;
    /** The two display switches, set through their short names; nothing is drawn here. */
    private boolean switchA, switchB;

    private static Map<String, String[]> load() {
        Map<String, String[]> coverage = new LinkedHashMap<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                StreetViewPanorama.class.getResourceAsStream("coverage.txt"), StandardCharsets.UTF_8))) {
            for (String line; null != (line = reader.readLine()); ) {
                if (!line.trim().isEmpty() && !line.startsWith("#")) {
                    String[] fields = line.trim().split("\\s+");
                    coverage.put(fields[0], fields);
                }
            }
        }
        catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return coverage;
    }

    private static double distanceMetres(double latitude1, double longitude1, double latitude2, double longitude2) {
        double dLatitude = Math.toRadians(latitude2 - latitude1);
        double dLongitude = Math.toRadians(longitude2 - longitude1);
        double h = Math.pow(Math.sin(dLatitude / 2), 2) + Math.cos(Math.toRadians(latitude1))
                * Math.cos(Math.toRadians(latitude2)) * Math.pow(Math.sin(dLongitude / 2), 2);
        return 2 * EARTH_RADIUS_METRES * Math.asin(Math.sqrt(h));
    }

    public void a(boolean enabled) {
        switchA = enabled;
    }

    public void b(boolean enabled) {
        switchB = enabled;
    }

    /**
     * Moves to the panorama nearest to the position within the radius, or to none.
     */
    public void setPosition(LatLng position, int radiusMetres) {
        // Synchronous, unlike Google's, which loads the panorama over the network and reports it
        // through a change listener; here the nearest line of coverage.txt within the radius
        // becomes current at once, a line exactly at the radius counting, and on a tie the later
        // line wins.
        current = null;
        double nearest = radiusMetres;
        for (String[] panorama : COVERAGE.values()) {
            double distance = distanceMetres(position.latitude, position.longitude,
                    Double.parseDouble(panorama[1]), Double.parseDouble(panorama[2]));
            if (distance <= nearest) {
                nearest = distance;
                current = panorama;
            }
        }
    }

    /**
     * Moves to the panorama with this id, or to none if there is no such panorama.
     */
    public void setPosition(String panoId) {
        current = COVERAGE.get(panoId);
    }

    /**
     * @return the current panorama, or null when there is none.
     */
    public StreetViewPanoramaLocation getLocation() {
        if (null == current) {
            return null;
        }
        StreetViewPanoramaLink[] links = new StreetViewPanoramaLink[current.length - 3];
        for (int i = 0; i < links.length; i++) {
            links[i] = new StreetViewPanoramaLink(current[i + 3]);
        }
        return new StreetViewPanoramaLocation(links,
                new LatLng(Double.parseDouble(current[1]), Double.parseDouble(current[2])), current[0]);
    }
}
