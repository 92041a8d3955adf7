/*
 * Gives one process-wide wrapper around the private "sns_infos_v2" preferences file, created
 * lazily. Creating it first empties the older "sns_infos" file. Each write is committed at once.
 */
package app.share.task;

import android.content.Context;
import android.content.SharedPreferences;

public class SnsPreferences {

	private static SnsPreferences instance;

	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	private SnsPreferences(Context context) {
		this.initPreferences(context);
	}

	private void initPreferences(Context context) {
		SharedPreferences older_preferences = context.getSharedPreferences("sns_infos", Context.MODE_PRIVATE);
		older_preferences.edit().clear().commit();

		preferences = context.getSharedPreferences("sns_infos_v2", Context.MODE_PRIVATE);
		editor = preferences.edit();
	}

	/**
	 * The application context is stored instead of the caller's, so the static instance does not
	 * keep a short-lived Activity alive.
	 */
	public static SnsPreferences getInstance(Context context) {
		if (instance == null) {
			instance = new SnsPreferences(context.getApplicationContext());
		}
		return instance;
	}

	public void putString(String key, String value) {
		// These methods go through the static instance rather than this; while it is null they do
		// nothing or return defValue.
		if (instance != null) {
			instance.editor.putString(key, value);
			instance.editor.commit();
		}
	}

	public String getString(String key, String defValue) {
		String value = defValue;
		if (instance != null) {
			value = instance.preferences.getString(key, defValue);
		}
		return value;
	}

	public void remove(String key) {
		if (instance != null) {
			instance.editor.remove(key);
			instance.editor.commit();
		}
	}

}
