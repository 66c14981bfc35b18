/*
 * Shows a camera barcode scanner, accepts only scanned strings that pass Global.isValidUUID, and
 * sends each accepted one to the server as a personal badge unlock together with the stored login
 * token. CustomerCaptureManager drives the camera and reports results through scanningListener.
 * The activity forwards its lifecycle calls to it, so it must exist from onCreate on. On a server
 * success the code is returned to the caller as the codeResult extra with RESULT_OK; a non-UUID
 * scan, a rejection or an error shows a warning and restarts scanning.
 */
package com.cyratro.plogging;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.cyratro.plogging.commands.ServerRequest;
import com.cyratro.plogging.commands.ServerResponseHandler;
import com.cyratro.plogging.commands.UnlockPersonalBadgeRequest;
import com.cyratro.plogging.utils.Global;
import com.cyratro.plogging.utils.Preferences;

public class CodeScanActivity extends AppCompatActivity  implements ServerResponseHandler {
    private static final String LOG_TAG = CodeScanActivity.class.getSimpleName();

    public static AppCompatActivity act = null;
    private CustomerCaptureManager capture;
    private DecoratedBarcodeView zxingBarcodeScanner;
    private ImageView imageMaskBG;
    private TextView tvWarning;
    private ImageView imageWarning;
    private Button btnFlash;
    private Button btnClose;
    /**
     * Kept from onCreate so setCapture can pass the saved state to the capture manager when it
     * first creates it.
     */
    private Bundle savedBundle ;
    private ServerRequest mPersonalRequest;
    /**
     * The last code sent to the server, held until responseSuccess hands it back to the caller.
     */
    private String barCodeString = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        act = this;
        savedBundle = savedInstanceState;
        initUIComponent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // capture is created during onCreate through initUIComponent and setCapture, so these
        // lifecycle forwards can rely on it being non-null.
        capture.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        capture.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        capture.onDestroy();
        act = null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        capture.onSaveInstanceState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key presses go to the scanner view first; the activity's default handling runs only if
        // the view does not consume them.
        return zxingBarcodeScanner.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private void initUIComponent() {
        // background with transparent clear spot
        imageMaskBG = (ImageView) findViewById(R.id.imageMaskBG);

        //barcode viewer
        zxingBarcodeScanner = (DecoratedBarcodeView) findViewById(R.id.zxing_barcode_scanner);
        zxingBarcodeScanner.getStatusView().setText("");

        //alert label
        tvWarning = (TextView) findViewById(R.id.tvWarning);
        //warning icon
        imageWarning = (ImageView) findViewById(R.id.imageWarning);

        //close button
        btnClose = (Button) findViewById(R.id.button_close);
        btnClose.setOnClickListener(buttonHandler);

        btnFlash = (Button) findViewById(R.id.buttonFlash);
        btnFlash.setOnClickListener(buttonHandler);

        setCapture();
    }

    private CustomerCaptureManager.ScanningListener scanningListener = new CustomerCaptureManager.ScanningListener() {
        @Override
        public void scanResult(String resultString) {
            if(Global.D) Log.d("result=", resultString);

            // Strings that fail the UUID check never reach the server: scanning restarts at once
            // and the warning appears.
            if (Global.isValidUUID(resultString)) {
                runUnlockPersonalBadgeProcess(resultString);
            } else {
                setCapture();
                showWarning(R.string.alert_uuid);
            }
        }
    };

    View.OnClickListener buttonHandler = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.button_close:
                    finish();
                    break;
                case R.id.buttonFlash:
                    // The flash choice is stored in Preferences, so it carries over to later
                    // scans; settingCameraFlash then applies the flipped value.
                    boolean isCameraFlash = Preferences.getSettingValueOfCameraFlash();
                    Preferences.setSettingValueOfCameraFlash(!isCameraFlash); //Change Flash ON OFF
                    settingCameraFlash();
                    break;
            }
        }
    };

    /**
     * Once shown, the warning label and icon stay visible; nothing here hides them on a later
     * scan.
     */
    private void showWarning(int messageId) {
        imageWarning.setVisibility(View.VISIBLE);
        String warningMsg = getResources().getString(messageId);
        tvWarning.setText(warningMsg);
        tvWarning.setVisibility(View.VISIBLE);

    }

    private void sendCodeResultBack(String codeString) {
        Intent data = new Intent();
        data.putExtra("codeResult", codeString);
        setResult(RESULT_OK, data);
        this.finish();
    }

    private void settingCameraFlash() {
        boolean isCameraFlash = Preferences.getSettingValueOfCameraFlash();
        PackageManager pm = act.getPackageManager();
        // On devices without a flash the button image is left unchanged and the torch is never
        // touched.
        if (!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            return;
        }

        int res = isCameraFlash ? R.drawable.btn_flash_on : R.drawable.btn_flash_off;
        btnFlash.setBackgroundResource(res);
        if (zxingBarcodeScanner == null) {
            return;
        }
        if (isCameraFlash) {
            zxingBarcodeScanner.setTorchOn();
        } else {
            zxingBarcodeScanner.setTorchOff();
        }

    }

    /**
     * Also used to restart after a rejected code. It first re-applies the stored flash setting.
     * The first call builds the manager from the launching intent and saved state, and later calls
     * resume it; either way decode arms it for the next result.
     */
    private void setCapture() {
        settingCameraFlash();
        if (capture == null) {
            capture = new CustomerCaptureManager(act, zxingBarcodeScanner,scanningListener);
            capture.initializeFromIntent(getIntent(), savedBundle);
        } else {
            capture.onResume();
        }

        capture.decode();
    }

    protected String getLoginToken(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("LoginToken", Context.MODE_PRIVATE);
        return sharedPreferences.getString("LoginToken", null);
    }

    /**
     * The code is remembered before sending so that responseSuccess can return it, since that
     * callback receives only the server body.
     */
    private void runUnlockPersonalBadgeProcess(String resultString) {
        barCodeString = resultString;
        String token = getLoginToken(act);
        mPersonalRequest = new UnlockPersonalBadgeRequest(this, token, resultString);
        mPersonalRequest.sendRequest();
    }

    @Override
    public void responseSuccess(int resCode, String responseBodyString) {
        sendCodeResultBack(barCodeString);
    }

    @Override
    public void responseFailed(int resCode, String responseBodyString) {
        Log.d("Plogging_debug", responseBodyString);
        // The server rejected the code: warn and scan again, unless the scanner was closed meanwhile.
        if (isFinishing()) return;
        setCapture();
        showWarning(R.string.alert_uuid);
    }

    @Override
    public void unknownError(String errorMsg) {
        Log.d("Plogging_debug", errorMsg);
        // Same recovery as a rejection, but with the general fail message.
        if (isFinishing()) return;
        setCapture();
        showWarning(R.string.fail);
    }
}
