/*
 * Client-side proxy that forwards onResponse over another binder. It writes the same layout
 * EffectResponseListenerStub reads: the descriptor, the code, a presence flag and then the
 * ImageFile path.
 */
package com.cydalin.newpowerselfie.effectengineserver;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class EffectResponseListenerProxy implements IEffectResponseListener {
	
	private IBinder remote;

	EffectResponseListenerProxy(IBinder remote) {
		this.remote = remote;
	}
	
	@Override
	public IBinder asBinder() {
		return this.remote;
	}

	@Override
	public void onResponse(int code, ImageFile result) throws RemoteException {
		
		Parcel data = Parcel.obtain();		
		
		try {
			data.writeInterfaceToken("com.cydalin.newpowerselfie.effectengineserver.IEffectEngineServerResponseListener");
			data.writeInt(code);
			
			if (result != null) {
				data.writeInt(1);
				result.writeToParcel(data, 0);
			} else {
				data.writeInt(0);
			}
			
			// One-way transaction: it returns without waiting for the receiver, and no reply
			// parcel is used.
			this.remote.transact(IBinder.FIRST_CALL_TRANSACTION, data, null, IBinder.FLAG_ONEWAY);
			
		} finally {
			// Recycled in finally, so the pooled parcel goes back even when transact throws.
			data.recycle();
		}
	} 
}
