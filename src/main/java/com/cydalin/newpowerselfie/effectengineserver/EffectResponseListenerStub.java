/*
 * Receiving side of the response listener binder protocol, plus the asInterface helper used by
 * EffectEngineServerStub. onTransact unpacks the parcel written by EffectResponseListenerProxy,
 * which holds the descriptor, the result code, a presence flag and an optional ImageFile. It then
 * calls the abstract onResponse.
 */
package com.cydalin.newpowerselfie.effectengineserver;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class EffectResponseListenerStub extends Binder implements IEffectResponseListener {

	public static IEffectResponseListener asInterface(IBinder binder) {
		if (binder == null) {
			return null;
		}
		
		// Returns whatever object this binder registered for the descriptor. When there is none,
		// the code below wraps the binder in a proxy.
		IInterface requestedInterface = binder.queryLocalInterface("com.cydalin.newpowerselfie.effectengineserver.IEffectEngineServerResponseListener");
		
		if (requestedInterface != null && requestedInterface instanceof IEffectResponseListener) {
			return (IEffectResponseListener)requestedInterface;
		}

		return new EffectResponseListenerProxy(binder);
	}
	
	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {

		switch (code) {

			case INTERFACE_TRANSACTION: {
				reply.writeString("com.cydalin.newpowerselfie.effectengineserver.IEffectEngineServerResponseListener");
				return true;
			}
				
			case IBinder.FIRST_CALL_TRANSACTION: {
				// Throws SecurityException when the parcel's descriptor token differs, so senders
				// must write the same string first.
				data.enforceInterface("com.cydalin.newpowerselfie.effectengineserver.IEffectEngineServerResponseListener");
				int resultCode = data.readInt();
				ImageFile result = null;
				// A flag of 0 means the sender passed no file, and result stays null.
				if (data.readInt() != 0) {
					result = (ImageFile) ImageFile.CREATOR.createFromParcel(data);
				}

				// The reply is left empty, matching the proxy's one-way send.
				this.onResponse(resultCode, result);
				return true;
			}
		}		
		return super.onTransact(code, data, reply, flags);
	}
}
