/*
 * Robolectric tests of the app's push handling. Each test looks up, by its Firebase action, the
 * service the manifest registers, starts it with an intent whose extras form the message, and then
 * checks the result. A message with a notification body must post a notification that carries the
 * long app name and opens MainActivity. A data-only message must post nothing, and a token refresh
 * must log the current token.
 */
package tr.com.belderia.kanguru;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FirebaseServicesTest {

    /** Starts the service that the manifest registers for the push service's action. */
    private static void deliver(String action, Intent intent) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // resolveService matches the action only against this package's intent filters; when none
        // matches it gives null and this line throws.
        String name = app.getPackageManager()
                .resolveService(new Intent(action).setPackage(app.getPackageName()), 0).serviceInfo.name;
        // startCommand calls the service's onStartCommand directly with flags 0 and start id 1, so
        // what the service does in that call has happened when deliver returns.
        Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().startCommand(0, 1);
    }

    @Test
    public void pushMessageShowsNotification() throws Exception {
        deliver("com.google.firebase.MESSAGING_EVENT",
                new Intent().putExtra("gcm.notification.body", "Sonuçlar açıklandı"));

        Context app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service has to post under id 0 with no tag for this lookup to find it.
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals(app.getString(R.string.app_name_long), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Sonuçlar açıklandı", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void dataOnlyPushShowsNoNotification() throws Exception {
        // With no gcm.notification.body extra, the message has no notification part.
        deliver("com.google.firebase.MESSAGING_EVENT", new Intent().putExtra("nid", "42"));

        NotificationManager manager = (NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void tokenRefreshLogsToken() throws Exception {
        deliver("com.google.firebase.INSTANCE_ID_EVENT", new Intent());
        assertEquals("Refreshed token: " + FirebaseInstanceId.getInstance().getToken(),
                ShadowLog.getLogsForTag("MyAndroidFCMIIDService").get(0).msg);
    }
}
