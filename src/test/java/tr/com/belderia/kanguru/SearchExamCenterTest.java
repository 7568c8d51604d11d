/*
 * Robolectric tests of the exam-center search, which looks a student up by an 11-character number
 * on the local contest server. open() builds a fresh screen and finds its SearchView. search()
 * submits a query and waits until the view that marks the outcome turns visible, since the answer
 * arrives later. The cases cover no network, a found student, a second search over a first, an
 * unknown number, a server error, a short query and closing the search.
 */
package tr.com.belderia.kanguru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchExamCenterTest {

    /**
     * Set by open(); each test builds its own screen.
     */
    private SearchExamCenter activity;
    private SearchView searchView;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    private void open() {
        activity = Robolectric.buildActivity(SearchExamCenter.class).setup().get();
        searchView = TestSupport.find(activity.getWindow().getDecorView(), SearchView.class);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void search(String query, int awaitedView) throws Exception {
        open();
        searchView.setQuery(query, true);
        // The view that turns visible tells the outcome: the result layout for a found student, or
        // the message panel for no student or an error.
        TestSupport.await(() -> activity.findViewById(awaitedView).getVisibility() == View.VISIBLE);
    }

    @Test
    public void noNetworkDialogClosesScreen() {
        ConnectivityManager connectivity = (ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network counts as offline, and the screen shows a dialog as soon as it
        // opens.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        open();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.connection_error), ((TextView) dialog.findViewById(R.id.alertTitle)).getText());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the button left queued on the main looper before the test checks that the
        // screen is finishing.
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void foundStudentFillsFields() throws Exception {
        // The number must belong to a student in the server's data.
        search("12345678901", R.id.swipeRefreshLayout);

        assertEquals("12345678901", text(R.id.ss_tcno));
        assertEquals("Ayşe Yıldız", text(R.id.ss_ad_soyad));
        assertEquals("ayse@example.com", text(R.id.ss_mail));
        assertEquals("Papatya Koleji", text(R.id.ss_okul));
        assertEquals("Çankaya Fen Lisesi", text(R.id.ss_sinav_merkezi));

        activity.findViewById(R.id.txtInformationError).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("info@contest.example", mail.getData().getSchemeSpecificPart());
        assertEquals("Bilgilerimde hata/eksik var (Ayşe Yıldız)", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    /** A second search clears what the first one showed where the new record is empty. */
    @Test
    public void secondSearchClearsEmptyFields() throws Exception {
        search("12345678901", R.id.swipeRefreshLayout);
        // This uses the same screen and SearchView. The wait is on the number field because the
        // result layout is already visible.
        searchView.setQuery("34567890123", true);
        TestSupport.await(() -> text(R.id.ss_tcno).equals("34567890123"));

        assertEquals("Zeynep Kaya", text(R.id.ss_ad_soyad));
        // The second student has no mail or branch, so these fields must be emptied rather than
        // keep the first student's values.
        assertEquals("", text(R.id.ss_mail));
        assertEquals("", text(R.id.ss_sube));
    }

    @Test
    public void unknownTcNoSaysSorry() throws Exception {
        // The server answers recordcount 0 for an 11-digit number that matches no student.
        search("99999999999", R.id.searchResultMessage);
        assertEquals(activity.getString(R.string.sorry), text(R.id.textViewMS));
        assertEquals("99999999999 " + activity.getString(R.string.no_search_result), text(R.id.textViewMSS));
    }

    @Test
    public void serverErrorShowsProblem() throws Exception {
        // The query has eleven characters but not all are digits, so the server answers errorcode
        // 3 and the screen shows its failure message.
        search("1234567890a", R.id.searchResultMessage);
        assertEquals(activity.getString(R.string.problem_occurred), text(R.id.textViewMS));
        assertEquals(activity.getString(R.string.try_again_later), text(R.id.textViewMSS));
    }

    @Test
    public void shortQueryGivesToast() {
        open();
        // Five digits are refused with a toast, and the first message stays on screen.
        searchView.setQuery("12345", true);
        assertEquals(activity.getString(R.string.searchMinText), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.firstMessage).getVisibility());
    }

    /** Collapsing the search clears its query first, then closes the screen. */
    @Test
    public void collapseClearsQueryThenCloses() {
        open();
        Toolbar actionBar = TestSupport.find(activity.getWindow().getDecorView(), Toolbar.class);
        // false sets the text without submitting it.
        searchView.setQuery("123", false);

        // The first collapse only empties the query and keeps the screen open; the second, with
        // the query already empty, finishes it.
        actionBar.collapseActionView();
        assertEquals("", searchView.getQuery().toString());
        assertFalse(activity.isFinishing());
        actionBar.collapseActionView();
        assertTrue(activity.isFinishing());
    }
}
