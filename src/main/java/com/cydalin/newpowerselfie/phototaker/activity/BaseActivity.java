/*
 * Base for screens that should be tracked: each instance joins ActivityStack in onCreate and
 * leaves it in onDestroy, and a Flurry analytics session opens in onStart and closes in onStop,
 * around the matching super calls.
 */
package com.cydalin.newpowerselfie.phototaker.activity;

import android.app.Activity;
import android.os.Bundle;

import com.cydalin.newpowerselfie.phototaker.analytics.AnalyticsTracker;

public abstract class BaseActivity extends Activity {
    public BaseActivity() {
    }

    protected void onStart() {
        AnalyticsTracker.startFlurrySession(this);
        super.onStart();
    }

    protected void onStop() {
        AnalyticsTracker.endFlurrySession(this);
        super.onStop();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.addActivity(this);
    }

    protected void onDestroy() {
        ActivityStack.removeActivity(this);
        super.onDestroy();
    }
}
