/*
 * Receives the previous and new snapped device orientation, both in degrees.
 */
package com.cydalin.newpowerselfie.common;

public interface RotationCallback {
	void onRotationChanged(int oldOrientation, int newOrientation);
}
