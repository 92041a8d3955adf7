/*
 * Keeps a small record of frequently used topics in topics.json in the app's files directory,
 * stored as a JSON array of topic and count objects. recordTopics loads the saved map, updates
 * counts from the topics just used, and writes the map back. Read errors start a fresh map.
 */
package com.cydalin.newpowerselfie.phototaker.share.picker;

import android.content.Context;

import com.cydalin.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicStore {

	private String filePath;
	private Context context;

	public TopicStore(Context context) {
		this.context = context;
		resolveFilePath();
	}

	public void recordTopics(ArrayList topics) {
		HashMap savedMap = null;
		try {
			savedMap = loadTopics();
		} catch (Exception e) {
			// unreadable file: start with a fresh map
		}

		// With no usable file, the first three topics (or fewer) start at count 1.
		if (savedMap == null) {
			savedMap = new HashMap();
			int topicCount = topics.size();
			int maxTopic = topicCount > 3 ? 3 : topicCount;
			for (int i = 0; i < maxTopic; i++) {
				savedMap.put(topics.get(i), 1);
			}
		} else {
			// Works on a copy so the caller's list is not changed.
			ArrayList remainList = (ArrayList) topics.clone();
			for (String t : (ArrayList<String>) topics) {
				if (savedMap.containsKey(t)) {
					remainList.remove(t);
					savedMap.put(t, (Integer) savedMap.get(t) + 1);
				}
			}
			ArrayList<String> keys = new ArrayList(savedMap.keySet());
			// Entries still at 1 were not reused this time, so they are dropped and queued behind
			// the new topics.
			for (String k : keys) {
				if ((Integer) savedMap.get(k) == 1) {
					savedMap.remove(k);
					remainList.add(k);
				}
			}
			// Refills to at most four entries. Example: saved {a:2, b:1} and topics [a, c] give
			// a:3 and remain [c, b], so the result is {a:3, c:1, b:1}.
			while (savedMap.size() <= 3 && remainList.size() > 0) {
				savedMap.put(remainList.remove(0), 1);
			}
		}

		if (savedMap != null)
			saveTopics(savedMap);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void resolveFilePath() {
		filePath = context.getFilesDir()
				+ File.separator
				+ "topics.json";
	}

	@SuppressWarnings({ "rawtypes", "unused" })
	private void saveTopics(HashMap countMap) {
		// An empty map writes nothing, so an older file stays as it was.
		if (countMap == null || countMap.isEmpty())
			return;

		Iterator iterator = countMap.keySet().iterator();
		JSONArray arr = new JSONArray();
		while (iterator.hasNext()) {
			String topic = (String) iterator.next();
			int count = (Integer) countMap.get(topic);
			JSONObject tobj = new JSONObject();
			try {
				tobj.put("topic", topic);
				tobj.put("count", count);
				arr.put(tobj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		try {
			FileUtils.writeString(new File(filePath), arr.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("rawtypes")
	private HashMap loadTopics() throws IOException, JSONException {
		HashMap result = null;
		String s = FileUtils.readFileToString(new File(filePath));
		// Null read content yields null, which recordTopics treats like a missing file.
		if (s != null) {
			JSONArray arr = new JSONArray(s);
			result = new HashMap();
			int length = arr.length();
			for (int i = 0; i < length; i++) {
				JSONObject tobj = arr.getJSONObject(i);
				result.put(tobj.getString("topic"), tobj.getInt("count"));
			}
		}
		return result;
	}
}
