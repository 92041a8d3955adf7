/*
 * Binder receiving side of IEffectEngineServer. It turns incoming transactions into calls to the
 * abstract process method. The descriptor string is registered in the constructor, returned for
 * interface queries and enforced on each process call. A caller must write, in order, the
 * descriptor, the effect id, two flag-prefixed ImageFile values and the listener binder.
 */
package com.cydalin.newpowerselfie.effectengineserver;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class EffectEngineServerStub extends Binder implements IEffectEngineServer {

	public EffectEngineServerStub() {
		attachInterface(this, "com.cydalin.newpowerselfie.effectengineserver.IEffectEngineServer");
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		
		switch (code) {
		
			case INTERFACE_TRANSACTION: {
				reply.writeString("com.cydalin.newpowerselfie.effectengineserver.IEffectEngineServer");
				return true;
			}
			
			case IBinder.FIRST_CALL_TRANSACTION: {
				data.enforceInterface("com.cydalin.newpowerselfie.effectengineserver.IEffectEngineServer");
				int effectId = data.readInt();
				ImageFile in = null;
				// A nonzero int before each ImageFile means one follows. Zero leaves it null, and
				// process then receives null.
				if (data.readInt() != 0) {
					in = (ImageFile) ImageFile.CREATOR.createFromParcel(data);
				} 
				ImageFile out = null;
				if (data.readInt() != 0) {
					out = (ImageFile) ImageFile.CREATOR.createFromParcel(data);
				}
				// Yields null for a null binder, otherwise a local listener or a proxy around the
				// binder.
				IEffectResponseListener listener = EffectResponseListenerStub.asInterface(data.readStrongBinder());

				// No reply is written, so process runs and returns without reporting anything back
				// in this transaction.
				this.process(effectId, in, out, listener);
				
				return true;
			}
		}
		// Unknown codes fall through to Binder's default handling.
		return super.onTransact(code, data, reply, flags);
	}

}
