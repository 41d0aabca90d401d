// Stand-in for Firebase Cloud Messaging (not served): the push service base class.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Called when the registration token changes. */
    public void onNewToken(String token) {
    }
}
