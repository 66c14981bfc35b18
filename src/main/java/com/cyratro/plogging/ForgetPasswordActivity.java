/*
 * Screen for requesting a password reset by email. The send button is enabled only while the field
 * holds a valid address, and a tap validates again before sending a ForgetPasswordRequest and
 * showing a waiting dialog. The server's answer comes back through the ServerResponseHandler
 * callbacks: success opens CommandCompletedActivity with a message, and failure shows an
 * email-not-found dialog. assignViewId must run before initialViewStatus and onPostResume, because
 * both use the view fields it sets.
 */
package com.cyratro.plogging;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.libizo.CustomEditText;
import com.cyratro.plogging.commands.ForgetPasswordRequest;
import com.cyratro.plogging.commands.ServerResponseHandler;
import com.cyratro.plogging.dialogs.CustomDialog;
import com.cyratro.plogging.utils.Global;

public class ForgetPasswordActivity extends BaseActivity implements ServerResponseHandler {
    /**
     * Static reference to the most recently created instance, set in onCreate and passed to the
     * Global helpers as their activity.
     */
    public static BaseActivity act;
    private final String LOG_TAG = getClass().getSimpleName();

    private Context mContext;
    private CustomDialog mCustomDialog;
    private TextView mBackButton;
    private CustomEditText mEmailInput;
    private TextView mSendButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        act = this;
        // One dialog object serves both the waiting message and the error messages; each create
        // call reconfigures it before show.
        mCustomDialog = new CustomDialog();
    }

    @Override
    public void assignViewId() {
        setContentView(R.layout.activity_forget_password);

        mBackButton = findViewById(R.id.back_button);
        mEmailInput = findViewById(R.id.email_input);
        mSendButton = findViewById(R.id.send_button);
    }

    @Override
    public void initialViewStatus() {
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Global.hideKeyboard(ForgetPasswordActivity.this);
                int result = isEmptyEmail();
                // isEmptyEmail returns a string resource id: R.string.ok means the address is
                // valid, and any other id is the message to show.
                if (result == R.string.ok) {
                    sendEmailToServer();
                } else {
                    showEmptyDialog(result);
                }
            }
        });
        mEmailInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // The keyboard's Done key takes the same path as the send button; returning false
                // leaves the event unconsumed for default editor handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Global.hideKeyboard(ForgetPasswordActivity.this);
                    mSendButton.callOnClick();
                }
                return false;
            }
        });
        mEmailInput.addTextChangedListener(mTextWatcher);
        mEmailInput.setOnFocusChangeListener(focusChangeListener);
        // Applies the unfocused look at start, before any focus change fires.
        Global.setFocusUnFocus(act,mEmailInput,false);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Recomputes the send button on each resume, so its state matches any text restored into
        // the field.
        updateBtnDoneStatus();
        Global.setLayoutRootTouchEventForOutSideEditTextToHideKB(act);

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch is checked first so that a tap outside the field can hide the keyboard, and
        // the event still goes on to normal dispatch.
        Global.clickOutsideToHideKB(act, ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Empty text gives enter_email_please, non-empty but invalid text gives account_not_valid, and
     * a valid address gives ok.
     */
    private int isEmptyEmail() {
        if (mEmailInput.getText().length() > 0) {
            if (Global.isValidEmail(mEmailInput.getText().toString())) {
                return R.string.ok;
            }
            return R.string.account_not_valid;
        } else {
            return R.string.enter_email_please;
        }
    }

    private boolean updateBtnDoneStatus() {
        boolean enable = Global.isValidEmail(mEmailInput.getText().toString());
        Global.setBtnSendStatus(act, enable, mSendButton);
        return enable;
    }

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Each edit re-evaluates validity, so the button follows the text as it is typed.
            updateBtnDoneStatus();
        }
    };
    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener(){
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            Global.setFocusUnFocus(act, view, hasFocus);
        }
    };

    private void sendEmailToServer() {
        String email = mEmailInput.getText().toString();
        ForgetPasswordRequest forgetPasswordRequest = new ForgetPasswordRequest(this, email);
        forgetPasswordRequest.sendRequest();
        // The request is sent before the waiting dialog appears; each response callback dismisses
        // that dialog.
        mCustomDialog.createWaitingMessageDialog(this, R.string.sending);
        mCustomDialog.show();
    }

    private void showEmptyDialog(int errorMessage) {
        mCustomDialog.createOneMessageOneButtonDialog(this, errorMessage, R.string.ok,
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mCustomDialog.dismiss();
                }
            });
        mCustomDialog.show();
    }

    private void gotoSuccessPage() {
        Bundle bundle = new Bundle();
        StringBuilder sb = new StringBuilder(255);
        // The message is the head string, then the typed email, then the tail string.
        bundle.putString("msg", sb.append(mContext.getString(R.string.password_sent_head))
                .append(mEmailInput.getText().toString())
                .append(mContext.getString(R.string.password_sent_tail))
                .toString());
        // Tells the completion page not to return here.
        bundle.putBoolean("backToPreviousPage", false);
        Global.goNextPage(act, CommandCompletedActivity.class, bundle);
    }

    @Override
    public void responseSuccess(int resCode, String result) {
        // The waiting dialog is dismissed before leaving the page.
        mCustomDialog.dismiss();
        gotoSuccessPage();
    }

    @Override
    public void responseFailed(int errorCode, String result) {
        Log.d(Constants.DEG, result);
        mCustomDialog.dismiss();
        // Any failure code, whatever its value, is reported as a nonexistent email.
        int warning = R.string.email_not_exist;
        showEmptyDialog(warning);
    }

    @Override
    public void unknownError(String result) {
        Log.d(Constants.DEG, result);
        // An unknown error only closes the waiting dialog and shows no message.
        mCustomDialog.dismiss();
    }

}
