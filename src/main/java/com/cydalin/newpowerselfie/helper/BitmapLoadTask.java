/*
 * Loads one image for an ImageView off the main thread: doInBackground downloads and decodes the
 * URL, then onPostExecute shows the bitmap and adds it to the owning ImageLoader's cache, keyed by
 * the URL saved in the background step.
 */
package com.cydalin.newpowerselfie.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

class BitmapLoadTask extends AsyncTask<String,Void,Bitmap> {

    final ImageLoader owner;

    private String url = null;

    /**
     * Weak, so a pending task does not keep a discarded view alive; showBitmap skips the view once
     * it has been collected.
     */
    private final WeakReference viewRef ;

    public BitmapLoadTask(ImageLoader imageLoader,
                          ImageView view) {
        this.owner = imageLoader;
        this.viewRef = new WeakReference(view);
    }

    protected Bitmap decodeUrl(String... params) {
        byte[] data = null;
        Bitmap bitmap = null;

        url = params[0];
        try {
            if (url != null) {
                data = ImageLoader.download(url);
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        // A failed download is printed and leaves data null, so the task yields null;
        // decodeByteArray also gives null for undecodable bytes.
        if (data != null && data.length != 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            bitmap = BitmapFactory.decodeByteArray(data,0,data.length,options);
        }

        return bitmap;
    }

    protected void showBitmap(Bitmap bitmap) {
        if (viewRef != null && bitmap != null) {
            final ImageView imageView = (ImageView)viewRef.get();
            if (imageView != null) {
                imageView.setImageBitmap(bitmap);
                owner.cache.put(url,new WeakReference(bitmap));
            }
        }

    }

    @Override
    protected Bitmap doInBackground(String... strings) {
        return decodeUrl(strings);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        showBitmap(bitmap);
    }
}
