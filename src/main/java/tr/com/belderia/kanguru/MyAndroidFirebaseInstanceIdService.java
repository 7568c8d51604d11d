/*
 * Logs the new Firebase token whenever it is refreshed; nothing here stores or sends the token.
 */
package tr.com.belderia.kanguru;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyAndroidFirebaseInstanceIdService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {

        String registrationId = FirebaseInstanceId.getInstance().getToken();
        Log.d("MyAndroidFCMIIDService", "Refreshed token: " + registrationId);

    }
}
