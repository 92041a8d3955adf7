/*
 * Checks the Baidu place provider against a local places server whose address is handed over in a
 * system property. A nearby query and a keyword query must both come back as lists of GeoAddress.
 * Coordinates are kept as strings, and each place is tagged with its provider type.
 */
package com.cydalin.newpowerselfie.phototaker.location;

import static org.junit.Assert.assertEquals;

import com.cydalin.newpowerselfie.phototaker.location.baidu.BaiduAddressProvider;
import com.cydalin.newpowerselfie.standin.PlacesServer;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The place services: Baidu's nearby answer comes wrapped in a callback, its search is plain. */
@RunWith(RobolectricTestRunner.class)
public class PlaceProvidersTest {
    @Test
    public void baiduNearbyAndKeywordSearchesGivePlaces() throws Exception {
        PlacesServer server = new PlacesServer();
        server.start();
        // Set before the provider is used so its requests reach the local server; the finally
        // block stops the server and clears the property so it cannot leak into later tests.
        System.setProperty("selfie.places.server", server.getBaseUrl());
        try {
            GeoProvider baidu = BaiduAddressProvider.getInstance();
            // The lists are raw ArrayLists, so each element is cast to GeoAddress when read.
            ArrayList nearby = baidu.searchPlaces(31.0, 121.0, 1000, "zh");
            ArrayList found = baidu.searchPlacesFiltered(31.0, 121.0, "咖啡", 1000, "zh");
            assertEquals(3, nearby.size());
            GeoAddress first = (GeoAddress) nearby.get(0);
            assertEquals("31.001", first.latitude);
            assertEquals(GeoProviderType.BAIDU, first.providerType);
            assertEquals("咖啡 3", ((GeoAddress) found.get(2)).name);
        } finally {
            server.stop();
            System.clearProperty("selfie.places.server");
        }
    }
}
