/*
 * Robolectric tests of the school login screen against the local contest server. They cover the
 * field checks made before any call, a login that opens the results page, a wrong password and an
 * unreachable server. The results test also follows the page's side effects: the push token is
 * tied to the school on the server, and a mail chooser opens to report wrong data. The server
 * calls don't finish within performClick, so the tests poll with TestSupport.await.
 */
package tr.com.belderia.kanguru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import contest.ContestServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private ContestServer server;
    private LoginActivity login;
    private EditText clientNo;
    private EditText password;

    @Before
    public void setUp() throws Exception {
        // startServer also resets contest.server before each test, which undoes the change
        // noServerAsksToCheckConnection makes.
        server = TestSupport.startServer();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        clientNo = login.findViewById(R.id.clinet_no);
        password = login.findViewById(R.id.password);
    }

    /**
     * Fills both fields and taps the sign-in button, as a user would.
     */
    private void signIn(String client, String pass) {
        clientNo.setText(client);
        password.setText(pass);
        login.findViewById(R.id.sign_in_button).performClick();
    }

    @Test
    public void validation() {
        signIn("", "papatya42");
        // An empty client number is flagged on its own field.
        assertEquals(login.getString(R.string.error_empty_client), clientNo.getError());

        // A four-character password is refused with the password error although it isn't empty,
        // and the earlier client error is gone.
        signIn("1001", "abcd");
        assertNull(clientNo.getError());
        assertEquals(login.getString(R.string.error_empty_password), password.getError());
    }

    /** A school's login opens its results page, which ties the push token to the school. */
    @Test
    public void loginOpensResultsPage() throws Exception {
        signIn("1001", "papatya42");
        // The login screen finishes once the server has accepted the login and the results page
        // has been started.
        TestSupport.await(login::isFinishing);
        Intent results = shadowOf(login).getNextStartedActivity();
        // The results page is built from the very intent the login started, so it shows what the
        // server sent.
        LoggedInPageActivity page = Robolectric.buildActivity(LoggedInPageActivity.class, results).setup().get();

        assertEquals("Papatya Koleji", ((TextView) page.findViewById(R.id.ss_okul_adi)).getText().toString());
        assertEquals("Çankaya", ((TextView) page.findViewById(R.id.ss_kampus_adi)).getText().toString());
        assertEquals("214", ((TextView) page.findViewById(R.id.ss_toplam)).getText().toString());
        TextView status = page.findViewById(R.id.ss_odeme_durumu);
        assertEquals("Tamamlandı", status.getText().toString());
        // A paid status shows in green along with the green tick.
        assertEquals(page.getColor(R.color.ic_warning_green), status.getCurrentTextColor());
        ImageView tick = page.findViewById(R.id.ss_odeme_gorsel);
        assertEquals(R.mipmap.ic_tick_green, shadowOf(tick.getDrawable()).getCreatedFromResId());

        String token = FirebaseInstanceId.getInstance().getToken();
        // The page ties the token to its school's nid, which must be 501 in the server's data. The
        // tokens map is read until that value arrives.
        TestSupport.await(() -> "501".equals(server.tokens.get(token)));

        page.findViewById(R.id.txtInformationError).performClick();
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("iletisim@contest.example", mail.getData().getSchemeSpecificPart());
        // The subject carries the school's nid in brackets.
        assertEquals("Bilgilerimde hata/eksik var (501)", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void unpaidSchoolHasNoTick() throws Exception {
        signIn("2002", "lale2020");
        TestSupport.await(login::isFinishing);
        LoggedInPageActivity page = Robolectric.buildActivity(LoggedInPageActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();

        TextView status = page.findViewById(R.id.ss_odeme_durumu);
        assertEquals("Bekliyor", status.getText().toString());
        // An unpaid school shows no tick image at all.
        assertNull(((ImageView) page.findViewById(R.id.ss_odeme_gorsel)).getDrawable());
    }

    @Test
    public void wrongPasswordShowsServerMessage() throws Exception {
        signIn("1001", "yanlis99");
        TestSupport.await(() -> clientNo.getError() != null);
        // The error text is the server's own message, shown as sent.
        assertEquals("Kurum numarası veya şifre hatalı", clientNo.getError().toString());
    }

    @Test
    public void noServerAsksToCheckConnection() throws Exception {
        // Normally nothing listens on port 1 of the loopback address, so the call fails to
        // connect.
        System.setProperty("contest.server", "http://127.0.0.1:1");
        signIn("1001", "papatya42");
        TestSupport.await(() -> clientNo.getError() != null);
        assertEquals(login.getString(R.string.try_connection_no_refresh), clientNo.getError().toString());
        // Both fields show the same connection message.
        assertEquals(login.getString(R.string.try_connection_no_refresh), password.getError().toString());
    }
}
