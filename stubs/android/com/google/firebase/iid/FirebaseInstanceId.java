/*
 * Stand-in for Firebase's instance id (a push service that can't be had here): the device's
 * push token, made once when it is first asked for.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;
    private final String token = UUID.randomUUID().toString();

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /** The push token. */
    public String getToken() {
        // Never null here; Firebase's getToken returns null until a token exists.
        return token;
    }
}
