/*
 * Callback that receives each CropInfo a crop tool reports for its selection.
 */
package com.cydalin.newpowerselfie.phototaker.capturemodule.crop;

public interface CropListener {
	void onInfoChanged(CropInfo info);
}
