/*
 * Drives the first screen through Robolectric: the manifest's launcher intent must open
 * FirstLaunchActivity, which shows the app version and asks for permissions at once, and its
 * buttons must react to missing connectivity and to the permission answer. setUp denies fine
 * location first, so every activity built here starts without it and has a request to make.
 */
package com.cyratro.plogging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() {
        TestSupport.setUp();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void launcherOpensLoginScreenWithVersionAndAsksPermissions() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.cyratro.plogging");
        assertEquals(FirstLaunchActivity.class.getName(), launch.getComponent().getClassName());

        FirstLaunchActivity activity = Robolectric.buildActivity(FirstLaunchActivity.class, launch).setup().get();

        assertEquals("2.3.13", ((TextView) activity.findViewById(R.id.app_version)).getText().toString());
        // 200 is the request code the activity asks under, and answerPermissions replies under the
        // same code so the answer reaches the same branch.
        assertEquals(200, shadowOf(activity).getLastRequestedPermission().requestCode);

        // No connectivity broadcast yet: the login button shows the "internet not ready" dialog.
        activity.findViewById(R.id.login_button).performClick();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void permissionAnswerEnablesLoginsByLocationAndStorage() {
        FirstLaunchActivity activity = Robolectric.buildActivity(FirstLaunchActivity.class).setup().get();
        // The array the activity itself asked for, so the answers built below line up index by
        // index with its request.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        View google = activity.findViewById(R.id.google_login_button);

        // Denying only camera leaves location and storage granted and google_login_button enabled,
        // while denying storage disables it, so that button follows location and storage but not
        // camera.
        answerPermissions(activity, asked, Manifest.permission.CAMERA);
        assertTrue(google.isEnabled());
        answerPermissions(activity, asked, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertFalse(google.isEnabled());
    }

    // The user grants every asked permission but the one given; the answer reaches the activity.
    private static void answerPermissions(FirstLaunchActivity activity, String[] asked, String denied) {
        // Grant runs before deny so the denied permission ends up refused even though it is in the
        // asked list.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(denied);
        int[] results = new int[asked.length];
        // Each result is read back from the shadow's state, so the array holds granted or denied
        // exactly as set just above.
        for (int i = 0; i < asked.length; i++)
            results[i] = activity.checkSelfPermission(asked[i]);
        activity.onRequestPermissionsResult(200, asked, results);
    }

    @Test
    public void noInternetDialogClosedWithBackShowsAgainOnNextTap() {
        FirstLaunchActivity activity = Robolectric.buildActivity(FirstLaunchActivity.class).setup().get();
        activity.findViewById(R.id.register_button).performClick();
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        first.onBackPressed();
        // The dismissal caused by back is posted to the main looper, and idling runs it before
        // isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(first.isShowing());

        activity.findViewById(R.id.register_button).performClick();
        // The second tap builds a new dialog instead of reshowing the closed one.
        assertNotSame(first, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
