/*
 * Plain value holder for an effect's size, offset, angle, scale and quality, compared field by
 * field in equals; every field is a primitive, so clone gives an independent copy.
 */
package com.cydalin.newpowerselfie.phototaker.capturemodule;

public class EffectParams implements Cloneable {

    public int sizeX = 0;

    public int sizeY = 0;

    public int offsetX = 0;

    public int offsetY = 0;

    public int angle = 0;

    public float scale = 0;

    public byte quality = 5;

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        // Callers must pass an EffectParams, since the cast is unchecked.
        EffectParams target = (EffectParams) o;
        if (target.sizeX != this.sizeX)
            return false;
        else if (target.sizeY != this.sizeY)
            return false;
        else if (this.offsetX != target.offsetX)
            return false;
        else if (this.offsetY != target.offsetY)
            return false;
        else if (this.angle != target.angle)
            return false;
        else if (this.scale != target.scale)
            return false;
        else if (this.quality != target.quality)
            return false;
        else
            return true;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}
