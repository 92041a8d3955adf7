/*
 * Runnable that sets a bitmap on an image view. Both are held weakly, and nothing is set if either
 * has been collected or the bitmap was recycled after posting.
 */
package com.cydalin.newpowerselfie.phototaker.share;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

class SetImageTask implements Runnable {
    WeakReference viewRef;
    WeakReference refBmp;

    public SetImageTask(ImageView view, Bitmap bmp) {
        viewRef = new WeakReference(view);
        refBmp = new WeakReference(bmp);
    }

    @Override
    public void run() {
        ImageView view = (ImageView) viewRef.get();
        Bitmap bmp = (Bitmap) refBmp.get();
        if (view != null && bmp != null && !bmp.isRecycled()) {
            view.setImageBitmap(bmp);
        }
    }

}
