package com.cyratro.plogging;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Shared by the tests: starts the stand-in server and lets the app's background requests answer.
 */
final class TestSupport {

    private TestSupport() {
    }

    static void startServer() {
        StubServer.start();
    }

    /** Runs the main looper until the condition holds; the app's requests answer on other threads. */
    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("condition not met in 15 s");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
