/*
 * Robolectric tests of the app's start screen. The launcher entry must open it with no action bar
 * and register the push token with the local server. Its two buttons must open the login and
 * exam-center search screens. Each social button must open the matching page, in the network's own
 * app when that app is installed.
 */
package tr.com.belderia.kanguru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import contest.ContestServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ContestServer server;

    @Before
    public void setUp() throws Exception {
        // contest.server is set fresh for each test, but the server is shared, so tokens from
        // earlier tests stay in its map.
        server = TestSupport.startServer();
    }

    /** The launcher's activity starts with no title bar and registers the push token. */
    @Test
    public void launcherStartRegistersToken() throws Exception {
        // The launch intent comes from the manifest's launcher entry, so the test checks whichever
        // activity that entry names.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("tr.com.belderia.kanguru");
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        // getSupportActionBar is null when the theme gives no action bar.
        assertNull(((AppCompatActivity) activity).getSupportActionBar());
        String token = FirebaseInstanceId.getInstance().getToken();
        // Registration reaches the server through GCMregister.php, which stores the token with no
        // school; the test polls until the token appears.
        TestSupport.await(() -> server.tokens.containsKey(token));
    }

    @Test
    public void buttonsOpenLoginAndSearch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);

        activity.findViewById(R.id.mm_okul_girisi).performClick();
        assertEquals(LoginActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.mm_sinav_merkezi_ara).performClick();
        assertEquals(SearchExamCenter.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void socialLinks() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);

        activity.findViewById(R.id.img_facebook_lnk).performClick();
        // With no Facebook app installed, the button opens the web page.
        assertEquals(Uri.parse("http://www.facebook.com/examplecontest"), shadow.getNextStartedActivity().getData());

        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        // Once a package with the Facebook app's name is installed, the same button uses its fb
        // scheme instead.
        shadowOf(activity.getPackageManager()).installPackage(facebook);
        activity.findViewById(R.id.img_facebook_lnk).performClick();
        assertEquals(Uri.parse("fb://facewebmodal/f?href=https://www.facebook.com/examplecontest"),
                shadow.getNextStartedActivity().getData());

        activity.findViewById(R.id.img_twitter_lnk).performClick();
        // The Twitter link uses the app's scheme even though no Twitter app is installed.
        assertEquals(Uri.parse("twitter://user?user_id=1234567890"), shadow.getNextStartedActivity().getData());

        activity.findViewById(R.id.img_gplus_lnk).performClick();
        Intent gplus = shadow.getNextStartedActivity();
        // The Google+ intent is aimed at that app's package.
        assertEquals("com.google.android.apps.plus", gplus.getPackage());
        assertEquals(Uri.parse("https://plus.google.com/+ExampleContestTR/"), gplus.getData());
    }
}
