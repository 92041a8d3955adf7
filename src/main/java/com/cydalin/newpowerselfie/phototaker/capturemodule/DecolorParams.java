package com.cydalin.newpowerselfie.phototaker.capturemodule;

/**
 * All fields are primitives, so the field copy made by clone() fully separates the copy.
 */
public class DecolorParams implements Cloneable {

    public float intensity = 50;

    public float contrast = 50;

    public int hueShift = 0;

    public int saturationShift = 0;

    public int lightShift = 0;

    public int tintShift = 0;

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
            if (param.hueShift != this.hueShift)
                result = false;
            else if (param.saturationShift != this.saturationShift)
                result = false;
            else if (param.lightShift != this.lightShift)
                result = false;
            else if (param.tintShift != this.tintShift)
                result = false;
            else if (param.intensity != this.intensity)
                result = false;
            else if (param.contrast != this.contrast)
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
