/*
 * Stand-in for Firebase's push message (a push service that can't be had here): the
 * message's fields are the extras of the intent it came with.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

public class RemoteMessage {

    private final Bundle extras;

    public RemoteMessage(Bundle extras) {
        this.extras = extras;
    }

    /** The notification part, or null for a data-only message (one with no gcm.notification.body). */
    public Notification getNotification() {
        return extras.containsKey("gcm.notification.body") ? new Notification() : null;
    }

    public class Notification {

        /** The notification's body, from the extra gcm.notification.body. */
        public String getBody() {
            return extras.getString("gcm.notification.body");
        }
    }
}
