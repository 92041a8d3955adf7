/*
 * Plays the image list as an animation on the preview surface. It draws one frame per pass into
 * the fitted destination rectangle, then sleeps until the frame delay has passed. The thread
 * blocks while the activity is paused or the GIF encoder is running. It shares the bitmap cache,
 * the frame counter, the reverse flag and the size flag with the activity and the export threads.
 * Images that fail to load are removed from the list so playback moves on. Sleeping posts message
 * 5 to the UI handler and then waits on this object's monitor until something notifies it.
 */
package com.cydalin.newpowerselfie.phototaker.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.SurfaceHolder;

import com.cydalin.newpowerselfie.R;

class SurfaceDrawThread extends Thread {
    final PhotoGifActivity activity;
    private BitmapDrawable placeholder; // 图片背景
    private Rect srcRect;// gif图片源矩形
    private Rect dstRect;// gif图片目标矩形
    private Rect dirtyRect;// 标记的矩形
    private SurfaceHolder surfaceHolder;
    private boolean stopped = false;
    private boolean drawPending = false;

    public SurfaceDrawThread(PhotoGifActivity activity,
            SurfaceHolder holder) {
        this.activity = activity;
        this.srcRect = new Rect();
        this.dstRect = new Rect();
        this.dirtyRect = new Rect();
        this.placeholder = (BitmapDrawable) activity.getResources()
                .getDrawable(R.drawable.camera_bottom);
        this.surfaceHolder = holder;
        this.drawPending = true;
    }

    // 合并两个矩形区域
    private Rect unionRect(Rect r1, Rect r2) {
        Rect r = new Rect();
        r.left = r1.left < r2.left ? r1.left : r2.left;
        r.top = r1.top < r2.top ? r1.top : r2.top;
        r.right = r1.right > r2.right ? r1.right : r2.right;
        r.bottom = r1.bottom > r2.bottom ? r1.bottom : r2.bottom;
        return r;
    }

