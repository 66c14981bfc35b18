/*
 * Runs the email sign-up screen: it checks the email and password, sends a register request and
 * moves to a success page when the server accepts. The layout is bound in assignViewId and the
 * listeners are wired in initialViewStatus. A shared TextWatcher re-checks both fields on every
 * edit to toggle the clear button, the password background and the register button state. The
 * register click, or Done on the keyboard, runs isEmptyContent and then either shows a warning or
 * starts RegisterRequest with this activity as the ServerResponseHandler. The three response
 * callbacks each dismiss the waiting dialog that runRegisterProcess opened.
 */
package com.cyratro.plogging;

import android.content.Context;
import android.os.Bundle;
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

import com.libizo.CustomEditText;
import com.cyratro.plogging.commands.RegisterRequest;
import com.cyratro.plogging.commands.ServerResponseHandler;
import com.cyratro.plogging.dialogs.CustomDialog;
import com.cyratro.plogging.utils.Global;
import com.cyratro.plogging.utils.HlLayoutResizer;
import com.cyratro.plogging.utils.Preferences;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationActivity extends BaseActivity implements ServerResponseHandler {

    private final String LOG_TAG = this.getClass().getSimpleName();
    private TextView mBackButton;
    private TextView mRegisterButton;
    private CustomEditText mEmailInput;
    private CustomEditText mPasswordInput;
    private RelativeLayout layoutPswd;
    private Button buttonClear;
    private TextWatcher mTextWatcher;
    private Context mContext;
    /**
     * Static pointer to the live instance, passed to the Global helpers as their activity; set in
     * onCreate and cleared to null in onDestroy.
     */
    public static BaseActivity act;
    private CustomDialog mCustomDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        act = this;

        mContext = this;
        mCustomDialog = new CustomDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        act = null;
    }

    @Override
    public void assignViewId() {
        setContentView(R.layout.activity_register);
        mBackButton = findViewById(R.id.back_button);
        mRegisterButton = findViewById(R.id.register_button);
        mEmailInput = findViewById(R.id.email_input);
        layoutPswd = findViewById(R.id.password_input);
        // The password field and its clear button are children of the password_input layout, so
        // they are looked up inside it rather than on the whole screen.
        mPasswordInput = layoutPswd.findViewById(R.id.exittext_value);
        buttonClear = layoutPswd.findViewById(R.id.button_clear);
    }

    @Override
    public void initialViewStatus() {
        // setting onClick tigger event
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mRegisterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isEmptyContent returns a string resource id; R.string.ok means every check
                // passed, and any other id is the message the warning dialog shows.
                int result = isEmptyContent();
                if (result == R.string.ok) {
                    runRegisterProcess();
                } else {
                    showWarningDialog(result);
                }
            }
        });

        mEmailInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    Log.d(LOG_TAG, "mEmailInput lose focus!!!");
                }
            }
        });

        //设定回车事件
        mEmailInput.setOnEditorActionListener(onEditDone);
        mPasswordInput.setOnEditorActionListener(onEditDone);

        // setOnFocusChangeListener keeps one listener per view, so this call replaces the logging
        // listener set above and only focusChangeListener stays active.
        mEmailInput.setOnFocusChangeListener(focusChangeListener);
        Global.setFocusUnFocus(act, mEmailInput, false);

        //add text change listener
        mTextWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both fields share this watcher, so edits to either one re-read the password; for
                // example, typing the first password character shows the clear button and the
                // editing background, and deleting the last one hides it again.
                String pswd = mPasswordInput.getText().toString();
                int clearIconVisibility = Global.checkStringIsValid(pswd) ? View.VISIBLE : View.GONE;
                buttonClear.setVisibility(clearIconVisibility);

                if (Global.checkStringIsValid(pswd)) {
                    layoutPswd.setBackgroundResource(R.drawable.input_background_shape_editing);
                } else {
                    layoutPswd.setBackgroundResource(R.drawable.input_background_shape);
                }

                updateBtnDoneStatus();
            }
        };
        mEmailInput.addTextChangedListener(mTextWatcher);

        // The LengthFilter makes the field reject characters beyond Global.PSWD_LEN_VALID_MAX,
        // including pasted text.
        inputLenLimit(mPasswordInput);
        mPasswordInput.setHint(R.string.password_hint);
        mPasswordInput.setTextSize(14);
        // The layout's own buttonClear acts as the clear control for this field, with visibility
        // driven by the watcher below.
        mPasswordInput.isClearIconVisible = false;
        mPasswordInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mPasswordInput.setFocusable(true);
        mPasswordInput.setFocusableInTouchMode(true);
        // Replaces onEditDone for the password field, so Done here only hides the keyboard and
        // does not submit.
        mPasswordInput.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // 按下完成键后关闭软键盘
                    Global.hideKeyboard(act);
                }
                // Returning false leaves the action unconsumed, so the default editor handling
                // still runs.
                return false;
            }
        });
        mPasswordInput.addTextChangedListener(mTextWatcher);

        buttonClear.setId(R.id.button_clear);
        buttonClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the text fires the shared watcher, which hides this button, restores
                // the plain background and re-evaluates the register button.
                mPasswordInput.setText("");
            }
        });
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        //Hide keyboard when touching outside the input fields
        updateBtnDoneStatus();
        Global.setLayoutRootTouchEventForOutSideEditTextToHideKB(act);

        HlLayoutResizer.fn_initLayoutSelection(act);
        HlLayoutResizer.fn_initWithRefSize(1080, 1920, this, 0);
        // input field######################################################

        final float[] whListA = {60, 60};
        // Sizes the clear button at 60 by 60 within the 1080 by 1920 reference set up just above.
        HlLayoutResizer.fn_resizeObjectSize(whListA, R.id.button_clear);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every touch goes to the keyboard helper first; the event is then dispatched as usual, so
        // views still receive it.
        Global.clickOutsideToHideKB(act, event);
        return super.dispatchTouchEvent(event);
    }

    EditText.OnEditorActionListener onEditDone = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                //处理事件
                Global.hideKeyboard(RegistrationActivity.this);
                // Triggers the same click handler as the button, so Done on the email field goes
                // through the same validation before any request is sent.
                mRegisterButton.callOnClick();
            }
            return false;
        }
    };

    private void inputLenLimit(EditText et) {
        et.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(Global.PSWD_LEN_VALID_MAX)
        });
    }

    /**
     * Checks run in a fixed order and stop at the first failure: empty email, invalid email, empty
     * password, then the password rule. For example, with both fields empty the result is
     * enter_email_please, not a password message.
     */
    private int isEmptyContent() {
        int emailLength = mEmailInput.getText().toString().length();
        int pswdLength = mPasswordInput.getText().toString().length();

        if (emailLength == 0) {
            return R.string.enter_email_please;
        } else if (!Global.isValidEmail(mEmailInput.getText().toString())) {
            return R.string.account_not_valid;
        } else if (pswdLength == 0) {
            return R.string.enter_password_please;
        } else if (!Global.CheckPassword(mPasswordInput.getText().toString())) {
            return R.string.password_hint;
        }

        return R.string.ok;
    }

    /**
     * Enables the register button only when the email is valid and the password is non-empty and
     * passes CheckPassword; the result is both applied to the button and returned.
     */
    private boolean updateBtnDoneStatus() {
        boolean retStatus = true;

        boolean isValidEmail = Global.isValidEmail(mEmailInput.getText().toString());
        boolean isPswdNotEmpty = Global.checkStringIsValid(mPasswordInput.getText().toString());

        boolean isValidPswd = false;
        if (isPswdNotEmpty) {
            if (Global.CheckPassword(mPasswordInput.getText().toString())) {
                isValidPswd = true;
            }
        }

        if (isValidEmail && isValidPswd) {
            retStatus = true;
        } else {
            retStatus = false;
        }
        Global.setBtnSendStatus(act, retStatus, mRegisterButton);

        return retStatus;
    }

    View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        public void onFocusChange(View v, boolean hasFocus) {
            Global.setFocusUnFocus(act, v, hasFocus);
        }
    };

    private void showWarningDialog(int res) {
        mCustomDialog.createOneMessageOneButtonDialog(this, res, R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCustomDialog.dismiss();
            }
        });
        mCustomDialog.show();
    }

    private void runRegisterProcess() {
        // The request reports back to this activity through responseSuccess, responseFailed or
        // unknownError.
        RegisterRequest registerRequest = new RegisterRequest(this, mEmailInput.getText().toString(), mPasswordInput.getText().toString());
        registerRequest.sendRequest();

        // The waiting dialog opened here stays up until one of the three callbacks dismisses it.
        mCustomDialog.createWaitingMessageDialog(this, R.string.registering);
        mCustomDialog.show();
    }

    private void gotoSuccessPage() {
        Bundle bundle = new Bundle();
        // The message is the email followed by the success text, for example the address with
        // register_success appended directly after it.
        String msg = new StringBuilder(255).append(mEmailInput.getText().toString()).append(mContext.getString(R.string.register_success)).toString();
        bundle.putString("msg", msg);
        bundle.putBoolean("goToMapPage", true);
        Global.goNextPage(act, CommandCompletedActivity.class, bundle);
        // Stores the custom login type with the email and password so they are available after
        // this screen closes.
        Preferences.setSettingValueOfLoginType(Constants.CUSTOM_LOGIN);
        Preferences.setSettingValueOfEmail(mEmailInput.getText().toString());
        Preferences.setSettingValueOfPSWD(mPasswordInput.getText().toString());
        // Finishing removes this screen, so going back from the success page does not return to
        // the form.
        finish();
    }

    @Override
    public void responseSuccess(int decodeResponseCode, String decodeResponseString) {
        mCustomDialog.dismiss();
        // The token is read from the response JSON; if the key is missing, getResponseValue yields
        // null and that value is passed on.
        setToken(this, getResponseValue(decodeResponseString, "token"));
        gotoSuccessPage();
    }

    public String getResponseValue(String response, String key) {
        String retString = null;
        try {
            JSONObject result = new JSONObject(response);
            // JSONObject.getString throws JSONException both for text that is not JSON and for a
            // missing key, so either case returns null after the stack trace is printed.
            retString = result.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return retString;
    }

    private void handlingLoginFailed(String decodeResponseString) {
        String statusString = getResponseValue(decodeResponseString, "status");
        // A thirdParty notice is shown only when status equals "Failed", ignoring case; any other
        // status shows nothing.
        if ("Failed".equalsIgnoreCase(statusString)) {
            String thirdPartyString = getResponseValue(decodeResponseString, "thirdParty");
            if (Global.checkStringIsValid(thirdPartyString)) {
                String msg = "";
                try {
                    int thirdPartyValue = Integer.parseInt(thirdPartyString);
                    // Codes -1, 0 and 1 map to a message. Any other code leaves msg empty, so no
                    // dialog appears, and non-numeric text is caught silently by the catch below.
                    if (thirdPartyValue >= -1) {
                        switch (thirdPartyValue) {
                            case -1:
                                msg = getString(R.string.email_already_exist);
                                break;
                            case 1:
                                msg = getString(R.string.email_account_is_unique_fb);
                                break;
                            case 0:
                                msg = getString(R.string.email_account_is_unique_google);
                                break;
                        }
                    }
                    if (Global.checkStringIsValid(msg)) {
                        Global.createNoticeAlertDialog(act, "", msg);
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public void responseFailed(int decodeResponseCode, String decodeResponseString) {
        mCustomDialog.dismiss();
        // Dismisses the waiting dialog first, so a notice raised by handlingLoginFailed is not
        // hidden behind it.
        handlingLoginFailed(decodeResponseString);
    }

    @Override
    public void unknownError(String decodeResponseString) {
        // Only logs and closes the waiting dialog; the user sees no message for this case.
        Log.d("Plogging_debug", decodeResponseString);
        mCustomDialog.dismiss();
    }
}
