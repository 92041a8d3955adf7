/*
 * Server implementation of process. It wraps the output file and listener in a ResponseForwarder
 * and queues an EffectTask for the two paths.
 */
package com.cydalin.newpowerselfie.effectengineserver;

import android.content.Context;

class EffectEngineStub extends EffectEngineServerStub {

	EffectEngineStub(Context context) {
	}

	@Override
	public void process(int effectId, ImageFile in, ImageFile out, IEffectResponseListener cb) {
		ResponseForwarder forwarder = new ResponseForwarder(this, out, cb);
		
		// Calls getPath on both in and out, so a null ImageFile read from the parcel throws here
		// before any task is queued.
		new EffectTask(effectId, in.getPath(), out.getPath(), forwarder).submit();
	}
}
