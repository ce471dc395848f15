// Stand-in for the Firebase SDK's FirebaseInstanceIdService: a plain Service the app subclasses.
// The stand-in token never changes, so nothing calls onTokenRefresh().
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Called by the real SDK when the token changes. Subclasses override it. */
    public void onTokenRefresh() {
    }
}
