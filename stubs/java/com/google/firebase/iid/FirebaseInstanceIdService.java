// Stand-in for Firebase Instance ID's FirebaseInstanceIdService (Google's push registration service, not rebuilt):
// a plain Service whose onTokenRefresh the app overrides; a test calls it as the service would on a new token.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
