/*
 * Shows the user's accumulated activity summary. On every start it sends a
 * PersonalDataSummaryRequest with the login token and covers the screen with a waiting dialog,
 * which the ServerResponseHandler callbacks close. On success, responseSuccess reads the first
 * object of the response's "data" array and fills the period, total-time, distance and per-item
 * count views. Time and distance are converted before display, while the counts are shown as
 * received. The request object is kept in a field because its JSON helpers parse the reply, and
 * the views must already be bound by assignViewId when a reply arrives.
 */
package com.cyratro.plogging;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.cyratro.plogging.commands.PersonalDataSummaryRequest;
import com.cyratro.plogging.commands.ServerRequest;
import com.cyratro.plogging.commands.ServerResponseHandler;
import com.cyratro.plogging.dialogs.CustomDialog;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PersonalDataSummaryActivity extends BaseActivity implements ServerResponseHandler {
    /**
     * Tag for debug logs, taken from the runtime class so a subclass logs under its own name.
     */
    private final String LOG_TAG = getClass().getSimpleName();
    protected Context            context;
    /**
     * Set in setServerRequest and read again in responseSuccess, whose JSON helpers parse the
     * reply; it is replaced on each start.
     */
    protected ServerRequest      serverRequest;
    protected TextView           backButton, periodText, totalTimeText, totalDistanceText;
    protected TextView           petText, canText, strawText, cigaretteText;
    private   TextView           disposableTablewareText, takeawayDrinkCupText;
    private   TextView           glassBottleText, cigaretteCaseText, crabBaitBoxText, lighterText, zhejiangBuoyText, floatingText, betelnutBagText, foodBagText, maskText;
    protected CustomDialog       customDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState){
        // The layout is set before super.onCreate runs, so findViewById already works from inside
        // that call onward.
        setActivityContentView();
        super.onCreate(savedInstanceState);
        context = this;
        customDialog = new CustomDialog();
    }

    @Override
    protected void onStart(){
        super.onStart();
        // Runs on every start, not only on creation, so returning to the screen fetches fresh
        // figures and shows the waiting dialog again.
        setServerRequest();
    }

    /**
     * Subclasses can override this to use another layout, which still needs the ids looked up in
     * assignViewId unless that is overridden too.
     */
    protected void setActivityContentView(){
        setContentView(R.layout.activity_personal_data_summary);
    }

    protected void assignViewId(){
        backButton           = (TextView)findViewById(R.id.back_button);
        periodText           = (TextView)findViewById(R.id.period_data);
        totalTimeText        = (TextView)findViewById(R.id.total_time_data);
        totalDistanceText    = (TextView)findViewById(R.id.total_distance_data);
        petText              = (TextView)findViewById(R.id.pet_data);
        canText              = (TextView)findViewById(R.id.can_data);
        strawText            = (TextView)findViewById(R.id.straw_data);
        cigaretteText        = (TextView)findViewById(R.id.ciga_data);
        disposableTablewareText = (TextView)findViewById(R.id.disposable_tableware_data);
        takeawayDrinkCupText    = (TextView)findViewById(R.id.takeaway_drink_cup_data);
        glassBottleText         = (TextView)findViewById(R.id.glass_bottle_data);
        cigaretteCaseText       = (TextView)findViewById(R.id.cigarette_case_data);
        crabBaitBoxText         = (TextView)findViewById(R.id.crab_bait_box_data);
        lighterText             = (TextView)findViewById(R.id.lighter_data);
        zhejiangBuoyText        = (TextView)findViewById(R.id.zhejiang_buoy_data);
        floatingText            = (TextView)findViewById(R.id.floating_data);
        betelnutBagText         = (TextView)findViewById(R.id.betelnut_bag_data);
        foodBagText             = (TextView)findViewById(R.id.food_bag_data);
        maskText                = (TextView)findViewById(R.id.mask_data);
    }

    protected void initialViewStatus(){
        // The on-screen back button closes the activity, the same as the hardware back key.
        backButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){
                finish();
            }
        });
    }

    @Override
    public void onBackPressed(){
        // finish() is called directly instead of super.onBackPressed(), so back always closes this
        // screen.
        finish();
    }

    protected void setServerRequest(){
        serverRequest = new PersonalDataSummaryRequest(this, getLoginToken(context));
        serverRequest.sendRequest();
        // The waiting dialog stays up until one of the three response callbacks dismisses it.
        customDialog.createWaitingMessageDialog(this, R.string.loading);
        customDialog.show();
    }

    /**
     * Item counts are shown exactly as the server sends them, with no parsing or formatting.
     */
    protected void setDataToTextView(TextView view, String data){
        view.setText(data);
    }
    protected void setPeriod(String startTimeStr){
        // start_time arrives in seconds since the epoch, and multiplying by 1000 gives the
        // milliseconds Date expects; a non-numeric value throws NumberFormatException, which
        // responseSuccess catches.
        long startTime = Long.parseLong(startTimeStr) * 1000; //mS
        long currentTime = System.currentTimeMillis();
        // Both ends are formatted in the device's default time zone and joined as start~today, so
        // the period always ends on the current day.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
        String startString = formatter.format(new Date(startTime));
        String currentString = formatter.format(new Date(currentTime));
        String text = startString + "~" + currentString;
        periodText.setText(text);
    }
    protected void setTotalTime(String timeStr, String startTimeStr){
        long time = Long.parseLong(timeStr);
        long startTime = Long.parseLong(startTimeStr) * 1000; //mS
        long currentTime = System.currentTimeMillis();
        // These are the seconds elapsed from start_time to now, and the reported running time is
        // capped to them so it never exceeds the real span.
        long totalTime = (currentTime - startTime) / 1000;
        if(totalTime < time){
            time = totalTime;
        }
        // Splits seconds into h:m:s; for example 3725 gives hour 1, leaving 125, then minute 2,
        // leaving 5, which displays as 01 : 02 : 05.
        long hour = time / 3600;
        time = time - 3600 * hour;
        long minute = time / 60;
        time = time - 60 * minute;
        long second = time;
        // The 00 pattern pads each part to two digits but never truncates, so 100 hours prints as
        // 100.
        DecimalFormat decimalFormat = new DecimalFormat("00");
        String result = decimalFormat.format(hour) + " : " + decimalFormat.format(minute) + " : " + decimalFormat.format(second);
        totalTimeText.setText(result);
    }
    protected void setTotalDistance(String distance){
        float f = Float.parseFloat(distance);
        // running_distance is in metres; for example 12345 becomes 12.345, and %.01f rounds that
        // to 12.3 KM. String.format uses the default locale, so the decimal separator may be a
        // comma.
        f = f / 1000;
        String result = String.format("%.01f", f) + " KM";
        totalDistanceText.setText(result);
    }

    @Override
    public void responseSuccess(int resCode, String jsonString) {
        // The dialog is closed before parsing, so it disappears even if parsing fails.
        customDialog.dismiss();
        try{
            // Only element 0 of the data array is read, and any further elements are ignored.
            String dataArrayStr = serverRequest.getResponseArrayString(jsonString, "data");
            String dataStr = serverRequest.getResponseArrayStringElement(dataArrayStr, 0);
            String startTimeStr = serverRequest.getResponseValue(dataStr, "start_time");
            // Fields are filled in order, so if one parse throws, the views before it keep their
            // new values and those after it keep their layout text.
            setPeriod(startTimeStr);
            String runningTimeStr = serverRequest.getResponseValue(dataStr, "running_time");
            setTotalTime(runningTimeStr, startTimeStr);
            String distanceStr = serverRequest.getResponseValue(dataStr, "running_distance");
            setTotalDistance(distanceStr);
            String petStr = serverRequest.getResponseValue(dataStr, "pet_bottle");
            setDataToTextView(petText, petStr);
            String canStr = serverRequest.getResponseValue(dataStr, "tin_can");
            setDataToTextView(canText, canStr);
            String strawStr = serverRequest.getResponseValue(dataStr, "straw");
            setDataToTextView(strawText, strawStr);
            String cigaretteStr = serverRequest.getResponseValue(dataStr, "cigarette_butts");
            setDataToTextView(cigaretteText, cigaretteStr);
            String disposableTablewareStr = serverRequest.getResponseValue(dataStr, "disposable_tableware");
            setDataToTextView(disposableTablewareText, disposableTablewareStr);
            Log.d(LOG_TAG, "cigaretteText=" + cigaretteStr + ",disposable_tableware=" + disposableTablewareStr);
            String takeawayDrinkCupStr = serverRequest.getResponseValue(dataStr, "takeaway_drink_cup");
            setDataToTextView(takeawayDrinkCupText, takeawayDrinkCupStr);
            String glass_bottleStr = serverRequest.getResponseValue(dataStr, "glass_bottle");
            setDataToTextView(glassBottleText, glass_bottleStr);

            String cigarette_caseStr = serverRequest.getResponseValue(dataStr, "cigarette_case");
            setDataToTextView(cigaretteCaseText, cigarette_caseStr);
            String crabBaitBoxStr = serverRequest.getResponseValue(dataStr, "crab_bait_box");
            setDataToTextView(crabBaitBoxText, crabBaitBoxStr);
            String lighterStr = serverRequest.getResponseValue(dataStr, "lighter");
            setDataToTextView(lighterText, lighterStr);
            String fishingNetFloatStr = serverRequest.getResponseValue(dataStr, "fishing_net_float");
            // The fishing_net_float count is shown in zhejiangBuoyText.
            setDataToTextView(zhejiangBuoyText, fishingNetFloatStr);
            String floatItemStr = serverRequest.getResponseValue(dataStr, "float_item");
            setDataToTextView(floatingText, floatItemStr);
            String betelnut_bagStr = serverRequest.getResponseValue(dataStr, "betelnut_bag");
            setDataToTextView(betelnutBagText, betelnut_bagStr);
            String food_bagStr = serverRequest.getResponseValue(dataStr, "food_bag");
            setDataToTextView(foodBagText, food_bagStr);
            String maskStr = serverRequest.getResponseValue(dataStr, "mask");
            setDataToTextView(maskText, maskStr);
        }
        catch (Exception e){
            // Errors are only printed, and the user sees no message.
            e.printStackTrace();
        }
    }

    @Override
    public void responseFailed(int resCode, String jsonString) {
        // Failure only logs the body and closes the dialog, so the views keep their layout
        // defaults.
        Log.d("Plogging_debug", jsonString);
        customDialog.dismiss();
    }

    @Override
    public void unknownError(String jsonString) {
        Log.d("Plogging_debug", jsonString);
        customDialog.dismiss();
    }
}
