/*
 * Bound Android service that hands clients the effect engine binder. One EffectEngineStub is
 * created in onCreate and returned from every onBind, so all bound clients share the same stub.
 * onDestroy drops the reference.
 */
package com.cydalin.newpowerselfie.effectengineserver;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class EffectEngineService extends Service {
    private EffectEngineStub stub;

    @Override
    public void onCreate() {
        super.onCreate();

        // onCreate runs before any onBind, so the stub already exists when clients bind.
        stub = new EffectEngineStub(this);
        Log.d("EffectEngineService", "onCreate()");
    }

    /*
     * (non-Javadoc)
     * @see android.app.Service#onBind(android.content.Intent)
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log.d("EffectEngineService", "onBind()");
        return stub;
    }

    /*
     * (non-Javadoc)
     * @see android.app.Service#onUnbind(android.content.Intent)
     */
    @Override
    public boolean onUnbind(Intent intent) {
        Log.d("EffectEngineService", "onUnbind()");

        // Service's default onUnbind returns false, so onRebind is not requested for later binds.
        return super.onUnbind(intent);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Service#onDestroy()
     */
    @Override
    public void onDestroy() {
        Log.d("EffectEngineService", "onDestroy()");
        stub = null;
        super.onDestroy();
    }

}
