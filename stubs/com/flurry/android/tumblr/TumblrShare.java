// Stand-in for the Tumblr sharing part of the Flurry SDK, which can't be had here: posting does
// nothing and never calls the post's listener.
package com.flurry.android.tumblr;

import android.content.Context;

public final class TumblrShare {
    private TumblrShare() {
    }

    public static void setOAuthConfig(String consumerKey, String consumerSecret) {
    }

    public static void post(Context context, PhotoPost post) {
    }
}
