/*
 * Connects the embedded barcode scanner to the app. The activity builds this manager with its
 * barcode view and a listener, and every decoded result reaches returnResult, which passes only
 * its text to that listener.
 */
package com.cyratro.plogging;

import androidx.appcompat.app.AppCompatActivity;

import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

/**
 * A CaptureManager that hands each decoded text to its listener instead of setting the result and
 * finishing the activity. The scanner stays paused after a result until onResume and decode run
 * again.
 */
public class CustomerCaptureManager extends CaptureManager {
    /**
     * Set once in the constructor. Every scan result is delivered here, so it must not be null
     * when a code is decoded.
     */
    private ScanningListener mScanningListener;

    public interface ScanningListener {
        void scanResult(String resultString);
    }

    public CustomerCaptureManager(AppCompatActivity activity, DecoratedBarcodeView barcodeView, ScanningListener listener) {
        super(activity, barcodeView);
        this.mScanningListener = listener;
    }

    @Override
    protected void returnResult(BarcodeResult rawResult) {
        // Only the decoded text is passed on. The result's format and points are dropped, and the
        // base class is never told to finish the activity.
        mScanningListener.scanResult(rawResult.getText());
    }
}
