/*
 * Stands for frame type 0. It has no geometry and draws nothing, and BaseFrame.getBitmap returns
 * null for it, so it keeps only the scale value.
 */
package com.cydalin.newpowerselfie.phototaker.capturemodule.shapes;

import android.graphics.Canvas;

class EmptyFrame extends BaseFrame {
    public EmptyFrame(int shapeType) {
        super(shapeType);
    }

    @Override
    void initShape() {

    }

    @Override
    public void drawFrame(Canvas canvas) {
        // do-nothing
    }

    @Override
    void setScale(float scale1) {
        this.scale = scale1;
    }

    @Override
    void renderMask() {
        // do-nothing
    }
}
