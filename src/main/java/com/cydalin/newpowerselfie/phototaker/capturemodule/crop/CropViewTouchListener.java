/*
 * Gesture callbacks for CropView that act only on single taps, notifying the view's start
 * listener.
 */
package com.cydalin.newpowerselfie.phototaker.capturemodule.crop;

import android.view.MotionEvent;
import android.view.View;

import com.cydalin.newpowerselfie.phototaker.capturemodule.TouchEventListener;

class CropViewTouchListener implements TouchEventListener {

	final CropView owner;

	CropViewTouchListener(CropView view) {
		owner = view;
	}

	@Override
	public boolean onTouch(MotionEvent e, View v) {
		return false;
	}

	@Override
	public boolean onSingleTap(MotionEvent e, View v) {
		// The tap is consumed even when no listener is set, while the other gestures return false.
		if (owner.listener != null)
			owner.listener.onTouched();
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e0, MotionEvent e1, float X, float Y, View v) {
		return false;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		return false;
	}
	
}
