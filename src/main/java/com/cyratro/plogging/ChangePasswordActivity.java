/*
 * Collects the current password, a new one and its confirmation, checks them locally, and sends
 * the change to the server through ModifyPassword with this activity as the response handler. The
 * three input rows share one text watcher, one click handler and one focus listener. selectedIdx
 * records which row was last clicked, focused or cleared, and the watcher uses it to pick the row
 * whose background and clear button it updates, so it must be set before text changes arrive.
 * Submission starts from the send button or the keyboard Done action on the confirm field. On a
 * server success the new password is saved to Preferences and a completion screen opens.
 */
package com.cyratro.plogging;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.libizo.CustomEditText;
import com.cyratro.plogging.commands.ModifyPassword;
import com.cyratro.plogging.commands.ServerRequest;
import com.cyratro.plogging.commands.ServerResponseHandler;
import com.cyratro.plogging.dialogs.CustomDialog;
import com.cyratro.plogging.utils.Global;
import com.cyratro.plogging.utils.HlLayoutResizer;
import com.cyratro.plogging.utils.Preferences;

import java.util.ArrayList;
import java.util.List;

public class ChangePasswordActivity extends AppCompatActivity implements ServerResponseHandler {
    private static final String LOG_TAG = ChangePasswordActivity.class.getSimpleName();

    /**
     * Static references to the live instance, set in onCreate and cleared in onDestroy; the
     * failure callbacks check act for null before opening a dialog, so a response arriving after
     * the screen is gone shows nothing.
     */
    public static AppCompatActivity act = null;
    public static ServerResponseHandler handler = null;

    private TextView mBackButton;
    private Button buttonClearOld;
    private TextView textViewOriginalPSWD;
    private RelativeLayout layoutPswdOld;
    private CustomEditText editTextPswdOld;

    private TextView textViewNewPSWD;
    private RelativeLayout layoutPswdNew;
    private CustomEditText editTextPswdNew;
    private Button buttonClearNew;

    private TextView textViewConfirmPSWD;
    private RelativeLayout layoutPswdConfirm;
    private CustomEditText editTextPswdConfirm;
    private Button buttonClearConfirm;

    private TextView sendButton;

    final int drawableResId = R.drawable.scan_img_warning;
    final int posLTRB = 0;

    /**
     * Both arrays are indexed by selectedIdx: 0 is the old-password row, 1 the new-password row, 2
     * the confirm row. They are filled at the end of initUIComponent and read by the text watcher.
     */
    private RelativeLayout[] editTextArray;
    private Button[] btnClears;

    /**
     * Always 0, 1 or 2 in the shown code, set by clicks, focus gains and the clear buttons; the
     * text watcher uses it directly as an array index.
     */
    private int selectedIdx = 0;

