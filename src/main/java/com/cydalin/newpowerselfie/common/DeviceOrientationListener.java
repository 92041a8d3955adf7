/*
 * Snaps the raw sensor angle to 0, 90, 180 or 270 degrees, each shifted by offset. When the
 * snapped value changes, it notifies every registered RotationCallback with the old and new values
 * and then stores the new one.
 */
package com.cydalin.newpowerselfie.common;

import android.content.Context;
import android.view.OrientationEventListener;

import java.util.ArrayList;
import java.util.Iterator;

public class DeviceOrientationListener extends OrientationEventListener{
	private final ArrayList listeners = new ArrayList();
	private int offset = 0;
	private int orientation;

	public DeviceOrientationListener(Context context, int rate){
		super(context, rate);
	}

	public int getOrientation(){
		return orientation;
	}

	/**
	 * Duplicate registrations are ignored, so a callback is notified at most once per change.
	 */
	public void addListener(RotationCallback callback) {
		  if (!listeners.contains(callback)) {
			   listeners.add(callback);
		  }
	}

	public void removeListener(RotationCallback callback) {
		  listeners.remove(callback);
	}

	public void onOrientationChanged(int orientation) {
		  // -1 is OrientationEventListener.ORIENTATION_UNKNOWN. Readings strictly inside 40–50,
		  // 130–140, 220–230 and 310–320 are dropped, which keeps the value from flickering near
		  // the diagonals.
		  if (orientation != -1){
		      if ((orientation <= 40) || (orientation >= 50)) {
		       if ((orientation <= 130) || (orientation >= 140)) {
			        if ((orientation <= 220) || (orientation >= 230)) {
			        	if ((orientation <= 310) || (orientation >= 320)) {
			        		/** offset就是视图角度的原始方向，一般来说都是零 */
			        		int newOrientation = (offset + 90 * ((45 + orientation) / 90) + 360) % 360;
			        		// Worked example: raw 100 gives (145/90)=1, so 90. Raw 330 gives
			        		// 375/90=4, so 360, which mod 360 is 0.
			        		if (newOrientation != this.orientation) {	
			        			Iterator listIterator = this.listeners.iterator();	      
			        			for(RotationCallback callback; listIterator.hasNext();) {
				        	        if ((callback = (RotationCallback)listIterator.next()) != null) {
				        	        	callback.onRotationChanged(this.orientation, newOrientation);
				        	        }
			        	      }
			        	      // Updated only after notifying, so callbacks that call
			        	      // getOrientation still see the old value.
			        	      this.orientation = newOrientation;
			        	    }
			        	  }
			        }
		       }
		    }
		}
	}
}
