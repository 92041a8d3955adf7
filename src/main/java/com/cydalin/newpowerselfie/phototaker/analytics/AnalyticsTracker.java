/*
 * Static wrappers around FlurryAgent: the session calls bracket a screen's visible time, and every
 * event helper with parameters ends in logEventWithParams with a one-entry map or null.
 */
package com.cydalin.newpowerselfie.phototaker.analytics;

import android.content.Context;
import android.location.Criteria;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Flurry 事件统计
 */
public final class AnalyticsTracker {
    public static void startFlurrySession(Context context) {
        Criteria criteria = new Criteria();
        // Accuracy 2 is Criteria.ACCURACY_COARSE and power 1 is POWER_LOW; the criteria are set
        // before the session starts.
        criteria.setAccuracy(2);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(1);
        FlurryAgent.setLocationCriteria(criteria);
        FlurryAgent.onStartSession(context, "YOUR_FLURRY_API_KEY");
    }

    public static void endFlurrySession(Context context) {
        FlurryAgent.onEndSession(context);
    }

    public static void logEvent(String eventName) {
        FlurryAgent.logEvent(eventName);
    }

    /**
     * The event name doubles as the map key; a null value sends the event with a null map rather
     * than an empty one.
     */
    public static void logEventWithParam(String eventName, String value) {
        HashMap params = null;
        if(value != null) {
            params = new HashMap();
            params.put(eventName, value);
        }

        logEventWithParams(eventName, params);
    }

    public static void logEventWithParams(String eventName, Map<String, String> params) {
        FlurryAgent.logEvent(eventName, params);
    }

    public static void logEventWithKeyValue(String eventName, String key, String value) {
        HashMap params = null;
        // A map is built only when both key and value are non-null; otherwise params stays null.
        if(key != null && value != null) {
            params = new HashMap();
            params.put(key, value);
        }

        logEventWithParams(eventName, params);
    }
}
