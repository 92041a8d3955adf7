/*
 * Shows remote images in ImageViews through the shared instance from getInstance, which keeps a
 * URL-to-bitmap cache of weak references. display uses a cached bitmap that is still reachable and
 * not recycled; otherwise it starts a BitmapLoadTask, which downloads through download and adds
 * the shown result to cache.
 */
package com.cydalin.newpowerselfie.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class ImageLoader {

    private static ImageLoader instance;

    /**
     * Raw map keyed by URL with WeakReference<Bitmap> values, so an entry can outlive its bitmap.
     */
    public Map cache = new HashMap();

    public static ImageLoader getInstance(){
        if (instance == null) instance = new ImageLoader();
        return instance;
    }

    public void display(Context context, String url, ImageView imageView){

        if (cache.containsKey(url)) {
            if ( ((WeakReference)cache.get(url)).get() != null
                    && !((Bitmap)((WeakReference) cache.get(url)).get()).isRecycled()) {
                imageView.setImageBitmap((Bitmap) ((WeakReference) cache.get(url)).get());
                return;
            }
        }

        BitmapLoadTask task = new BitmapLoadTask(this,imageView);
        task.execute(new String[]{url});
    }

    /**
     * Reads the whole body into memory with GET in 6 KB chunks, with a 20-second connect timeout;
     * network errors surface as IOException.
     */
    public static byte[] download(String urlstring) throws IOException {

        HttpURLConnection conn = (HttpURLConnection) new URL(urlstring).openConnection();
        conn.setRequestMethod("GET");

        conn.setConnectTimeout(20*1000);
        InputStream in = conn.getInputStream();

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024 * 6];
        int len = 0;
        while ( (len = in.read(buffer)) != -1) {
            baos.write(buffer,0,len);
        }
        in.close();
        return baos.toByteArray();
    }
}
