/*
 * Stand-in for the support library's action bar, under the shrunk name: hands on to the framework ActionBar.
 */
package android.support.v7.a;

import android.app.ActionBar;

public class a {

    private final ActionBar actionBar;

    a(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    /** Enables the home button. */
    public void a(boolean enabled) {
        actionBar.setHomeButtonEnabled(enabled);
    }

    /** Shows home as up. */
    public void b(boolean showHomeAsUp) {
        actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }
}
