// Stand-in for the feedback-message receiver of the Baidu feedback SDK, which can't be had here:
// it hands the string extra "message" of the received intent (null when absent) to onFBMessage.
package com.baidu.android.feedback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class BDFeedbackReceiver extends BroadcastReceiver {
    public static final String EXTRA_MESSAGE = "message";

    @Override
    public void onReceive(Context context, Intent intent) {
        onFBMessage(context, intent == null ? null : intent.getStringExtra(EXTRA_MESSAGE));
    }

    public abstract void onFBMessage(Context context, String message);
}
