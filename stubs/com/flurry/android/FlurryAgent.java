// Stand-in for the Flurry analytics SDK, which can't be had here: every call is a no-op and
// nothing is sent anywhere.
package com.flurry.android;

import android.content.Context;
import android.location.Criteria;

import java.util.Map;

public final class FlurryAgent {
    private FlurryAgent() {
    }

    public static void setLogEnabled(boolean enabled) {
    }

    public static void init(Context context, String apiKey) {
    }

    public static void setLocationCriteria(Criteria criteria) {
    }

    public static void onStartSession(Context context, String apiKey) {
    }

    public static void onEndSession(Context context) {
    }

    public static void logEvent(String eventName) {
    }

    public static void logEvent(String eventName, Map<String, String> params) {
    }
}
