package com.cydalin.newpowerselfie.phototaker.capturemodule.util;

/**
 * Texture coordinates for the renderer's quad, whose corners run bottom-left, bottom-right,
 * top-left, top-right. The first image row sits at t = 0, so the bottom corners take t = 1.
 */
public class QuadGeometry {

    /**
     * One (s, t) pair per corner, in the quad's corner order.
     */
    public static final float[] DEFAULT_TEX_COORDS = {
            0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f
    };

    private static final float[] ROTATED_90 = {
            1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f
    };

    private static final float[] ROTATED_180 = {
            1.0f, 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 1.0f
    };

    private static final float[] ROTATED_270 = {
            0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 1.0f, 1.0f
    };

    /**
     * rotationCode 0..3 turns the image by 0, 90, 180 or 270 degrees clockwise; flipH and flipV
     * then mirror the s and t axes.
     */
    public static float[] getTexCoords(int rotationCode, boolean flipH, boolean flipV) {
        float[] base;
        switch (rotationCode) {
            case 1:
                base = ROTATED_90;
                break;
            case 2:
                base = ROTATED_180;
                break;
            case 3:
                base = ROTATED_270;
                break;
            // Any code outside 1..3, negative ones too, gets the unrotated coordinates.
            default:
                base = DEFAULT_TEX_COORDS;
                break;
        }
        // Cloned so the flips never change the shared tables.
        float[] coords = base.clone();
        for (int i = 0; i < coords.length; i += 2) {
            if (flipH) {
                // Mirrors s about the centre: 0 becomes 1, and 1 becomes 0.
                coords[i] = 1.0f - coords[i];
            }
            if (flipV) {
                coords[i + 1] = 1.0f - coords[i + 1];
            }
        }
        return coords;
    }
}
