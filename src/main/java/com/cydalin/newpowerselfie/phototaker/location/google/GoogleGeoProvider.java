/*
 * Looks up places near a coordinate through the Google Places web service and turns the JSON reply
 * into GeoAddress objects. Both search methods fill the same request parameters, send them as a
 * GET through HttpUtil.request, and pass any non-null reply to parseResults, which appends to the
 * list returned to the caller. searchPlaces lets an IOException from the request reach the caller,
 * while searchPlacesFiltered catches every exception and returns an empty list.
 */
package com.cydalin.newpowerselfie.phototaker.location.google;

import android.os.Bundle;
import android.text.TextUtils;

import com.cydalin.newpowerselfie.helper.HttpUtil;
import com.cydalin.newpowerselfie.phototaker.location.GeoAddress;
import com.cydalin.newpowerselfie.phototaker.location.GeoProvider;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.share.task.HttpRequestUtil;

public class GoogleGeoProvider extends GeoProvider {
	
	private static GoogleGeoProvider instance;
	
	/**
	 * The shared instance is created on the first call and reused afterwards.
	 */
	public static GeoProvider getInstance() {
		if (instance == null) {
			instance = new GoogleGeoProvider();
		}
		return instance;
	}

	@Override
	public ArrayList searchPlaces(double lat, double lon, int radius,
			String language) throws IOException {
		ArrayList locations = new ArrayList();
		Bundle params = new Bundle();
		// 定位参数
		params.putString("location", lat + "," + lon);
		params.putString("radius", String.valueOf(radius));
		params.putString("language", language);
		params.putString("sensor", "true");
		params.putString("key", "YOUR_GOOGLE_API_KEY");
		// The nearby search endpoint; a null reply leaves the returned list empty.
		String result = HttpUtil.request("https://maps.googleapis.com/maps/api/place/search/json", "GET", params);
		if(result != null)
			parseResults(locations, result);
		return locations;

	}

	/**
	 * A JSONException on any entry ends the loop but keeps the places already added, so a partly
	 * malformed reply gives a partial list.
	 */
	private static void parseResults(ArrayList locations, String result) {
		try {
			JSONObject obj = new JSONObject(result);
			JSONArray results = obj.getJSONArray("results");
			for(int i=0,len = results.length();i < len;i++) {
				GeoAddress location = new GeoAddress();
				JSONObject place = results.getJSONObject(i);

				JSONObject loc = place.getJSONObject("geometry").getJSONObject("location");
				// JSON numbers come back as text, so a latitude of 31.2 is stored as "31.2".
				location.latitude = loc.getString("lat");
				location.longitude = loc.getString("lng");

				location.id = place.getString("id");
				location.name = place.getString("name");

				// isNull is true when vicinity is absent or JSON null, as in text search replies,
				// and then the formatted address is used instead.
				if(place.isNull("vicinity"))
					location.address = place.getString("formatted_address");
				else 
					location.address = place.getString("vicinity");

				// Only the first listed type is checked, and an entry whose first type is locality
				// or sublocality is skipped before it is added.
				String type = (String) place.getJSONArray("types").get(0);
				if(type.equalsIgnoreCase("locality") || type.equalsIgnoreCase("sublocality"))
					continue;
				location.type = type;

				locations.add(location);
			}
		} catch(JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public ArrayList searchPlacesFiltered(double lat, double lon,
			String keyword, int radius, String language) {
		
		ArrayList locations = new ArrayList();
		Bundle params = new Bundle();
		// 定位参数
		params.putString("location", lat + "," + lon);
		params.putString("radius", String.valueOf(radius));
		params.putString("language", language);
		params.putString("sensor", "true");
		params.putString("key", "YOUR_GOOGLE_API_KEY");
		// A null or empty keyword falls back to a fixed default query.
		if(TextUtils.isEmpty(keyword))
			keyword = "餐饮";
		params.putString("query", HttpRequestUtil.urlEncode(keyword));
		String result = null;
		try {
			result = HttpUtil.request("https://maps.googleapis.com/maps/api/place/textsearch/json", "GET", params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(result != null)
		parseResults(locations, result);
		return locations;		
	}

}
