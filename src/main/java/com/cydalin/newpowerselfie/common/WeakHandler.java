/*
 * Forwards messages to a Handler.Callback held only weakly. The handler does not keep the callback
 * alive, and once it is collected, messages are silently dropped.
 */
package com.cydalin.newpowerselfie.common;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public  class WeakHandler extends Handler {
    private final WeakReference callbackRef;

    public WeakHandler(Handler.Callback callback) {
        this.callbackRef = new WeakReference(callback);
    }

    public void handleMessage(Message message) {
        Handler.Callback callback = (Handler.Callback) this.callbackRef.get();
        if (callback != null)
            callback.handleMessage(message);
    }
}
