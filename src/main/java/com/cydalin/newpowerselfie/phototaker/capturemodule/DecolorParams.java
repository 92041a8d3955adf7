package com.cydalin.newpowerselfie.phototaker.capturemodule;

/**
 * All fields are primitives, so the field copy made by clone() fully separates the copy.
 */
public class DecolorParams implements Cloneable {

    public float yPercent = 50;

    public float xPercent = 50;

    public int red = 0;

    public int green = 0;

    public int blue = 0;

    public int tolerance = 0;

    /**
     * The colour that the live decolor effect read under the sampling point, as PixelRenderer got
     * it back from the engine after the last frame; null until such a frame is drawn.
     */
    static DecolorParams instance;

    public static DecolorParams getInstance() {
        return instance;
    }

    /**
     * Copies the colour into args as blue, green, red and tolerance, the order the picker keeps.
     */
    public void applyArgs(int[] args) {
        args[0] = blue;
        args[1] = green;
        args[2] = red;
        args[3] = tolerance;
    }

    /**
     * Six fields are compared. Null gives false, and any non-null argument is cast to
     * DecolorParams. A NaN float is never equal to itself, so it makes equals false.
     */
    @Override
    public boolean equals(Object other) {
        boolean result = false;
        if (other == null) {
            result = false;
        } else {
            DecolorParams param = (DecolorParams) other;
            if (param.red != this.red)
                result = false;
            else if (param.green != this.green)
                result = false;
            else if (param.blue != this.blue)
                result = false;
            else if (param.tolerance != this.tolerance)
                result = false;
            else if (param.yPercent != this.yPercent)
                result = false;
            else if (param.xPercent != this.xPercent)
                result = false;
            else
                result = true;
        }

        return result;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}
