/*
 * Shows one school's record after a successful login, then reports this device's push token for
 * that school to a web service. onCreate copies the string extras put by LoginActivity into the
 * fields and writes each into its TextView. It turns the payment row green when payment is
 * complete and wires a link that drafts an email about wrong data. Last, it reads the Firebase
 * token into gcmToken and starts UpdateGcmTask on the thread pool. The task reads gcmToken and
 * schoolId from the activity, so both must be set before it runs, and its result is only logged.
 */
package tr.com.belderia.kanguru;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;

import org.a.a.h;
import org.a.a.j;

public class LoggedInPageActivity extends AppCompatActivity {

    /**
     * Read in onCreate just before UpdateGcmTask starts; the task's worker thread sends this value
     * as the token of its request.
     */
    String gcmToken;
    /**
     * These defaults are replaced in onCreate by getStringExtra, which gives null rather than ""
     * for any key the starting Intent lacks.
     */
    String schoolId = "";
    String schoolName = "";
    String city = "";
    String campus = "";
    String score3To4 = "";
    String score5To6 = "";
    String score7To8 = "";
    String score9To10 = "";
    String score11To12 = "";
    String smScore = "";
    String note = "";
    String paymentStatus = "";
    String total = "";
    /**
     * Holds the last reply stored by sendGcmUpdate; if the call throws, the method returns
     * whatever this field already held, which is null on the first run.
     */
    private h gcmResponse;

    /**
     * Background job that posts the token update; doInBackground and onPostExecute only cast the
     * raw Object values and forward to the typed helpers below.
     */
    private class UpdateGcmTask extends AsyncTask {

        /**
         * Builds an h request named GCMservis with four properties (code, token, nid and the fixed
         * platform "android"), wraps it in a j envelope and sends it with the update action. The
         * params argument is not read, because every value comes from the enclosing activity. Runs
         * on a worker thread, so it must not touch views.
         */
        protected h sendGcmUpdate(String... params) {

            h request = new h("urn:update", "GCMservis");
            request.b("code", "GCM_API_CODE_PLACEHOLDER");
            request.b("token", gcmToken);
            request.b("nid", schoolId);
            request.b("platform", "android");

            j envelope = new j(110);
            envelope.a(request);
            envelope.p = true;

            // Any exception, whether from the call or from casting the reply to h, is printed and
            // leaves gcmResponse as it was.
            try {
                org.a.b.a transport =
                        new org.a.b.a("http://www.contest.example/api/v1/GCMservis.php");

                transport.a("urn:update#GCMservis", envelope);
                gcmResponse = (h) envelope.a;

            } catch (Exception e) {
                e.printStackTrace();
            }

            return gcmResponse;
        }

        /**
         * Runs on the UI thread and only writes log lines. An errorcode of "0" in the result table
         * logs success, any other code logs a failure, and an exception while reading the code
         * logs a problem.
         */
        protected void handleUpdateResult(h response) {

            if (response != null) {

                h responseTable = (h) response.c("result");
                Log.i("Tags", response.toString());

                try {

                    String errorVal = responseTable.c("errorcode").toString();
                    if (errorVal.equals("0")) {
                        Log.i("Result", "GCMservis - Register");
                    } else {
                        Log.i("Result", "GCMservis - Register - Fail");
                    }
                } catch (Exception e) {
                    Log.i("Result", "GCMservis - Register - Problem");
                }

            } else {
                // A null reply means sendGcmUpdate had no stored response to return.
                Log.i("Result", "GCMservis - Register - Problem2");
            }
            super.onPostExecute(response);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The String[] cast holds because onCreate always passes new String[0].
            return sendGcmUpdate((String[]) params);
        }

        @Override
        protected void onPostExecute(Object response) {
            handleUpdateResult((h) response);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_page);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Extra keys must match the ones LoginActivity puts; a key that is absent leaves its field
        // null instead of the "" default.
        Intent beforeSide = getIntent();
        schoolId = beforeSide.getStringExtra("nid");
        schoolName = beforeSide.getStringExtra("okul_adi");
        city = beforeSide.getStringExtra("il");
        campus = beforeSide.getStringExtra("kampus");
        score3To4 = beforeSide.getStringExtra("s3_4");
        score5To6 = beforeSide.getStringExtra("s5_6");
        score7To8 = beforeSide.getStringExtra("s7_8");
        score9To10 = beforeSide.getStringExtra("s9_10");
        score11To12 = beforeSide.getStringExtra("s11_12");
        total = beforeSide.getStringExtra("toplam");
        smScore = beforeSide.getStringExtra("sm");
        note = beforeSide.getStringExtra("not");
        paymentStatus = beforeSide.getStringExtra("odeme_durumu");

