/*
 * Parameter variant that reports zoom as unsupported for one device id, whatever the camera's
 * flags say; every other id that createForDevice routes here keeps the base check.
 */
package com.cydalin.newpowerselfie.phototaker.camera.params;

import com.cydalin.newpowerselfie.phototaker.camera.DeviceIdentifier;

class ZoomDisabledParameters extends CameraParameters
{
    protected ZoomDisabledParameters()
    {
    }

    @Override
    public boolean isZoomSupported()
    {
        boolean ret = super.isZoomSupported();
        switch(DeviceIdentifier.deviceId)
        {
            case 16777225:
                ret = false;
                break;
            default:
                break;
        }
        return ret;
    }
}
