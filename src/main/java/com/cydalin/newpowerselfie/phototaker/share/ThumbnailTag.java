/*
 * Pairs a weakly held image view with a source path key and an optional loaded bitmap.
 * Construction stamps the key onto the view under a fixed tag id.
 */
package com.cydalin.newpowerselfie.phototaker.share;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class ThumbnailTag
{

    public Bitmap getBitmap()
    {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap)
    {
        this.bitmap = bitmap;
    }

    private void applyTag()
    {
        ImageView v = viewRef.get();
        v.setTag(-1412567296, key);
    }

    /**
     * Returns null once the view has been collected.
     */
    public ImageView getView()
    {
    	return viewRef.get();
    }
    
    public String getKey()
    {
        return key;
    }

    private final WeakReference<ImageView> viewRef;
    private Bitmap bitmap;
    private String key;

    public ThumbnailTag(ImageView v, String k)
    {
        viewRef = new WeakReference(v);
        key = k;
        applyTag();
    }
}
