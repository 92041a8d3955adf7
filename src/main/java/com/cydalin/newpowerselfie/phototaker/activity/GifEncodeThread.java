/*
 * Encodes the activity's image list into an animated GIF on a background thread. It sets the frame
 * size, delay and output file, then adds one frame per image in forward or reverse order, posting
 * progress as it goes. Frames come from the bitmap cache it shares with the preview thread, and
 * images not yet cached are loaded and added to it. The GIF is kept, its parameters saved and the
 * file scanned only when every image was visited and at least one frame was added; otherwise the
 * file is deleted. The running flag tells the preview thread to hold off while encoding goes on.
 */
package com.cydalin.newpowerselfie.phototaker.activity;

import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.cydalin.newpowerselfie.helper.PhotoPaths;

import java.io.File;

import wshz.GifHelper.GifEncoder;

class GifEncodeThread extends Thread {
    final PhotoGifActivity activity;
    public boolean cancelled = false;
    /**
     * Set for the whole encode. SurfaceDrawThread.waitIfPaused checks this flag and blocks the
     * preview while it is true.
     */
    public boolean running = false;

    GifEncodeThread(PhotoGifActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        int size = this.activity.imagePaths.size();

        if (size > 0) {
            this.running = true;

            // If the frame size is out of date, it is recomputed from the images before the
            // encoder is sized, and marked current.
            if (!this.activity.dirty) {
                this.activity.updateFrameSizeFromImages();
                this.activity.dirty = true;
            }

            this.activity.gifPath = PhotoPaths.createPhotoName(PhotoPaths.TYPE_GIF);
            GifEncoder encoder = GifEncoder.getInstance();
            encoder.setSize(this.activity.frameWidth,
                    this.activity.frameHeight);
            encoder.setRepeat(0);
            encoder.setDelay(this.activity.delayTime);
            encoder.setQuality(3);
            encoder.start(this.activity.gifPath);

            this.cancelled = false;
            int frameIndex = 0;
            int encodedFrames = 0; // 已编码的帧数

            int count = 0; //完成的帧数
            // Another thread can stop the loop by setting cancelled. The loop then exits with
            // count below size, which makes the code after it delete the GIF.
            for (count = 0; !this.cancelled && (count < size); count++) {
                if (this.activity.reverse) {
                    // Reverse order maps step 0 to the last image; with 5 images, step 1 uses
                    // index 3.
                    frameIndex = size - 1 - count;
                } else {
                    frameIndex = count;
                }

                Bitmap bitmap = null;
                String path = (String) this.activity.imagePaths
                        .get(frameIndex);

                if (path != null
                        && this.activity.bitmapCache.get(path) != null) {
                    bitmap = (Bitmap) this.activity.bitmapCache
                            .get(path);
                } else {
                    bitmap = this.activity.loadFrame(path);
                    this.activity.bitmapCache.put(path, bitmap);
                }

                // A frame that fails to load is skipped but still counts as a step, so count can
                // reach size with fewer frames actually added.
                if (bitmap != null) {
                    encoder.addFrame(bitmap);
                    encodedFrames++;
                }

                this.activity.lastValue = ((count + 1) * 100 / size);
                this.activity.uiHandler.sendEmptyMessage(1004);
            }

            encoder.finish();
            encoder.release();
            // This same condition decides both whether the GIF is kept and whether the completion
            // work further down runs.
            if ((count == size) && (encodedFrames > 0)) {
                this.activity.saveParams(this.activity.gifPath);
            } else {
                File file = new File(this.activity.gifPath);
                if (file.exists()) {
                    file.delete();
                }
            }

            this.running = false;
            // Called after running is cleared, so a preview that wakes up sees that encoding has
            // ended.
            this.activity.cancelDecode();

            if ((count == size) && (encodedFrames > 0)) {
                // 索引gif照片
                try {
                    MediaScannerConnection.scanFile(this.activity, 
                            new String[]{this.activity.gifPath}, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                public void onScanCompleted(String path, Uri uri) {
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Same dual-mode handshake as the video export: the first thread to finish only
                // counts itself, and the second posts message 2.
                if (this.activity.dualMode) {
                    if (this.activity.frameCount == 0) {
                        this.activity.frameCount += 1;
                    } else {
                        this.activity.uiHandler.sendEmptyMessageDelayed(2, 100L);
                    }
                } else {
                    this.activity.uiHandler.sendEmptyMessageDelayed(2, 100L);
                }
            }
        }
    }
}
