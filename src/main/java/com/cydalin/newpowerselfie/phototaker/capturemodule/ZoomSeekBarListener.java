/*
 * Maps the vertical zoom slider to the camera's zoom level and, when a touch starts or ends, tells
 * the owning CaptureFragment to update its zoom bar.
 */
package com.cydalin.newpowerselfie.phototaker.capturemodule;

import com.cydalin.newpowerselfie.phototaker.camera.CameraHolder;
import com.cydalin.newpowerselfie.phototaker.camera.params.CameraParameters;
import com.cydalin.newpowerselfie.phototaker.view.VerticalSeekBar;

class ZoomSeekBarListener
  implements VerticalSeekBar.OnSeekBarChangeListener
{
  final CaptureFragment owner;

  ZoomSeekBarListener(CaptureFragment owner)
  {
    this.owner = owner;
  }

  @Override
  public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser)
  {
    CameraHolder holder = CameraHolder.getInstance();
    if (holder != null)
    {
      CameraParameters params = holder.getSettings();
      if (params != null)
      {
        int maxZoom = params.getMaxZoom();
        if (maxZoom > 0)
        {
          // Scales progress linearly onto 0..maxZoom with rounding; with max zoom 30 and progress
          // 50 of 100 the zoom is 15. A camera reporting a max zoom of 0 is left unchanged.
          int zoom = Math.round((float) (maxZoom * progress) / seekBar.getMax());
          params.setZoom(zoom);
        }
      }
    }
  }

  @Override
  public void onStartTrackingTouch(VerticalSeekBar seekBar)
  {
    // Drops any queued message 2 on the owner's handler before updating the bar, so that message
    // does not run during the drag.
    if (this.owner.handler.hasMessages(2))
      this.owner.handler.removeMessages(2);
    this.owner.updateZoomBar(false);
  }

  @Override
  public void onStopTrackingTouch(VerticalSeekBar seekBar)
  {
    this.owner.updateZoomBar(false);
  }
}
