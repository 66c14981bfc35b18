/*
 * Test helpers shared by the Robolectric tests. setUp resets static app state before each test.
 * waitUntil pumps the main looper while background request threads finish. send and logIn drive
 * the app's own ServerRequest classes against the stub server, and logIn depends on send, which
 * depends on waitUntil. Answer is the ServerResponseHandler those requests report to, and its text
 * turning non-null is what await polls for. FixedGeocoder answers Geocoder lookups from one static
 * address list.
 */
package com.cyratro.plogging;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;

import com.cyratro.plogging.commands.RegisterRequest;
import com.cyratro.plogging.commands.ServerRequest;
import com.cyratro.plogging.commands.ServerResponseHandler;
import com.cyratro.plogging.utils.AvoidFastDoubleClick;
import com.cyratro.plogging.utils.Global;
import com.cyratro.plogging.utils.Preferences;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/**
 * Shared by the tests: starts the stand-in server, lets the app's background requests answer and
 * sends the app's own requests.
 */
final class TestSupport {

    private TestSupport() {
    }

    /**
     * Starts the server, grants the permissions the app asks for, and drops what the app and the
     * tests keep in static fields (the app's SharedPreferences, dialog, last click time; the geocoder's
     * addresses): an earlier test's values would block or leak into this one.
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
        // Empty rather than null, so lookups in a test that sets no addresses get an empty list.
        FixedGeocoder.addresses = List.of();
    }

    /** Runs the main looper until the condition holds; the app's requests answer on other threads. */
    static void waitUntil(BooleanSupplier condition) {
        // The deadline is wall-clock time, and the condition is checked after each idle and before
        // the timeout test, so it gets one last look once the 15 s have passed.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Runs the tasks queued on the paused main looper, so work posted there happens on
            // this thread.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("condition not met in 15 s");
            try {
                // Gives the other threads time between checks instead of spinning.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Sends the app's own request and waits for its answer. */
    static Answer send(Function<ServerResponseHandler, ServerRequest> request) {
        Answer answer = new Answer();
        // The factory receives the Answer, so the request it builds reports to it; building and
        // sending happen in one step.
        request.apply(answer).sendRequest();
        answer.await();
        return answer;
    }

    /** Registers a fresh account through the app's RegisterRequest and stores its token as the login does. */
    static String logIn(String email) {
        Answer answer = send(handler -> new RegisterRequest(handler, email, "abc123"));
        assertTrue(answer.text, answer.success);
        String token = Global.getResponseValue(answer.text, "token");
        // Stored with commit(), which writes synchronously, so screens built right after see the
        // token; the file and the key share one name.
        RuntimeEnvironment.getApplication().getSharedPreferences(BaseActivity.SHARED_PREFERENCES_TOKEN, Context.MODE_PRIVATE)
                .edit().putString(BaseActivity.SHARED_PREFERENCES_TOKEN, token).commit();
        return token;
    }

    /** Collects the answer to one of the app's requests: its text, and whether it was a 200. */
    static final class Answer implements ServerResponseHandler {
        String text;
        boolean success;

        @Override
        public void responseSuccess(int responseTag, String response) {
            // Only the success callback sets this; failures and unknown errors leave it false,
            // with their text kept for the assertion message.
            success = true;
            text = response;
        }

        @Override
        public void responseFailed(int responseTag, String response) {
            text = response;
        }

        @Override
        public void unknownError(String errorMessage) {
            text = errorMessage;
        }

        /** Waits for the answer and returns its text. */
        String await() {
            // Any callback ends the wait, since each one sets text; a callback that passes null
            // text leaves the wait running until it fails after 15 s.
            waitUntil(() -> text != null);
            return text;
        }
    }

    /**
     * The device's geocoder: every Geocoder the app makes answers with these addresses (Robolectric's
     * own keeps addresses per Geocoder object; the app makes one per lookup).
     */
    @Implements(Geocoder.class)
    public static class FixedGeocoder {
        static List<Address> addresses = List.of();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // The same list for every position and every Geocoder, not cut down to maxResults.
            return addresses;
        }
    }
}
