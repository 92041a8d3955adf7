/*
 * Callback fired when the crop view is single-tapped.
 */
package com.cydalin.newpowerselfie.phototaker.capturemodule.crop;

public interface CropStartListener {
	void onTouched();
}
