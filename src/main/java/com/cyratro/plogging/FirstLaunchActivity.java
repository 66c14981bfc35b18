/*
 * Runs the app's first login screen, where the user signs in by email and password, by Facebook or
 * by Google, and then moves on to JoggingMapActivity. Every path ends in a ServerRequest stored in
 * mAuthenticationRequest, which reports back through responseSuccess, responseFailed or
 * unknownError. The same path also shows a waiting dialog and starts an 8-second timer that posts
 * a "no response" notice if no reply arrives. Two broadcast receivers track network state and set
 * isInternetReachable, which the buttons check before they act. Once a connection is found,
 * internetChecking may log in again by itself from the stored credentials or token.
 */
package com.cyratro.plogging;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.Task;
import com.libizo.CustomEditText;
import com.cyratro.plogging.commands.FacebookLoginRequest;
import com.cyratro.plogging.commands.GoogleLoginRequest;
import com.cyratro.plogging.commands.LoginRequest;
import com.cyratro.plogging.commands.ServerRequest;
import com.cyratro.plogging.commands.ServerRequestURL;
import com.cyratro.plogging.commands.ServerResponseHandler;
import com.cyratro.plogging.dialogs.CustomDialog;
import com.cyratro.plogging.utils.AvoidFastDoubleClick;
import com.cyratro.plogging.utils.Global;
import com.cyratro.plogging.utils.HlLayoutResizer;
import com.cyratro.plogging.utils.Preferences;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the handler for its own server requests and for Google API client connection failures,
 * so every request it builds is given this activity as its callback target.
 */