    /**
     * Replaces any pending message 5 with one due after delay milliseconds, then waits on this
     * object until another thread calls notify, for example through wakeUp.
     */
    private synchronized void sleepFor(long delay) {
        try {
            activity.uiHandler.removeMessages(5);
            activity.uiHandler.sendEmptyMessageDelayed(5, delay);
            wait();
            return;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public synchronized void wakeUp() {
        this.notifyAll();
    }

    /**
     * Blocks while the activity is paused or the encode thread reports that it is running, and
     * returns at once otherwise.
     */
    public synchronized void waitIfPaused() throws InterruptedException {
        if (this.activity.paused
                || ((this.activity.videoThread != null) && this.activity.videoThread.running)) {
            wait();
        }
    }

    @Override
    public void run() {
        int index = 0;
        Canvas canvas = null;

        long timeStamp = 0;
        long endStamp = 0;

        // Fills the whole surface with the placeholder once before the first frame is drawn.
        if (this.surfaceHolder != null) {// 初始化绘制gif
            canvas = this.surfaceHolder.lockCanvas();
            this.placeholder.setBounds(0, 0, this.activity.surfaceView.getWidth(),
                    this.activity.surfaceView.getHeight());
            this.placeholder.draw(canvas);
            this.surfaceHolder.unlockCanvasAndPost(canvas);
        }

        while (!this.stopped) {
            // 暂停线程
            if (!this.drawPending) {
                try {
                    waitIfPaused();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            if (this.stopped) {
                break;
            }

            try {
                canvas = null;
                if (this.surfaceHolder != null) {
                    // When the frame size is stale, the old destination area is remembered so it
                    // can be cleared once the size is recomputed.
                    if (!this.activity.dirty) {
                        this.dirtyRect = new Rect(this.dstRect.left,
                                this.dstRect.top, this.dstRect.right,
                                this.dstRect.bottom);
                        this.activity.updateFrameSizeFromImages();
                        this.activity.dirty = true;
                    }

                    int width = this.activity.surfaceView.getWidth();
                    int height = this.activity.surfaceView.getHeight();
                    this.activity.fitRectToSurface(this.dstRect, width, height);
                    index++;

                    // The first five passes lock and repaint the whole surface with the
                    // placeholder.
                    if (index <= 5) {//初始化绘制5次
                        canvas = this.surfaceHolder.lockCanvas();
                        this.placeholder.setBounds(0, 0,
                                this.activity.surfaceView.getWidth(),
                                this.activity.surfaceView.getHeight());
                        this.placeholder.draw(canvas);
                    } else {
                        // After a size change, the union of the old and new destination areas is
                        // locked and repainted so the old frame leaves no trace. After that only
                        // dstRect is locked.
                        if (this.dirtyRect != null) {// 第一次锁定区域
                            this.dirtyRect = unionRect(this.dirtyRect, this.dstRect);
                            canvas = this.surfaceHolder.lockCanvas(this.dirtyRect);
                            this.placeholder.setBounds(0, 0,
                                    this.activity.surfaceView.getWidth(),
                                    this.activity.surfaceView.getHeight());
                            this.placeholder.draw(canvas);
                            this.dirtyRect = null;
                        } else {// 锁定dstRect区域
                            canvas = this.surfaceHolder.lockCanvas(this.dstRect);
                        }
                    }

                    timeStamp = 0;
                    endStamp = 0;

                    int size = this.activity.imagePaths.size();
                    if (size > 0
                            && this.activity.surfaceView.getWidth() != 0
                            && this.activity.surfaceView.getHeight() != 0) {
                        String path = null;
                        Bitmap frame = null;
                        int pos = 0;

                        timeStamp = System.currentTimeMillis();

                        // In reverse, counter 0 maps to the last image; with 4 images, counter 1
                        // picks index 2.
                        if (this.activity.reverse) {
                            pos = size - 1 - this.activity.counter;
                        } else {
                            pos = this.activity.counter;
                        }

                        path = (String) this.activity.imagePaths.get(pos);

                        if (path != null
                                && this.activity.bitmapCache.get(path) != null) {
                            frame = (Bitmap) this.activity.bitmapCache.get(path);
                        } else {
                            frame = this.activity.loadFrame(path);
                            this.activity.bitmapCache.put(path, frame);
                        }

                        // program the next GIF frame
                        this.activity.counter = ((this.activity.counter + 1) % size);

                        // A frame that is missing or recycled, or a canvas that could not be
                        // locked, or a stop request, drops this path from the list. The counter is
                        // wrapped if it now runs past the end, and the next frame is tried at once
                        // without sleeping.
                        if ((frame == null) || frame.isRecycled()
                                || (canvas == null) || this.stopped) {
                            this.surfaceHolder.unlockCanvasAndPost(canvas);
                            canvas = null;
                            this.activity.imagePaths.remove(path);
                            if (this.activity.counter >= this.activity.imagePaths.size()) {
                                this.activity.counter = 0;
                            }
                            // 无效帧：立即处理下一帧
                            continue;
                        } else {
                            int frameWidth = frame.getWidth();
                            int frameHeight = frame.getHeight();

                            this.srcRect.set(0, 0, frameWidth, frameHeight);
                            canvas.save();
                            canvas.setDrawFilter(this.activity.drawFilter);
                            canvas.drawBitmap(frame, this.srcRect,
                                    this.dstRect, null);
                            canvas.restore();
                            endStamp = System.currentTimeMillis();
                            this.surfaceHolder.unlockCanvasAndPost(canvas);
                            canvas = null;
                        }
                    } else {
                        this.surfaceHolder.unlockCanvasAndPost(canvas);
                        canvas = null;
                    }

                    // Only the drawing time is subtracted from the delay; with delayTime 200 and a
                    // 30 ms draw, the thread sleeps 170 ms. When drawing takes longer than the
                    // delay it sleeps 1 ms, and when nothing was drawn both stamps are 0, so it
                    // sleeps the full delay.
                    long elapsed = endStamp - timeStamp;
                    if (elapsed > this.activity.delayTime) {
                        sleepFor(1);
                    } else {
                        sleepFor(this.activity.delayTime - elapsed);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Releases a canvas that is still locked, so an error during drawing does not
                // leave the surface locked.
                if (canvas != null) {
                    try {
                        this.surfaceHolder.unlockCanvasAndPost(canvas);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    canvas = null;
                }
            }

            this.drawPending = false;
        }
    }

    /**
     * Sets a flag that the loop checks at the top of each pass, after waiting and before drawing;
     * a thread already waiting in sleepFor or waitIfPaused only sees it once it is woken.
     */
    public void quit() {
        this.stopped = true;
    }
}
