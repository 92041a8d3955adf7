// Stand-in for the Baidu feedback SDK, which can't be had here: register does nothing and the
// feedback screen is the plain stand-in FeedbackActivity.
package com.baidu.android.feedback;

import android.content.Context;
import android.content.Intent;

import com.baidu.android.feedback.ui.FeedbackActivity;

public final class FeedbackManager {
    private static FeedbackManager instance;
    private final Context context;

    private FeedbackManager(Context context) {
        this.context = context;
    }

    /** One instance, holding the application context of the first caller. */
    public static synchronized FeedbackManager getInstance(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new FeedbackManager(app != null ? app : context);
        }
        return instance;
    }

    public void register(String apiKey) {
    }

    public void startFeedbackActivity() {
        Intent intent = new Intent(context, FeedbackActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
