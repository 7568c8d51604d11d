/*
 * Lets a school sign in with a client number and password and, on success, hands its record to
 * LoggedInPageActivity. The sign-in button calls attemptLogin, which checks the inputs, shows the
 * progress view and starts one LoginTask. loginTask stays non-null while that task is in flight,
 * which blocks a second start. The task sends both credentials Base64-encoded. Back on the UI
 * thread, it either decodes the result fields into Intent extras and opens the next screen, or
 * marks the inputs with an error and restores the form.
 */
package tr.com.belderia.kanguru;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.a.a.h;
import org.a.a.j;

public class LoginActivity extends AppCompatActivity {

    /**
     * Set from the start of a task until its result or cancellation is handled; attemptLogin
     * returns early while it is non-null.
     */
    private LoginTask loginTask = null;

    // Login
    private EditText clientNoInput;
    private EditText passwordInput;
    private View loginFormView;
    private View progressView;

    /**
     * Shared between tasks: requestLogin returns this field, which stays null until a reply has
     * been stored.
     */
    private h loginResponse;

    /**
     * Back always finishes this screen instead of taking the default handling.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Runs one sign-in exchange with the credentials fixed at construction; the values passed to
     * execute are never read.
     */
    public class LoginTask extends AsyncTask {
        private final String clientNo;
        private final String password;

        LoginTask(String clientNo, String password) {
            this.clientNo = clientNo;
            this.password = password;
        }

        /**
         * Builds an h request named getResult carrying the code and the Base64 forms of the client
         * number and password. It wraps the request in a j envelope and sends it to the school
         * login service with the result#okullar action. Runs on a worker thread.
         */
        protected h requestLogin(String... params) {

            h request = new h("urn:result", "getResult");
            request.b("code", "LOGIN_API_CODE_PLACEHOLDER");
            // encodeBase64 uses the DEFAULT flag, so each value ends with a line break; for
            // example "12345" is sent as "MTIzNDU=" followed by a newline.
            request.b("user", encodeBase64(clientNo));
            request.b("pass", encodeBase64(password));

            j envelope = new j(110);
            envelope.a(request);
            envelope.p = true;

            try {
                org.a.b.a transport =
                        new org.a.b.a("https://www.contest.example/api/v1/okul_girisi.php");
                // Waits 300 ms on the worker thread before sending, which adds that delay to every
                // login attempt.
                Thread.sleep(300);
                transport.a("result#okullar", envelope);
                loginResponse = (h) envelope.a;
            } catch (Exception e) {
                // Failures are only printed; the UI learns of them only through the value returned
                // below.
                e.printStackTrace();
            }

            return loginResponse;
        }

