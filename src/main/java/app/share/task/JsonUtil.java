/*
 * Reads JSON text with org.json, either picking single fields or flattening an object into a
 * Bundle of strings. Parse errors are printed and turned into null or a sentinel instead of being
 * thrown.
 */
package app.share.task;

import android.os.Bundle;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

	/**
	 * Null when the text is not a JSON object or the field is absent.
	 */
	public static String getJsonString(String jsonStr, String field) {
		String value = null;
		try {
			JSONObject json = new JSONObject(jsonStr);
			value = json.getString(field);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Integer.MIN_VALUE marks a parse failure or a missing or non-numeric field, so callers must
	 * test for it.
	 */
	public static int getJsonInt(String jsonStr, String field) {
		int value = Integer.MIN_VALUE;
		try {
			JSONObject json = new JSONObject(jsonStr);
			value = json.getInt(field);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Each top-level value is stored with getString, which turns numbers and nested values into
	 * text. An object with no keys gives null, just like invalid JSON.
	 */
	public static Bundle jsonToBundle(String jsonString) {
		try {
			JSONObject json = new JSONObject(jsonString);
			Bundle bundle = new Bundle();
			Iterator<String> it = json.keys();
			String key;
			while (it.hasNext()) {
				key = it.next();
				bundle.putString(key, json.getString(key));
			}
			if (!bundle.isEmpty()) {
				return bundle;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * Works like jsonToBundle but reads the object under "response"; gives null if that is missing
	 * or empty.
	 */
	public static Bundle responseToBundle(String jsonString) {
		try {
			JSONObject json = new JSONObject(jsonString);
			json = json.getJSONObject("response");
			Bundle bundle = new Bundle();
			Iterator<String> it = json.keys();
			String key;
			while (it.hasNext()) {
				key = it.next();
				bundle.putString(key, json.getString(key));
			}
			if (!bundle.isEmpty()) {
				return bundle;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
}
