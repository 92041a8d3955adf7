// Stand-in for the feedback screen of the Baidu feedback SDK, which can't be had here: an empty
// Activity.
package com.baidu.android.feedback.ui;

import android.app.Activity;

public class FeedbackActivity extends Activity {
}
