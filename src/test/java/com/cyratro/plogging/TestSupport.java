package com.cyratro.plogging;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.cyratro.plogging.utils.AvoidFastDoubleClick;
import com.cyratro.plogging.utils.Global;
import com.cyratro.plogging.utils.Preferences;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/**
 * Shared by the tests: starts the stand-in server and lets the app's background requests answer.
 */
final class TestSupport {

    private TestSupport() {
    }

    /**
     * Starts the server, grants the permissions the app asks for, and drops what the app keeps in
     * static fields from an earlier test (its SharedPreferences, dialog, last click time; Robolectric's
     * clock starts anew in each test).
     */
    static void setUp() {
        StubServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ReflectionHelpers.setStaticField(Preferences.class, "sharedPreferences", null);
        ReflectionHelpers.setStaticField(AvoidFastDoubleClick.class, "lastDoubleClickTime", 0L);
        ReflectionHelpers.setStaticField(AvoidFastDoubleClick.class, "lastFastClickTime", 0L);
        Global.dialogForInternetNotReady = null;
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
