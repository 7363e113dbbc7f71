/*
 * Test helpers shared by every Robolectric test: one stub backend server, started lazily on port
 * 18080 and fed from stubs/data.json, and a polling wait that runs main-looper tasks until a
 * condition holds or ten seconds pass.
 */
package com.elvalio;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elvalio.stub.VideoPlatformServer;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.util.function.BooleanSupplier;

/** Starts the stub backend once and idles the main looper until an answer is in. */
public final class TestSupport {
    private static VideoPlatformServer server;

    private TestSupport() {
    }

    public static synchronized void startBackend() throws IOException {
        if (server == null) {
            server = new VideoPlatformServer(new File("stubs/data.json"));
            // Each Robolectric sandbox has its own copy of the static field, so the null check
            // alone cannot stop a second attempt to bind the port.
            try {
                server.start(18080);
            } catch (BindException alreadyRunning) {
                // started by an earlier Robolectric sandbox of this run
            }
        }
    }

    public static void idleUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            // Idles before each check so queued callbacks run, and sleeps 10 ms between rounds so
            // answers from other threads can arrive.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("condition not met within 10 s");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
