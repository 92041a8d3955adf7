/*
 * Binder interface through which the server reports a status code and an optional result file.
 */
package com.cydalin.newpowerselfie.effectengineserver;

import android.os.IInterface;
import android.os.RemoteException;

public interface IEffectResponseListener extends IInterface {
    public void onResponse(int code, ImageFile result) throws RemoteException;
}
