/*
 * Stand-in for the support library's alert dialog, under the shrunk name the app calls.
 * Its builder c.a hands on to the framework AlertDialog.Builder.
 */
package android.support.v7.a;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class c {

    public static class a {

        private final AlertDialog.Builder builder;

        public a(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        /** Sets the title. */
        public a a(CharSequence title) {
            builder.setTitle(title);
            return this;
        }

        /** Sets the message. */
        public a b(CharSequence message) {
            builder.setMessage(message);
            return this;
        }

        /** Sets the positive button. */
        public a a(int textId, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(textId, listener);
            return this;
        }

        /** Creates and shows the dialog. */
        public AlertDialog c() {
            return builder.show();
        }
    }
}
