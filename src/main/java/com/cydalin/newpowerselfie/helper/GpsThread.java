/*
 * Looks up a location for one image on its own looper thread. run picks an enabled provider,
 * favoring fine accuracy and low power. With a last known location, it posts message 12001 to the
 * caller's Handler with a map of imagePath, longitude and latitude, then ends. Otherwise it
 * requests updates and loops until GpsLocationListener writes the first fix into the image and
 * quits, or a 60-second timeout removes the updates and quits. longitude, latitude, imagePath and
 * locationManager are shared with that listener, and the coordinates stay Double.MAX_VALUE until a
 * fix is read.
 */
package com.cydalin.newpowerselfie.helper;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class GpsThread extends Thread {

    // Location
    double longitude = Double.MAX_VALUE;
    double latitude = Double.MAX_VALUE;
    private Context context;
    String imagePath;
    private Location lastLocation;
    LocationManager locationManager;
    private GpsLocationListener listener;
    private Handler handler;

    public GpsThread(Context context, String imagePath, Handler handler) {
        this.context = context;
        this.imagePath = imagePath;
        this.handler = handler;
    }

    @Override
    public void run() {
        // Looper.prepare must come before requestLocationUpdates and new Handler(), because both
        // bind to this thread's looper.
        Looper.prepare();
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        listener = new GpsLocationListener(this);

        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(false);
        criteria.setPowerRequirement(Criteria.POWER_LOW);

        // Find proper location service based on criteria given above
        String provider = locationManager.getBestProvider(criteria, true);
        // Only enabled providers are considered. With none, provider is null and run returns
        // without sending anything or looping.
        if (provider != null) {
            lastLocation = locationManager.getLastKnownLocation(provider);
        }
        // If lastLocation is null,need request location.
        if (lastLocation == null && provider != null) {
            locationManager.requestLocationUpdates(provider, 2000,
                    10, listener);
        }
        if (lastLocation != null) {
            longitude = lastLocation.getLongitude();
            latitude = lastLocation.getLatitude();
            Log.i("GpsThread", "run,longitude=" + longitude + " latitude=" + latitude);

            Message msg = handler.obtainMessage();
            msg.what = 12001;
            Map params = new HashMap();
            params.put("imagePath", imagePath);
            params.put("longitude", longitude);
            params.put("latitude", latitude);
            msg.obj = params;
            handler.sendMessage(msg);

            locationManager.removeUpdates(listener);
        }
        // Waits only for the requested fix: the listener quits this looper once it has one, or
        // the updates stop after a minute without one.
        if (lastLocation == null && provider != null) {
            // The timeout and the listener share this looper, and whichever runs first quits it.
            // Quitting discards the other's pending work.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    locationManager.removeUpdates(listener);
                    Looper.myLooper().quit();
                }
            }, 60000);
            Looper.loop();
        }
    }
}
