/*
 * Turns incoming camera frames into an on-screen picture, with an optional pixel effect. On the GL
 * thread, onDrawFrame first builds an EffectEngine from the attached CaptureEffectSettings when
 * none exists. It then drains the tasks queued by runOnGlThread and polls a frame from renderer.
 * The frame is converted into pixelBuffer, the effect runs on it, and the pixels are uploaded as a
 * texture that the current CaptureTarget draws. onParamsChanged fits the frame into the view by
 * scaling either the quad vertices or the texture coordinates, and getFrameBitmap reads
 * pixelBuffer back through those same coordinates. Filter swaps, texture loads and bitmap uploads
 * from other threads go through the task queue, so their GL work runs on the GL thread.
 */
package com.cydalin.newpowerselfie.phototaker.capturemodule;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLES20;

import com.cydalin.newpowerselfie.effectengineserver.EffectBitmapProvider;
import com.cydalin.newpowerselfie.effectengineserver.EffectRequirements;
import com.cydalin.newpowerselfie.effectengineserver.jni.EffectEngine;
import com.cydalin.newpowerselfie.helper.SharedPrefsUtil;
import com.cydalin.newpowerselfie.jni.CSConvEngine;
import com.cydalin.newpowerselfie.jni.EditEngine;
import com.cydalin.newpowerselfie.jni.ImageEngine;
import com.cydalin.newpowerselfie.phototaker.capturemodule.render.CaptureTarget;
import com.cydalin.newpowerselfie.phototaker.capturemodule.render.PassThroughFilter;
import com.cydalin.newpowerselfie.phototaker.capturemodule.render.PixelTarget;
import com.cydalin.newpowerselfie.phototaker.capturemodule.util.QuadGeometry;
import com.cydalin.newpowerselfie.phototaker.capturemodule.util.TextureUtil;
import com.cydalin.newpowerselfie.phototaker.crypto.FilterManager;

import java.lang.ref.SoftReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.LinkedList;
import java.util.Queue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

// Converts each frame to pixels, applies the EffectEngine effect, then uploads and draws it as a texture
public class PixelRenderer extends BaseEffectRenderer {

    /**
     * Full-screen quad as x, y pairs, with corners in the order bottom-left, bottom-right,
     * top-left, top-right; onParamsChanged scales copies of it and never writes to this array.
     */
    private static final float[] QUAD_VERTICES = new float[]{
            -1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f
    };

    // OpenGL scene parameters
    private final FloatBuffer vertexBuffer;
    /**
     * Filled only by onParamsChanged, which needs a frame size, so it holds no layout until the
     * first frame or texture arrives; getFrameBitmap reads it back.
     */
    private final FloatBuffer texCoordBuffer;
    /**
     * -1 means no texture; the upload helpers receive it and return the id to keep.
     */
    int textureId = -1;

    /**
     * Guarded by its own lock rather than the renderer's, and drained in order at the start of
     * each onDrawFrame.
     */
    private final Queue<Runnable> taskQueue;

    /**
     * Heap buffer of exactly width2 * height2 ints; onDrawFrame replaces it when the frame size
     * changes, and it also serves as the last frame to redraw when no new frame arrives.
     */
    private IntBuffer pixelBuffer;
    /** How pixelBuffer holds a pixel: 8193 an ARGB int, 8209 R, G, B, A bytes. */
    private int pixelFormat;
    // size of the latest frame
    int width2;
    /**
     * Zero means no frame yet, which makes onParamsChanged do nothing; setBitmap and the texture
     * loaders also set these.
     */
    int height2;

    /**
     * Surface size from onSurfaceChanged; onPause zeroes it.
     */
    private int viewWidth;
    private int viewHeight;

    /**
     * Built lazily in onDrawFrame and dropped by setEffectId when the effect changes, so null
     * means a new engine is due on the next frame once effectConfig is set.
     */
    private EffectEngine effectEngine = null;
    private CaptureEffectSettings effectConfig;
    /**
     * Soft, so the collector may drop the effect bitmap's pixels under memory pressure;
     * onDrawFrame reloads them, and cachedWidth and cachedHeight give their size.
     */
    private SoftReference<IntBuffer> cachedBitmapBuffer = null;
    private int cachedWidth = 0;
    private int cachedHeight = 0;
    /**
     * Counts frames converted from new data; resetParams resets it.
     */
    private int frameCount = 0;