        final TextView lblSchoolName = (TextView) findViewById(R.id.ss_okul_adi);
        lblSchoolName.setText(schoolName);

        final TextView lblSchoolCity = (TextView) findViewById(R.id.ss_okul_il);
        lblSchoolCity.setText(city);

        final TextView lblCampus = (TextView) findViewById(R.id.ss_kampus_adi);
        lblCampus.setText(campus);

        final TextView lblScore3To4 = (TextView) findViewById(R.id.ss_3_4);
        lblScore3To4.setText(score3To4);

        final TextView lblScore5To6 = (TextView) findViewById(R.id.ss_5_6);
        lblScore5To6.setText(score5To6);

        final TextView lblScore7To8 = (TextView) findViewById(R.id.ss_7_8);
        lblScore7To8.setText(score7To8);

        final TextView lblScore9To10 = (TextView) findViewById(R.id.ss_9_10);
        lblScore9To10.setText(score9To10);

        final TextView lblScore11To12 = (TextView) findViewById(R.id.ss_11_12);
        lblScore11To12.setText(score11To12);

        final TextView lblSMScore = (TextView) findViewById(R.id.ss_sm);
        lblSMScore.setText(smScore);

        final TextView lblNote = (TextView) findViewById(R.id.ss_not);
        lblNote.setText(note);

        final TextView lblPStatus = (TextView) findViewById(R.id.ss_odeme_durumu);
        lblPStatus.setText(paymentStatus);

        final TextView lblTotal = (TextView) findViewById(R.id.ss_toplam);
        lblTotal.setText(total);

        final ImageView imgPStatus = (ImageView) findViewById(R.id.ss_odeme_gorsel);

        // Only the exact text "Tamamlandı" switches the label to green and the icon to a green
        // tick; any other value keeps the layout's own color and image.
        if (paymentStatus.equals("Tamamlandı")) {
            lblPStatus.setTextColor(getResources().getColor(R.color.ic_warning_green));
            imgPStatus.setImageResource(R.mipmap.ic_tick_green);
        }

        TextView lblInformationError = (TextView) findViewById(R.id.txtInformationError);

        // ACTION_SENDTO with a mailto Uri offers only email apps in the chooser; schoolId goes
        // into the subject and schoolName into the body.
        lblInformationError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", "iletisim@contest.example", null));
                mail.putExtra(Intent.EXTRA_SUBJECT, "Bilgilerimde hata/eksik var (" + schoolId + ")");
                mail.putExtra(Intent.EXTRA_TEXT, "Merhaba,\n\r" + schoolName + " okulumuza aid bilgilerimizde hata/eksik var. Bilginize,\n\rTeşekkürler,");
                startActivity(Intent.createChooser(mail, "Send email..."));

            }
        });

        // The token is read after schoolId is set from the Intent, so the task sends both
        // together. THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks instead of
        // waiting in the default serial queue.
        gcmToken = FirebaseInstanceId.getInstance().getToken();
        new UpdateGcmTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back finishes the activity and is reported as handled by returning true; every other key
        // goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Each of the four menu entries opens its contest web page in an external viewer, and the
        // home arrow enabled in onCreate finishes the activity.
        switch (item.getItemId()) {
            case R.id.menu_oduller:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.contest.example/matematik-2016-oduller")));
                break;
            case R.id.menu_kamp:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.contest.example/kamp-2016-foto")));
                break;
            case R.id.menu_basvuru:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.contest.example/basvuru")));
                break;
            case R.id.menu_formlar:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.contest.example/form-dokumanlari")));
                break;
            case android.R.id.home:
                finish();
                break;
        }

        // True is returned for every item, including ids that no case matches.
        return true;
    }
}
