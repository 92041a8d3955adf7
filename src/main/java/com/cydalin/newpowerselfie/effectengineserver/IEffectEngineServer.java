/*
 * Binder interface for asking the server to apply an effect from an input image file to an output
 * file, with a listener for the outcome.
 */
package com.cydalin.newpowerselfie.effectengineserver;

import android.os.IInterface;

public interface IEffectEngineServer extends IInterface {
    public void process(int effectId, ImageFile in, ImageFile out, IEffectResponseListener listener);
}
