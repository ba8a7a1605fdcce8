// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (Google's push service, not rebuilt): a plain
// Service whose onMessageReceived the app overrides; a test delivers a message by calling it.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
