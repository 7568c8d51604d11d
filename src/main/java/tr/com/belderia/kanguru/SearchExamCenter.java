/*
 * Lets the user look up one person's exam-centre record by an 11-character search query and shows
 * it in the screen's result fields. onCreate binds the views, disables the swipe gesture and
 * closes the screen through a dialog if there is no connection. Each valid submit hides the other
 * panels, shows the progress bar and starts a CenterSearchTask. Its onPostExecute either fills the
 * fields inside refreshLayout or shows a titled message in resultMessageLayout. SearchMenuListener
 * ties the search box to leaving the screen: collapsing it with an empty query finishes the
 * activity.
 */
package tr.com.belderia.kanguru;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import org.a.a.h;
import org.a.a.j;

/**
 * At most one of refreshLayout (results), resultMessageLayout (messages) and firstMessage is
 * visible, and only once progressBar is hidden again.
 */
public class SearchExamCenter extends AppCompatActivity{

    private LinearLayout resultMessageLayout;
    private TextView firstMessage;
    private TextView messageTitle, messageDetail;
    private SearchView searchView;
    private ProgressBar progressBar;
    /**
     * Filled from a single search response; tcNo and fullName are also read when the error-report
     * mail is built.
     */
    private TextView tcNo, fullName, email, phone, school, grade, section, city, examCenter;
    /**
     * Holds the result fields; only its visibility and its refreshing indicator are used, never a
     * refresh listener.
     */
    private SwipeRefreshLayout refreshLayout = null;
    // Returns an empty string when the value cannot be decoded
    private String decodeBase64(String value){
        String returnValue = "";
        try {
            // Base64.DEFAULT decoding, then the bytes become a String in the platform default
            // charset.
            byte[] decoded = Base64.decode(value, Base64.DEFAULT);
            returnValue = new String(decoded);
        }
        catch (Exception e) {
        }
        return returnValue;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_exam_center);
        refreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipeRefreshLayout);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        resultMessageLayout = (LinearLayout)findViewById(R.id.searchResultMessage);
        tcNo = (TextView)findViewById(R.id.ss_tcno);
        fullName = (TextView)findViewById(R.id.ss_ad_soyad);
        email = (TextView)findViewById(R.id.ss_mail);
        phone = (TextView)findViewById(R.id.ss_telefon);
        school = (TextView)findViewById(R.id.ss_okul);
        grade = (TextView)findViewById(R.id.ss_sinif);
        section = (TextView)findViewById(R.id.ss_sube);
        city = (TextView)findViewById(R.id.ss_sehir);
        examCenter = (TextView)findViewById(R.id.ss_sinav_merkezi);
        firstMessage = (TextView)findViewById(R.id.firstMessage);
        messageTitle = (TextView)findViewById(R.id.textViewMS);
        messageDetail = (TextView)findViewById(R.id.textViewMSS);
        this.refreshLayout.setColorSchemeResources(R.color.colorAccent);
        // Disabled so pulling down cannot start a refresh; the layout only acts as the results
        // container.
        this.refreshLayout.setEnabled(false);
        ((TextView)findViewById(R.id.txtInformationError)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Subject and body use whatever name and ID text the views hold when the link is
                // clicked, so they reflect the last search shown.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto","info@contest.example", null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Bilgilerimde hata/eksik var (" + fullName.getText().toString() + ")");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "Merhaba,\n\r"+ tcNo.getText().toString() + " TC Kimlik numarasına aid bilgilerimde hata/eksik var. Bilginize,\n\rTeşekkürler,");
                startActivity(Intent.createChooser(emailIntent, "Send email..."));
            }
        });
        NetworkChecker checkState = new NetworkChecker(getApplicationContext());
        // Connectivity is checked once here, not before each search; a later failure reaches
        // onPostExecute as a null result instead.
        if (!checkState.isConnected()){
            new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.connection_error))
                    .setMessage(getResources().getString(R.string.try_connection_no_refresh))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Finishing on OK means this screen is never used offline from the
                            // start.
                            SearchExamCenter.this.finish();
                        }
                    })
                    .show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        MenuItem menuItem = menu.findItem(R.id.action_search);
        // Expanded before the expand listener is attached, so this first expansion opens the
        // search field on entry and is not passed to SearchMenuListener.
        menuItem.expandActionView();
        searchView = (SearchView) MenuItemCompat.getActionView(menuItem);
        MenuItemCompat.setOnActionExpandListener(menuItem, new SearchMenuListener(this));
        MenuItemCompat.setActionView(menuItem, searchView);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Only exactly 11 characters start a search: "12345678901" runs the task, while
                // "1234" or a 12-character query only shows the toast.
                if (query.length() == 11) {
                    progressBar.setVisibility(View.VISIBLE);
                    resultMessageLayout.setVisibility(View.GONE);
                    firstMessage.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.GONE);
                    // A new task per submit on the thread pool, so two quick submits can run
                    // together and whichever finishes last fills the views.
                    CenterSearchTask centerSearch = new CenterSearchTask(query);
                    centerSearch.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else
                    Toast.makeText(SearchExamCenter.this, R.string.searchMinText, Toast.LENGTH_SHORT).show();
                // Returning false lets SearchView also run its default submit handling.
                return false;
            }

        });
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK)
            finish();
        // Back always finishes and is reported as handled; any other key, say volume up, goes to
        // the superclass.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item, including unknown ones, is reported as handled by returning true.
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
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
            default:
                break;
        }
        return true;
    }

    /**
     * doInBackground returns null on any failure, and onPostExecute treats null as a connection
     * problem.
     */
    private class CenterSearchTask extends AsyncTask<String, String, h> {

        /**
         * The query checked to be 11 characters by the submit listener; it is sent with the
         * request and echoed in the no-result message.
         */
        private String keyword;

        public CenterSearchTask(String key) {
            this.keyword = key;
        }

        protected h doInBackground(String... params) {
            // The request carries two values, "code" and "keyword", with this task's keyword as
            // the second.
            h request = new h("urn:result", "getResult");
            request.b("code", "YOUR_API_CODE");
            request.b("keyword", this.keyword);
            // SOAP 1.1 envelope
            j envelope = new j(110);
            envelope.a(request);
            envelope.p = true;
            // Start with no result so a failed call reports an error
            h centerResult = null;
            try {
                org.a.b.a transport = new org.a.b.a("https://www.contest.example/api/v1/sinav_merkezi_sorgula.php");
                transport.a("urn:result#center", envelope);
                // Cast to h; a response of another type throws ClassCastException, which the catch
                // also turns into a null result.
                centerResult = (h) envelope.a;
            } catch (final Exception e) {
                e.printStackTrace();
            }
            return centerResult;
        }

        /**
         * Four outcomes: null result gives the connection message; errorcode other than "0" gives
         * the generic problem message; recordcount "0" gives the not-found message; otherwise the
         * fields are filled.
         */
        protected void onPostExecute(h result) {
            progressBar.setVisibility(View.GONE);
            if (result!= null){
                h soapResult = (h) result.c("result");
                // Any exception while reading the response fields is handled by the catch below
                // with the same generic message as a nonzero errorcode.
                try{
                    if (soapResult.c("errorcode").toString().equals("0")){
                        if (!soapResult.c("recordcount").toString().equals("0")){
                            Log.i("Results", soapResult.toString());
                            // Clears the previous search's values so fields skipped below because
                            // they are empty do not show stale data; tcNo is left out because the
                            // next line always overwrites it.
                            for (TextView field : new TextView[]{fullName, email, phone, school, grade, section, city, examCenter}) field.setText("");
                            tcNo.setText(soapResult.c("tcno").toString());
                            if (soapResult.c("tcno").toString() != null && !soapResult.c("tcno").toString().isEmpty())
                                tcNo.setText(soapResult.c("tcno").toString());
                            // Name, school, grade, section, city and centre are Base64-decoded,
                            // while tcno, email and phone are shown as received; a value that
                            // fails to decode shows as empty.
                            if (soapResult.c("ad_soyad").toString() != null && !soapResult.c("ad_soyad").toString().isEmpty())
                                fullName.setText(decodeBase64(soapResult.c("ad_soyad").toString()));
                            if (soapResult.c("email").toString() != null && !soapResult.c("email").toString().isEmpty())
                                email.setText(soapResult.c("email").toString());
                            if (soapResult.c("telefon").toString() != null && !soapResult.c("telefon").toString().isEmpty())
                                phone.setText(soapResult.c("telefon").toString());
                            if (soapResult.c("okul").toString() != null && !soapResult.c("okul").toString().isEmpty())
                                school.setText(decodeBase64(soapResult.c("okul").toString()));
                            if (soapResult.c("sinif").toString() != null && !soapResult.c("sinif").toString().isEmpty())
                                grade.setText(decodeBase64(soapResult.c("sinif").toString()));
                            if (soapResult.c("sube").toString() != null && !soapResult.c("sube").toString().isEmpty())
                                section.setText(decodeBase64(soapResult.c("sube").toString()));
                            if (soapResult.c("sehir").toString() != null && !soapResult.c("sehir").toString().isEmpty())
                                city.setText(decodeBase64(soapResult.c("sehir").toString()));
                            if (soapResult.c("sinav_merkezi").toString() != null && !soapResult.c("sinav_merkezi").toString().isEmpty())
                                examCenter.setText(decodeBase64(soapResult.c("sinav_merkezi").toString()));
                            // Only this success branch makes the result fields visible.
                            refreshLayout.setVisibility(View.VISIBLE);
                        }
                        else{
                            refreshLayout.setVisibility(View.GONE);
                            resultMessageLayout.setVisibility(View.VISIBLE);
                            messageTitle.setText(getResources().getString(R.string.sorry));
                            // Message reads the keyword, a space, then the string, e.g.
                            // "12345678901 " followed by the no_search_result text.
                            messageDetail.setText(this.keyword + " " + getResources().getString(R.string.no_search_result));
                        }
                    }
                    else{
                        refreshLayout.setVisibility(View.GONE);
                        resultMessageLayout.setVisibility(View.VISIBLE);
                        messageTitle.setText(getResources().getString(R.string.problem_occurred));
                        messageDetail.setText(getResources().getString(R.string.try_again_later));
                    }
                }
                catch (Exception ex){
                    refreshLayout.setVisibility(View.GONE);
                    resultMessageLayout.setVisibility(View.VISIBLE);
                    messageTitle.setText(getResources().getString(R.string.problem_occurred));
                    messageDetail.setText(getResources().getString(R.string.try_again_later));;
                }

            }
            else{
                // Reached when doInBackground returned null, so the message points to the
                // connection.
                refreshLayout.setVisibility(View.GONE);
                resultMessageLayout.setVisibility(View.VISIBLE);
                messageTitle.setText(getResources().getString(R.string.problem_occurred));
                messageDetail.setText(getResources().getString(R.string.try_connection_no_refresh));
            }
            // Stops a refresh indicator if one is running; the disabled layout normally never
            // starts one.
            if (refreshLayout.isRefreshing()) refreshLayout.setRefreshing(false);
            super.onPostExecute(result);
        }
    }

    /**
     * Keeps the action bar home button in step with the search box and decides whether collapsing
     * clears the query or leaves the screen.
     */
    private class SearchMenuListener implements MenuItemCompat.OnActionExpandListener {
        private Context context;

        public SearchMenuListener(Context context) {
            // Cast back to AppCompatActivity in both callbacks, so it must be this activity or
            // another AppCompatActivity.
            this.context = context;

        }

        /**
         * Returning false suppresses the expansion after enabling the home button.
         */
        public boolean onMenuItemActionExpand(MenuItem item) {
            ((AppCompatActivity)this.context).getSupportActionBar().setHomeButtonEnabled(true);
            return false;
        }

        public boolean onMenuItemActionCollapse(MenuItem item) {
            ((AppCompatActivity)this.context).getSupportActionBar().setHomeButtonEnabled(false);
            // With text typed, collapsing only clears it without submitting; with an empty query
            // it closes the screen.
            if (searchView.getQuery().length() > 0) {
                searchView.setQuery("", false);
            } else {
                SearchExamCenter.this.finish();
            }
            // False suppresses the collapse itself, so the search box stays open after its text is
            // cleared.
            return false;
        }
    }
}
