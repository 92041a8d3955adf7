/*
 * Looks up places near a latitude/longitude pair by sending HTTP GET requests to a remote map web
 * service. Each returned point of interest becomes a GeoAddress tagged with the BAIDU provider
 * type. The reverse lookup gets a reply wrapped in a callback and must cut out its JSON body
 * first, while the keyword search parses its reply as it stands. Both methods use the one shared
 * instance and its access key, and both return null instead of throwing when the request, the
 * status check or the parsing fails.
 */
package com.cydalin.newpowerselfie.phototaker.location.baidu;

import android.os.Bundle;
import android.text.TextUtils;

import com.cydalin.newpowerselfie.helper.HttpUtil;
import com.cydalin.newpowerselfie.phototaker.location.GeoAddress;
import com.cydalin.newpowerselfie.phototaker.location.GeoProvider;
import com.cydalin.newpowerselfie.phototaker.location.GeoProviderType;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.share.task.HttpRequestUtil;

public class BaiduAddressProvider extends GeoProvider {

	private static BaiduAddressProvider instance;
	private final String geocoderUrl = "https://api.map.baidu.com/geocoder/v2/";
	private final String placeUrl = "https://api.map.baidu.com/place/v2/search";
	private final String accessKey = "YOUR_BAIDU_API_KEY";

	/**
	 * Creates the shared instance on the first call and returns that same object on every later
	 * call.
	 */
	public static GeoProvider getInstance() {
		if (instance == null) {
			instance = new BaiduAddressProvider();
		}
		return instance;
	}

	@Override
	public ArrayList searchPlaces(double lat, double lon, int radius,
			String language) {

		try {
			String urlString =  geocoderUrl.toString();;
			Bundle params = new Bundle();
			params.putString("ak", accessKey);
			// Asking for a callback makes the reply arrive as renderReverse({...}), which is why
			// the JSON body is cut out below.
			params.putString("callback", "renderReverse");
			params.putString("location", lat + "," + lon);
			params.putString("output", "json");
			// With pois set to 1 the reply carries the list of nearby points that the loop reads
			// from "pois".
			params.putString("pois", "1");
			String result = HttpUtil.request(urlString, "GET",
					params);
			if (result != null) {
				// 截取回调函数包裹中的JSON
				int indexOfStart = result.indexOf('{');
				int indexOfEnd = result.lastIndexOf('}');
				// Keeps everything from the first '{' to the last '}' inclusive, so
				// renderReverse({"status":0,...}) becomes {"status":0,...}; with no braces indexOf
				// gives -1, substring throws, and the catch returns null.
				result = result.substring(indexOfStart, indexOfEnd + 1);
				JSONObject jsonObject = new JSONObject(result);
				int statusCode = jsonObject.getInt("status");
				// With org.json, getJSONArray throws JSONException when "pois" is absent instead
				// of returning null, so such a reply ends in the catch and returns null.
				if (statusCode == 0 && jsonObject.getJSONArray("pois") != null
						) {
					ArrayList addressList = new ArrayList();
					JSONArray poisArray = jsonObject.getJSONArray("pois");
					int resultLen = poisArray.length();
					for (int i = 0; i < resultLen; i++) {
						JSONObject poiObject = poisArray.getJSONObject(i);
						GeoAddress address = new GeoAddress();
						address.name = poiObject.getString("name");
						address.address = poiObject.getString("addr");
						address.providerType = GeoProviderType.BAIDU;
						address.id = poiObject.getString("uid");
						address.type = poiObject.getString("poiType");
						JSONObject pointObject = poiObject
								.getJSONObject("point");
						// The point stores longitude as x and latitude as y; both coordinates are
						// kept as strings.
						address.latitude = pointObject.getString("y");
						address.longitude = pointObject.getString("x");
						addressList.add(address);
					}
					return addressList;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return null;
	}

	@Override
	public ArrayList searchPlacesFiltered(double lat, double lon,
			String keyword, int radius, String language) {

		String urlString =  placeUrl;
		Bundle params = new Bundle();
		params.putString("ak", accessKey);
		params.putString("scope", "1");
		// Only one page of at most 20 matches is requested, so any further matches are not
		// fetched.
		params.putString("page_size", "20");//一页的返回结果数
		params.putString("page_num", "0");//返回结果页数
		params.putString("location", lat + "," + lon);
		params.putString("radius", "2000");
		params.putString("output", "json");//返回的数据格式
		// A null or empty keyword falls back to a fixed default query, so the search is never sent
		// without a query.
		if(TextUtils.isEmpty(keyword))
			keyword = "餐饮";
		params.putString("query", HttpRequestUtil.urlEncode(keyword));			
		try {
			String result = HttpUtil.request(urlString, "GET",params);
			if(result != null)
			{
				// No callback parameter is sent here, so the reply is parsed directly without
				// trimming.
				JSONObject jsonObject = new JSONObject(result);
				int statusCode = jsonObject.getInt("status");
				
				if(statusCode == 0)
				{
					ArrayList addressList = new ArrayList();
					// Matches sit under "results", and each one has a "location" object with lat
					// and lng, unlike the x/y point of the reverse lookup.
					JSONArray poisArray = jsonObject.getJSONArray("results");
					int resultLen = poisArray.length();
					for (int i= 0; i < resultLen; i++) {
						GeoAddress geoAddress = new GeoAddress();
						JSONObject pointObject = poisArray.getJSONObject(i);
						geoAddress.name = pointObject.getString("name");
						geoAddress.address = pointObject.getString("address");
						 geoAddress.id = pointObject.getString("uid");
						 geoAddress.providerType = GeoProviderType.BAIDU;
						JSONObject locationObject = pointObject
								.getJSONObject("location");
						geoAddress.latitude = locationObject.getString("lat");
						geoAddress.longitude = locationObject.getString("lng");
						addressList.add(geoAddress);
					}
					return addressList;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return null;
	}

}