        /**
         * Runs on the UI thread. It clears loginTask first, so that every path below, success or
         * error, lets a later attemptLogin start a new task.
         */
        protected void handleLoginResult(h response) {

            loginTask = null;

            if (response != null) {

                h responseTable = (h) response.c("result");
                Log.i("Tags", response.toString());

                try {
                    String errorVal = responseTable.c("errorcode").toString();
                    // An errorcode of "0" means success, and any other value takes the error
                    // branch. An exception while reading it, for example when responseTable is
                    // null, goes to the catch at the end.
                    if (errorVal.equals("0")) {

                        // Every field starts as "" and is read in its own try, so one missing or
                        // unreadable field leaves only that value empty and the rest still reach
                        // the next screen. nid, uyari_kodu and toplam are taken as plain text; all
                        // other fields are Base64-decoded first.
                        String nid = "";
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
                        String warningCode = "";
                        String total = "";

                        try {
                            nid = responseTable.c("nid").toString();
                        } catch (Exception e) {
                            // Field is empty
                        }
                        try {
                            schoolName = decodeBase64(responseTable.c("okul_adi").toString());
                        } catch (Exception e) {
                            // Field is empty
                        }
                        try {
                            city = decodeBase64(responseTable.c("il").toString());
                        } catch (Exception e) {
                            // Field is empty
                        }
                        try {
                            campus = decodeBase64(responseTable.c("kampus").toString());
                        } catch (Exception e) {
                            // Field is empty
                        }
                        try {
                            score3To4 = decodeBase64(responseTable.c("s3_4").toString());
                        } catch (Exception e) {
                            // Field is empty
                        }
                        try {
                            score5To6 = decodeBase64(responseTable.c("s5_6").toString());
                        } catch (Exception e) {
                            // Field is empty
                        }
                        try {
                            score7To8 = decodeBase64(responseTable.c("s7_8").toString());
                        } catch (Exception e) {
                            // Field is empty
                        }
                        try {
                            score9To10 = decodeBase64(responseTable.c("s9_10").toString());
                        } catch (Exception e) {
                            // Field is empty
                        }
                        try {
                            score11To12 = decodeBase64(responseTable.c("s11_12").toString());
                        } catch (Exception e) {
                            // Field is empty
                        }
                        try {
                            smScore = decodeBase64(responseTable.c("sm").toString());
                        } catch (Exception e) {
                            // Field is empty
                        }
                        try {
                            note = decodeBase64(responseTable.c("not").toString());
                        } catch (Exception e) {
                            // Field is empty
                        }
                        try {
                            paymentStatus = decodeBase64(responseTable.c("odeme_durumu").toString());
                        } catch (Exception e) {
                            // Field is empty
                        }
                        try {
                            warningCode = responseTable.c("uyari_kodu").toString();
                        } catch (Exception e) {
                            // Field is empty
                        }
                        try {
                            total = responseTable.c("toplam").toString();
                        } catch (Exception e) {
                            // Field is empty
                        }

                        // The extra keys here are the ones LoggedInPageActivity reads. finish()
                        // removes the login form, so Back from the record screen does not return
                        // to it.
                        Intent loginSuccess = new Intent(LoginActivity.this, LoggedInPageActivity.class);
                        loginSuccess.putExtra("nid", nid);
                        loginSuccess.putExtra("okul_adi", schoolName);
                        loginSuccess.putExtra("il", city);
                        loginSuccess.putExtra("kampus", campus);
                        loginSuccess.putExtra("s3_4", score3To4);
                        loginSuccess.putExtra("s5_6", score5To6);
                        loginSuccess.putExtra("s7_8", score7To8);
                        loginSuccess.putExtra("s9_10", score9To10);
                        loginSuccess.putExtra("s11_12", score11To12);
                        loginSuccess.putExtra("not", note);
                        loginSuccess.putExtra("sm", smScore);
                        loginSuccess.putExtra("odeme_durumu", paymentStatus);
                        loginSuccess.putExtra("uyari_kodu", warningCode);
                        loginSuccess.putExtra("toplam", total);
                        startActivity(loginSuccess);
                        finish();

                    } else {
                        // The server's error text arrives Base64-encoded and is shown on the
                        // client-number field; decodeBase64 turns malformed text into an empty
                        // message rather than throwing.
                        clientNoInput.setError(decodeBase64(responseTable.c("error").toString()));
                        clientNoInput.requestFocus();
                        showProgress(false);
                    }
                } catch (Exception e) {
                    // Both inputs get generic invalid-client and wrong-password messages, because
                    // the reply could not be read.
                    clientNoInput.setError(getString(R.string.error_invalid_clinet));
                    passwordInput.setError(getString(R.string.error_incorrect_password));
                    clientNoInput.requestFocus();
                    showProgress(false);
                }

            } else {
                // A null response means no reply was ever stored, so both fields show the
                // connection message.
                clientNoInput.setError(getString(R.string.try_connection_no_refresh));
                passwordInput.setError(getString(R.string.try_connection_no_refresh));
                clientNoInput.requestFocus();
                showProgress(false);
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The String[] cast holds because attemptLogin passes a String array.
            return requestLogin((String[]) params);
        }

        @Override
        protected void onPostExecute(Object response) {
            handleLoginResult((h) response);
        }

        @Override
        protected void onCancelled() {
            // Called instead of onPostExecute after cancellation; it clears loginTask and brings
            // the form back, so the user is not left on the progress view.
            loginTask = null;
            showProgress(false);
        }
    }

