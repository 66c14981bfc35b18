/*
 * Foreground service that tracks location during a run. The run action posts an ongoing
 * notification and registers one listener with the network and GPS providers, whichever are
 * enabled. It then re-broadcasts each fix locally as a Location inside a Bundle, with the run
 * action. The stop action removes the listener, leaves foreground and stops the service; onDestroy
 * removes the listener again and cancels the notification. The service does not support binding.
 */
package com.cyratro.plogging;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cyratro.plogging.utils.Global;

public class JoggingLocationService extends Service {

    private LocationManager mLocationManager;
    private LocalBroadcastManager mLocalBroadcastManager;
    /**
     * The same id is used by startForeground and by removeNotification, so the cancel removes the
     * notification this service posted.
     */
    private static final int NOTIFICATION_ID = 31;
    /**
     * Minimum time of 3000 ms and distance of 10 m between updates, applied to both providers.
     */
    private static final int MIN_MILLI_SECONDS = 3 * 1000;
    private static final int MIN_METERS = 10;

    private LocationListener mRunningLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            sendLocationBroadcast(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle bundle) {
            Log.d(Constants.DEG, "onStatusChanged " + provider + " " + status);
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is driven only by start intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        removeLocationListener(mRunningLocationListener);
        removeNotification();
        Log.d(Constants.DEG, "JoggingLocationService destroy");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restarted sticky service may receive a null intent
        String action = intent != null ? intent.getAction() : null;
        // Intents with no action or an unknown action are ignored.
        if (Global.checkStringIsValid(action)) {
            if (Constants.ACTION_RUN_JOGGING.equals(action)) {
                // The notification is posted first, then updates are requested with the shared
                // listener.
                startForeground(NOTIFICATION_ID, createNotification());
                requestUpdateLocation(mRunningLocationListener);
            } else if (Constants.ACTION_STOP_JOGGING.equals(action)) {
                removeLocationListener(mRunningLocationListener);
                stopForeground(true);
                // After updates stop, the service ends itself, which leads to onDestroy.
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Called only on API 26 and later, where a notification needs a channel; the channel id is
     * returned even when the manager is null and the service is being stopped.
     */
    synchronized private String createChannel() {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = "snap map channel";
        String channelName = "snap map fake location";
        int importance = NotificationManager.IMPORTANCE_LOW;

        // The first argument is the channel id and the second the user-visible name.
        NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);

        mChannel.enableLights(true);

        mChannel.setLightColor(Color.BLUE);
        if (mNotificationManager != null) {
            mNotificationManager.createNotificationChannel(mChannel);
        } else {
            stopSelf();
        }

        return channelId;
    }

    private Notification createNotification() {
        Notification notification;
        // From API 26 a notification must name a channel; older versions use the builder without a
        // channel and set a priority instead.
        if (Build.VERSION.SDK_INT >= 26) {
            String channelId = createChannel();
            notification = new NotificationCompat.Builder(this, channelId)
                    .setSmallIcon(R.drawable.running_man_full)
                    .setContentTitle(getString(R.string.app_name))
                    .setAutoCancel(false)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .build();
        } else {
            notification = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.running_man_full)
                    .setContentTitle(getString(R.string.app_name))
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .setAutoCancel(false)
                    .build();
        }
        return notification;
    }

    protected void requestUpdateLocation(LocationListener locationListener) {
        // With both providers off, the user only sees a toast, no listener is registered and no
        // fixes arrive.
        if (!isGPSLocationOn() && !isNetworkLocationOn()) {
            Toast.makeText(this, R.string.please_turn_location_on, Toast.LENGTH_SHORT)
                    .show();
        } else {
            /* Fast start with network location */
            if (isNetworkLocationOn()) {
                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                        MIN_MILLI_SECONDS, MIN_METERS, locationListener);
                Log.d(Constants.DEG, "Service requests network Location Update");
            }
            /* Improve location accuracy with GPS */
            if (isGPSLocationOn()) {
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                        MIN_MILLI_SECONDS, MIN_METERS, locationListener);
                Log.d(Constants.DEG, "Service requests GPS Location Update");
            }
        }
    }

    private void removeNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels by the id used in startForeground.
        manager.cancel(NOTIFICATION_ID);
    }

    private boolean isGPSLocationOn() {
        return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    private boolean isNetworkLocationOn() {
        return mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    private void removeLocationListener(LocationListener locationListener) {
        mLocationManager.removeUpdates(locationListener);
    }

    private void sendLocationBroadcast(Location location) {
        Intent intent = new Intent();
        Bundle extras = new Bundle();
        extras.putParcelable(Constants.KEY_LOCATION, location);
        intent.putExtra(Constants.NAME_BUNDLE, extras);
        intent.setAction(Constants.ACTION_RUN_JOGGING);
        // sendBroadcast returns false when no receiver matches the action; the intent is then sent
        // once more, and if no receiver is registered by then, the fix is dropped.
        if (!mLocalBroadcastManager.sendBroadcast(intent)) {
            mLocalBroadcastManager.sendBroadcast(intent);
        }
    }
}
