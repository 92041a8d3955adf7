package com.cydalin.newpowerselfie.phototaker.camera;

public final class ImageFormats {

    /** Get the number of bits per pixel for a given image or pixel format.
     * @return the number of bits per pixel of the given format or -1 if the format doesn't
     * have a fixed number of bits per pixel used when computing the
     * amount of memory needed to store an image in that format. */
    public static int getBitsPerPixel(int format) {
        // Only the listed format codes have a fixed size. Callers must treat -1 as "unknown" and
        // not multiply by it. For example, a 12-bit format at 640x480 needs 640*480*12/8 = 460800
        // bytes.
        switch (format) {
            case 4:
                return 16;
            case 16:
                return 16;
            case 20:
                return 16;
            case 21:
                return 16;
            case 17:
                return 12;
            case 18:
                return 12;
            case 842094169:
                return 12;
            case 842094176:
                return 12;
            case 842094177:
                return 12;
            case 842094178:
                return 12;
            default:
                return -1;
        }
    }
}
