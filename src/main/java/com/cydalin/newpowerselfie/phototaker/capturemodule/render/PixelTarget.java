package com.cydalin.newpowerselfie.phototaker.capturemodule.render;

/**
 * The GPU target for effect ids from 4096 up. The programs of those effects are not in the tree
 * (FilterItem names encrypted .flt files, and no key is there), so the texture is drawn as it is;
 * the id and intensity are kept as the renderer sets them.
 */
public class PixelTarget extends CaptureTarget {

    private int effectId;
    private float intensity;

    public PixelTarget() {
    }

    public PixelTarget(int effectId) {
        this.effectId = effectId;
    }

    public void setEffectId(int effectId) {
        this.effectId = effectId;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    @Override
    protected String getFragmentShader() {
        // The copy shader serves every effect id, so the texture is drawn as it is, whatever id
        // and intensity are set.
        return COPY_SHADER;
    }
}
