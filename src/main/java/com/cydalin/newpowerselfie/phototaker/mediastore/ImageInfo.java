/*
 * Holder that findImageInfo fills with an image id and its thumbnail's path and size.
 */
package com.cydalin.newpowerselfie.phototaker.mediastore;

public class ImageInfo {
    public int id;
    public int height;
    public String path;
    public int width;
}
