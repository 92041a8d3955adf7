// Stand-in for the Firebase Cloud Messaging service, which can't be had here: a plain Service that
// nothing binds to; messages reach onMessageReceived only when a caller passes one in.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
