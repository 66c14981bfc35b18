/*
 * Robolectric tests of the email and password login on the launch screen. A registered account
 * logs in, opens the map, is stored with login type -1, and logs in again by itself on the next
 * launch. A wrong password keeps the screen and shows its own message. Accounts are created by
 * sending RegisterRequest directly, so only the login screen is driven by clicks.
 */
package com.cyratro.plogging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.cyratro.plogging.commands.RegisterRequest;
import com.cyratro.plogging.utils.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class EmailLoginTest {

    @Before
    public void setUp() {
        TestSupport.setUp();
    }

    @Test
    public void emailLoginStoresTokenOpensMapAndIsRememberedForNextLaunch() {
        // TestSupport.send runs the request and returns its answer, so the account exists before
        // the screen opens.
        TestSupport.send(handler -> new RegisterRequest(handler, "runner@example.com", "abc123"));

        ActivityController<FirstLaunchActivity> controller = launchWithNetwork();
        FirstLaunchActivity login = controller.get();
        ((TextView) login.findViewById(R.id.email_input)).setText("runner@example.com");
        ((TextView) login.findViewById(R.id.password_input).findViewById(R.id.exittext_value)).setText("abc123");
        login.findViewById(R.id.login_button).performClick();

        // The first activity started after the click must be the map.
        TestSupport.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(JoggingMapActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // A successful login leaves a token readable through the activity.
        assertNotNull(login.getLoginToken(login));
        assertEquals(-1, Preferences.getSettingValueOfLoginType());
        assertEquals("runner@example.com", Preferences.getSettingValueOfEmail());
        controller.pause(); // the map covers it, which stops its login timer

        // The next launch fills the remembered login and logs in by itself once the network is up.
        ActivityController<FirstLaunchActivity> next = launchWithNetwork();
        // No fields are filled this time; the remembered email and password alone must start the
        // map.
        TestSupport.waitUntil(() -> shadowOf(next.get()).peekNextStartedActivity() != null);
        assertEquals(JoggingMapActivity.class.getName(),
                shadowOf(next.get()).getNextStartedActivity().getComponent().getClassName());
        // Paused like the first controller, so its login timer stops.
        next.pause();
    }

    @Test
    public void wrongPasswordShowsItsMessage() {
        TestSupport.send(handler -> new RegisterRequest(handler, "walker@example.com", "abc123"));

        FirstLaunchActivity login = launchWithNetwork().get();
        ((TextView) login.findViewById(R.id.email_input)).setText("walker@example.com");
        ((TextView) login.findViewById(R.id.password_input).findViewById(R.id.exittext_value)).setText("zzz999");
        login.findViewById(R.id.login_button).performClick();

        // The waiting dialog shows first; the answer's dialog replaces it as the latest.
        TestSupport.waitUntil(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().length() > 0);
        assertEquals(login.getString(R.string.email_password_not_correct),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A failed login starts nothing.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    private static ActivityController<FirstLaunchActivity> launchWithNetwork() {
        ActivityController<FirstLaunchActivity> controller = Robolectric.buildActivity(FirstLaunchActivity.class).setup();
        // Same readiness step as in AccountJobsTest: broadcast a connectivity change, then wait
        // for the private isInternetReachable field to turn true.
        controller.get().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.waitUntil(() -> ReflectionHelpers.<Boolean>getField(controller.get(), "isInternetReachable"));
        return controller;
    }
}
