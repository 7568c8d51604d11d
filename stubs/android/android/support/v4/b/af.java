/*
 * Stand-in for the support library's notification helpers, under the shrunk name the app calls.
 * The builder af.d hands on to the framework Notification.Builder.
 */
package android.support.v4.b;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;

public class af {

    public static class d {

        private final Notification.Builder builder;

        public d(Context context) {
            builder = new Notification.Builder(context);
        }

        /** Sets the small icon. */
        public d a(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        /** Sets the title. */
        public d a(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        /** Sets the text. */
        public d b(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        /** Cancels the notification when it is tapped. */
        public d a(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        /** Sets the sound. */
        public d a(Uri sound) {
            builder.setSound(sound);
            return this;
        }

        /** Sets the intent sent when the notification is tapped. */
        public d a(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        /** Builds the notification. */
        public Notification a() {
            return builder.build();
        }
    }
}
