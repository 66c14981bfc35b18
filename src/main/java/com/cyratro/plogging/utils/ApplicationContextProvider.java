/*
 * Stores the application context in a static field during onCreate, so static helpers can call
 * getContext without holding an Activity.
 */
package com.cyratro.plogging.utils;

import android.app.Application;
import android.content.Context;

/**
 * The app's Application class. Keeps the application context so Preferences and Global can reach
 * it before any screen exists.
 */
public class ApplicationContextProvider extends Application {
    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
    }

    /**
     * Returns null if it is called before the Application's onCreate has run.
     */
    public static Context getContext() {
        return sContext;
    }
}
