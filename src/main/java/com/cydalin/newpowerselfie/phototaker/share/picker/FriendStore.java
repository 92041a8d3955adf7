/*
 * Saves friend groups as JSON files in a friends folder under the app's private files directory,
 * one file per group name. The constructor creates that folder, so saveGroup can write there. Each
 * member is serialized with ObjectSerializer and stored next to the admin user name.
 */
package com.cydalin.newpowerselfie.phototaker.share.picker;

import android.content.Context;

import com.cydalin.newpowerselfie.phototaker.share.model.TopicCount;
import com.cydalin.newpowerselfie.phototaker.share.serial.ObjectSerializer;
import com.cydalin.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendStore {
	private String directory;

	private Context context;

	public FriendStore(Context context) {
		this.context = context;
		initDirectory();
	}

	/**
	 * Members must be TopicCount objects. An empty list writes nothing and leaves any earlier file
	 * in place.
	 */
	public void saveGroup(String group, String user, ArrayList members)
			throws IOException, JSONException {
		File file = new File(directory + File.separator + group);
		JSONArray umobj = new JSONArray();
		for (Object member : members) {
			umobj.put(ObjectSerializer.serialize((TopicCount) member));
		}

		if (umobj.length() > 0) {
			JSONObject obj = new JSONObject();
			obj.put("admin", user);
			obj.put("users", umobj);
			FileUtils.writeString(file, obj.toString());
		}
	}

	private void initDirectory() {
		directory = context.getFilesDir() + File.separator
				+ "friends";
		File dir = new File(directory);
		if (!dir.exists())
			dir.mkdirs();
	}

	public static void deleteFile(String filePath) {
		File file = new File(filePath);
		if (file.exists())
			file.delete();
	}
}
