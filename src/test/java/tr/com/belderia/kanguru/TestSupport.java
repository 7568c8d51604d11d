/*
 * Shared helpers for the Robolectric tests: one local contest server kept for the whole test run,
 * a poll that runs the main looper while the app's background work finishes, and a search of a
 * view tree by class.
 */
package tr.com.belderia.kanguru;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import java.util.function.BooleanSupplier;

import contest.ContestServer;

/** Starts the contest server stand-in for the app, and waits for the app's background calls. */
final class TestSupport {

    static ContestServer server;

    static ContestServer startServer() throws Exception {
        if (server == null) {
            // Created once per JVM; port 0 lets the system pick a free port, which port() reads
            // back.
            server = new ContestServer(0);
        }
        // Set on every call, so a test that pointed contest.server elsewhere doesn't affect the
        // next one.
        System.setProperty("contest.server", "http://127.0.0.1:" + server.port());
        return server;
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 20 ms, about ten seconds, and each round also runs main-thread
        // work the app has posted.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Checked once more after the loop, so a condition met in the last round still passes.
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** The first view of that type under root. */
    static <T extends View> T find(View root, Class<T> type) {
        // Depth-first with children in order and the root itself first; gives null when no view
        // matches.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