    private CustomDialog mCustomDialog;
    private ServerRequest changePasswordRequest;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        act = this;
        handler = this;
        mCustomDialog = new CustomDialog();
        initUIComponent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so this layout setup repeats each time the screen returns to the
        // front; each clear button is passed a 60 by 60 size against a 1080 by 1920 reference.
        Global.setLayoutRootTouchEventForOutSideEditTextToHideKB(act);
        HlLayoutResizer.fn_initLayoutSelection(act);
        HlLayoutResizer.fn_initWithRefSize(1080.0F, 1920.0F, this, 0);
        HlLayoutResizer.fn_resizeObjectSize(new float[]{60.0F, 60.0F}, buttonClearOld);
        HlLayoutResizer.fn_resizeObjectSize(new float[]{60.0F, 60.0F}, buttonClearNew);
        HlLayoutResizer.fn_resizeObjectSize(new float[]{60.0F, 60.0F}, buttonClearConfirm);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the statics here is what lets late server callbacks see act as null and skip
        // their dialogs.
        act = null;
        handler = null;
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen directly, discarding anything typed and sending nothing.
        finish();
    }

    /**
     * Hides the soft keyboard when touching outside of an edit text.
     * @param event
     * @return result of the default dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        Global.clickOutsideToHideKB(act,event);
        return super.dispatchTouchEvent(event);
    }

    /**
     * The three rows are inflated from the same layout, so their edit texts share the id
     * exittext_value and their clear buttons share button_clear. Each must therefore be looked up
     * inside its own RelativeLayout rather than from the activity root.
     */
    private void initUIComponent() {
        //top bar
        mBackButton = (TextView) findViewById(R.id.back_button);
        mBackButton.setOnClickListener(buttonHandler);

        //input fields
        textViewOriginalPSWD = (TextView) findViewById(R.id.textViewOriginalPSWD);
        textViewOriginalPSWD.setText(R.string.title_pswd_old);
        layoutPswdOld = (RelativeLayout) findViewById(R.id.editTextPswdOld);
        editTextPswdOld = (CustomEditText) layoutPswdOld.findViewById(R.id.exittext_value);
        editTextPswdOld.setHint(R.string.enter_password_please);
        editTextPswdOld.isClearIconVisible = false;
        // Giving the edit text its row's id lets buttonHandler's switch tell the three fields
        // apart; otherwise all three would report the same shared id.
        editTextPswdOld.setId(R.id.editTextPswdOld);
        editTextPswdOld.setOnClickListener(buttonHandler);
        editTextPswdOld.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        editTextPswdOld.setFocusable(true);
        editTextPswdOld.setClickable(true);
        editTextPswdOld.setFocusableInTouchMode(true);
        // Keyboard Next simulates a click on the new-password field, which sets selectedIdx to 1
        // before anything is typed there; returning false leaves the default focus move to the
        // system.
        editTextPswdOld.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    editTextPswdNew.callOnClick();
                }
                return false;
            }
        });

        buttonClearOld = (Button) layoutPswdOld.findViewById(R.id.button_clear);
        buttonClearOld.setId(R.id.button_clear);
        buttonClearOld.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectedIdx is set before clearing because setText fires the text watcher, which
                // then hides this row's clear button and resets this row's background rather than
                // another row's.
                selectedIdx = 0;
                editTextPswdOld.setText("");
            }
        });

        textViewNewPSWD = (TextView) findViewById(R.id.textViewNewPSWD);
        textViewNewPSWD.setText(R.string.title_pswd_new);
        layoutPswdNew = (RelativeLayout) findViewById(R.id.editTextPswdNew);
        editTextPswdNew = (CustomEditText) layoutPswdNew.findViewById(R.id.exittext_value);
        editTextPswdNew.setHint(R.string.enter_password_new_please);
        editTextPswdNew.isClearIconVisible = false;
        editTextPswdNew.setId(R.id.editTextPswdNew);
        editTextPswdNew.setOnClickListener(buttonHandler);
        editTextPswdNew.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        editTextPswdNew.setFocusable(true);
        editTextPswdNew.setClickable(true);
        editTextPswdNew.setFocusableInTouchMode(true);
        // Same chaining as the old-password field: Next moves selection to the confirm field by
        // simulating its click, which sets selectedIdx to 2.
        editTextPswdNew.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    editTextPswdConfirm.callOnClick();
                }
                return false;
            }
        });
        buttonClearNew = (Button) layoutPswdNew.findViewById(R.id.button_clear);
        buttonClearNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedIdx = 1;
                editTextPswdNew.setText("");
            }
        });

        textViewConfirmPSWD = (TextView) findViewById(R.id.textViewConfirmPSWD);
        textViewConfirmPSWD.setText(R.string.title_pswd_confirm);
        layoutPswdConfirm = (RelativeLayout) findViewById(R.id.editTextPswdConfirm);
        editTextPswdConfirm = (CustomEditText) layoutPswdConfirm.findViewById(R.id.exittext_value);
        editTextPswdConfirm.setHint(R.string.enter_password_confirm_please);
        editTextPswdConfirm.isClearIconVisible = false;
        editTextPswdConfirm.setId(R.id.editTextPswdConfirm);
        editTextPswdConfirm.setOnClickListener(buttonHandler);
        editTextPswdConfirm.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editTextPswdConfirm.setFocusable(true);
        editTextPswdConfirm.setClickable(true);
        editTextPswdConfirm.setFocusableInTouchMode(true);
        buttonClearConfirm = (Button) layoutPswdConfirm.findViewById(R.id.button_clear);
        buttonClearConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedIdx = 2;
                editTextPswdConfirm.setText("");
            }
        });
        // Done on the confirm field submits the form, taking the same path as the send button.
        editTextPswdConfirm.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    runChangePasswordProcess();
                }
                return false;
            }
        });


        sendButton = (TextView) findViewById(R.id.send_button);
        sendButton.setBackground(getDrawable(R.drawable.login_disable_shape));
        // Clicks reach runChangePasswordProcess through buttonHandler, which validates the fields
        // before anything is sent.
        sendButton.setOnClickListener(buttonHandler);

        //EditText listener for selection.
        editTextPswdOld.addTextChangedListener(mTextWatcher);
        editTextPswdOld.setOnFocusChangeListener(focusChangeListener);
        Global.setFocusUnFocus(act, editTextPswdOld, false);

        editTextPswdNew.addTextChangedListener(mTextWatcher);
        editTextPswdNew.setOnFocusChangeListener(focusChangeListener);
        Global.setFocusUnFocus(act, editTextPswdNew, false);

        editTextPswdConfirm.addTextChangedListener(mTextWatcher);
        editTextPswdConfirm.setOnFocusChangeListener(focusChangeListener);
        Global.setFocusUnFocus(act, editTextPswdConfirm, false);

        editTextArray = new RelativeLayout[3];
        editTextArray[0] = layoutPswdOld;
        editTextArray[1] = layoutPswdNew;
        editTextArray[2] = layoutPswdConfirm;

        btnClears = new Button[3];
        btnClears[0] = buttonClearOld;
        btnClears[1] = buttonClearNew;
        btnClears[2] = buttonClearConfirm;

    }

    /**
     * One listener for the back and send buttons and the three edit texts, dispatched on view id.
     * The edit-text cases only record which row is active; the clear buttons have their own
     * listeners and never reach this switch.
     */
    View.OnClickListener buttonHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.back_button:
                    finish();
                    break;
                case R.id.send_button:
                    runChangePasswordProcess();
                    break;
                case R.id.editTextPswdOld:
                    selectedIdx = 0;
                    if (Global.D) Log.d(LOG_TAG, "selectedIdx=" + selectedIdx);
                    break;
                case R.id.editTextPswdNew:
                    selectedIdx = 1;
                    if (Global.D) Log.d(LOG_TAG, "selectedIdx=" + selectedIdx);
                    break;
                case R.id.editTextPswdConfirm:
                    selectedIdx = 2;
                    if (Global.D) Log.d(LOG_TAG, "selectedIdx=" + selectedIdx);
                    break;
            }

        }
    };

    /**
     * Show/Hide Clear side icon
     */
    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            int visibility;
            String mStr = s.toString();

            // The row to restyle comes from selectedIdx, not from the Editable, so selectedIdx
            // must already point at the row being edited when its text changes.
            RelativeLayout selectedLayout = editTextArray[selectedIdx];
            if (Global.D)
                Log.d(LOG_TAG, "mTextWatcher=>length=" + mStr.length() + ",selectedIdx=" + selectedIdx);

            // The highlighted background depends on Global.checkStringIsValid, while the clear
            // button below depends only on length, so the two can disagree for the same text.
            if (Global.checkStringIsValid(mStr)) {
                selectedLayout.setBackgroundResource(R.drawable.input_background_shape_editing);
            } else {
                selectedLayout.setBackgroundResource(R.drawable.input_background_shape);
            }

            if (s.length() > 0) {
                visibility = View.VISIBLE;
            } else {
                visibility = View.GONE;
            }
            btnClears[selectedIdx].setVisibility(visibility);

            // Every other row is reset to the plain background, so at most one row is highlighted
            // at a time.
            for (int i = 0; i < editTextArray.length; i++) {
                if (i != selectedIdx) {
                    editTextArray[i].setBackgroundResource(R.drawable.input_background_shape);
                }
            }

            updateBtnNextStatus();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    };

    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // On focus gain the field's click is replayed so buttonHandler updates selectedIdx; on
            // both gain and loss the edit text's own background is set to transparent.
            if (hasFocus) v.callOnClick();
            v.setBackgroundColor(Color.TRANSPARENT);
        }
    };

    /**
     * Evaluates all three fields with Global.checkStringIsValid and sets the flag only when all
     * three pass; the flag is then logged.
     */
    private void updateBtnNextStatus() {
        Boolean isValueValid = false;
        Boolean isOldValueValid = Global.checkStringIsValid(editTextPswdOld.getText().toString());
        Boolean isNewValueValid = Global.checkStringIsValid(editTextPswdNew.getText().toString());
        Boolean isConfirmValueValid = Global.checkStringIsValid(editTextPswdConfirm.getText().toString());

        if (isOldValueValid && isNewValueValid && isConfirmValueValid) {
            isValueValid = true;
        }

        if (Global.D) Log.d(LOG_TAG, "isValueValid=>" + isValueValid);
    }

    private void showWaitingDialog() {
        mCustomDialog.createWaitingMessageDialog(this, R.string.loading);
        mCustomDialog.show();
    }

    /**
     * Reads the value under key LoginToken from the private preferences file of the same name;
     * SharedPreferences returns the null default when nothing is stored, and that value is passed
     * on to the request unchanged.
     */
    protected String getLoginToken(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("LoginToken", Context.MODE_PRIVATE);
        return sharedPreferences.getString("LoginToken", null);
    }

    /**
     * Nothing is sent unless validation passes; on failure the validation has already shown its
     * error dialog. The waiting dialog opened here is dismissed by whichever response callback
     * runs. The request carries the token, the stored email and the new password; the old password
     * is only checked locally.
     */
    private void runChangePasswordProcess() {
        if (changePasswordValidation()) {
            showWaitingDialog();
            String email = Preferences.getSettingValueOfEmail();
            String newPswd = editTextPswdNew.getText().toString();
            changePasswordRequest = new ModifyPassword(this, getLoginToken(act), email, newPswd);
            changePasswordRequest.sendRequest();
        }
    }

    /**
     * Reuses the single CustomDialog instance, reconfiguring it with the error text; the OK button
     * only dismisses it, and the typed values stay in place.
     */
    private void showChangePasswordPreValidError(String errorMsg) {
        mCustomDialog.createMultiMessageOneButtonDialog(act, R.string.fail, errorMsg, R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCustomDialog.dismiss();
            }
        });
        mCustomDialog.show();
    }

    /**
     * All four checks run instead of stopping at the first failure, so every problem is reported
     * together in one dialog.
     */
    private boolean changePasswordValidation() {
        List<String> errorList = new ArrayList<>();

        // The typed old password is compared with the value kept in Preferences, which showSuccess
        // overwrites after each successful change.
        String oldPSWD = Preferences.getSettingValueOfPSWD();
        Boolean isOldPasswordSameAsSettingValue = oldPSWD.equals(editTextPswdOld.getText().toString());
        // This compares the typed old password with the typed new one, not with the stored value.
        Boolean isNewPasswordSameAsOld = editTextPswdOld.getText().toString().equals(editTextPswdNew.getText().toString());
        Boolean isConfirmPasswordSameAsNew = editTextPswdNew.getText().toString().equals(editTextPswdConfirm.getText().toString());
        Boolean result = true;

        if (!isOldPasswordSameAsSettingValue) {
            result = false;
            errorList.add((String) getText(R.string.warning_msg_old_pswd_not_match));
        }

        if (!Global.isAlphaNumeric(editTextPswdNew.getText().toString())) {
            result = false;
            errorList.add((String) getText(R.string.new_pwd_err2));
        }

        if (isNewPasswordSameAsOld) {
            result = false;
            errorList.add((String) getText(R.string.warning_msg_new_pswd_the_same_prevoius));
        }

        if (!isConfirmPasswordSameAsNew) {
            result = false;
            errorList.add((String) getText(R.string.warning_msg_new_pswd_the_same_confirm));
        }


        // Messages are numbered from 1 and joined by newlines, with none after the last. For
        // example, two failures give "1. " plus the first message, a newline, then "2. " plus the
        // second.
        if (!result) {
            String errorMsg = "";
            for (int i=0; i < errorList.size(); i++) {

                errorMsg += String.valueOf(i+1);
                errorMsg += ". ";
                errorMsg += errorList.get(i);
                if ( i != errorList.size()-1) {
                    errorMsg += "\n";
                }
            }


            showChangePasswordPreValidError(errorMsg);
        }

        return result;
    }

    /**
     * Stores the new password locally before leaving, so later validations compare against it. It
     * then opens CommandCompletedActivity with msg set and closes this screen. backToPreviousPage
     * and goToMapPage are not set, so that screen's defaults of true and false apply, and it
     * simply finishes after its delay.
     */
    private void showSuccess() {
        Preferences.setSettingValueOfPSWD(editTextPswdNew.getText().toString());

        Bundle bundle = new Bundle();
        bundle.putString("titleName", getString(R.string.success));
        bundle.putString("msg", getString(R.string.msg_4));
        Global.goNextPage(act, CommandCompletedActivity.class, bundle);
        finish();
    }

    @Override
    public void responseSuccess(int resCode, String responseBodyString) {
        // Any response reported as success is accepted; the body is logged but not parsed.
        Global.dismissCustomDialog(mCustomDialog);
        if (Global.D) Log.d(LOG_TAG, "responseSuccess=>response=" + responseBodyString);
        showSuccess();
    }

    @Override
    public void responseFailed(int resCode, String responseBodyString) {
        if (Global.D) Log.d(LOG_TAG, "responseFailed=>" + responseBodyString);
        Global.dismissCustomDialog(mCustomDialog);
        // Failures show a generic fail notice without the server's body, and the typed values stay
        // so the user can resubmit.
        if (act != null) Global.createNoticeAlertDialog(act, "", getString(R.string.fail));
    }

    @Override
    public void unknownError(String errorMsg) {
        if (Global.D) Log.d(LOG_TAG, "unknownError=>" + errorMsg);
        Global.dismissCustomDialog(mCustomDialog);
        if (act != null) Global.createNoticeAlertDialog(act, "", getString(R.string.fail));
    }
}
