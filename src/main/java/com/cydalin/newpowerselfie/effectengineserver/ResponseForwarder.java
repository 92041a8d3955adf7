/*
 * Bridges the in-process EffectCallback to a binder listener: on completion it sends the result
 * code and the output ImageFile to the client.
 */
package com.cydalin.newpowerselfie.effectengineserver;

import android.os.RemoteException;

class ResponseForwarder implements EffectCallback {
	
	final EffectEngineStub outer;
	final ImageFile file;
	final IEffectResponseListener listener;

	ResponseForwarder(EffectEngineStub outer, ImageFile file, IEffectResponseListener listener) {
		this.outer = outer;
		this.file = file;
		this.listener = listener;
	}

	@Override
	public void onComplete(EffectResult result) {
		// With no listener the result is dropped. A RemoteException is only printed. The output
		// file is sent whatever the code.
		if (listener != null) {
			try {
				listener.onResponse(result.code, file);
			} catch (RemoteException e) {
				
				e.printStackTrace();
			} 
		}		
	}
}
