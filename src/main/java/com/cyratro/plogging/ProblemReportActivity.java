/*
 * Collects a problem report made of a question type, picked from a fixed string-array list, and a
 * free-text message, then sends both as a ProblemReportRequest with the login token. The type
 * field takes no typing; tapping it or its arrow toggles a ListView, and picking an item writes
 * the text back, which fires the shared TextWatcher. Every text change reruns updateBtnDoneStatus,
 * which gates the upload button and so also decides whether back leaves at once or asks to send
 * first. The request's callbacks close the waiting dialog and then either open the success page or
 * show a failure dialog.
 */
package com.cyratro.plogging;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.libizo.CustomEditText;
import com.cyratro.plogging.commands.ProblemReportRequest;
import com.cyratro.plogging.commands.ServerResponseHandler;
import com.cyratro.plogging.dialogs.CustomDialog;
import com.cyratro.plogging.utils.AvoidFastDoubleClick;
import com.cyratro.plogging.utils.Global;
import com.cyratro.plogging.utils.StringLengthFilter;

import java.util.ArrayList;

public class ProblemReportActivity extends BaseActivity implements ServerResponseHandler
{
    private final String LOG_TAG = getClass().getSimpleName();
    /**
     * Static reference set in onCreate and passed as the activity to the Global helpers and
     * dialogs; it holds the most recently created instance.
     */
    public static AppCompatActivity act;
    private CustomDialog mCustomDialog;

    private ConstraintLayout layoutBody;
    private TextView backButton, uploadButton;
    private EditText etQuestionType;
    private CustomEditText editTextMessage;
    private ListView listview;

