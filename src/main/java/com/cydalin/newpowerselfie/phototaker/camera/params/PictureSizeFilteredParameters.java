/*
 * Parameter variant that changes only picture-size loading for one front camera. Its override runs
 * from the base constructor after the base method has filled both picture lists. The unfiltered
 * pictureSizes list keeps 1280x960, and removing it can leave the filtered list empty.
 */
package com.cydalin.newpowerselfie.phototaker.camera.params;

import android.hardware.Camera;

import com.cydalin.newpowerselfie.phototaker.camera.CameraHolder;
import com.cydalin.newpowerselfie.phototaker.camera.DeviceIdentifier;
import com.cydalin.newpowerselfie.phototaker.camera.Size;

class PictureSizeFilteredParameters extends CameraParameters
{
    protected PictureSizeFilteredParameters()
    {
    }

    // Drops 1280x960 from the filtered picture sizes of this device's front camera.
    @Override
    protected void loadPictureSizes(Camera.Parameters parameters)
    {
        super.loadPictureSizes(parameters);
        if(CameraHolder.isFrontCamera() && DeviceIdentifier.deviceId == 83886144)
        {
            for(Size size : pictureSizesFiltered)
            {
                if(size.width == 1280 && size.height == 960)
                {
                    pictureSizesFiltered.remove(size);
                    // Stopping right after the removal avoids continuing an iteration over a list
                    // that has just changed.
                    break;
                }

            }
        }
    }
}
