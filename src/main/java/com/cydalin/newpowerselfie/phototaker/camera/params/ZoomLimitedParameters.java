/*
 * Parameter variant that reports zoom as unsupported for one device id, whatever the camera's
 * flags say; every other id that createForDevice routes here keeps the base check.
 */
package com.cydalin.newpowerselfie.phototaker.camera.params;

import com.cydalin.newpowerselfie.phototaker.camera.DeviceIdentifier;

class ZoomLimitedParameters extends CameraParameters
{
    protected ZoomLimitedParameters()
    {
    }

    @Override
    public boolean isZoomSupported()
    {
        boolean ret = super.isZoomSupported();
        switch(DeviceIdentifier.deviceId)
        {
            case 117440514:
                ret = false;
                break;
            default:
                break;
        }
        return ret;
    }
}
