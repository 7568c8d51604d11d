/*
 * Stand-in for the support library's menu item helpers, under the shrunk name the app calls.
 * Each hands on to the framework MenuItem.
 */
package android.support.v4.i;

import android.view.MenuItem;
import android.view.View;

public class q {

    /** Told when an item's action view expands (a) or collapses (b); false keeps it as it is. */
    public interface e {
        boolean a(MenuItem item);

        boolean b(MenuItem item);
    }

    /** The item's action view. */
    public static View a(MenuItem item) {
        return item.getActionView();
    }

    /** Sets the listener told when the item's action view expands or collapses. */
    public static MenuItem a(MenuItem item, final e listener) {
        return item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return listener.a(item);
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                return listener.b(item);
            }
        });
    }

    /** Sets the item's action view. */
    public static MenuItem a(MenuItem item, View view) {
        return item.setActionView(view);
    }
}
