/*
 * Connects the preview SurfaceView's lifecycle to the drawing thread: a valid new surface is
 * handed to the UI handler, which starts the thread after 100 ms, and a destroyed surface stops
 * that thread.
 */
package com.cydalin.newpowerselfie.phototaker.activity;

import android.os.Message;
import android.view.SurfaceHolder;

class SurfaceCallback implements SurfaceHolder.Callback {
    final PhotoGifActivity activity;

    SurfaceCallback(PhotoGifActivity activity) {
        this.activity = activity;
    }

    public void surfaceChanged(SurfaceHolder holder,
            int format, int width, int height) {

    }

    public void surfaceCreated(SurfaceHolder holder) {
        if (holder.getSurface().isValid()) {
            Message msg = new Message();
            msg.what = 4;
            msg.obj = holder;
            this.activity.uiHandler.sendMessageDelayed(msg, 100L);
        }
    }

    /**
     * Stops the thread first, then calls cancelDecode, then drops the reference so that a new
     * surface starts a fresh thread through message 4.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (this.activity.frameThread != null) {
            this.activity.frameThread.quit();
            this.activity.cancelDecode();
            this.activity.frameThread = null;
        }
    }
}
