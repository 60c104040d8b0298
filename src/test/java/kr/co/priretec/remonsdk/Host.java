/*
 * Static helpers the SDK tests share. startServer keeps a single AdServer for port 80 in a static
 * field, so each setUp and tearDown must pair startServer with stopServer, and a test that stops
 * it partway must start it again. requests filters the lines that server recorded. waitFor polls
 * between main-looper runs while SDK work finishes on other threads.
 */
package kr.co.priretec.remonsdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import standin.AdServer;

/** What a host app does around the SDK in the tests: permissions, listener, main looper, and the ad-server stand-in. */
final class Host {
    static AdServer server;

    static void startServer() throws IOException {
        // The ad folder path is relative, so tests must run with the project root as the working
        // directory.
        server = AdServer.start(80, Paths.get("stubs", "ads"));
    }

    static void stopServer() {
        server.stop();
    }

    /** The requests the stand-in got whose line contains the given text. */
    static List<String> requests(String part) {
        List<String> found = new ArrayList<>();
        // server.requests() hands back a copy, so this loop needs no lock while the server keeps
        // adding lines.
        for (String line : server.requests()) {
            if (line.contains(part)) {
                found.add(line);
            }
        }
        return found;
    }

    static void grantPermissions(String... extra) {
        // The three network permissions are always granted; extra adds more, such as location, and
        // may be empty.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(extra);
    }

    /** Runs the main looper until done holds, as the host's main thread would. */
    static void waitFor(String what, BooleanSupplier done) {
        // The condition is tested before the 20-second deadline, so one that already holds returns
        // without running the looper.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // idle runs the tasks the SDK posted to the main looper; the 10 ms sleep gives its
            // background threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** An AdListener that records every event it gets. */
    static final class Events extends AdListener {
        /**
         * Callbacks may add events from other threads, and iterating a synchronized list requires
         * its lock, which has() takes.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());

        Events() {
            OnAdWillLoadListener = () -> events.add("willLoad");
            OnAdLoadedListener = () -> events.add("loaded");
            OnAdClosedListener = () -> events.add("closed");
            OnAdFailedListener = (code, message) -> events.add("failed " + code + " " + message);
            OnAdClickedListener = () -> events.add("clicked");
            OnAdClickClickedListener = () -> events.add("clickClicked");
            OnAdClickClosedListener = () -> events.add("clickClosed");
        }

        boolean has(String event) {
            synchronized (events) {
                for (String e : events) {
                    // Matching is by prefix: has("failed") is true for any failure, while
                    // has("failed NO_AD") is true only for that code.
                    if (e.startsWith(event)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }
}
