package com.cydalin.newpowerselfie.phototaker.capturemodule.util;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.IntBuffer;

/**
 * Uploads pixels to a 2D texture: a texture id of -1 makes a new texture, any other id is
 * updated in place. Both return the id to draw with.
 */
public class TextureUtil {

    private static int newTexture() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        // The new texture is left bound, so the glTexImage2D that follows in the caller fills it.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return textures[0];
    }

    /** pixels hold R,G,B,A bytes per pixel, width * height of them. */
    public static int updateTexture(IntBuffer pixels, int width, int height, int textureId) {
        // Rewound so GL reads from the first pixel, even after the buffer was filled or read.
        pixels.position(0);
        if (textureId == -1) {
            textureId = newTexture();
            // The first upload fixes the texture's size. Later updates with this id must fit
            // within width x height.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        } else {
            // glTexSubImage2D writes into whichever texture is bound, so the id must be bound
            // first.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, width, height,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        }
        return textureId;
    }

    /** With recycle set the bitmap is recycled once it is uploaded. */
    public static int updateTexture(Bitmap bitmap, int textureId, boolean recycle) {
        if (textureId == -1) {
            textureId = newTexture();
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, bitmap);
        }
        if (recycle) {
            // The bitmap is recycled only after the upload, and must not be used after this.
            bitmap.recycle();
        }
        return textureId;
    }
}
