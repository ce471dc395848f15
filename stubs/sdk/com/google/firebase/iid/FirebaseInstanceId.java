// Stand-in for the Firebase SDK's FirebaseInstanceId: there is no push server here, so the
// device's token is a random one made once per process and stays the same for that process.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private static final String TOKEN = UUID.randomUUID().toString();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** The token this device holds. The real SDK may give null; this stand-in always has one. */
    public String getToken() {
        return TOKEN;
    }
}
