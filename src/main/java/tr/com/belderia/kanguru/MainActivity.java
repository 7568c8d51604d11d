/*
 * Serves as the start screen. Its buttons open the school login and exam-center search screens,
 * and three icons open the contest's Facebook, Twitter and Google+ pages, trying the installed app
 * first and falling back to the browser. onCreate also reads the Firebase token into gcmToken and
 * then starts RegisterGcmTask. That task reports the token without any school id and only logs the
 * outcome. The token must be read before the task starts, because the worker thread takes it from
 * the field.
 */
package tr.com.belderia.kanguru;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.google.firebase.iid.FirebaseInstanceId;

import org.a.a.h;
import org.a.a.j;

public class MainActivity extends AppCompatActivity {

    String gcmToken;
    private h registerResponse;

    /**
     * Same shape as the update task on the record screen, but it sends a registerGCM request
     * carrying only code, token and platform; doInBackground and onPostExecute just cast and
     * forward.
     */
    private class RegisterGcmTask extends AsyncTask {

        protected h sendGcmRegistration(String... params) {

            h request = new h("urn:register", "registerGCM");
            request.b("code", "GCM_API_CODE_PLACEHOLDER");
            request.b("token", gcmToken);
            request.b("platform", "android");

            j envelope = new j(110);
            envelope.a(request);
            envelope.p = true;

            try {
                org.a.b.a transport =
                        new org.a.b.a("http://www.contest.example/api/v1/GCMregister.php");

                transport.a("urn:register#registerGCM", envelope);
                registerResponse = (h) envelope.a;

            } catch (Exception e) {
                // Any exception is printed, and the method then returns what registerResponse
                // already held, which is null on the first run.
                e.printStackTrace();
            }

            return registerResponse;
        }

        /**
         * Logs only: an errorcode of "0" in the result table means registered and other codes mean
         * failure. An exception while reading the code is logged as a problem, and a null reply
         * means nothing was stored.
         */
        protected void handleRegistrationResult(h response) {

            if (response != null) {

                h responseTable = (h) response.c("result");
                Log.i("Tags", response.toString());

                try {

                    String errorVal = responseTable.c("errorcode").toString();
                    if (errorVal.equals("0")) {
                        Log.i("Result", "GCMRegister - Register");
                    } else {
                        Log.i("Result", "GCMRegister - Register - Fail");
                    }
                } catch (Exception e) {
                    Log.i("Result", "GCMRegister - Register - Problem");
                }

            } else {
                Log.i("Result", "GCMRegister - Register - Problem2");
            }
            super.onPostExecute(response);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return sendGcmRegistration((String[]) params);
        }

        @Override
        protected void onPostExecute(Object response) {
            handleRegistrationResult((h) response);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before setContentView, so this call comes first.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        gcmToken = FirebaseInstanceId.getInstance().getToken();

        Button schoolLoginButton = (Button) findViewById(R.id.mm_okul_girisi);
        schoolLoginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The application context is used only to build the Intent; startActivity is the
                // activity's own, so no new-task flag is needed.
                Context mainContext = getApplicationContext();
                Intent schoolLoginIntent = new Intent(mainContext, LoginActivity.class);
                startActivity(schoolLoginIntent);
            }
        });

        Button findExamCenterButton = (Button) findViewById(R.id.mm_sinav_merkezi_ara);
        findExamCenterButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                Context mainContext = getApplicationContext();
                Intent findExamCenterIntent = new Intent(mainContext, SearchExamCenter.class);
                startActivity(findExamCenterIntent);
            }
        });

        ImageView fbLnk = (ImageView) findViewById(R.id.img_facebook_lnk);
        fbLnk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                String facebookUrl = "https://www.facebook.com/examplecontest";

                try {

                    // throws when the Facebook app is not installed
                    getPackageManager().getPackageInfo("com.facebook.katana", 0);

                    Intent fbIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("fb://facewebmodal/f?href=" + facebookUrl));
                    startActivity(fbIntent);

                } catch (Exception e) {

                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://www.facebook.com/examplecontest")));
                }

            }
        });

        ImageView twLnk = (ImageView) findViewById(R.id.img_twitter_lnk);
        twLnk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                try {

                    Intent twIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("twitter://user?user_id=1234567890"));
                    startActivity(twIntent);

                } catch (Exception e) {

                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://twitter.com/ExampleContest")));
                }
            }
        });

        ImageView gPlusLnk = (ImageView) findViewById(R.id.img_gplus_lnk);
        gPlusLnk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                try {
                    Intent gpIntent = new Intent(Intent.ACTION_VIEW);
                    gpIntent.setData(Uri.parse("https://plus.google.com/+ExampleContestTR/"));
                    // setPackage restricts the Intent to the Google+ app; without that app,
                    // startActivity throws and the catch opens the same page in a browser.
                    gpIntent.setPackage("com.google.android.apps.plus");
                    startActivity(gpIntent);

                } catch (Exception e) {

                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://plus.google.com/+ExampleContestTR")));
                }
            }
        });

        // Runs last, after gcmToken is set; the thread pool keeps it from queuing behind other
        // AsyncTasks.
        new RegisterGcmTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }
}
