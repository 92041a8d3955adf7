/*
 * Holds a width and height and converts them to and from the text form "WxH" and a packed int with
 * width in the upper 16 bits and height in the lower 16. Sizes order by area, while equality needs
 * both sides to match.
 */
package com.cydalin.newpowerselfie.phototaker.camera;

public final class Size implements Comparable<Size> {
    public int width = 0;
    public int height = 0;

    public static final String KSeparator = "x";

    public Size() {
    }

    public Size(int w, int h) {
        width = w;
        height = h;
    }

    public Size(Size size) {
        if (size != null) {
            width = size.width;
            height = size.height;
        }
    }

    public Size(String size) {
        setSize(size);
    }

    public void setSize(Size size) {
        if (size != null) {
            width = size.width;
            height = size.height;
        }
    }

    /**
     * Resets both sides to 0 and then reads only the digits 0 to 9, skipping every other
     * character, so "640 x 480" still gives 640x480. With no "x", or an "x" at index 0, both sides
     * stay 0. Example: "1280x720" builds width 1, 12, 128, 1280. A null string leaves the size
     * unchanged.
     */
    public void setSize(String sizeString) {
        if (sizeString != null) {
            width = 0;
            height = 0;

            int splitIndex = sizeString.indexOf(KSeparator);
            if (splitIndex > 0) {
                for (int index = 0; index < splitIndex; index++) {
                    int c = sizeString.codePointAt(index);
                    if (c > 47 && c < 58) {
                        width = width * 10 + (c - 48);
                    }
                }

                for (int index = splitIndex + 1; index < sizeString.length(); index++) {
                    int c = sizeString.codePointAt(index);
                    if (c > 47 && c < 58) {
                        height = height * 10 + (c - 48);
                    }
                }
            }
        }
    }

    public String getSize() {
        return width + KSeparator + height;
    }

    /**
     * Example: 640x480 packs to 640 << 16 | 480 = 41943520, and setResolution(41943520) recovers
     * 640 and 480. Height is masked to 16 bits, so heights above 65535 do not survive.
     */
    public void setResolution(int resolution) {
        width = resolution >> 16;
        height = 65535 & resolution;
    }

    public int getResolution() {
        return (width << 16) | height;
    }

    public boolean equals(Object obj) {
        boolean equal = false;
        if (obj instanceof Size) {
            Size size = (Size) obj;
            equal = (width == size.width && height == size.height);
        }

        return equal;
    }

    public int hashCode() {
        return width * 32713 + height;
    }

    public String toString() {
        return width + KSeparator + height;
    }

    /**
     * Compares areas only, so 640x480 and 480x640 compare as 0 even though equals is false.
     */
    @Override
    public int compareTo(Size another) {
        int result = 0;

        if (width * height > another.width * another.height) {
            result = 1;
        } else if (width * height < another.width * another.height) {
            result = -1;
        }

        return result;
    }
}