    CaptureTarget filter = null;
    /**
     * Holds the replaced filter until the GL thread releases it; set only when no filter is
     * already waiting.
     */
    CaptureTarget pendingFilter = null;

    // true when the filter was passed in by the caller
    private boolean filterOwned = false;

    /**
     * resetParams runs first, while filter is still null and textureId is -1, so its onPause
     * releases nothing; the texture coordinates stay unset until onParamsChanged.
     */
    public PixelRenderer() {
        resetParams();

        taskQueue = new LinkedList<>();

        this.filter = new PassThroughFilter();

        // set up vertex coordinates of quad
        vertexBuffer = ByteBuffer.allocateDirect(QUAD_VERTICES.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        vertexBuffer.put(QUAD_VERTICES).position(0);

        // allocate texture coordinates of quad
        texCoordBuffer = ByteBuffer.allocateDirect(QuadGeometry.DEFAULT_TEX_COORDS.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
    }

    /**
     * Same as the default constructor, but draws through the given target instead of a
     * PassThroughFilter.
     */
    public PixelRenderer(CaptureTarget target) {
        resetParams();

        taskQueue = new LinkedList<>();

        this.filter = target;

        // set up vertex coordinates of quad
        vertexBuffer = ByteBuffer.allocateDirect(QUAD_VERTICES.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        vertexBuffer.put(QUAD_VERTICES).position(0);

        // allocate texture coordinates of quad
        texCoordBuffer = ByteBuffer.allocateDirect(QuadGeometry.DEFAULT_TEX_COORDS.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        filterOwned = true;
    }

    // release OpenGL resources + Android resources
    @Override
    public synchronized void onPause() {
        // glDeleteTextures acts on the context current on the calling thread; afterwards
        // onDrawFrame must reallocate pixelBuffer and build a new effect engine.
        if (this.filter != null) {
            this.filter.release();
        }

        if (-1 != textureId) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = -1;
        }

        // Zeroing width2 and height2 makes onParamsChanged a no-op until a new frame sets the
        // size.
        pixelBuffer = null;
        width2 = 0;
        height2 = 0;

        viewWidth = 0;
        viewHeight = 0;

        if (effectEngine != null) {
            effectEngine.release();
            effectEngine = null;
        }

        cachedBitmapBuffer = null;
        cachedWidth = 0;
        cachedHeight = 0;

        System.gc();
    }

    @Override
    public synchronized void resetParams() {
        super.resetParams();

        frameCount = 0;
        // Runs after the base reset, so a reset also releases the filter, texture and effect
        // engine.
        onPause();
    }

    /**
     * The new filter takes effect at once for callers, but releasing the old filter and
     * initializing the new one need the GL context, so that work is queued; pendingFilter keeps
     * the filter that was in place before the first such swap.
     */
    public void addObserver(CaptureTarget t) {
        if (pendingFilter == null) {
            pendingFilter = this.filter;
        }

        this.filter = t;

        runOnGlThread(new Runnable() {

            @Override
            public void run() {
                if (pendingFilter != null) {
                    pendingFilter.release();
                    pendingFilter = null;
                }

                filter.init();
                // Leaves the new filter's program bound for the draws that follow.
                GLES20.glUseProgram(filter.getProgram());
            }
        });
    }

    @Override
    public synchronized void onResume() {
        // Acts only when a texture exists; the queued task rebuilds the filter and deletes the
        // texture, so the next upload starts again from -1.
        if (-1 != textureId) {
            runOnGlThread(new Runnable() {

                @Override
                public void run() {
                    if (pendingFilter != null) {
                        pendingFilter.release();
                        pendingFilter = null;
                    }

                    if (filter != null) {
                        filter.release();
                        filter.init();
                    }

                    if (-1 != textureId) {
                        GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
                        textureId = -1;
                    }
                }
            });
        }
    }

    @Override
    public void runOnGlThread(Runnable r) {
        // A task queued before the drain, as by createEffect's addObserver call, runs in that same
        // frame; a task queued by another task also runs, since the drain loop rechecks isEmpty.
        synchronized (taskQueue) {
            taskQueue.add(r);
        }
    }

    @Override
    public synchronized void onParamsChanged() {
        // Fits the frame inside the view while keeping its aspect ratio. Example: a 640x480 frame
        // in a 1080x1920 view gives scale min(1.6875, 4) = 1.6875 and a scaled size of 1080x810,
        // so widthRatio is 1 and heightRatio is 810/1920 = 0.421875.
        if (width2 != 0 && height2 != 0) {
            // get the desired width and height of viewport
            float w = viewWidth;
            float h = viewHeight;

            // swap width and height due to orientation
            if (height == 3 || height == 1) {
                w = viewHeight;
                h = viewWidth;
            }

            // get scale factor
            float scale = Math.min(w / (float) width2, h / (float) height2);

            // frame size scaled into the viewport
            int scaledWidth = Math.round(width2 * scale);
            int scaledHeight = Math.round(scale * height2);

            float widthRatio;
            float heightRatio;
            // The side that falls short of the view gets a ratio below 1; the width check comes
            // first.
            if (scaledWidth != w) {
                heightRatio = 1.0f;
                widthRatio = scaledWidth / w;
            } else if (scaledHeight != h) {
                heightRatio = scaledHeight / h;
                widthRatio = 1.0f;
            } else {
                heightRatio = 1.0f;
                widthRatio = 1.0f;
            }

            float[] vertices = QUAD_VERTICES;
            float[] texCoords = QuadGeometry.getTexCoords(height, mirrorHorizontal, mirrorVertical);
            // adjust the texture coordinates instead of the quad
            if (width == 1) {
                float widthInset = (1.0f - widthRatio) / 2.0f;
                float heightInset = (1.0f - heightRatio) / 2.0f;
                texCoords = new float[]{
                        flipCoordinate(texCoords[0], heightInset), flipCoordinate(texCoords[1], widthInset),
                        flipCoordinate(texCoords[2], heightInset), flipCoordinate(texCoords[3], widthInset),
                        flipCoordinate(texCoords[4], heightInset), flipCoordinate(texCoords[5], widthInset),
                        flipCoordinate(texCoords[6], heightInset), flipCoordinate(texCoords[7], widthInset),
                };
            } else {
                // change size to new ratio
                vertices = new float[]{
                        vertices[0] * widthRatio, vertices[1] * heightRatio, vertices[2] * widthRatio, vertices[3] * heightRatio,
                        vertices[4] * widthRatio, vertices[5] * heightRatio, vertices[6] * widthRatio, vertices[7] * heightRatio
                };
            }

            try {
                // clear resets position and limit so all eight floats can be rewritten;
                // position(0) leaves both buffers ready for drawing.
                vertexBuffer.clear();
                vertexBuffer.put(vertices).position(0);
                texCoordBuffer.clear();
                texCoordBuffer.put(texCoords).position(0);
            } catch (Exception e) {
            }

            if (filter != null) {
                // Lets the filter react to the new geometry.
                filter.onLayoutChanged();
            }
        }
    }

    /**
     * Snaps a coordinate to its inset edge: 0 becomes inset and any other value becomes 1 - inset,
     * so with an inset of 0.1 the range 0..1 becomes 0.1..0.9.
     */
    private float flipCoordinate(float coord, float inset) {
        if (coord != 0.0f) {
            return 1.0f - inset;
        }
        return inset;
    }

    // true when the effect is not runnable or not supported here, or needs its extra bitmap
    private boolean needsFallback(int effectId) {
        return !EffectRequirements.isRunnableEffectId(effectId)
                || !FilterManager.isSupported(effectId)
                || EffectRequirements.needsExtraParam(effectId);
    }

    /**
     * Loads the effect's extra bitmap, caches its pixels softly together with their size, and
     * returns them. An OutOfMemoryError or a failed conversion yields null, and a failed
     * conversion also clears the cache. The returned reference is strong, so the cache cannot
     * empty while the caller holds it.
     */
    private IntBuffer loadEffectBitmap(int effectId) {
        Bitmap bitmap = null;
        try {
            bitmap = EffectBitmapProvider.loadPreviewBitmap(effectId);
        } catch (OutOfMemoryError e) {
        }

        IntBuffer intBuffer = null;
        if (bitmap != null) {
            intBuffer = EffectEngine.toIntBuffer(bitmap);
            if (intBuffer != null) {
                cachedBitmapBuffer = new SoftReference<>(intBuffer);
                cachedWidth = bitmap.getWidth();
                cachedHeight = bitmap.getHeight();
                intBuffer = cachedBitmapBuffer.get();
            } else {
                cachedBitmapBuffer = null;
                cachedWidth = 0;
                cachedHeight = 0;
            }

            // The bitmap itself is not kept after conversion.
            bitmap.recycle();
        }

        return intBuffer;
    }

    // release the EffectEngine when the effect id changed; a new one is created on the next frame
    public synchronized void setEffectId(int effectId) {
        // Only compares the argument with the running engine's mode. onDrawFrame builds the new
        // engine from effectConfig.effectTypeId, not from this argument, and with no engine yet
        // this does nothing.
        if (effectEngine != null && effectEngine.getMode() != effectId) {
            effectEngine.release();
            effectEngine = null;

            cachedBitmapBuffer = null;
            cachedWidth = 0;
            cachedHeight = 0;
        }
    }

    /**
     * Ids below 4096 are applied to the pixel array by effectEngine through a PassThroughFilter;
     * other ids go to a PixelTarget. Called from onDrawFrame before the queue drains, so any
     * filter swap queued here completes in the same frame.
     */
    private void createEffect(int effectId) {
        effectEngine = new EffectEngine();
        effectEngine.init(effectId);

        if (effectId < 4096) {
            if (!(filter instanceof PassThroughFilter)) {
                addObserver(new PassThroughFilter());
            }

            // The casts below are valid because filter was just replaced by a PassThroughFilter if
            // it was not already one.
            filter.init();

            // effectEnabled decides in onDrawFrame whether frames are converted to ARGB ints and
            // processed, or drawn unchanged.
            if (EffectRequirements.isRunnableEffectId(effectId) && FilterManager.isSupported(effectId)) {
                if (EffectRequirements.needsExtraParam(effectId)) {
                    loadEffectBitmap(effectId);
                }
                ((PassThroughFilter) filter).effectEnabled = true;
            } else {
                ((PassThroughFilter) filter).effectEnabled = false;
            }
        } else {
            if (!(filter instanceof PixelTarget)) {
                addObserver(new PixelTarget(effectId));
            } else {
                // An existing PixelTarget is reused and given the stored intensity (default 0) and
                // the new id; a new one gets the id through its constructor.
                filter.init();

                float val = SharedPrefsUtil.getFloat("intensity", 0.0f);
                ((PixelTarget)filter).setIntensity(val);
                ((PixelTarget)filter).setEffectId(effectId);
            }
        }
    }

    private synchronized void releaseEffect() {
        if (effectEngine != null) {
            effectEngine.release();
            effectEngine = null;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // Releases the engine if the renderer is collected without a pause.
        releaseEffect();
        super.finalize();
    }

    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig eglconfig) {
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glDisable(2929 /* GL_DEPTH_TEST */);

        // A new surface brings a new context, so the filter's GL objects are created again.
        filter.init();
    }

    @Override
    public void onSurfaceChanged(GL10 gl10, int w, int h) {
        // The view size feeds both onParamsChanged and getFrameBitmap.
        GLES20.glViewport(0, 0, w, h);
        viewWidth = w;
        viewHeight = h;

        onParamsChanged();
    }

    @Override
    public synchronized void onDrawFrame(GL10 gl) {
        // create effect
        if (effectEngine == null && effectConfig != null) {
            // Runs before the queue drain, so a filter swap that createEffect queues happens in
            // this frame.
            createEffect(effectConfig.effectTypeId);
        }

        // poll runnable task from taskQueue
        synchronized (taskQueue) {
            while (!taskQueue.isEmpty()) {
                taskQueue.poll().run();
            }
        }

        // Redraw background color
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        if (renderer != null) {
            FrameBuffer frameBuffer = renderer.pollFrame();
            if (frameBuffer != null && frameBuffer.data != null) {
                // A size change rebuilds the geometry before the pixel buffer size is checked.
                if (frameBuffer.width != width2 || frameBuffer.height != height2) {
                    width2 = frameBuffer.width;
                    height2 = frameBuffer.height;

                    onParamsChanged();
                }

                // check pixels buffer size
                if (pixelBuffer != null && pixelBuffer.capacity() != width2 * height2) {
                    pixelBuffer = null;
                }

                if (pixelBuffer == null) {
                    try {
                        pixelBuffer = IntBuffer.allocate(width2 * height2);
                    } catch (OutOfMemoryError e) {
                    }

                    // Without a buffer the method returns early, skipping the draw and
                    // resumeNotifications.
                    if (pixelBuffer == null) {
                        return;
                    }
                }

                if (filter instanceof PassThroughFilter) {
                    if (((PassThroughFilter) filter).effectEnabled) {
                        // ARGB conversion is used only for effect processing; the upload below
                        // reads the effect's result from this same array.
                        CSConvEngine.convertBI(frameBuffer.data.array(), pixelBuffer.array(), frameBuffer.timestamp, 8193, width2, height2);
                        pixelFormat = 8193;
                        // The frame goes back to the renderer as soon as its data is converted
                        // into pixelBuffer.
                        renderer.recycle(frameBuffer);

                        if (EffectRequirements.needsExtraParam(effectConfig.effectTypeId)) {
                            // If the soft cache was never filled, the effect is skipped for this
                            // frame; if the collector cleared it, the bitmap is reloaded.
                            if (cachedBitmapBuffer != null) {
                                IntBuffer paletteBuffer = cachedBitmapBuffer.get();
                                if (paletteBuffer == null) {
                                    paletteBuffer = loadEffectBitmap(effectConfig.effectTypeId);
                                }

                                if (paletteBuffer != null) {
                                    effectEngine.doMergePixels(pixelBuffer.array(), width2, height2, paletteBuffer.array(), cachedWidth, cachedHeight);
                                }
                            }
                        } else {
                            effectEngine.doEffectPixels(pixelBuffer.array(), width2, height2);
                            // The decolor effects report the colour under the sampling point.
                            if (effectEngine.getMode() == 63 || effectEngine.getMode() == 75) {
                                int[] args = new int[4];
                                // The picked colour is published only when getParams returns 0, in
                                // the order blue, green, red, tolerance, and it replaces the
                                // shared DecolorParams.instance.
                                if (effectEngine.getParams(args) == 0) {
                                    DecolorParams picked = new DecolorParams();
                                    picked.blue = args[0];
                                    picked.green = args[1];
                                    picked.red = args[2];
                                    picked.tolerance = args[3];
                                    DecolorParams.instance = picked;
                                }
                            }
                        }
                    } else {
                        // With the effect off, the frame is converted to the R, G, B, A byte
                        // layout and drawn as it is.
                        CSConvEngine.convertBI(frameBuffer.data.array(), pixelBuffer.array(), frameBuffer.timestamp, 8209, width2, height2);
                        pixelFormat = 8209;
                        renderer.recycle(frameBuffer);
                    }
                } else {
                    CSConvEngine.convertBI(frameBuffer.data.array(), pixelBuffer.array(), frameBuffer.timestamp, 8209, width2, height2);
                    pixelFormat = 8209;
                    renderer.recycle(frameBuffer);
                }

                // update texture by pixels array
                textureId = TextureUtil.updateTexture(pixelBuffer, width2, height2, textureId);
                // Draws with the geometry that onParamsChanged last wrote into the two buffers.
                filter.draw(textureId, vertexBuffer, texCoordBuffer);

                frameCount++;
            } else if (pixelBuffer != null) {
                // update texture by pixels array
                textureId = TextureUtil.updateTexture(pixelBuffer, width2, height2, textureId);
                // With no new frame, the last converted pixels are uploaded and drawn again.
                filter.draw(textureId, vertexBuffer, texCoordBuffer);
            }
            // just use texture for drawing
        } else if (-1 != textureId) {
            // With no frame source, a texture set by setBitmap or the loaders is drawn as it is.
            filter.draw(textureId, vertexBuffer, texCoordBuffer);
        }

        resumeNotifications();
    }

    /**
     * The box of width x height at the centre of the view, as the quad last drew the frame there,
     * turned, mirrored and cropped by the texture coordinates; null before a frame is drawn. The
     * corners run bottom-left, bottom-right, top-left, top-right, so a point is the mix of the top
     * and bottom edges; a box beyond the view reads on along them.
     */
    public synchronized Bitmap getFrameBitmap(int width, int height) {
        // pixelBuffer is null before the first frame and after onPause.
        if (pixelBuffer == null || width <= 0 || height <= 0) {
            return null;
        }
        float[] tc = new float[8];
        // Reads the eight coordinates, then rewinds the buffer so the next draw reads it from the
        // start.
        texCoordBuffer.position(0);
        texCoordBuffer.get(tc).position(0);
        int[] src = pixelBuffer.array();
        int[] out = new int[width * height];
        // Before onSurfaceChanged, the requested box counts as the whole view.
        int vw = viewWidth > 0 ? viewWidth : width;
        int vh = viewHeight > 0 ? viewHeight : height;
        for (int y = 0; y < height; y++) {
            // v runs from 0 at the top row towards 1 at the bottom and samples pixel centres; for
            // example, vh 1000 and height 200 give v = 400.5 / 1000 = 0.4005 for y 0.
            float v = ((vh - height) / 2f + y + 0.5f) / vh;
            for (int x = 0; x < width; x++) {
                float u = ((vw - width) / 2f + x + 0.5f) / vw;
                // Bilinear mix of the four corner coordinates: weight 1 - v takes the top pair
                // tc[4..7], and weight v takes the bottom pair tc[0..3].
                float s = (1 - v) * ((1 - u) * tc[4] + u * tc[6]) + v * ((1 - u) * tc[0] + u * tc[2]);
                float t = (1 - v) * ((1 - u) * tc[5] + u * tc[7]) + v * ((1 - u) * tc[1] + u * tc[3]);
                // Nearest source pixel, clamped to the frame, so coordinates outside 0..1 read the
                // edge pixels.
                int sx = Math.min(width2 - 1, Math.max(0, (int) (s * width2)));
                int sy = Math.min(height2 - 1, Math.max(0, (int) (t * height2)));
                int p = src[sy * width2 + sx];
                // In the byte layout the lowest and third bytes are swapped, so 0x11223344 becomes
                // 0x11443322; ARGB ints are copied unchanged.
                out[y * width + x] = pixelFormat == 8193 ? p : (p & 0xff00ff00) | ((p & 0xff) << 16) | ((p >> 16) & 0xff);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(out, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Uploads a still picture as the texture on the GL thread and passes flag on to the upload
     * unchanged. width2 and height2 take the original size, not the padded one, and pixelBuffer is
     * left as it is.
     */
    public void setBitmap(final Bitmap bitmap, final boolean flag) {
        if (bitmap != null) {
            runOnGlThread(new Runnable() {

                @Override
                public void run() {
                    Bitmap newBit = null;
                    // pad an odd width to an even one
                    if (bitmap.getWidth() % 2 == 1) {
                        newBit = Bitmap.createBitmap(bitmap.getWidth() + 1, bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(newBit);
                        canvas.drawARGB(0, 0, 0, 0);

                        // fill the bitmap data
                        if (!bitmap.isRecycled()) {
                            canvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
                        } else {
                            Throwable throwable = new Throwable();
                            StackTraceElement[] stackTrace = throwable.getStackTrace();
                            new Throwable(stackTrace[0].getFileName() + ": Line " + stackTrace[0].getLineNumber());
                        }
                    }

                    Bitmap b = newBit == null ? bitmap : newBit;
                    textureId = TextureUtil.updateTexture(b, textureId, flag);
                    if (newBit != null) {
                        // The padded copy is needed only for the upload.
                        newBit.recycle();
                    }

                    // get size of bitmap
                    width2 = bitmap.getWidth();
                    height2 = bitmap.getHeight();

                    onParamsChanged();
                }
            });
        }
    }

    /**
     * EditEngine loads the texture for the given unit and size on the GL thread; that size then
     * drives the layout.
     */
    public void loadTexture(final int textureUnit, final int w, final int h) {
        runOnGlThread(new Runnable() {

            @Override
            public void run() {
                textureId = EditEngine.nativeLoadTexture(textureUnit, w, h, textureId);

                // update size of bitmap
                width2 = w;
                height2 = h;

                onParamsChanged();
            }
        });
    }

    /**
     * Same as loadTexture, but through ImageEngine.
     */
    public void loadImageTexture(final int textureUnit, final int w, final int h) {
        runOnGlThread(new Runnable() {

            @Override
            public void run() {
                textureId = ImageEngine.nativeLoadTexture(textureUnit, w, h, textureId);

                // update size of bitmap
                width2 = w;
                height2 = h;

                onParamsChanged();
            }
        });
    }

    @Override
    public synchronized void setHeight(int h) {
        // height selects the quarter turn in onParamsChanged, so the layout is rebuilt at once.
        super.setHeight(h);
        onParamsChanged();
    }

    @Override
    public synchronized void setMirrorMode(int mode) {
        // The texture coordinates depend on the mirror flags, so the layout is rebuilt.
        super.setMirrorMode(mode);
        onParamsChanged();
    }

    @Override
    public synchronized void setWidth(int w) {
        // width decides between cropping and letterboxing in onParamsChanged.
        super.setWidth(w);
        onParamsChanged();
    }

    @Override
    public synchronized void attachEngine(ConfigNotifier configNotifier) {
        super.attachEngine(configNotifier);

        // The new settings are compared with the old ones before being stored, so an id change
        // drops the running engine and the next frame builds one for the new id.
        int effectId = ((CaptureEffectSettings) configNotifier).effectTypeId;
        if (effectConfig == null || effectConfig.effectTypeId != effectId) {
            setEffectId(effectId);
        }

        effectConfig = (CaptureEffectSettings) configNotifier;
    }

    /**
     * May return null, because the engine exists only once onDrawFrame has built it.
     */
    @Override
    public EffectEngine createEngine() {
        // created in onDrawFrame
        return effectEngine;
    }

    @Override
    public synchronized void onConfigUpdated(String key, Object param) {
        // load bitmap cache
        if (key.equals("ASPECT_ID") && needsFallback((Integer) param)) {
            // Loads the bitmap for the current effect, not for the id in param.
            loadEffectBitmap(effectConfig.effectTypeId);
        }

        // param is cast to the type that each key carries; any other key is ignored.
        if (key.equals("EFFECT_ID")) {
            setEffectId((Integer) param);
        } else if (key.equals("PERCENT")) {
            if (effectEngine != null) {
                // Applies only to an engine that already exists.
                effectEngine.setIntParam((Integer) param);
            }
        } else if (key.equals("DECOLOR_PARAM")) {
            // Only modes 63 and 75 take the picked colour and the point given by yPercent and
            // xPercent.
            if (effectEngine != null && (effectEngine.getMode() == 63 || effectEngine.getMode() == 75)) {
                DecolorParams decolorParams = (DecolorParams)param;
                if (decolorParams != null) {
                    effectEngine.setRectParam(decolorParams.blue, decolorParams.green, decolorParams.red, decolorParams.tolerance);
                    effectEngine.setFloatPairParam(decolorParams.yPercent, decolorParams.xPercent);
                }
            }
        } else if (key.equals("TILTSHIFT_PARAM")) {
            // Only mode 1041 takes these parameters.
            if (effectEngine != null && effectEngine.getMode() == 1041) {
                EffectParams tsParams = (EffectParams)param;
                if (tsParams != null) {
                    effectEngine.setPairParam(tsParams.sizeX, tsParams.sizeY);
                    effectEngine.setFlagA(tsParams.offsetX);
                    effectEngine.setFlagB(tsParams.offsetY);
                    effectEngine.setFlagC(tsParams.angle);
                    effectEngine.setScaleParam(tsParams.scale);
                }
            }
        }
    }
}
