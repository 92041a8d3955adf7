/*
 * Posted to the UI handler by processTask; shows a long toast of the given string resource only
 * while the weakly held context is still alive.
 */
package com.cydalin.newpowerselfie.phototaker.share;

import android.content.Context;
import android.widget.Toast;

import com.cydalin.util.Toaster;

import java.lang.ref.WeakReference;

class ToastRunnable implements Runnable {
	private int resId;
	private WeakReference<Context> contextRef;
	
	public ToastRunnable(int resId, Context context) {
		this.resId = resId;
		contextRef = new WeakReference<Context>(context);
	}
	
    public void run() {
    	Context context = contextRef.get();
    	if (context != null)
    		Toaster.showToast(resId, Toast.LENGTH_LONG);
    }
}
