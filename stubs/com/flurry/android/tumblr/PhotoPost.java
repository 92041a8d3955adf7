// Stand-in for the photo post type of the Flurry SDK's Tumblr sharing, which can't be had here:
// the setters keep nothing, since the stand-in TumblrShare never posts.
package com.flurry.android.tumblr;

public class PhotoPost {
    public PhotoPost(String imagePath) {
    }

    public void setCaption(String caption) {
    }

    public void setWebLink(String webLink) {
    }

    public void setPostListener(PostListener listener) {
    }
}
