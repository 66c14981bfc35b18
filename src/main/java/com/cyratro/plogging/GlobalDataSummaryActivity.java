/*
 * Global totals screen: reuses PersonalDataSummaryActivity's flow but swaps in its own layout and
 * a GlobalDataSummaryRequest. It also shows a participant count read from the same response.
 */
package com.cyratro.plogging;

import android.util.Log;
import android.widget.TextView;

import com.cyratro.plogging.commands.GlobalDataSummaryRequest;

public class GlobalDataSummaryActivity extends PersonalDataSummaryActivity {
    private final String LOG_TAG = getClass().getSimpleName();

    private TextView mParticipantsText;

    @Override
    protected void setActivityContentView() {
        setContentView(R.layout.activity_global_data_summary);
    }

    @Override
    protected void assignViewId() {
        super.assignViewId();

        mParticipantsText = findViewById(R.id.participants_data);
    }

    @Override
    protected void setServerRequest() {
        // Sends the request with the stored login token, then shows a loading dialog until the
        // response arrives.
        serverRequest = new GlobalDataSummaryRequest(this, getLoginToken(context));
        serverRequest.sendRequest();
        customDialog.createWaitingMessageDialog(this, R.string.loading);
        customDialog.show();
    }

    @Override
    public void responseSuccess(int resCode, String result) {
        // The parent handles the shared fields first; the steps below add only the participant
        // count.
        super.responseSuccess(resCode, result);

        // Takes element 0 of the response's data array, then reads its total_member field.
        String totalData = serverRequest.getResponseArrayString(result, "data");
        totalData = serverRequest.getResponseArrayStringElement(totalData, 0);

        String participants = serverRequest.getResponseValue(totalData, "total_member");
        Log.d(LOG_TAG, "participants=" + participants);

        setDataToTextView(mParticipantsText, participants);
    }

}
