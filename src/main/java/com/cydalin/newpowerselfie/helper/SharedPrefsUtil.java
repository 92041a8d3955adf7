/*
 * Wraps the app's private "SharePrefs" preferences in static typed getters and setters backed by
 * the single instance that init creates. Before init every setter does nothing and every getter
 * returns its default; later init calls are ignored. One shared editor serves all writes, and each
 * write or removal is committed at once.
 */
package com.cydalin.newpowerselfie.helper;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class SharedPrefsUtil {

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    private static SharedPrefsUtil instance;

    private SharedPrefsUtil(Application context) {
        initPrefs(context);
    }

    private void initPrefs(Application context) {
        prefs = context.getSharedPreferences("SharePrefs",
                Context.MODE_PRIVATE);
        // The single editor is reused, so puts from different threads share its pending changes
        // until the next commit.
        editor = prefs.edit();
    }

    public static void init(Application context) {
        if (instance == null)
            instance = new SharedPrefsUtil(context);
    }

    public static void putBoolean(String key, boolean value) {
        if (instance != null) {
            instance.editor.putBoolean(key, value);
            // commit writes synchronously, so the value is stored by the time putBoolean returns.
            instance.editor.commit();
        }

    }

    /**
     * A key stored with another type throws ClassCastException; the key is then removed and
     * committed, so the mismatch is logged once and the default is returned on this read and on
     * later ones.
     */
    public static boolean getBoolean(String key, boolean defVal) {
        boolean result = defVal;
        if (instance != null) {
            try {
                result = instance.prefs.getBoolean(key, defVal);
            } catch (ClassCastException e) {
                instance.editor.remove(key);
                instance.editor.commit();
                Log.v("SharedPrefsUtil", e.getMessage());

            }
        }
        return result;
    }

    public static void putString(String key, String value) {
        if (instance != null) {
            instance.editor.putString(key, value);
            instance.editor.commit();
        }
    }

    public static String getString(String key, String defVal) {
        String result = defVal;
        if (instance != null) {
            try {
                result = instance.prefs.getString(key, defVal);
            } catch (ClassCastException e) {
                instance.editor.remove(key);
                instance.editor.commit();
                Log.v("SharedPrefsUtil", e.getMessage());

            }
        }
        return result;
    }

    public static void putInt(String key, int value) {
        if (instance != null) {
            instance.editor.putInt(key, value);
            instance.editor.commit();
        }
    }

    /**
     * Unlike the other getters, this one catches any exception and removes the key in every such
     * case.
     */
    public static float getFloat(String key, float defVal) {
        float result = defVal;
        if (instance != null) {
            try {
                result = instance.prefs.getFloat(key, defVal);
            } catch (Exception e) {
                instance.editor.remove(key);
                instance.editor.commit();
                Log.v("SharedPrefsUtil", e.getMessage());
            }
        }
        return result;
    }

    public static int getInt(String key, int defVal) {
        int result = defVal;
        if (instance != null) {
            try {
                result = instance.prefs.getInt(key, defVal);
            } catch (ClassCastException e) {
                instance.editor.remove(key);
                instance.editor.commit();
                Log.v("SharedPrefsUtil", e.getMessage());
            }
        }
        return result;
    }

    public static void remove(String key) {
        if (instance != null) {
            instance.editor.remove(key);
            instance.editor.commit();
        }
    }
}
