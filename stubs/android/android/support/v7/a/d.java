/*
 * Stand-in for the support library's activity base, under the shrunk name the app calls.
 * It hands on to the framework Activity and its action bar.
 */
package android.support.v7.a;

import android.app.Activity;

public class d extends Activity {

    /** Requests a window feature, such as Window.FEATURE_NO_TITLE. */
    public boolean b(int featureId) {
        return requestWindowFeature(featureId);
    }

    /** The action bar of this activity. */
    public a g() {
        return new a(getActionBar());
    }
}
