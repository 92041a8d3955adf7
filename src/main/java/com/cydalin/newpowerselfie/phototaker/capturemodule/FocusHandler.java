/*
 * Tracks one autofocus cycle on the shared CameraHolder and reports its outcome. requestAutoFocus
 * moves focusState from 0 to 1 and starts focusing with this object as the callback. onAutoFocus
 * then sets 2 on success or 3 on failure and notifies every registered FocusStateListener, while
 * cancelAutoFocus sets the state back to 0 without notifying. The ShakeDetector created in the
 * constructor calls onShake, which posts message 4 to the supplied Handler; stop and
 * cancelAutoFocus send message 5.
 */
package com.cydalin.newpowerselfie.phototaker.capturemodule;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.cydalin.newpowerselfie.phototaker.camera.CameraHolder;
import com.cydalin.newpowerselfie.phototaker.camera.DeviceIdentifier;
import com.cydalin.newpowerselfie.phototaker.camera.OnAutoFocusListener;
import com.cydalin.newpowerselfie.phototaker.camera.OnAutoFocusMoveListener;
import com.cydalin.newpowerselfie.phototaker.camera.OnShakeListener;
import com.cydalin.newpowerselfie.phototaker.camera.ShakeDetector;
import com.cydalin.newpowerselfie.phototaker.camera.params.CameraParameters;

import java.util.ArrayList;
import java.util.Iterator;

public class FocusHandler implements OnAutoFocusListener, OnAutoFocusMoveListener,
        OnShakeListener {
	/**
	 * 1 while a focus request is outstanding, 2 after success, 3 after failure, and 0 after a
	 * cancel or a failed start.
	 */
	private int focusState = 0;
    private Handler handler;
    private final ShakeDetector instance;
    // flash mode saved before autofocus and restored afterwards on one device model
    private String savedFocusMode;

    private boolean continuousEnabled;
    
    /**
     * Holds FocusStateListener instances, notified in the order added; a listener added twice is
     * notified twice.
     */
    private final ArrayList listeners = new ArrayList();

    public FocusHandler(Context context) {
        this.instance = new ShakeDetector(context);
        instance.setShakeListener(this);
    }


    public int getFocusState(){
    	return this.focusState;
    }

    /**
     * Without a handler, shake messages and the messages from stop and cancelAutoFocus are not
     * sent.
     */
    public void setHandler(Handler handler)
    {
        this.handler = handler;
    }

    public void setContinuousEnabled(boolean enabled)
    {
        this.continuousEnabled = enabled;
    }

    public void addListener(FocusStateListener listener)
    {
        this.listeners.add(listener);
    }

    public void removeListener(FocusStateListener listener)
    {
        this.listeners.remove(listener);
    }

    private void notifyListeners()
    {
        Iterator iterator = this.listeners.iterator();
        while (true)
        {
            if (!iterator.hasNext())
                return;
            ((FocusStateListener)iterator.next()).onFocusStateChanged(this.focusState);
        }
    }

    public void start()
    {
        if (this.instance != null)
            this.instance.start();
    }

    public void stop()
    {
        if (this.instance != null)
            this.instance.stop();
        if (this.handler != null)
            this.handler.sendEmptyMessage(5);
    }

    @Override
    public void onAutoFocusMoving(boolean moving, CameraHolder holder)
    {
    }

    @Override
    public void onAutoFocus(boolean success, CameraHolder holder)
    {
    	// Puts back the flash mode saved in requestAutoFocus before handling the result.
    	if (DeviceIdentifier.deviceId == 33593600
                && holder != null) {
            CameraParameters parameters = holder.getSettings();
            parameters.setFlashMode(this.savedFocusMode);
        }
        // A result that arrives when no request is outstanding, such as after cancelAutoFocus, is
        // ignored.
        if (focusState == 1) {
            if (success) {
            	focusState = 2;
            	Log.v("FocusHandler", "xyc onAutoFocus success.");
            } else {
            	focusState = 3;
            	Log.v("FocusHandler", "xyc onAutoFocus failed.");
            }
            notifyListeners();
        }
    }

    @Override
    public void onShake(float force, boolean shaken)
    {
        // At most one message 4 is queued at a time, sent 500 ms after a shake that finds none
        // pending, and only while continuous mode is enabled.
        if ((this.handler != null) && (this.continuousEnabled) && (!this.handler.hasMessages(4)))
            this.handler.sendEmptyMessageDelayed(4, 500L);
    }

    /**
     * Returns true only when a focus run was started. It returns false without changing the state
     * if there is no camera, no parameters, no "auto" focus mode, or a run already in progress. If
     * holder.autoFocus throws, listeners see state 3 and the state then drops to 0, so a new
     * request can be made.
     */
    public boolean requestAutoFocus()
    {
    	boolean bSuccess = false;
    	final CameraHolder holder = CameraHolder.getInstance();
		if (holder != null) {
			final CameraParameters params = holder.getSettings();
			if ((params != null) && params.supportsFocusMode("auto") && focusState != 1) {
				focusState = 1;
				try {
                    if (DeviceIdentifier.deviceId == 33593600) {
                        this.savedFocusMode = params.getFlashMode();
                        params.setFlashMode("off");
                    }
					holder.autoFocus(this);
					bSuccess = true;
				} catch (RuntimeException e) {
					focusState = 3;
					notifyListeners();
					focusState = 0;
				}
			}
		}
		return bSuccess;
    }

    /**
     * Calls the camera's cancel only while a run is in progress and "auto" mode is supported,
     * swallowing any exception. The state is reset to 0 whenever parameters exist, even if nothing
     * was cancelled.
     */
    public void cancelAutoFocus()
    {
    	CameraHolder holder = CameraHolder.getInstance();
		if ((holder != null)) {
			CameraParameters params = holder.getSettings();
			if (params != null) {
                if (DeviceIdentifier.deviceId == 33593600) {
                    params.setFlashMode(this.savedFocusMode);
                }
				if (this.handler != null)
					this.handler.sendEmptyMessage(5);
				if ((params.supportsFocusMode("auto")) && (focusState == 1)) {
					try {
						holder.cancelAutoFocus();
					} catch (Exception e) {
					}
				}
				focusState = 0;
			}
		}
    }
}
