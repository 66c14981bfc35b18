/*
 * Base for the app's screens. At creation it runs two setup hooks in a fixed order, and it ignores
 * the back button. It offers helpers to start activities and services, read the app version, and
 * store or read a login token in private shared preferences. Subclasses implement the hooks, and
 * every helper builds an explicit Intent for the given class.
 */
package com.cyratro.plogging;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Serves as both the preferences file name and the key inside that file.
     */
    public static final String SHARED_PREFERENCES_TOKEN = "LoginToken";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate: views are looked up first, then the starting state is set. A
        // subclass that extends onCreate finds both hooks done once its super call returns.
        assignViewId();
        initialViewStatus();
    }

    /**
     * Back presses are swallowed, so a screen is left only through its own navigation or finish
     * calls.
     */
    @Override
    public void onBackPressed() {
        //do nothing;
    }

    //for initializing child activity
    protected abstract void assignViewId();
    protected abstract void initialViewStatus();

    protected void nextActivityWithoutRequest(Context thisContext, Class nextClass){
        Intent intent = new Intent();
        intent.setClass(thisContext, nextClass);
        startActivity(intent);
    }

    protected void nextActivityWithRequest(Context thisContext, Class nextClass, int requestId){
        Intent intent = new Intent();
        intent.setClass(thisContext, nextClass);
        startActivityForResult(intent, requestId);
    }

    protected void nextActivityWithoutRequest(Context thisContext, Class nextClass, Bundle bundle){
        Intent intent = new Intent();
        // Extras travel as one Bundle under the key "bundle".
        intent.putExtra("bundle", bundle);
        intent.setClass(thisContext, nextClass);
        startActivity(intent);
    }

    protected void nextActivityWithRequest(Context thisContext, Class nextClass, int requestId, Bundle bundle){
        Intent intent = new Intent();
        intent.putExtra("bundle", bundle);
        intent.setClass(thisContext, nextClass);
        startActivityForResult(intent, requestId);
    }

    protected void goThroughActivityWithBundle(Context thisContext, Class nextClass, Bundle bundle){
        Intent intent = new Intent();
        // FLAG_ACTIVITY_FORWARD_RESULT hands this activity's result target to the new activity, so
        // a result it sets goes back to whoever started this one for result. That is why plain
        // startActivity is used here.
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        intent.putExtra("bundle", bundle);
        intent.setClass(thisContext, nextClass);
        startActivity(intent);
    }

    protected void runForegroundService(Context thisContext, Class nextClass, String intentAction){
        Intent intent = new Intent();
        intent.setAction(intentAction);
        intent.setClass(thisContext,nextClass);
        // From Android O on, startForegroundService is used, and the started service must then
        // call startForeground soon or the system stops it; older releases use startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    protected void runService(Context thisContext, Class nextClass, String intentAction){
        Intent intent = new Intent();
        intent.setAction(intentAction);
        intent.setClass(thisContext,nextClass);
        startService(intent);
    }

    /**
     * Overloads Context.stopService(Intent); the intent matches the service by class alone, so no
     * action is needed.
     */
    protected void stopService(Context thisContext, Class nextClass) {
        Intent intent = new Intent();
        intent.setClass(thisContext,nextClass);
        stopService(intent);
    }

    protected String getAppVersion(Context context) {
        // Stays "error" when the package lookup throws NameNotFoundException.
        String version = "error";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    protected void setToken(Context context, String token){
        SharedPreferences settings = context.getSharedPreferences(SHARED_PREFERENCES_TOKEN, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(SHARED_PREFERENCES_TOKEN,token);
        // apply writes to disk later, but getLoginToken sees the new value at once from memory.
        editor.apply();
    }

    protected String getLoginToken(Context context){
        SharedPreferences settings = context.getSharedPreferences(SHARED_PREFERENCES_TOKEN, MODE_PRIVATE);
        // Returns null until setToken has stored a value.
        return settings.getString(SHARED_PREFERENCES_TOKEN,null);
    }

}