public class FirstLaunchActivity extends BaseActivity
        implements ServerResponseHandler, GoogleApiClient.OnConnectionFailedListener {
    //-------------- Control Objects ---------------------------------
    private RelativeLayout layoutPswd;
    private TextView mAppVersion;
    private TextView mRegisterButton;
    private TextView mForgetPasswordButton;
    private TextView mLoginButton;
    private CustomEditText mEmailInput;
    private CustomEditText mPasswordInput;
    private TextView mFacebookLoginButton;
    private TextView mGoogleLoginButton;
    private Button buttonClear;
    //-------------- Facebook Login Parameters ---------------------------------
    private static final String FACEBOOK_PUBLIC_PROFILE = "public_profile";
    /**
     * Receives Facebook login results that onActivityResult forwards to it; it is created once in
     * onCreate and must exist before any activity result arrives.
     */
    private CallbackManager mFacebookCallbackManager;
    //-------------- Google Login Parameters ---------------------------------
    private static final int REQUEST_GOOGLE_ACCOUNT_PICKER = 9999;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to tell the
     * two steps of the Google flow apart.
     */
    private static final int REQUEST_GOOGLE_AUTHENTICATION = 1000;
    private GoogleApiClient mGoogleApiClient;
    private GoogleSignInClient mGoogleSignInClient;
    //-------------- Self Parameters ---------------------------------
    public static BaseActivity act = null;
    private final String LOG_TAG = getClass().getSimpleName();
    private ServerRequest mAuthenticationRequest;
    private CustomDialog mCustomDialog;
    /**
     * Delay in milliseconds before the login timeout notice is shown.
     */
    final int TIMEOUT = 8000; /*8sec*/
    /**
     * Written by the background thread in internetChecking and by the receivers, and read by the
     * button handlers on the UI thread.
     */
    private boolean isInternetReachable = false;
    /**
     * Makes sure only one connectivity-check thread runs at a time; it is volatile because the
     * worker thread clears it.
     */
    private volatile boolean isInternetChecking = false;
    private NetworkReceiver receiver;
    /**
     * Holds the single pending login timeout; it is null whenever no timeout is scheduled.
     */
    private Timer timer = null;
    private Context mContext;
    private WifiStateReceiver wifiReceiver;
    /**
     * Holds the dialog shown by the timeout or by some failure cases, so that a later successful
     * response can dismiss it.
     */
    private AlertDialog noticeDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must be assigned before anything that uses act, including the receivers registered in
        // onResume.
        act = this;
        // Both sign-in clients are prepared here, once for each activity instance, so they exist
        // before the user can tap a login button.
        setFacebookAuthentication();
        setGoogleAuthentication();
        mContext = this;
        mCustomDialog = new CustomDialog();
        Global.getDip2PX();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //Step1. Network
        this.receiver = new NetworkReceiver();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        this.registerReceiver(receiver, filter);
        // The Wi-Fi receiver is registered as a pair with the connectivity receiver; onPause
        // unregisters it without a null check, which relies on this call having run.
        registerWifiChangeEvent();
        Global.setLayoutRootTouchEventForOutSideEditTextToHideKB(act);
        //Step3. Update layout resize
        HlLayoutResizer.fn_initLayoutSelection(act);
        // Views are scaled against a 1080x1920 reference layout; the clear button is then set to
        // 60x60 in those reference units.
        HlLayoutResizer.fn_initWithRefSize((float) 1080.00, (float) 1920.00, this, 0);
        HlLayoutResizer.fn_resizeObjectSize(new float[]{60, 60}, R.id.button_clear);

        // For email login, the saved email and password are put back into the fields. That lets
        // internetChecking log in again by itself once a connection is found. For other login
        // types the fields are cleared, so the token path is used instead.
        if(Preferences.getSettingValueOfLoginType()==Constants.CUSTOM_LOGIN) {
            mEmailInput.setText(Preferences.getSettingValueOfEmail());
            mPasswordInput.setText(Preferences.getSettingValueOfPSWD());
        } else {
            resetEditText();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(wifiReceiver);
        if (null != receiver) {
            this.unregisterReceiver(receiver);
        }
        // Cancels any pending timeout so the "no response" notice is not posted while the screen
        // is in the background.
        stopTimerForLoginMonitor();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        act = null;

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Global.clickOutsideToHideKB(act, ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The empty body swallows the Back key, so the user cannot leave this screen that way.
     */
    @Override
    public void onBackPressed() {//disable Back key
    }

    /**
     * Inflates the layout and looks up every control, and must run before initialViewStatus.
     */
    @Override
    public void assignViewId() {
        //Set layout id
        setContentView(R.layout.activity_first_launch);
        //Control Objects
        mAppVersion = findViewById(R.id.app_version);
        mEmailInput = findViewById(R.id.email_input);
        layoutPswd = findViewById(R.id.password_input);
        // The password field and its clear button are found inside the included password_input
        // layout, not at the root of the activity view.
        mPasswordInput = layoutPswd.findViewById(R.id.exittext_value);
        buttonClear = layoutPswd.findViewById(R.id.button_clear);
        mRegisterButton = findViewById(R.id.register_button);
        mForgetPasswordButton = findViewById(R.id.forget_button);
        mLoginButton = findViewById(R.id.login_button);
        mFacebookLoginButton = findViewById(R.id.facebook_login_button);
        mGoogleLoginButton = findViewById(R.id.google_login_button);
    }

    @Override
    public void initialViewStatus() {
        mAppVersion.setText(getAppVersion(this));

        mRegisterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All network-dependent buttons share this gate: while no connection is known,
                // they show the not-ready dialog instead of acting.
                if (!isInternetReachable)
                    Global.showInternetNotReadydialog(act);
                else {
                    nextActivityWithoutRequest(FirstLaunchActivity.this, RegistrationActivity.class);
                }
            }
        });

        mForgetPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isInternetReachable)
                    Global.showInternetNotReadydialog(act);
                else {
                    nextActivityWithoutRequest(FirstLaunchActivity.this, ForgetPasswordActivity.class);
                }
            }
        });

        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Drops rapid repeat taps so that two login requests and two timers are not
                // started.
                if (AvoidFastDoubleClick.isFastDoubleClick())
                    return;

                if (!isInternetReachable)
                    Global.showInternetNotReadydialog(act);
                else {
                    // isEmptyContent returns a string resource id, and R.string.ok serves as the
                    // "all valid" value; any other id is the warning to show.
                    int type = isEmptyContent();
                    if (type == R.string.ok) {
                        // The waiting dialog, and with it the timeout timer, is started before the
                        // request is sent, so even a reply that comes back at once finds the timer
                        // running.
                        showWaitingDialog();
                        runLoginServerProcess();
                    } else
                        showWarningDialog(type);
                }
            }
        });

        mFacebookLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AvoidFastDoubleClick.isFastDoubleClick())
                    return;

                if (!isInternetReachable)
                    Global.showInternetNotReadydialog(act);
                else {
                    facebookAuthenticationSignIn();
                }
            }
        });

        mGoogleLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AvoidFastDoubleClick.isFastDoubleClick())
                    return;

                if (!isInternetReachable)
                    Global.showInternetNotReadydialog(act);
                else {
                    googleAccountPicker();
                }
            }
        });

        mEmailInput.addTextChangedListener(mTextWatcher);
        mEmailInput.setOnFocusChangeListener(focusChangeListener);
        // Sets the email field's initial look to unfocused; after that, focusChangeListener keeps
        // it in step.
        Global.setFocusUnFocus(act, mEmailInput, false);

        // Limits the password length to Global.PSWD_LEN_VALID_MAX characters.
        this.inputLenLimit(mPasswordInput);
        mPasswordInput.setHint(R.string.password);
        mPasswordInput.setTextSize(14);
        // The field's own clear icon is turned off because the separate buttonClear plays that
        // role.
        mPasswordInput.isClearIconVisible = false;
        mPasswordInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mPasswordInput.setFocusable(true);
        mPasswordInput.setFocusableInTouchMode(true);
        mPasswordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Global.hideKeyboard(act);
                }
                // Returning false lets the default Done handling carry on after the keyboard is
                // hidden.
                return false;
            }
        });
        mPasswordInput.addTextChangedListener(mTextWatcher);

        buttonClear.setId(R.id.button_clear);

        buttonClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPasswordInput.setText("");
            }
        });


    }

    /**
     * Shared by the email and password fields. Whichever one changes, the watcher reads the
     * password text to show or hide the clear button and to switch the field background. It then
     * updates the login button from both fields.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String input = mPasswordInput.getText().toString();
            // Example: for a non-empty password, checkStringIsValid passes, so the clear button
            // becomes visible and the editing background is used; clearing the field reverses
            // both.
            int visibility = (Global.checkStringIsValid(input)) ? View.VISIBLE : View.GONE;
            buttonClear.setVisibility(visibility);
            if (Global.checkStringIsValid(input))
                layoutPswd.setBackgroundResource(R.drawable.input_background_shape_editing);
            else
                layoutPswd.setBackgroundResource(R.drawable.input_background_shape);
            updateBtnDoneStatus();
        }
    };

    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            Global.setFocusUnFocus(act, v, hasFocus);
        }
    };

    //-------------- Basic operation Layer: ---------------------------------
    @Override
    protected void onStart() {
        super.onStart();
        if (androidSDKAboveMarshmallow()) {
            checkLocationStoragePermission();
        } else {
            LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
            if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                act.startActivity(myIntent);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the Facebook callback manager first, so a Facebook login finishes
        // here without a dedicated request code.
        mFacebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        // Handled whatever the result code is: a canceled or failed sign-in makes
        // getSignedInAccountFromIntent fail, and handleGoogleSignInResult catches that failure.
        if (requestCode == REQUEST_GOOGLE_AUTHENTICATION) {
            handleGoogleSignInResult(data);
        }

        // Google login runs in two steps. Once the account picker returns OK, a second sign-in is
        // started through GoogleSignInClient to get the ID token.
        if (requestCode == REQUEST_GOOGLE_ACCOUNT_PICKER && resultCode == RESULT_OK) {
            String newAccountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            Log.d(LOG_TAG, "New Account=" + newAccountName);
            googleAuthenticationSignIn();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //------------ About Android SDK Above Marshmallow
    private boolean androidSDKAboveMarshmallow() {
        return Build.VERSION.SDK_INT >= 23;
    }

    private void checkLocationStoragePermission() {
        // Only fine location and storage writing decide the outcome here, even though a larger set
        // is requested below.
        int accessFineLocationPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int writeStoragePermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (accessFineLocationPermission == PackageManager.PERMISSION_GRANTED &&
                writeStoragePermission == PackageManager.PERMISSION_GRANTED)
            setLoginButtonsEnabled(true);
        else {
            // The order of this array matters: onRequestPermissionsResult reads grantResults by
            // position, where 1 is ACCESS_FINE_LOCATION and 5 is WRITE_EXTERNAL_STORAGE.
            ActivityCompat.requestPermissions(this,
                    new String[]{
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.CAMERA,
                            Manifest.permission.INTERNET,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    }, Constants.REQUEST_APPLICATION_PERMISSION);

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == Constants.REQUEST_APPLICATION_PERMISSION) {
            // Needs all six results. If the request was interrupted, grantResults is empty, so it
            // falls to the denied branch and the login buttons stay disabled.
            if (grantResults.length > 5
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED
                    && grantResults[5] == PackageManager.PERMISSION_GRANTED) {
                setLoginButtonsEnabled(true);
            } else {
                Toast.makeText(mContext, R.string.location_permission_is_denied, Toast.LENGTH_SHORT).show();
                setLoginButtonsEnabled(false);
            }
        }
    }

    /**
     * After the enabled state is set directly, updateBtnDoneStatus applies the login button's look
     * based on whether both fields hold valid input.
     */
    private void setLoginButtonsEnabled(boolean status) {
        mLoginButton.setEnabled(status);
        mFacebookLoginButton.setEnabled(status);
        mGoogleLoginButton.setEnabled(status);
        updateBtnDoneStatus();
    }

    //------------ About UI function
    private boolean updateBtnDoneStatus() {
        boolean emailValid = Global.checkStringIsValid(mEmailInput.getText().toString());
        boolean pswdValid = Global.checkStringIsValid(mPasswordInput.getText().toString());
        // True only when both the email and the password pass Global.checkStringIsValid.
        boolean isAllDataValid = (emailValid && pswdValid) ? true : false;
        Global.setBtnSendStatus(act, isAllDataValid, mLoginButton);

        return isAllDataValid;
    }

    private void inputLenLimit(EditText editText) {
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Global.PSWD_LEN_VALID_MAX)});
    }

    /**
     * Checks run in a fixed order, and the first failure wins. Example: an empty email with an
     * empty password gives enter_email_please. "a@b" with "x" gives account_not_valid if
     * Global.isValidEmail rejects it.
     */
    private int isEmptyContent() {
        int account_size = mEmailInput.getText().length();
        int pswd_size = mPasswordInput.getText().length();
        if (account_size == 0)
            return R.string.enter_email_please;
        if (pswd_size == 0)
            return R.string.enter_password_please;
        if (!Global.isValidEmail(mEmailInput.getText().toString()))
            return R.string.account_not_valid;

        return R.string.ok;
    }

    //------------ About Email/Google/Facebook
    private void runLoginServerProcess() {
        mAuthenticationRequest = new LoginRequest(this,
                mEmailInput.getText().toString(),
                mPasswordInput.getText().toString());
        mAuthenticationRequest.sendRequest();
    }

    /**
     * Chooses the request type for a third-party token. For example, GOOGLE_LOGIN sends the Google
     * ID token and FACEBOOK_LOGIN sends the Facebook access token.
     */
    private void runLoginServerProcess(int thirdPartyType, String idToken) {
        switch (thirdPartyType) {
            case Constants.GOOGLE_LOGIN: //Google
                mAuthenticationRequest = new GoogleLoginRequest(this, idToken);
                break;
            case Constants.FACEBOOK_LOGIN: //Facebook
                mAuthenticationRequest = new FacebookLoginRequest(this, idToken);
                break;
        }
        mAuthenticationRequest.sendRequest();
    }

    /**
     * Reuses the single CustomDialog instance; its button only dismisses it.
     */
    private void showWarningDialog(int warningMessages) {
        mCustomDialog.createOneMessageOneButtonDialog(this, warningMessages, R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCustomDialog.dismiss();
            }
        });
        mCustomDialog.show();
    }

    /**
     * Every login attempt goes through here, so each one gets the same waiting dialog and a fresh
     * timeout timer.
     */
    private void showWaitingDialog() {
        mCustomDialog.createWaitingMessageDialog(this, R.string.login_now);
        mCustomDialog.show();
        startTimerForLoginMonitor();
    }

    // About Facebook Account
    private void setFacebookAuthentication() {
        // Web-only login behaviour is set, and one callback is registered for the life of this
        // instance; facebookAuthenticationSignIn only starts the flow.
        mFacebookCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().setLoginBehavior(LoginBehavior.WEB_ONLY);
        LoginManager.getInstance().registerCallback(mFacebookCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {

                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                // The token is read back from AccessToken.getCurrentAccessToken and must be
                // non-null and not expired before it is sent to the server.
                boolean isLoggedIn = (accessToken != null && !accessToken.isExpired()) ? true : false;
                if (isLoggedIn) {
                    showWaitingDialog();
                    runLoginServerProcess(Constants.FACEBOOK_LOGIN, accessToken.getToken());
                    // The login type and token are saved before the server answers, so
                    // internetChecking can later log in again with this token.
                    Preferences.setSettingValueOfLoginType(Constants.FACEBOOK_LOGIN); //1-Facebook
                    Preferences.setSettingValueOf3rdToken(accessToken.getToken());
                    // Clearing the fields keeps the email/password auto-login path in
                    // internetChecking from taking priority over the stored token.
                    resetEditText();
                    // Asks the Graph API for only the email field, asynchronously. The email is
                    // saved when that reply arrives, which may be after the server login has
                    // finished.
                    GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response) {
                            try {
                                String email = object.getString("email");
                                Preferences.setSettingValueOfEmail(email);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    Bundle parameters = new Bundle();
                    parameters.putString("fields", "email");
                    request.setParameters(parameters);
                    request.executeAsync();

                } else {
                    Log.d("Plogging_debug", "Facebook access token error");
                }
            }

            @Override
            public void onCancel() {
                Log.d("Plogging_debug", "Facebook login Cancel");
            }

            @Override
            public void onError(FacebookException error) {
                Log.d("Plogging_debug", "Facebook login error " + error.getMessage());
                Toast.makeText(FirstLaunchActivity.this, R.string.facebook_login_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void facebookAuthenticationSignIn() {
        // Clearing the current token and logging out makes the next call start a fresh login
        // instead of reusing the old session.
        AccessToken.setCurrentAccessToken(null);
        if (null != LoginManager.getInstance()) {
            LoginManager.getInstance().logOut();
        }
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
    }

    //  About Google Account
    private GoogleSignInOptions getGSO() {
        // Asks for the email and for an ID token issued for server_client_id, so the backend can
        // verify the token sent in GoogleLoginRequest.
        GoogleSignInOptions gso =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .requestIdToken(getString(R.string.server_client_id))
                        .build();

        return gso;
    }

    private void setGoogleAuthentication() {
        GoogleSignInOptions gso = getGSO();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Only this one error code is logged; all other connection failures are ignored.
        if (connectionResult.getErrorCode() == 16)
        {
            Log.d(LOG_TAG, "onConnectionFailed=>Google Api Client");
        }
    }

    /**
     * Signs out first so the picker always asks for an account. The GoogleApiClient is built
     * lazily with auto-manage tied to the activity. On later calls it is disconnected if connected
     * and then connected again before the picker intent is taken from it.
     */
    private void googleAccountPicker() {
        mGoogleSignInClient.signOut();
        if (mGoogleApiClient == null) {
            GoogleSignInOptions gso = getGSO();
            mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                    .enableAutoManage(act, this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();
        } else {
            if (mGoogleApiClient.isConnected()) {
                mGoogleApiClient.disconnect();
            }
        }
        mGoogleApiClient.connect();
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, REQUEST_GOOGLE_ACCOUNT_PICKER);
    }

    /**
     * Second step of the Google flow; its result reaches handleGoogleSignInResult through
     * REQUEST_GOOGLE_AUTHENTICATION.
     */
    private void googleAuthenticationSignIn() {

        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, REQUEST_GOOGLE_AUTHENTICATION);
    }

    private void handleGoogleSignInResult(Intent data) {
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

        try {
            // getResult throws ApiException when sign-in failed or was canceled, so the lines
            // after it run only with a signed-in account.
            GoogleSignInAccount account = task.getResult(ApiException.class);
            Log.d(LOG_TAG, "GoogleSignInAccount=" + account.getEmail());
            // Signed in successfully
            showWaitingDialog();
            runLoginServerProcess(Constants.GOOGLE_LOGIN, account.getIdToken()); //0-Google
            // The ID token and email are saved for automatic login again, and the fields are
            // cleared so the token path is chosen in internetChecking.
            Preferences.setSettingValueOfLoginType(Constants.GOOGLE_LOGIN);
            Preferences.setSettingValueOfEmail(account.getEmail());
            Preferences.setSettingValueOf3rdToken(account.getIdToken());
            resetEditText();
        } catch (ApiException e) {
            Log.d("Plogging_debug", "Google signInResult:failed code=" + e.getStatusCode());
            Toast.makeText(FirstLaunchActivity.this, R.string.google_login_error, Toast.LENGTH_SHORT).show();
        }

    }

    private void startTimerForLoginMonitor() {

        // Cancels any earlier timer first, so only one timeout is ever pending.
        stopTimerForLoginMonitor();
        // Runs on the Timer thread after TIMEOUT ms. The notice dialog is created on the UI thread
        // through runOnUiThread, and noticeDialog keeps it so a late success can dismiss it.
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                Log.d("auth", "timer on schedule");
                mCustomDialog.dismiss();
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        noticeDialog = Global.createNoticeAlertDialog(act, getString(R.string.login_error), getString(R.string.server_no_response));
                    }
                });
                // Stopping from inside the task cancels this same timer and sets timer to null,
                // leaving no timer pending.
                stopTimerForLoginMonitor();
            }

        };
        timer = new Timer();
        timer.schedule(timerTask, TIMEOUT);

    }

    private void stopTimerForLoginMonitor() {
        if (timer == null)
            return;

        // cancel stops future runs, purge drops the cancelled task from the queue, and setting the
        // field to null marks that no timer is pending.
        timer.cancel();
        timer.purge();
        timer = null;
    }

    //------------ About response handle
    @Override
    public void responseSuccess(int responseTag, String response) {
        mCustomDialog.dismiss();
        // The token in the response is stored through setToken before the next screen opens.
        String token = mAuthenticationRequest.getResponseValue(response, "token");
        setToken(this,token);
        // The password is saved only when the finished request was the email login endpoint; for
        // third-party logins the type and token were already saved at sign-in.
        if (mAuthenticationRequest.getApiUrl().equalsIgnoreCase(ServerRequestURL.LOGIN)) {
            Preferences.setSettingValueOfLoginType(Constants.CUSTOM_LOGIN); //-1=Email
            Preferences.setSettingValueOfEmail(mEmailInput.getText().toString());
            Preferences.setSettingValueOfPSWD(mPasswordInput.getText().toString());
        }

        // Dismisses the timeout notice if the timer fired before this late success arrived.
        if (null != noticeDialog) {
            noticeDialog.dismiss();
            noticeDialog = null;
        }

        nextActivityWithoutRequest(this, JoggingMapActivity.class);
    }

    private void handlingLoginFailed(String response) {
        Log.d("Plogging_debug", "response=" + response);

        // The timer stops before any failure dialog is shown, so the timeout notice does not
        // appear on top of it.
        stopTimerForLoginMonitor();
        String status = mAuthenticationRequest.getResponseValue(response, "status");
        // A response without a status is treated as no server response.
        if (!Global.checkStringIsValid(status)) {
            String messages = getString(R.string.server_no_response);
            Global.createNoticeAlertDialog(act, getString(R.string.login_error), messages);
            return;
        }

        // Only a "Failed" status leads to a message; any other status ends here without a dialog.
        if (status.equalsIgnoreCase("Failed")) {
            String thirdParty = mAuthenticationRequest.getResponseValue(response, "thirdParty");
            String error = mAuthenticationRequest.getResponseValue(response, "error");
            if (Global.checkStringIsValid(thirdParty)) {
                try {
                    // thirdParty tells which sign-in method already owns the email: -1 for email,
                    // 0 for Google, 1 for Facebook. A value that cannot be parsed goes to the
                    // catch and shows login_error.
                    int type = Integer.parseInt(thirdParty);
                    if (type >= -1) {
                        // The duplicate-email message is shown only for this exact error text,
                        // compared without regard to case.
                        if (error.equalsIgnoreCase("Email already exist")) {
                            String dialogMessages = "";
                            switch (type) {
                                case -1: //Email
                                    dialogMessages = getString(R.string.email_account_is_unique);
                                    break;
                                case 0: //Google
                                    dialogMessages = getString(R.string.email_account_is_unique_google);
                                    break;
                                case 1: //FB
                                    dialogMessages = getString(R.string.email_account_is_unique_fb);
                                    break;
                            }
                            // Types above 1 leave the message empty, so no dialog is shown and the
                            // stored login info is kept.
                            if (Global.checkStringIsValid(dialogMessages)) {
                                Global.createNoticeAlertDialog(act, "", dialogMessages);
                                // Clears the stored login information so the next launch does not
                                // try the same login again by itself.
                                Global.resetLoginInfo();
                            }
                        }
                    }
                } catch (Exception e) {
                    String dialogMessages = getString(R.string.login_error);
                    noticeDialog = Global.createNoticeAlertDialog(act, "", dialogMessages);

                }
            }
            else {
                if (error.equalsIgnoreCase("Email not exist")) {
                    String messages = getString(R.string.email_not_exist);
                    Global.createNoticeAlertDialog(act, getString(R.string.login_error), messages);
                } else if (error.equalsIgnoreCase("verifyIdToken failed")) {
                    showWaitingDialog();
                    String command = mAuthenticationRequest.getResponseValue(response, "Command");
                    if (command.equalsIgnoreCase("googleAuthentication"))
                        googleAuthenticationSignIn();
                    else if (command.equalsIgnoreCase("facebookAuthentication"))
                        facebookAuthenticationSignIn();
                } else {
                    String messages = error;
                    // The server's own error text is shown unless it is exactly "Log in Failed",
                    // which is swapped for the localized wrong-password message.
                    if (error.equalsIgnoreCase("Log in Failed"))
                        messages = getString(R.string.email_password_not_correct);
                    noticeDialog = Global.createNoticeAlertDialog(act, getString(R.string.login_error), messages);
                }
            }
        }
    }

    @Override
    public void responseFailed(int responseTag, String response) {
        // The waiting dialog is closed before any failure dialog, since both use the same
        // CustomDialog instance.
        mCustomDialog.dismiss();
        handlingLoginFailed(response);
    }

    @Override
    public void unknownError(String errorMessage) {
        Log.d("Plogging_debug", errorMessage);
        mCustomDialog.dismiss();
    }

    private void resetEditText() {
        mEmailInput.setText("");
        mPasswordInput.setText("");
    }

    /**
     * Checks reachability on a background thread, one thread at a time. If a connection is found,
     * it tries an automatic login. It uses the stored email and password first; if those are not
     * usable, it uses a saved third-party token.
     */
    private void internetChecking() {
        if (isInternetChecking)
            return;
        isInternetChecking = true;
        new Thread() {
            @Override
            public void run() {

                // The reachability result is written only here and in WifiStateReceiver, so the
                // buttons use the latest value.
                if (!Global.isInternetAvailable(act)) {
                    isInternetReachable = false;
                } else {
                    isInternetReachable = true;
                    Global.dismissInternetNotReadydialog(act);

                    // Log in again automatically with the stored email/password or third-party token
                    if (Global.isValidEmail(mEmailInput.getText().toString()) && Global.isAlphaNumeric(mPasswordInput.getText().toString())) {
                        act.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showWaitingDialog();
                                runLoginServerProcess();
                            }
                        });
                    } else if (Preferences.getSettingValueOfLoginType() != Constants.CUSTOM_LOGIN && Global.checkStringIsValid(Preferences.getSettingValueOf3rdToken())) {
                        if (Preferences.getSettingValueOfLoginType() == Constants.GOOGLE_LOGIN) {
                            long currentTimeStamp = Global.getCurrentTimeStamp();
                            Log.d(LOG_TAG, "currentTime=" + currentTimeStamp + ", Previous=" + Preferences.getTimeStampForGoogleLogin());
                            // The stored Google token is reused only while the gap from the stored
                            // timestamp is at most 3600. Example: stored 1000 and now 4000 gives
                            // 3000, so it retries; now 5000 gives 4000, so it does not.
                            long difference = currentTimeStamp - Preferences.getTimeStampForGoogleLogin();
                            if (difference <= 3600L) {

                                act.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showWaitingDialog();
                                        runLoginServerProcess(Constants.GOOGLE_LOGIN, Preferences.getSettingValueOf3rdToken());
                                    }
                                });
                            }
                        } else { //Facebook
                            act.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showWaitingDialog();
                                    runLoginServerProcess(Constants.FACEBOOK_LOGIN, Preferences.getSettingValueOf3rdToken());
                                }
                            });
                        }
                    }
                }
                // Cleared only after all branches finish, so a later broadcast can start a new
                // check.
                isInternetChecking = false;
            }
        }.start();
    }

    /**
     * Reacts only when the active network is mobile data; Wi-Fi changes are handled by
     * WifiStateReceiver.
     */
    public class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {

            if (FirstLaunchActivity.isMobileReady(context)) {
                Global.dismissInternetNotReadydialog(act);
                // A check is started only while the network is not yet known to be reachable, so
                // repeated broadcasts do not start extra auto-logins.
                if (!isInternetReachable) {
                    internetChecking();
                }
            }
        }
    }

    //-------------- WIFI State: ---------------------------------
    private void registerWifiChangeEvent() {
        // A new receiver is made on each resume so that onPause always unregisters the instance
        // that was registered.
        wifiReceiver = new WifiStateReceiver(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(wifiReceiver, intentFilter);
    }

    public class WifiStateReceiver extends BroadcastReceiver {
        Context context;

        public WifiStateReceiver(Context context) {
            // assign member variables
            this.context = context;
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {

            final String action = intent.getAction();
            // Only network-state changes are acted on; the RSSI and Wi-Fi enabled-state actions
            // are received but ignored.
            if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

                // When Wi-Fi drops, the screen is marked offline only if mobile data is not active
                // either, so a phone that moves to mobile data stays usable.
                if (networkInfo.getState().equals(NetworkInfo.State.DISCONNECTED)) {

                    if (!FirstLaunchActivity.isMobileReady(context)) {
                        isInternetReachable = false;
                        Global.showInternetNotReadydialog(act);
                    }
                } else if (networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                    Global.dismissInternetNotReadydialog(act);
                    if (!isInternetReachable) {
                        internetChecking();
                    }

                }
            }
        }
    }
    /**
     * True only when there is an active network and it is mobile data; no active network or Wi-Fi
     * returns false.
     */
    public static boolean isMobileReady(Context context) {
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = conn.getActiveNetworkInfo();

        return network != null && network.getType() == ConnectivityManager.TYPE_MOBILE;
    }
}
