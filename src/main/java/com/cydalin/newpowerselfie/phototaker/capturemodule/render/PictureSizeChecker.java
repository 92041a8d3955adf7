package com.cydalin.newpowerselfie.phototaker.capturemodule.render;

import android.graphics.Bitmap;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;

import com.cydalin.newpowerselfie.phototaker.capturemodule.PixelRenderer;

import java.nio.IntBuffer;

/**
 * An offscreen GLES2 context on a pbuffer, current on the thread that made it. With no size it is
 * 1x1 and tells which picture sizes fit in a texture (GL_MAX_TEXTURE_SIZE); with a size it is the
 * surface a PixelRenderer draws a picture on, read back with draw(boolean, Bitmap).
 */
public class PictureSizeChecker {

    private final int width;
    private final int height;
    private EGLDisplay display = EGL14.EGL_NO_DISPLAY;
    private EGLContext context = EGL14.EGL_NO_CONTEXT;
    private EGLSurface surface = EGL14.EGL_NO_SURFACE;
    private boolean ready;
    private int maxTextureSize;
    private PixelRenderer renderer;

    public PictureSizeChecker() {
        // A 1x1 pbuffer is enough to query GL limits.
        this(1, 1);
    }

    public PictureSizeChecker(int width, int height) {
        this.width = width;
        this.height = height;
        // If setup fails, ready is false and maxTextureSize stays 0, so isSupportedSize is false
        // for any positive size.
        ready = setUp();
        if (ready) {
            int[] max = new int[1];
            GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, max, 0);
            maxTextureSize = max[0];
        }
    }

    private boolean setUp() {
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (display == null || display == EGL14.EGL_NO_DISPLAY) {
            return false;
        }
        int[] version = new int[2];
        // Writes the major and minor EGL versions into version[0] and version[1].
        if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
            return false;
        }
        // Asks for 8-bit RGBA so the readback holds four full bytes per pixel.
        int[] attribs = {
                EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // A count of 0 means no config matched, even when the call succeeds.
        if (!EGL14.eglChooseConfig(display, attribs, 0, configs, 0, 1, count, 0) || count[0] <= 0) {
            return false;
        }
        context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        surface = EGL14.eglCreatePbufferSurface(display, configs[0],
                new int[]{EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE}, 0);
        if (context == null || context == EGL14.EGL_NO_CONTEXT || surface == null || surface == EGL14.EGL_NO_SURFACE) {
            return false;
        }
        // Makes the context current on this thread only; GL calls from other threads do not reach
        // it.
        return EGL14.eglMakeCurrent(display, surface, surface, context);
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isSupportedSize(int w, int h) {
        return w <= maxTextureSize && h <= maxTextureSize;
    }

    /** Gives the renderer this surface: it is created and sized as on a view. */
    public void setRenderer(PixelRenderer renderer) {
        this.renderer = renderer;
        // The GL10 arguments are null because the renderer is driven directly here.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, width, height);
    }

    /** Draws one frame; with finish set, waits until GL has done it, so it can be read. */
    public void draw(boolean finish) {
        if (renderer != null) {
            renderer.onDrawFrame(null);
        }
        if (finish) {
            GLES20.glFinish();
        }
    }

    /** Draws one frame and reads it into out, which must be mutable. */
    public void draw(boolean finish, Bitmap out) {
        draw(finish);
        // Reads only the overlap of both sizes. For example, a 1000x800 surface read into a
        // 640x480 bitmap takes the 640x480 block at the bottom-left.
        int w = Math.min(width, out.getWidth());
        int h = Math.min(height, out.getHeight());
        IntBuffer buffer = IntBuffer.allocate(w * h);
        GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        int[] rgba = buffer.array();
        int[] argb = new int[w * h];
        // GL rows run bottom up and hold R,G,B,A bytes; a bitmap's rows run top down in ARGB ints.
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int p = rgba[(h - 1 - y) * w + x];
                // G and A stay in place while R and B swap. On a little-endian device the bytes
                // R,G,B,A read as 0xAABBGGRR and become 0xAARRGGBB.
                argb[y * w + x] = (p & 0xff00ff00) | ((p & 0xff) << 16) | ((p >> 16) & 0xff);
            }
        }
        out.setPixels(argb, 0, w, 0, 0, w, h);
    }

    public void release() {
        if (display != null && display != EGL14.EGL_NO_DISPLAY) {
            // The context is made non-current before the surface and context are destroyed.
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            if (surface != null && surface != EGL14.EGL_NO_SURFACE) {
                EGL14.eglDestroySurface(display, surface);
            }
            if (context != null && context != EGL14.EGL_NO_CONTEXT) {
                EGL14.eglDestroyContext(display, context);
            }
            EGL14.eglTerminate(display);
        }
        // Everything is reset so release can be called again and isReady reports false.
        display = EGL14.EGL_NO_DISPLAY;
        context = EGL14.EGL_NO_CONTEXT;
        surface = EGL14.EGL_NO_SURFACE;
        renderer = null;
        ready = false;
    }
}
