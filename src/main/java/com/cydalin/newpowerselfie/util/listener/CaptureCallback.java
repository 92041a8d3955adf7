/*
 * Callback run after a picture has been taken; it carries no data.
 */
package com.cydalin.newpowerselfie.util.listener;

public interface CaptureCallback {
	 abstract void onPictureTaken();
}
