package com.cydalin.newpowerselfie.phototaker.capturemodule.render;

/**
 * Draws the texture unchanged. The renderer applies effects below 4096 to the pixels on the CPU
 * before upload when effectEnabled is set.
 */
public class PassThroughFilter extends CaptureTarget {

    public boolean effectEnabled;

    @Override
    protected String getFragmentShader() {
        // The copy shader is used whether or not effectEnabled is set.
        return COPY_SHADER;
    }
}
