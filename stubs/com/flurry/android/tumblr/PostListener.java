// Stand-in for the post callback of the Flurry SDK's Tumblr sharing, which can't be had here.
package com.flurry.android.tumblr;

public interface PostListener {
    void onPostSuccess(Long postId);

    void onPostFailure(String errMessage);
}
