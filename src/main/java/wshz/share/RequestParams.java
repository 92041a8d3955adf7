package wshz.share;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * Ordered string-to-string parameter set: keys holds insertion order and extras holds the values.
 */
public class RequestParams {
	private ArrayList<String> keys = new ArrayList<String>();
	private Bundle extras = new Bundle();

	public RequestParams() {

	}

	public void put(String key, String value) {
		// Putting an existing key replaces its value but keeps its position, so keys stay unique.
		if (keys.contains(key)) {
			extras.putString(key, value);
		} else {
			keys.add(key);
			extras.putString(key, value);
		}
	}

	public void remove(String key) {
		keys.remove(key);
		extras.remove(key);
	}

	public String getKey(int index) {
		// An out-of-range index gives "" here, while getValueAt throws IndexOutOfBoundsException
		// from ArrayList.get.
		String result = "";
		if (index >= 0 && index < keys.size()) {
			result = keys.get(index);
		}
		return result;
	}

	public String get(String key) {
		return extras.getString(key);
	}
	
	public String getValueAt(int index)
	{
		String key = keys.get(index);
		return extras.getString(key);
	}
	public int size() {
		return keys.size();
	}

	public void putAll(RequestParams requestParams) {
		for (int i = 0; i < requestParams.size(); i++) {
			this.put(requestParams.getKey(i), requestParams.getValueAt(i));
		}
	}

	public void clear() {
		keys.clear();
		extras.clear();
	}

	public ArrayList<String> getKeys() {
		// Returns the internal list itself, so changes to it skip extras.
		return keys;
	}
}
