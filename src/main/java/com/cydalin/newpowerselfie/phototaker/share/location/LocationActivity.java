/*
 * Drives one place lookup from start to finish. onCreate checks the location permission, then
 * locate() obtains a fix. onLocationChanged stores the fix and starts search(), which queries the
 * place service on a worker thread and posts the list back to the main thread. showPlaces refills
 * the shared places list that PlaceAdapter reads. A tap on a row returns that place and closes the
 * screen. The location field gates searching: until a fix arrives, searches do nothing.
 */
package com.cydalin.newpowerselfie.phototaker.share.location;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cydalin.newpowerselfie.R;
import com.cydalin.newpowerselfie.helper.ScreenUtil;
import com.cydalin.newpowerselfie.phototaker.activity.BaseActivity;
import com.cydalin.newpowerselfie.phototaker.location.GeoAddress;
import com.cydalin.newpowerselfie.phototaker.location.GeoProvider;
import com.cydalin.newpowerselfie.phototaker.location.baidu.BaiduAddressProvider;
import com.cydalin.newpowerselfie.phototaker.location.google.GoogleGeoProvider;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Picks a place near the device: lists the places the Baidu (Chinese locale) or Google place
 * service finds around the current fix, or those matching a keyword, and returns the one tapped.
 * The result carries it both as the Parcelable "location" and as the strings "latitude",
 * "longitude", "id", "name", "type" and "address".
 */
public class LocationActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, LocationListener {
    /** Input: the place name shown now, searched as the keyword. */
    public static final String EXTRA_LOCATION = "location_name";
    /**
     * Passed unchanged as the radius argument of both place searches.
     */
    private static final int RADIUS = 1000;

    private EditText keywordEdit;
    private ListView placeList;
    private View progress;
    private TextView messageText;
    private LocationManager locationManager;
    /**
     * Stays null until the first fix; search() returns early while it is null.
     */
    private Location location;
    /**
     * Bound to the main looper so the worker thread can hand results back to the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Backing list for PlaceAdapter; it is only changed in showPlaces on the main thread, followed
     * by notifyDataSetChanged.
     */
    private final ArrayList<GeoAddress> places = new ArrayList<GeoAddress>();
    private final PlaceAdapter adapter = new PlaceAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        ScreenUtil.setStatusBarPadding(findViewById(R.id.location_search_layout));
        keywordEdit = (EditText) findViewById(R.id.location_key_word_edit);
        placeList = (ListView) findViewById(R.id.location_list);
        progress = findViewById(R.id.location_large_progress);
        messageText = (TextView) findViewById(R.id.location_error_msg_text);
        findViewById(R.id.location_search_butn).setOnClickListener(this);
        findViewById(R.id.gps_cancle).setOnClickListener(this);
        placeList.setAdapter(adapter);
        placeList.setOnItemClickListener(this);
        // The prefilled name becomes the keyword, so the first automatic search is a filtered one
        // when this extra is present.
        String keyword = getIntent().getStringExtra(EXTRA_LOCATION);
        if (keyword != null)
            keywordEdit.setText(keyword);
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Request code 1 is not checked in onRequestPermissionsResult, so any permission result is
        // treated as this request.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            locate();
        else
            requestPermissions(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        // An empty results array, as when the request is cancelled, takes the denied branch and
        // shows the unavailable message.
        if (results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED)
            locate();
        else
            showMessage(R.string.location_provider_unavailable);
    }

    /** Takes the last known fix, or waits for one from the first enabled provider. */
    private void locate() {
        showMessage(0);
        // Only enabled providers are asked; the first cached fix found is used at once, and no
        // updates are requested.
        for (String provider : locationManager.getProviders(true)) {
            Location last = locationManager.getLastKnownLocation(provider);
            if (last != null) {
                onLocationChanged(last);
                return;
            }
        }
        // The network provider is preferred over GPS; with zero time and distance the first update
        // arrives as soon as possible, and onLocationChanged then stops further updates.
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
        else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
        else
            showMessage(R.string.location_provider_unavailable);
    }

    @Override
    public void onLocationChanged(Location fix) {
        // Unregistering first makes each request one-shot, so a later fix cannot trigger another
        // search on its own.
        locationManager.removeUpdates(this);
        location = fix;
        search(keywordEdit.getText().toString().trim());
    }

    private void search(final String keyword) {
        // A search button press before any fix arrives is silently ignored.
        if (location == null)
            return;
        // Coordinates, language and provider are captured on the main thread so the worker thread
        // never reads activity fields.
        final double lat = location.getLatitude();
        final double lon = location.getLongitude();
        final String language = Locale.getDefault().getLanguage();
        // Chooses Baidu for a Chinese locale and Google otherwise.
        final GeoProvider provider = ScreenUtil.isChineseLocale() ? BaiduAddressProvider.getInstance()
                : GoogleGeoProvider.getInstance();
        showMessage(0);
        progress.setVisibility(View.VISIBLE);
        new Thread() {
            @Override
            public void run() {
                ArrayList found = null;
                // An empty keyword lists nearby places; otherwise the keyword filters them. Any
                // exception leaves found null, and showPlaces then shows the failure message.
                try {
                    found = keyword.length() == 0 ? provider.searchPlaces(lat, lon, RADIUS, language)
                            : provider.searchPlacesFiltered(lat, lon, keyword, RADIUS, language);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final ArrayList result = found;
                // Views and the places list are only touched on the main thread, so the result is
                // posted there.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showPlaces(result);
                    }
                });
            }
        }.start();
    }

    private void showPlaces(ArrayList result) {
        progress.setVisibility(View.GONE);
        // Each search replaces the previous list rather than appending to it.
        places.clear();
        if (result != null)
            places.addAll(result);
        adapter.notifyDataSetChanged();
        // A failed search (null) and an empty result both end up showing location_fail.
        showMessage(places.isEmpty() ? R.string.location_fail : 0);
    }

    /**
     * A resId of 0 hides the message view instead of setting text.
     */
    private void showMessage(int resId) {
        if (resId == 0) {
            messageText.setVisibility(View.GONE);
        } else {
            messageText.setText(resId);
            messageText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.location_search_butn:
            search(keywordEdit.getText().toString().trim());
            break;
        case R.id.gps_cancle:
            finish();
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes places directly, matching getItemId, which returns the position.
        GeoAddress place = places.get(position);
        Intent data = new Intent();
        // The place is sent both as the Parcelable and as separate string extras, so callers can
        // read either form.
        data.putExtra("location", place);
        data.putExtra("latitude", place.latitude);
        data.putExtra("longitude", place.longitude);
        data.putExtra("id", place.id);
        data.putExtra("name", place.name);
        data.putExtra("type", place.type);
        data.putExtra("address", place.address);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Covers the case where the screen closes while still waiting for a fix, so the listener
        // is not left registered.
        locationManager.removeUpdates(this);
        super.onDestroy();
    }

    /**
     * Left empty: LocationListener requires these callbacks, and only onLocationChanged is acted
     * on.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    private class PlaceAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return places.size();
        }

        @Override
        public Object getItem(int position) {
            return places.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a row only when there is no recycled view to reuse.
            if (convertView == null)
                convertView = getLayoutInflater().inflate(R.layout.item_location_list, parent, false);
            GeoAddress place = places.get(position);
            ((TextView) convertView.findViewById(R.id.location_name)).setText(place.name);
            ((TextView) convertView.findViewById(R.id.location_address)).setText(place.address);
            return convertView;
        }
    }
}
