package com.cydalin.newpowerselfie.phototaker.location;

import java.io.IOException;
import java.util.ArrayList;

/**
 * A place search service. Both searches return a list of GeoAddress near lat/lon.
 */
public abstract class GeoProvider {

    public abstract ArrayList searchPlaces(double lat, double lon, int radius, String language)
            throws IOException;

    /**
     * Only searchPlaces declares IOException. LocationActivity catches any exception from both.
     */
    public abstract ArrayList searchPlacesFiltered(double lat, double lon, String keyword,
            int radius, String language);
}
