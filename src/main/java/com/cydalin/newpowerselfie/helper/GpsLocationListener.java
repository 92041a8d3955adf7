/*
 * Receives location callbacks on GpsThread's looper, because run registers it with
 * requestLocationUpdates without naming a looper. It stores the coordinates in the thread's
 * package-private fields, which are the same ones run fills from a last known location.
 */
package com.cydalin.newpowerselfie.helper;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.cydalin.newpowerselfie.phototaker.capturemodule.ImageManager;

/**
 * Receives one fix for GpsThread, writes it into the image, stops updates and ends the thread.
 */
class GpsLocationListener implements LocationListener {

    final GpsThread thread;

    GpsLocationListener(GpsThread gpsThread) {
        thread = gpsThread;

    }

    @Override
    public void onLocationChanged(Location location) {
        thread.longitude = location.getLongitude();
        thread.latitude = location.getLatitude();
        Log.i("GpsThread", "onLocationChanged,longitude=" + thread.longitude + " latitude=" + thread.latitude);
        ImageManager.writeLocation(thread.imagePath, 0, thread.longitude, thread.latitude);
        thread.locationManager.removeUpdates(this);
        // myLooper here is GpsThread's looper, so quitting it makes Looper.loop in run return.
        // This path writes to the image but sends no Handler message.
        Looper.myLooper().quit();
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

}