    /**
     * Applied to the trimmed password: more than four characters are required, so "abcd" fails and
     * "abcde" passes.
     */
    private boolean isPasswordValid(String password) {
        return password.length() > 4;
    }

    /**
     * Encodes the UTF-8 bytes, and any exception yields an empty string. With Base64.DEFAULT the
     * output is wrapped into lines and always ends with a newline.
     */
    private String encodeBase64(String value) {
        String base64 = "";
        try {
            byte[] data = value.getBytes("UTF-8");
            base64 = Base64.encodeToString(data, Base64.DEFAULT);
        } catch (Exception ex) {

        }

        return base64;
    }

    /**
     * Decodes with Base64.DEFAULT and builds the text in the platform default charset. Malformed
     * or null input makes the decode throw, and the method then returns an empty string.
     */
    private String decodeBase64(String value) {
        String res = "";
        try {
            byte[] data = Base64.decode(value, Base64.DEFAULT);
            res = new String(data);
        } catch (Exception ex) {

        }

        return res;
    }

    /**
     * Validates the inputs and starts a LoginTask when the sign-in button is tapped; if a task is
     * already running, nothing happens.
     */
    private void attemptLogin() {
        if (loginTask != null) {
            return;
        }

        // Old error marks are cleared so that only the problems found in this pass remain.
        clientNoInput.setError(null);
        passwordInput.setError(null);

        // Both inputs are trimmed, so spaces alone count as empty and surrounding spaces are never
        // sent.
        String clientNo = clientNoInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();

        boolean cancel = false;
        View focusView = null;

        // Only the first problem is reported: an empty client number skips the password check, so
        // a blank client number with the password "abc" shows just the client error.
        if (TextUtils.isEmpty(clientNo)) {
            clientNoInput.setError(getString(R.string.error_empty_client));
            focusView = clientNoInput;
            cancel = true;
        } else if (!isPasswordValid(password)) {
            passwordInput.setError(getString(R.string.error_empty_password));
            focusView = passwordInput;
            cancel = true;
        }

        if (cancel) {

            focusView.requestFocus();
        } else {

            // The form is hidden before the task starts. Every failure path in handleLoginResult
            // and onCancelled restores it, while success leaves this screen instead.
            showProgress(true);
            loginTask = new LoginTask(clientNo, password);
            // execute uses the default serial executor; the null element in the array is never
            // read.
            loginTask.execute(new String[]{null});
        }
    }

    /**
     * Swaps the login form and the progress view. From API level 13 on, it sets the target
     * visibility at once, fades alpha over the system short animation time and sets the same
     * visibility again when each fade ends. Older versions just switch visibility.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            loginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
            loginFormView.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    loginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });

            progressView.setVisibility(show ? View.VISIBLE : View.GONE);
            progressView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    progressView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {

            progressView.setVisibility(show ? View.VISIBLE : View.GONE);
            loginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The inputs and the two views that showProgress swaps are assigned here; attemptLogin and
        // the task's result handler both depend on them being set.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final TextView lblForgetPassword = (TextView) findViewById(R.id.txtForgetPassword);
        lblForgetPassword.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        clientNoInput = (EditText) findViewById(R.id.clinet_no);
        passwordInput = (EditText) findViewById(R.id.password);

        Button signInButton = (Button) findViewById(R.id.sign_in_button);
        signInButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });

        loginFormView = findViewById(R.id.login_form);
        progressView = findViewById(R.id.login_progress);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back finishes the activity and is reported as handled by returning true; other keys go
        // to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The four menu entries open contest web pages in an external viewer, and the home arrow
        // finishes this screen.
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

        // True is returned for every item, matched or not.
        return true;
    }
}
