/*
 * Checks that the toolbar menu shared by the login, results and search screens opens the right
 * contest page for each item, and that the Up button finishes the screen.
 */
package tr.com.belderia.kanguru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LinkMenuTest {

    /** The link menu of the login, results and search screens opens the contest's pages; Home closes them. */
    @Test
    public void linksAndHome() throws Exception {
        TestSupport.startServer();
        // The results screen is set up from this intent alone, with only an empty odeme_durumu
        // extra.
        Intent results = new Intent().putExtra("odeme_durumu", "");
        // items and pages pair by index: the i-th menu item must open the page named by the i-th
        // path.
        int[] items = {R.id.menu_oduller, R.id.menu_kamp, R.id.menu_basvuru, R.id.menu_formlar};
        String[] pages = {"matematik-2016-oduller", "kamp-2016-foto", "basvuru", "form-dokumanlari"};

        for (Activity activity : new Activity[] {
                Robolectric.buildActivity(LoginActivity.class).setup().get(),
                Robolectric.buildActivity(LoggedInPageActivity.class, results).setup().get(),
                Robolectric.buildActivity(SearchExamCenter.class).setup().get()}) {
            Toolbar actionBar = TestSupport.find(activity.getWindow().getDecorView(), Toolbar.class);
            for (int i = 0; i < items.length; i++) {
                // performIdentifierAction is true only when an item with that id was found and
                // handled.
                assertTrue(actionBar.getMenu().performIdentifierAction(items[i], 0));
                assertEquals(Uri.parse("http://www.contest.example/" + pages[i]),
                        shadowOf(activity).getNextStartedActivity().getData());
            }
            // android.R.id.home is the id that the action bar's Up arrow reports.
            shadowOf(activity).clickMenuItem(android.R.id.home);
            assertTrue(activity.isFinishing());
        }
    }
}
