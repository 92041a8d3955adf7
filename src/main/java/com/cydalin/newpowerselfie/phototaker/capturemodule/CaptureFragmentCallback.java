/*
 * Forwards a touch on the crop view to CaptureFragment2 so that it calls updateZoomBar with false.
 */
package com.cydalin.newpowerselfie.phototaker.capturemodule;

import com.cydalin.newpowerselfie.phototaker.capturemodule.crop.CropStartListener;

class CaptureFragmentCallback implements CropStartListener {

    final CaptureFragment2 outer;

    CaptureFragmentCallback(CaptureFragment2 outer) {
        this.outer = outer;
    }

    @Override
    public void onTouched() {
        outer.updateZoomBar(false);
    }
}
