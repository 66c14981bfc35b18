/*
 * Robolectric tests that drive the real account screens against StubServer: Google and Facebook
 * sign-in, registration, forgotten and changed passwords, and the settings screen with logout.
 * Each flow is started by clicking views. Replies are handed back with receiveResult, and the
 * tests wait with TestSupport.waitUntil until something is started or a dialog appears. The
 * helpers share the launched list, so assertStarted can pause the login screen it checked. The
 * stored token, email, password and login type are read back through Preferences and shared
 * preferences.
 */
package com.cyratro.plogging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cyratro.plogging.commands.GoogleLoginRequest;
import com.cyratro.plogging.commands.LoginRequest;
import com.cyratro.plogging.commands.RegisterRequest;
import com.cyratro.plogging.utils.Global;
import com.cyratro.plogging.utils.Preferences;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Every FirstLaunchActivity controller this test built, so assertStarted can find the
     * controller behind the screen it checked. JUnit makes a new test object per method, so the
     * list never crosses tests.
     */
    private final List<ActivityController<FirstLaunchActivity>> launched = new ArrayList<>();

    @Before
    public void setUp() {
        // Every test starts from what TestSupport.setUp leaves. Tests that need an account create
        // their own rather than relying on an earlier test.
        TestSupport.setUp();
    }

    @Test
    public void googleSignInOpensMapAndIsRememberedForNextLaunch() {
        FirstLaunchActivity login = googleSignIn("g-id-token-1", "g1@example.com");
        assertStarted(login, JoggingMapActivity.class);
        // getLoginToken takes a Context; the activity passes itself.
        assertNotNull(login.getLoginToken(login));
        // Login types as these tests pin them: 0 for Google, 1 for Facebook, and -1 for email in
        // EmailLoginTest.
        assertEquals(0, Preferences.getSettingValueOfLoginType());
        assertEquals("g1@example.com", Preferences.getSettingValueOfEmail());

        // A second launch with the remembered Google login goes to the map again without any
        // button press.
        FirstLaunchActivity next = launchWithNetwork();
        assertStarted(next, JoggingMapActivity.class);
        // Not an email login: Settings hides Change password.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(View.GONE, settings.findViewById(R.id.modify_password).getVisibility());
    }

    @Test
    public void googleSignInWithoutAccountShowsError() {
        // A null id token makes googleSignIn answer the sign-in screen with RESULT_CANCELED and no
        // data.
        FirstLaunchActivity login = googleSignIn(null, null);
        assertEquals(login.getString(R.string.google_login_error), ShadowToast.getTextOfLatestToast());
        // A failed sign-in must leave no token stored.
        assertNull(login.getLoginToken(login));
    }

    @Test
    public void facebookLoginOpensMapAndStoresEmail() {
        FirstLaunchActivity login = launchWithNetwork();
        login.findViewById(R.id.facebook_login_button).performClick();
        // The Facebook button starts an activity for result with LoginManager's request code. The
        // reply carries the token and email extras the app reads.
        ShadowActivity.IntentForResult asked = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(LoginManager.REQUEST_CODE, asked.requestCode);
        shadowOf(login).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                .putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "fb-token-1").putExtra(LoginManager.EXTRA_EMAIL, "fb1@example.com"));

        assertStarted(login, JoggingMapActivity.class);
        assertNotNull(login.getLoginToken(login));
        assertEquals(1, Preferences.getSettingValueOfLoginType());
        assertEquals("fb1@example.com", Preferences.getSettingValueOfEmail());
    }

    @Test
    public void registerStoresTokenShowsDonePageThenMap() {
        CommandCompletedActivity done = registerOnScreen("new1@example.com", "abc123");
        // The done page shows the email followed directly by the register_success text, with no
        // separator between them.
        assertEquals("new1@example.com" + done.getString(R.string.register_success), message(done));
        // Reads the token from the preferences file and key both named LoginToken; mode 0 is
        // MODE_PRIVATE.
        assertNotNull(done.getSharedPreferences("LoginToken", 0).getString("LoginToken", null));
        assertEquals("new1@example.com", Preferences.getSettingValueOfEmail());
        // The done page waits 3 s before moving on; assertStartedAfter3s checks both the wait and
        // the screen it opens.
        assertStartedAfter3s(done, JoggingMapActivity.class);
    }

    @Test
    public void registerButtonEnablesOnlyForValidEmailAndPassword() {
        RegistrationActivity register = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        View button = register.findViewById(R.id.register_button);
        // Only the last pair is valid. A five-character password, letters only, digits only and a
        // malformed email each keep the button off, which pins a well-formed email plus at least
        // six characters mixing letters and digits.
        String[][] cases = {{"a@example.com", "abc12"}, {"a@example.com", "abcdef"}, {"a@example.com", "123456"},
                {"not-an-email", "abc123"}, {"a@example.com", "abc123"}};
        for (int i = 0; i < cases.length; i++) {
            fillRegister(register, cases[i][0], cases[i][1]);
            // The assertion message names the pair under test. Enabled is expected only at the
            // last index.
            assertEquals(cases[i][0] + "/" + cases[i][1], i == cases.length - 1, button.isEnabled());
        }
    }

    @Test
    public void registerTakenEmailShowsMessageByAccountType() {
        // Creates both accounts directly with requests rather than through the screens, so the
        // registrations below hit an email already in use.
        TestSupport.send(h -> new RegisterRequest(h, "taken@example.com", "abc123"));
        TestSupport.send(h -> new GoogleLoginRequest(h, "taken-g@example.com")); // the stand-in keys Google accounts by id token
        String[] emails = {"taken@example.com", "taken-g@example.com"};
        // messages[i] is the dialog title expected for emails[i]: one for an email account and one
        // for an address held by a Google account.
        int[] messages = {R.string.email_already_exist, R.string.email_account_is_unique_google};
        for (int i = 0; i < emails.length; i++) {
            RegistrationActivity register = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
            fillRegister(register, emails[i], "abc123");
            register.findViewById(R.id.register_button).performClick();
            // Waits until the answer's dialog has a title. The refusal is checked by that title,
            // not by the message.
            TestSupport.waitUntil(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle() != null);
            assertEquals(register.getString(messages[i]), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
            // A refused registration opens no screen.
            assertNull(shadowOf(register).getNextStartedActivity());
        }
    }

    @Test
    public void forgotPasswordShowsDonePageReturnsToLoginAndNewPasswordLogsIn() {
        // The account is made by request, so only the forgot-password screen itself is exercised
        // here.
        TestSupport.send(h -> new RegisterRequest(h, "forgot@example.com", "abc123"));
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        ((TextView) forget.findViewById(R.id.email_input)).setText("forgot@example.com");
        forget.findViewById(R.id.send_button).performClick();

        // The done page's message wraps the email between the password_sent head and tail strings.
        CommandCompletedActivity done = waitForDonePage(forget);
        assertEquals(done.getString(R.string.password_sent_head) + "forgot@example.com"
                + done.getString(R.string.password_sent_tail), message(done));
        assertStartedAfter3s(done, FirstLaunchActivity.class);
        // StubServer records the password it would mail. Logging in with it proves the reset took
        // effect on the server.
        String mailed = StubServer.mailedPassword("forgot@example.com");
        assertTrue(TestSupport.send(h -> new LoginRequest(h, "forgot@example.com", mailed)).success);
    }

    @Test
    public void forgotPasswordUnknownEmailShowsItsMessage() {
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        ((TextView) forget.findViewById(R.id.email_input)).setText("nobody@example.com");
        forget.findViewById(R.id.send_button).performClick();
        // Here the refusal appears as the dialog's message text, read from its R.id.message view.
        TestSupport.waitUntil(() -> forget.getString(R.string.email_not_exist).equals(dialogMessage()));
        assertNull(shadowOf(forget).getNextStartedActivity());
    }

    @Test
    public void changePasswordSendsNewOneAndOnlyItLogsIn() {
        // registerOnScreen leaves a logged-in session, and the change request uses its token.
        registerOnScreen("change@example.com", "abc123");
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        fillChange(change, "abc123", "xyz789", "xyz789");
        CommandCompletedActivity done = waitForDonePage(change);
        assertEquals(done.getString(R.string.msg_4), message(done));
        // After the change succeeds, the stored password is the new one;
        // changePasswordRefusedByServerShowsFailure checks that it stays old on refusal.
        assertEquals("xyz789", Preferences.getSettingValueOfPSWD());
        assertTrue(TestSupport.send(h -> new LoginRequest(h, "change@example.com", "xyz789")).success);
        TestSupport.Answer oldPassword = TestSupport.send(h -> new LoginRequest(h, "change@example.com", "abc123"));
        assertFalse(oldPassword.success);
        // Global.getResponseValue reads the error field from the server's raw JSON answer.
        assertEquals("Log in Failed", Global.getResponseValue(oldPassword.text, "error")); // the server's refusal
    }

    @Test
    public void changePasswordWrongOldOneShowsNumberedMessages() {
        registerOnScreen("wrongold@example.com", "abc123");
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        // The old password is wrong and the confirmation differs from the new one. Both problems
        // appear in one dialog, numbered in that order, and nothing is sent.
        fillChange(change, "abc999", "xyz789", "xyz788");
        assertEquals("1. " + change.getString(R.string.warning_msg_old_pswd_not_match) + "\n2. "
                + change.getString(R.string.warning_msg_new_pswd_the_same_confirm), dialogMessage());
        // Local validation failing means no done page is started.
        assertNull(shadowOf(change).getNextStartedActivity());
    }

    @Test
    public void changePasswordRefusedByServerShowsFailure() {
        registerOnScreen("expired@example.com", "abc123");
        // The session's token is one the server no longer accepts.
        RuntimeEnvironment.getApplication().getSharedPreferences(BaseActivity.SHARED_PREFERENCES_TOKEN, 0).edit()
                .putString(BaseActivity.SHARED_PREFERENCES_TOKEN, "expired").commit();
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        fillChange(change, "abc123", "xyz789", "xyz789");
        // String.valueOf turns a missing title into the text "null", so the comparison just fails
        // until the failure dialog appears.
        TestSupport.waitUntil(() -> change.getString(R.string.fail).equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        assertNull(shadowOf(change).getNextStartedActivity());
        // A refused change leaves the stored password as it was.
        assertEquals("abc123", Preferences.getSettingValueOfPSWD());
    }

    @Test
    public void settingsRowsOpenScreensAndLogoutReturnsToLogin() {
        registerOnScreen("logout@example.com", "abc123");
        JoggingMapActivity map = Robolectric.buildActivity(JoggingMapActivity.class).setup().get();
        map.findViewById(R.id.setup_button).performClick();
        // The settings button starts SettingActivity for result with request code 100. The same
        // intent later carries the logout result back.
        ShadowActivity.IntentForResult asked = shadowOf(map).getNextStartedActivityForResult();
        assertEquals(100, asked.requestCode);
        assertEquals(SettingActivity.class.getName(), asked.intent.getComponent().getClassName());

        // Built from the intent the map sent, as a real start would be.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, asked.intent).setup().get();
        assertEquals("Version 2.3.13", ((TextView) settings.findViewById(R.id.version)).getText().toString());
        // Each row id is paired with the screen its tap must start. assertStarted takes each
        // started intent off the queue, so every row is checked against a clean queue.
        Object[][] rows = {{R.id.personal_data, PersonalDataSummaryActivity.class}, {R.id.global_data, GlobalDataSummaryActivity.class},
                {R.id.hot_spot_setting, LocationReportActivity.class}, {R.id.personal_achievements, PersonalAchievementBadgeActivity.class},
                {R.id.problem_report, ProblemReportActivity.class}, {R.id.modify_password, ChangePasswordActivity.class}};
        for (Object[] row : rows) {
            settings.findViewById((Integer) row[0]).performClick();
            assertStarted(settings, (Class<?>) row[1]);
        }

        settings.findViewById(R.id.user_logout).performClick();
        // Logout asks first; only the dialog's own confirm button ends the session.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.confirm_button).performClick();
        // Result code 700 tells the map that a logout happened. Email and password are cleared to
        // empty strings, not removed.
        assertEquals(700, shadowOf(settings).getResultCode());
        assertEquals("", Preferences.getSettingValueOfEmail());
        assertEquals("", Preferences.getSettingValueOfPSWD());

        // Delivers the 700 result to the map, which must go back to the login screen with no token
        // left.
        shadowOf(map).receiveResult(asked.intent, 700, null);
        assertStarted(map, FirstLaunchActivity.class);
        assertNull(map.getLoginToken(map));
    }

    // Google button: answers the account picker (9999), then the sign-in screen (1000) with this account.
    private FirstLaunchActivity googleSignIn(String idToken, String email) {
        FirstLaunchActivity login = launchWithNetwork();
        login.findViewById(R.id.google_login_button).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(9999, picker.requestCode);
        shadowOf(login).receiveResult(picker.intent, Activity.RESULT_OK, new Intent());
        ShadowActivity.IntentForResult signIn = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(1000, signIn.requestCode);
        // With no id token, the answer is a cancel with no data; this is the path
        // googleSignInWithoutAccountShowsError checks.
        Intent answer = idToken == null ? null
                : new Intent().putExtra(GoogleSignIn.EXTRA_ID_TOKEN, idToken).putExtra(GoogleSignIn.EXTRA_EMAIL, email);
        shadowOf(login).receiveResult(signIn.intent, idToken == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, answer);
        return login;
    }

    private FirstLaunchActivity launchWithNetwork() {
        // Kept in launched so assertStarted can pause this controller later.
        launched.add(Robolectric.buildActivity(FirstLaunchActivity.class).setup());
        FirstLaunchActivity activity = launched.get(launched.size() - 1).get();
        // The connectivity broadcast makes the screen re-check the network. The wait reads its
        // private isInternetReachable field, so the screen has seen the network up before any
        // button is pressed.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.waitUntil(() -> ReflectionHelpers.<Boolean>getField(activity, "isInternetReachable"));
        return activity;
    }

    /**
     * Registers through the real screen and returns the built done page. The account's token and
     * email stay stored as a logged-in session.
     */
    private static CommandCompletedActivity registerOnScreen(String email, String password) {
        RegistrationActivity register = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        fillRegister(register, email, password);
        register.findViewById(R.id.register_button).performClick();
        return waitForDonePage(register);
    }

    private static void fillRegister(RegistrationActivity register, String email, String password) {
        ((TextView) register.findViewById(R.id.email_input)).setText(email);
        ((TextView) register.findViewById(R.id.password_input).findViewById(R.id.exittext_value)).setText(password);
    }

    private static void fillChange(ChangePasswordActivity change, String old, String now, String confirm) {
        // The three password boxes are reached through private fields by name, so renaming those
        // fields breaks these tests.
        ReflectionHelpers.<TextView>getField(change, "editTextPswdOld").setText(old);
        ReflectionHelpers.<TextView>getField(change, "editTextPswdNew").setText(now);
        ReflectionHelpers.<TextView>getField(change, "editTextPswdConfirm").setText(confirm);
        // Pressing send is part of filling in the form; callers check the outcome right after.
        change.findViewById(R.id.send_button).performClick();
    }

    private static CommandCompletedActivity waitForDonePage(Activity from) {
        // Peeks first so the wait does not consume the intent, then takes it and builds the done
        // page from it.
        TestSupport.waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(CommandCompletedActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(CommandCompletedActivity.class, next).setup().get();
    }

    private void assertStartedAfter3s(CommandCompletedActivity done, Class<?> next) {
        // Nothing may start before the delay. Idling the main looper for 3 s runs the delayed
        // start, after which the done page finishes itself.
        assertNull(shadowOf(done).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertStarted(done, next);
        assertTrue(done.isFinishing());
    }

    // Waits for the next started screen of the app, passing over the sign-in stand-ins' intents.
    private void assertStarted(Activity from, Class<?> next) {
        TestSupport.waitUntil(() -> {
            Intent started = shadowOf(from).peekNextStartedActivity();
            // Intents with no component are implicit ones. They are taken off the queue, so the
            // loop keeps waiting for an intent that names an app screen.
            if (started != null && started.getComponent() == null)
                shadowOf(from).getNextStartedActivity();
            return started != null && started.getComponent() != null;
        });
        assertEquals(next.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
        // The new screen covers the login screen, which pauses (and stops its 8 s login timer).
        launched.stream().filter(c -> c.get() == from).forEach(ActivityController::pause);
    }

    private static String message(Activity done) {
        return ((TextView) done.findViewById(R.id.textViewMessage)).getText().toString();
    }

    private static String dialogMessage() {
        // Reads the message view of the latest dialog directly, because the app's dialogs use
        // their own layout.
        return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.message)).getText().toString();
    }
}
