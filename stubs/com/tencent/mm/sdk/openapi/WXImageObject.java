// Stand-in for the old WeChat open SDK, which can't be had here; names are the obfuscated ones
// the app calls. This one: an image given by its file path.
package com.tencent.mm.sdk.openapi;

public class WXImageObject {
    public String imagePath;

    public void setImagePath(String path) {
        imagePath = path;
    }
}