    /**
     * Mirror of the question_type_list array, refilled on each resume; item-click positions index
     * into it.
     */
    private ArrayList<String> repairReasonArrayList = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        act = this;
        mCustomDialog = new CustomDialog();
    }

    @Override
    public void assignViewId()
    {
        // The layout is set here, just before the view lookups that depend on it.
        setContentView(R.layout.activity_problem_report);
        layoutBody = findViewById(R.id.layoutRoot);
        backButton = findViewById(R.id.back_button);
        editTextMessage   = findViewById(R.id.EditTextMessage);
        uploadButton = findViewById(R.id.upload_button);
        listview = findViewById(R.id.listview);
    }

    @Override
    public void initialViewStatus()
    {
        layoutBody.setBackground(Global.createFormGradientBG());
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // A disabled upload button means the form is incomplete, so back leaves at once;
                // with a complete form the user is asked whether to send it first.
                if(!uploadButton.isEnabled())
                    finish();
                else
                    showConfirmDialog();
            }
        });

        ConstraintLayout itemQuestionType = findViewById(R.id.itemQuestionType);
        etQuestionType = itemQuestionType.findViewById(R.id.exittext_value);
        // TYPE_NULL keeps the soft keyboard from opening for this field, so its value comes only
        // from the list.
        etQuestionType.setInputType(InputType.TYPE_NULL);
        etQuestionType.setOnClickListener(spinnerClick);
        etQuestionType.addTextChangedListener(mTextWatcher);
        itemQuestionType.findViewById(R.id.button_arrow).setOnClickListener(spinnerClick);

        editTextMessage.setRawInputType(InputType.TYPE_CLASS_TEXT);
        editTextMessage.isClearIconVisible = false;
        editTextMessage.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if(actionId == EditorInfo.IME_ACTION_DONE)
                {
                    Global.hideKeyboard(act);
                    // The Done key submits only when the form is complete, and returning false
                    // leaves the editor's default Done handling in place.
                    if(updateBtnDoneStatus())
                        uploadButton.callOnClick();
                }
                return false;
            }
        });
        editTextMessage.addTextChangedListener(mTextWatcher);
        editTextMessage.setOnFocusChangeListener(focusChangeListener);
        Global.setFocusUnFocusForMultiLines(act, editTextMessage, false);
        InputFilter[] FilterArray = new InputFilter[1];
        // Caps the message through StringLengthFilter with a limit of 500-9.
        FilterArray[0] = new StringLengthFilter(500-9);
        editTextMessage.setFilters(FilterArray);
        uploadButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                runUploadProcess();
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Setting the button state first means it starts correct before the list is rebuilt, and
        // the root touch handler is installed again on every resume.
        updateBtnDoneStatus();
        generateListData();
        Global.setLayoutRootTouchEventForOutSideEditTextToHideKB(act);
    }

    @Override
    public void onBackPressed()
    {
        finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // Every touch goes to Global first so that a tap outside a text field can hide the
        // keyboard, and then dispatch continues normally.
        Global.clickOutsideToHideKB(act, ev);
        return super.dispatchTouchEvent(ev);
    }

    private boolean updateBtnDoneStatus()
    {
        boolean enable = Global.checkStringIsValid(editTextMessage.getText().toString());

        boolean etQuestionTypeValid = Global.checkStringIsValid(etQuestionType.getText().toString());
        // This parses as (valid && equalsPrompt) ? false : valid, so the select_question_type
        // prompt text, compared ignoring case, counts as no selection and keeps the button off
        // even when a message is present.
        etQuestionTypeValid = etQuestionTypeValid && getString(R.string.select_question_type).equalsIgnoreCase(etQuestionType.getText().toString()) ? false : etQuestionTypeValid;
        enable = enable && etQuestionTypeValid ? true : false;

        // Also updates the button's look, and the returned flag lets the Done key reuse the same
        // check.
        Global.setBtnSendStatus(act, enable, uploadButton);
        return enable;
    }

    private TextWatcher mTextWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {}
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {}
        @Override
        public void afterTextChanged(Editable s)
        {
            // Both the type field and the message share this watcher, so a change to either
            // re-evaluates the button.
            updateBtnDoneStatus();
        }
    };

    private void showWarningDialog(int stringResId){
        mCustomDialog.createOneMessageOneButtonDialog(this, stringResId, R.string.ok, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mCustomDialog.dismiss();
            }
        });
        mCustomDialog.show();
    }
    private void showWaitingDialog(){
        mCustomDialog.createWaitingMessageDialog(act, R.string.sending);
        mCustomDialog.show();
    }
    private void showConfirmDialog(){
        // OK sends the report, while No leaves without sending.
        mCustomDialog.createOneMessageTwoButtonDialog(act, R.string.would_you_like_to_report_this_problem_before_back_to_previous_page, R.string.ok, R.string.no, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                runUploadProcess();
            }
        }, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        mCustomDialog.show();
    }

    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            Global.setFocusUnFocusForMultiLines(act, v, hasFocus);
        }
    };

    private void generateListData()
    {
        // The list is cleared because onResume calls this every time, and without that it would
        // grow with each resume.
        if(repairReasonArrayList.size() > 0)
            repairReasonArrayList.clear();

        String[] data = getResources().getStringArray(R.array.question_type_list);
        for(int i = 0; i < data.length; i++)
            repairReasonArrayList.add(data[i]);
        ArrayAdapter adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, data);
        listview.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, data)
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                TextView tv = (TextView) super.getView(position, convertView, parent);
                // Item text is forced to black instead of the default list text colour.
                tv.setTextColor(ProblemReportActivity.this.getResources().getColor(R.color.black));
                return tv;
            }
        });

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
            {
                // Writing the choice fires mTextWatcher, which updates the button, and the list is
                // then hidden.
                ProblemReportActivity.this.etQuestionType.setText(repairReasonArrayList.get(position));
                listview.setVisibility(View.GONE);
            }
        });
    }

    private View.OnClickListener spinnerClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Rapid repeat taps are ignored so the list doesn't open and close again straight
            // away.
            if(AvoidFastDoubleClick.isFastDoubleClick()){
                return;
            }
            int visibility = (listview.getVisibility() == View.VISIBLE) ? View.GONE : View.VISIBLE;
            listview.setVisibility(visibility);
        }
    };

    private void showSuccess(){
        Bundle bundle = new Bundle();
        bundle.putString("titleName", getString(R.string.success));
        bundle.putString("msg", getString(R.string.msg_3));
        // The next page receives the keys titleName and msg, and this screen is finished so back
        // does not return to the sent form.
        Global.goNextPage(act, CommandCompletedActivity.class, bundle);
        finish();
    }

    private void runUploadProcess()
    {
        // The waiting dialog appears before validation, so when the type is empty the same dialog
        // object switches straight to the warning.
        showWaitingDialog();

        if(!Global.checkStringIsValid(etQuestionType.getText().toString())){
            showWarningDialog(R.string.select_question_type);
        }
        else{
            Intent intent = getIntent();
            Bundle bundle = intent.getBundleExtra("bundle");

            // Sends the selected type and the message text as entered, and the reply arrives
            // through the callbacks below.
            ProblemReportRequest repairReportRequest = new ProblemReportRequest(this, getLoginToken(act), etQuestionType.getText().toString(), editTextMessage.getText().toString());
            repairReportRequest.sendRequest();
        }
    }

    @Override
    public void responseSuccess(int resCode, String jsonString) {
        mCustomDialog.dismiss();
        // On success the user is taken to the completion page and this screen closes.
        showSuccess();
    }

    @Override
    public void responseFailed(int resCode, String jsonString) {
        Log.d("Plogging_debug", jsonString);
        mCustomDialog.dismiss();
        // Failure leaves the form filled in, so the user can try again.
        showWarningDialog(R.string.fail);
    }

    @Override
    public void unknownError(String jsonString) {
        Log.d("Plogging_debug", jsonString);
        // An unknown error only closes the dialog and shows the user no message.
        mCustomDialog.dismiss();
    }
}
