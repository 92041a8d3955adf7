/*
 * Starts a local PlacesServer and points LocationActivity at it through the selfie.places.server
 * system property. It simulates a GPS fix at latitude 40, longitude 116 and opens the activity
 * with the keyword "Cafe". Once the list has filled, the test picks the second place and checks
 * the result intent: a RESULT_OK code, the name, the latitude as a string and a GeoAddress
 * parcelable.
 */
package com.cydalin.newpowerselfie.phototaker.share.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;

import com.cydalin.newpowerselfie.R;
import com.cydalin.newpowerselfie.phototaker.activity.CameraScreen;
import com.cydalin.newpowerselfie.phototaker.location.GeoAddress;
import com.cydalin.newpowerselfie.standin.PlacesServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Places near the device's fix, from the place service, and the one picked. */
@RunWith(RobolectricTestRunner.class)
public class LocationActivityTest {
    private final PlacesServer server = new PlacesServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        // Set before the activity is built so that the activity reads this base URL. tearDown
        // clears it so other tests do not see it.
        System.setProperty("selfie.places.server", server.getBaseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("selfie.places.server");
    }

    @Test
    public void keywordSearchNearTheFixReturnsThePickedPlace() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted before the activity starts, so the activity may read the
        // location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.0);
        fix.setLongitude(116.0);
        // The GPS provider is enabled before the fix is simulated.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(fix);
        LocationActivity a = Robolectric.buildActivity(LocationActivity.class,
                new Intent(app, LocationActivity.class).putExtra(LocationActivity.EXTRA_LOCATION, "Cafe")).setup().get();
        final ListView list = (ListView) a.findViewById(R.id.location_list);
        // Places arrive asynchronously, so the test waits for a non-empty list before checking
        // that there are exactly three rows.
        CameraScreen.waitFor(0, () -> list.getAdapter().getCount() != 0);
        assertEquals(3, list.getAdapter().getCount());
        // Clicks position 1, the second place, with id 1 and no row view.
        list.performItemClick(null, 1, 1);
        Intent data = shadowOf(a).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("Cafe 2", data.getStringExtra("name"));
        // The latitude comes back as a string, 0.002 above the simulated fix of 40.0.
        assertEquals("40.002", data.getStringExtra("latitude"));
        assertEquals("2 Main Street", ((GeoAddress) data.getParcelableExtra("location")).address);
    }
}
