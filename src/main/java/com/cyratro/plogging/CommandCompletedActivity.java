/*
 * Shows the message passed in the msg extra, then after Global.TIMEOUT_PORTAL milliseconds leaves
 * on its own. It opens the jogging map if goToMapPage is true, opens the first-launch screen if
 * backToPreviousPage is false, and finishes itself in every case. Back presses are ignored, so the
 * timer is the only way out.
 */
package com.cyratro.plogging;

import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cyratro.plogging.utils.Global;

public class CommandCompletedActivity extends AppCompatActivity {
    private static final String LOG_TAG = CommandCompletedActivity.class.getSimpleName();
    private static final boolean D = false;

    public static AppCompatActivity act;
    private TextView tvMessage;

    private String titleStr = "";
    private String message = "";
    private boolean isBackToPrevious = false;
    private boolean isGotoMapPage = false;
    /**
     * Holds the delayed navigation; onDestroy clears all its callbacks, so the page change cannot
     * run after the screen is gone.
     */
    private final Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_command_completed);
        act = this;
        getIntentFromPrevious();
        initUIComponent();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
        act = null;
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed, so the screen always leaves through the timer.
        return;
    }

    private void getIntentFromPrevious() {
        Bundle extras = act.getIntent().getExtras();
        // With no extras, the fields keep their initial values, which match the defaults used
        // here: go back to the previous page, no map.
        if (extras != null) {
            message = extras.getString("msg");
            isBackToPrevious = extras.getBoolean("backToPreviousPage", true);
            isGotoMapPage = extras.getBoolean("goToMapPage", false);
        }
    }


    private void initUIComponent() {
        tvMessage = (TextView) findViewById(R.id.textViewMessage);

        if (Global.checkStringIsValid(message)) {
            tvMessage.setText(message);
        }

        try {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The handler was created on the main thread, so this already runs there, and
                    // runOnUiThread executes the body immediately.
                    runOnUiThread(new Runnable() {

                        public void run() {
                            // goToMapPage takes precedence over backToPreviousPage when both are
                            // set.
                            if (isGotoMapPage) {
                                Global.goNextPage(act, JoggingMapActivity.class,null);
                            }
                            else if (!isBackToPrevious) {
                                Global.goNextPage(act, FirstLaunchActivity.class, null);
                            }

                            finish();
                        }
                    });
                }
            }, Global.TIMEOUT_PORTAL);
        } catch (Exception e) {

        }

    }
}
