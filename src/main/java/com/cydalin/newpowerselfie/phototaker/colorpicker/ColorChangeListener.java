package com.cydalin.newpowerselfie.phototaker.colorpicker;

/** Told the colour the user picked, as an ARGB int. */
public interface ColorChangeListener {
    /**
     * The colour view calls this on every down, move and up, so one drag reports many colours.
     */
    void onColorChanged(int color);
}
