/*
 * Parameter variant that strips "torch" from the flash modes for one device id after the base
 * loader fills them, so supportsFlashMode and collectFlashModes never report it and setFlashMode
 * ignores it.
 */
package com.cydalin.newpowerselfie.phototaker.camera.params;

import android.hardware.Camera;

import com.cydalin.newpowerselfie.phototaker.camera.DeviceIdentifier;

import java.util.List;

class TorchRemovedParameters extends CameraParameters
{
    protected TorchRemovedParameters()
    {
    }

    @Override
    protected void loadModes(Camera.Parameters parameters, String key, List<String> modes)
    {
        super.loadModes(parameters, key, modes);
        if(DeviceIdentifier.deviceId == 33558528 && "flash-mode-values".equals(key))
        {
            modes.remove("torch");
        }
    }
}
